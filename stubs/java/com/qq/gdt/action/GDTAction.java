/*
 * Stand-in for the GDT (Tencent ad) action SDK's com.qq.gdt.action.GDTAction. Nothing is sent
 * anywhere: init and each user action with its values are logged under the tag "GDTAction"
 * (tests read it through Robolectric's ShadowLog) and printed as "[GDTAction] ..." on standard
 * output, as the start shows them.
 */
package com.qq.gdt.action;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class GDTAction {

    private static final String TAG = "GDTAction";

    public static void init(Context context, String userActionSetId, String appSecretKey) {
        // appSecretKey is ignored here; the real SDK reports actions with it.
        log("init userActionSetId=" + userActionSetId + ", package:" + context.getPackageName());
    }

    public static void logAction(String actionType) {
        log("logAction " + actionType);
    }

    public static void logAction(String actionType, JSONObject actionParam) {
        log("logAction " + actionType + " " + actionParam);
    }

    private static void log(String line) {
        Log.i(TAG, line);
        System.out.println("[" + TAG + "] " + line);
    }
}
