/*
 * Static helpers for the OS version string, a device identifier and toasts; getDeviceId never
 * returns null.
 */
package com.game.usdk.xutils.tools.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * 设备与系统信息、提示
 */
public class CommonUtils {

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 设备识别码：有读取手机状态权限且系统给出 IMEI 时用 IMEI，否则用 ANDROID_ID
     */
    public static String getDeviceId(Context context) {
        if (context == null) {
            return "";
        }
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // From Android O on, the IMEI comes from getImei, and on older releases from
                // getDeviceId; any exception is swallowed and treated as no ID.
                id = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
            }
        } catch (Exception e) {
            // 无权限(SecurityException)或系统不再提供 IMEI
        }
        // An empty or missing IMEI falls back to ANDROID_ID, and if that is null too an empty
        // string is returned.
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return id == null ? "" : id;
    }

    public static void showToast(Context context, String msg) {
        ToastUtil.toast(context, msg);
    }
}
