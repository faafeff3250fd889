package com.sunrain.toolkit.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * 工具库 EncryptUtils 的替身: 交给 commons-codec.
 */
public class EncryptUtils {

    /** 文件的 md5, 十六进制 */
    public static String encryptMD5File2String(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return DigestUtils.md5Hex(in);
        }
    }
}
