/*
 * Compares the running API level with a given level.
 */
package com.gamesdk.baselibs.utils;

import android.os.Build;

public class VersionUtils {

    /**
     * 当前系统 API 等级是否不低于 versionCode。
     */
    public static boolean isUpOrEqualVersion(int versionCode) {
        // Example: 28 on an API 29 device returns true.
        return Build.VERSION.SDK_INT >= versionCode;
    }
}
