package com.sunrain.toolkit.utils;

import java.io.File;
import java.io.IOException;

import net.lingala.zip4j.ZipFile;

/**
 * 工具库 ZipUtils 的替身: 交给 zip4j.
 */
public class ZipUtils {

    public static void unzipFile(File zip, File destDir) throws IOException {
        try (ZipFile zipFile = new ZipFile(zip)) {
            zipFile.extractAll(destDir.getPath());
        }
    }
}
