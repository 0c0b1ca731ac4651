/*
 * Checks input against a mobile-number pattern and a password pattern, each matched over the whole
 * string.
 */
package com.telretec.lock.utils;

import java.util.regex.Pattern;

/**
 * 手机号与密码格式校验
 */
public class RegularUtils {

    /** 手机号（简单）：1开头的11位数字 */
    private static final String REGEX_MOBILE_SIMPLE = "^1\\d{10}$";

    /** 密码：6-16位，必须同时包含字母和数字 */
    private static final String REGEX_PASSWORD = "^(?=.*[0-9])(?=.*[A-Za-z])[0-9A-Za-z]{6,16}$";

    public static boolean isMobileSimple(String input) {
        return Pattern.matches(REGEX_MOBILE_SIMPLE, input);
    }

    public static boolean isPassword(String input) {
        // For example, "abc123" passes, while "123456" and "abc12" fail; null input throws
        // NullPointerException.
        return Pattern.matches(REGEX_PASSWORD, input);
    }
}
