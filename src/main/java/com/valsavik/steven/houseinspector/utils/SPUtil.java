/*
 * Reads and writes one private SharedPreferences file by key, choosing the typed method from the
 * runtime type of the value or default. sContext and sName must be set before the first call.
 */
package com.valsavik.steven.houseinspector.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 文件 sName 的读写，按值（或默认值）的类型选择存取方法。
 */
public class SPUtil {
    public static Context sContext;
    public static String sName;

    private static SharedPreferences sp() {
        return sContext.getSharedPreferences(sName, Context.MODE_PRIVATE);
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor e = sp().edit();
        // Anything other than Integer, Boolean, Float or Long is stored as its string, so a Double
        // 1.5 becomes "1.5". A null value passed to putString removes the key.
        if (value instanceof Integer) e.putInt(key, (Integer) value);
        else if (value instanceof Boolean) e.putBoolean(key, (Boolean) value);
        else if (value instanceof Float) e.putFloat(key, (Float) value);
        else if (value instanceof Long) e.putLong(key, (Long) value);
        else e.putString(key, value == null ? null : value.toString());
        // apply writes to disk in the background, but a get right after it already sees the new
        // value.
        e.apply();
    }

    /**
     * The result has the type of def; an int comes back boxed by Integer.valueOf.
     */
    public static Object get(String key, Object def) {
        SharedPreferences sp = sp();
        // The default's type must match how the key was stored; reading a String key with an
        // Integer default throws ClassCastException.
        if (def instanceof Integer) return sp.getInt(key, (Integer) def);
        if (def instanceof Boolean) return sp.getBoolean(key, (Boolean) def);
        if (def instanceof Float) return sp.getFloat(key, (Float) def);
        if (def instanceof Long) return sp.getLong(key, (Long) def);
        // Any other default, such as a Double, is passed as its string, and the stored string is
        // returned.
        return sp.getString(key, def == null ? null : def.toString());
    }

    public static void remove(String key) {
        sp().edit().remove(key).apply();
    }
}
