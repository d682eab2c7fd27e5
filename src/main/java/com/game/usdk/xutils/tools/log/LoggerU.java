/*
 * Writes info, debug and error messages to the Android log under the fixed tag GameUSDK.
 */
package com.game.usdk.xutils.tools.log;

import android.util.Log;

/**
 * 统一SDK日志
 */
public class LoggerU {
    public static final String TAG = "GameUSDK";

    public static void i(String msg) {
        // String.valueOf turns a null message into the text null before it reaches Log.
        Log.i(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
