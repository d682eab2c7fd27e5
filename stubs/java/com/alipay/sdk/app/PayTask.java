/*
 * Billing stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (the real SDK cannot answer
 * without Alipay's servers). payV2 logs the order string it is given (tag "PayTask") and answers
 * unpaid: resultStatus "4000" (payment failed), a memo and an empty result. Only a test's own call
 * to setAnswerPaidForTest(true) makes it answer "9000" (paid) with a result string that carries
 * the order string back.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static final String TAG = "PayTask";
    private static volatile boolean sAnswerPaid = false;

    private final Activity mActivity;

    public PayTask(Activity activity) {
        mActivity = activity;
    }

    /**
     * For tests only: make payV2 answer paid (true) or unpaid (false, the default).
     */
    public static void setAnswerPaidForTest(boolean paid) {
        sAnswerPaid = paid;
    }

    /**
     * Returns at once without showing Alipay's pay screen, where the real payV2 blocks until the
     * payment ends.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Log.i(TAG, "payV2 from " + (mActivity == null ? null : mActivity.getClass().getName())
                + ", showLoading:" + showLoading + ", orderInfo:" + orderInfo);
        Map<String, String> result = new HashMap<String, String>();
        if (sAnswerPaid) {
            result.put("resultStatus", "9000");
            result.put("memo", "");
            result.put("result", "{\"orderInfo\":" + JSONObject.quote(orderInfo) + "}");
        } else {
            result.put("resultStatus", "4000");
            result.put("memo", "支付未完成：没有支付宝服务");
            result.put("result", "");
        }
        return result;
    }
}
