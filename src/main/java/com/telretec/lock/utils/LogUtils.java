/*
 * Passes debug, info and error messages straight to android.util.Log with the caller's tag.
 */
package com.telretec.lock.utils;

import android.util.Log;

/**
 * android.util.Log 的简单封装
 */
public class LogUtils {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
