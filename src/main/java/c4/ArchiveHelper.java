/*
 * Default rpk decoding: reads the whole archive into memory, flips every byte with KEY, and writes
 * the result out. The same operation undoes itself, which is how AppLoaderTest builds encrypted
 * rpk files.
 */
package c4;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * rpk 的默认解密: 每个字节与 0x5A 异或
 */
public class ArchiveHelper {

    private static final int KEY = 0x5A;

    public static void decrypt(File archive, File decoded) throws IOException {
        byte[] data = Files.readAllBytes(archive.toPath());
        for (int i = 0; i < data.length; i++) {
            data[i] ^= KEY;
        }
        Files.write(decoded.toPath(), data);
    }
}
