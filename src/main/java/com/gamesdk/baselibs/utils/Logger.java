/*
 * Thin static layer over android.util.Log in which every method passes the message through text,
 * so null becomes "null". The one-argument i/d/e/w use TAG; the two-argument forms and print*Log
 * take the caller's tag, and printLog logs at info level.
 */
package com.gamesdk.baselibs.utils;

import android.util.Log;

/**
 * SDK 日志输出，统一走 android.util.Log。
 * 单参数的 i/d/e/w 使用默认标签 TAG；print*Log 使用调用方给的标签。
 */
public class Logger {

    /**
     * Also the tag used by ResourceMan, CommonUtils, SDKUtil and ZipString for their error logs.
     */
    public static final String TAG = "GameSDK";

    public static void i(String msg) {
        Log.i(TAG, text(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, text(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, text(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, text(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, text(msg));
    }

    public static void printLog(String tag, String msg) {
        Log.i(tag, text(msg));
    }

    public static void printErrorLog(String tag, String msg) {
        Log.e(tag, text(msg));
    }

    public static void printDebugLog(String tag, String msg) {
        Log.d(tag, text(msg));
    }

    // Log 不接受 null 消息
    private static String text(String msg) {
        return msg == null ? "null" : msg;
    }
}
