/*
 * Formats the current time with a given pattern or with the default one.
 */
package com.telretec.lock.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateHelper {

    /** 默认格式，与锁记录时间（BluetoothUtils.handleLockTime）一致 */
    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * 当前时间按 pattern 格式化，pattern 为 null 时用 yyyy-MM-dd HH:mm:ss
     */
    public static String getCurDateStr(String pattern) {
        // Locale.US keeps digits and names the same on every device, and a new formatter per call
        // means none is shared between threads.
        SimpleDateFormat format = new SimpleDateFormat(pattern == null ? DEFAULT_PATTERN : pattern, Locale.US);
        return format.format(new Date());
    }
}
