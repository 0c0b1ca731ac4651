/*
 * Hashes a string or byte array with MD5 and turns the 16 digest bytes into 32 uppercase hex
 * characters, high nibble first.
 */
package com.telretec.lock.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5 摘要，结果为32位大写十六进制字符串
 */
public class MD5Util {

    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * 字符串（UTF-8）的MD5
     */
    public static String MD5(String s) {
        // A null string throws NullPointerException here, before byteMD5's catch can handle it.
        return byteMD5(s.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * 字节数组的MD5，失败（如传入 null）时返回 null
     */
    public static String byteMD5(byte[] bytes) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] md = digest.digest(bytes);
            char[] str = new char[md.length * 2];
            int k = 0;
            for (byte b : md) {
                // Bytes are signed, but >>> 4 followed by & 0xf still yields the high nibble; for
                // example, 0xAB gives 'A' here and 'B' on the next line.
                str[k++] = HEX_DIGITS[b >>> 4 & 0xf];
                str[k++] = HEX_DIGITS[b & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
