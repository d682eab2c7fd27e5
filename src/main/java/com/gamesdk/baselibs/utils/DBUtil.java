/*
 * Same pattern as ApplicationPrefUtils, but the caller picks the file: each fileName is its own
 * private preferences file, so the same key in two files holds separate values.
 */
package com.gamesdk.baselibs.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按文件名读写 SharedPreferences。未存过的布尔值为 false，整数为 0。
 */
public class DBUtil {

    private static SharedPreferences getPreferences(Context context, String fileName) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String fileName, String key) {
        // Because the default is false, a stored false and a key never written cannot be told
        // apart through this method; the same goes for 0 in getInteger.
        return getPreferences(context, fileName).getBoolean(key, false);
    }

    public static void setBoolean(Context context, String fileName, String key, boolean value) {
        // apply updates memory at once and writes to disk in the background.
        getPreferences(context, fileName).edit().putBoolean(key, value).apply();
    }

    public static int getInteger(Context context, String fileName, String key) {
        return getPreferences(context, fileName).getInt(key, 0);
    }

    public static void setInteger(Context context, String fileName, String key, int value) {
        getPreferences(context, fileName).edit().putInt(key, value).apply();
    }
}
