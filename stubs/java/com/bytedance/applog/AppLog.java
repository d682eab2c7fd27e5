/*
 * Stand-in for the ByteDance (JRTT) ad-attribution SDK's com.bytedance.applog.AppLog. Nothing is
 * sent anywhere: each call is logged under the tag "AppLog" (tests can read it through
 * Robolectric's ShadowLog). setEnableLog switches the real SDK's own debug log; it is only
 * noted, and the calls are still logged.
 */
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.HashMap;

public class AppLog {

    private static final String TAG = "AppLog";

    public static void setEnableLog(boolean enable) {
        Log.i(TAG, "setEnableLog " + enable);
    }

    public static void init(Context context, InitConfig config) {
        Log.i(TAG, "init " + config + ", package:" + context.getPackageName());
    }

    public static void setHeaderInfo(HashMap<String, Object> header) {
        Log.i(TAG, "setHeaderInfo " + header);
    }

    public static void onEventV3(String event, JSONObject params) {
        Log.i(TAG, "onEventV3 " + event + " " + params);
    }

    public static void setUserUniqueID(String uniqueId) {
        Log.i(TAG, "setUserUniqueID " + uniqueId);
    }
}
