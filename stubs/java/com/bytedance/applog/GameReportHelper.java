/*
 * Stand-in for the ByteDance (JRTT) ad-attribution SDK's com.bytedance.applog.GameReportHelper:
 * the game events it is given go to the AppLog stand-in's onEventV3 as named events with their
 * values.
 */
package com.bytedance.applog;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class GameReportHelper {

    public static void onEventRegister(String method, boolean isSuccess) {
        try {
            AppLog.onEventV3("register", new JSONObject()
                    .put("method", method)
                    .put("is_success", isSuccess));
        } catch (JSONException e) {
            Log.e("GameReportHelper", "register event not built", e);
        }
    }

    public static void onEventPurchase(String contentType, String contentName, String contentId, int contentNum,
                                       String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        try {
            AppLog.onEventV3("purchase", new JSONObject()
                    .put("content_type", contentType)
                    .put("content_name", contentName)
                    .put("content_id", contentId)
                    .put("content_num", contentNum)
                    .put("payment_channel", paymentChannel)
                    .put("currency", currency)
                    .put("is_success", isSuccess)
                    .put("currency_amount", currencyAmount));
        } catch (JSONException e) {
            Log.e("GameReportHelper", "purchase event not built", e);
        }
    }
}
