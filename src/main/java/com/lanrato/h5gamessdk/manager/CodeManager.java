/*
 * Requests an SMS verification code through the shared LoginManager.request helper, with the
 * loading indicator shown, and turns the server reply into a toast plus an SDKCallback result.
 */
package com.lanrato.h5gamessdk.manager;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.h5gamessdk.model.HttpRequestEntity;
import com.gamesdk.baselibs.utils.CommonUtils;
import com.gamesdk.baselibs.utils.Logger;
import com.gamesdk.baselibs.utils.SDKUtil;

import org.json.JSONObject;

/**
 * 短信验证码
 */
public class CodeManager {

    public static final String TAG = "CodeManager";

    private static CodeManager instance;

    private CodeManager() {
    }

    public static synchronized CodeManager getInstance() {
        if (instance == null) {
            instance = new CodeManager();
        }
        return instance;
    }

    /**
     * 请求向手机号发送验证码。成功时onFinished得到data（protect_phone：实际接收的密保手机，is_same：是否即输入的号码）
     *
     * @param account 账号（按账号的密保手机发送时填写，否则为""）
     */
    public void getSMSCode(final Activity activity, String account, String phone, final SDKCallback callback) {
        Bundle params = new Bundle();
        params.putString(HttpRequestEntity.PHONE, phone);
        params.putString(HttpRequestEntity.PHONE_ACCOUNT, account);
        LoginManager.request(activity, "GET_SMS_CODE_URL", params, true, new LoginManager.ResultListener() {
            @Override
            public void onResult(JSONObject result) {
                JSONObject data = result.optJSONObject("data");
                // Only code 1 counts as sent. onFinished then gets the data object as a string, or
                // "{}" when the reply has none, so callers always receive parseable JSON.
                if (result.optInt("code") == 1) {
                    SDKUtil.showToastByName(activity, SDKAppManager.getInstance().getResName("SDK_GET_VERIFY_CODE_SUCCESS"));
                    callback.onFinished(data == null ? "{}" : data.toString());
                } else {
                    String msg = result.optString("msg", "");
                    // The server msg is preferred for the toast; an empty or missing msg falls
                    // back to the SDK_GET_VERIFY_CODE_FAIL string resource.
                    if (TextUtils.isEmpty(msg)) {
                        SDKUtil.showToastByName(activity, SDKAppManager.getInstance().getResName("SDK_GET_VERIFY_CODE_FAIL"));
                    } else {
                        CommonUtils.showToast(activity, msg);
                    }
                    callback.onFailure();
                }
            }

            @Override
            public void onError(String error) {
                Logger.printErrorLog(TAG, "getSMSCode error: " + error);
                // A network failure gets the generic network toast and the same onFailure as a
                // server rejection, so callers cannot tell the two apart.
                SDKUtil.showToastByName(activity, SDKAppManager.getInstance().getResName("SDK_NETWORK_ERROR"));
                callback.onFailure();
            }
        });
    }
}
