package com.sunrain.toolkit.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * 工具库 FileIOUtils 的替身: 交给 commons-io.
 */
public class FileIOUtils {

    /** 把流写入文件并关闭流, 成功返回 true */
    public static boolean writeFileFromIS(File file, InputStream is) {
        try {
            org.apache.commons.io.FileUtils.copyInputStreamToFile(is, file);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static String readFile2String(File file) throws IOException {
        return org.apache.commons.io.FileUtils.readFileToString(file, StandardCharsets.UTF_8);
    }
}
