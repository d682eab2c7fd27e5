/*
 * Stand-in for the ByteDance (JRTT) ad-attribution SDK's com.bytedance.applog.AppLog. Nothing is
 * sent anywhere: each call is logged under the tag "AppLog" (tests can read it through
 * Robolectric's ShadowLog) and printed as "[AppLog] ..." on standard output. setEnableLog
 * switches the real SDK's own debug log; it is only noted, and the calls are still logged.
 */
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.HashMap;

public class AppLog {

    private static final String TAG = "AppLog";

    public static void setEnableLog(boolean enable) {
        log("setEnableLog " + enable);
    }

    public static void init(Context context, InitConfig config) {
        log("init " + config + ", package:" + context.getPackageName());
    }

    public static void setHeaderInfo(HashMap<String, Object> header) {
        log("setHeaderInfo " + header);
    }

    public static void onEventV3(String event, JSONObject params) {
        log("onEventV3 " + event + " " + params);
    }

    public static void setUserUniqueID(String uniqueId) {
        log("setUserUniqueID " + uniqueId);
    }

    private static void log(String line) {
        Log.i(TAG, line);
        System.out.println("[" + TAG + "] " + line);
    }
}
