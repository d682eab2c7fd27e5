/*
 * Static wrappers around one private SharedPreferences file. Each call fetches the preferences
 * again, and writes use apply, so a new value can be read in the same process right away while the
 * disk write happens in the background.
 */
package com.gamesdk.baselibs.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 的应用级配置（SharedPreferences）。帐号信息（login_account、app_pst 等）也存在同一个文件里，
 * 所以 getAccountPreferences 与 getString/setString 等读写的是同一份数据。
 */
public class ApplicationPrefUtils {

    /**
     * Renaming this file switches to a new empty file, and values saved under the old name,
     * account data included, are no longer read.
     */
    private static final String PREF_FILE = "sdk_application_pref";

    public static SharedPreferences getAccountPreferences(Context context) {
        return context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return getAccountPreferences(context).getString(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        // apply does not report failure; the value is visible to later reads immediately.
        getAccountPreferences(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getAccountPreferences(context).getInt(key, defValue);
    }

    public static void setInt(Context context, String key, int value) {
        getAccountPreferences(context).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getAccountPreferences(context).getBoolean(key, defValue);
    }
}
