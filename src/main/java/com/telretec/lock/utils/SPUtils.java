/*
 * Reads and writes single values in the private preferences file "share_data". put picks the
 * Editor method from the value's runtime type, and get picks the getter from the default's type,
 * so the two must agree for a given key.
 */
package com.telretec.lock.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写：按值的类型（String、Integer、Boolean、Float、Long）存取
 */
public class SPUtils {

    public static final String FILE_NAME = "share_data";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存数据，其它类型按 toString() 存为字符串，null 即删除该键
     */
    public static void put(Context context, String key, Object object) {
        SharedPreferences.Editor editor = getSp(context).edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // A Double 1.5, for example, is stored as the string "1.5" and can only be read back
            // with a String or null default.
            editor.putString(key, object == null ? null : object.toString());
        }
        // apply updates the in-memory values at once and writes them to disk in the background.
        editor.apply();
    }

    /**
     * 读取数据，类型由默认值的类型决定
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = getSp(context);
        if (defaultObject instanceof Integer) {
            // Reading a key stored under another type throws ClassCastException, for example a
            // value put as Integer and read with a Long default.
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else {
            // A null default lands here and returns null for a missing key; a default of any other
            // unlisted type throws ClassCastException.
            return sp.getString(key, (String) defaultObject);
        }
    }

    public static void remove(Context context, String key) {
        getSp(context).edit().remove(key).apply();
    }
}
