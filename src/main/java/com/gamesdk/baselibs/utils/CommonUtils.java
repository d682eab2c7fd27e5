/*
 * Two helpers: showToast shows a short Toast on the main thread from any thread, and getDeviceId
 * always returns a non-null string, with "" meaning unknown.
 */
package com.gamesdk.baselibs.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.Toast;

public class CommonUtils {

    /**
     * 短时 Toast；不在主线程调用时转到主线程显示。
     */
    public static void showToast(final Context context, final String msg) {
        // A null context or message is ignored without logging.
        if (context == null || msg == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            // From a worker thread the toast is posted and appears after the main thread's current
            // work.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 设备 IMEI；没有读取权限、系统不允许或取不到时返回 ""。
     */
    public static String getDeviceId(Context context) {
        if (context == null) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = tm == null ? null : tm.getDeviceId();
            return deviceId == null ? "" : deviceId;
        } catch (Exception e) {
            Logger.printErrorLog(Logger.TAG, "getDeviceId fail: " + e);
            return "";
        }
    }
}
