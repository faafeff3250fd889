package com.sunrain.toolkit.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

/**
 * 工具库 FileUtils 的替身: 交给 commons-io.
 */
public class FileUtils {

    /** 删除文件或目录 */
    public static boolean delete(File file) {
        return org.apache.commons.io.FileUtils.deleteQuietly(file);
    }

    public static boolean createOrExistsDir(File dir) {
        return dir.isDirectory() || dir.mkdirs();
    }

    /** 复制流, 之后关闭两端 */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        try (in; out) {
            IOUtils.copy(in, out);
        }
    }
}
