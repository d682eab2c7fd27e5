/*
 * Stand-in for the ShanYan one-key sign-in SDK's com.chuanglan.shanyan_sdk.OneKeyLoginManager.
 * The real service asks the carrier for the SIM's own number; here the number is the device's
 * TelephonyManager.getLine1Number() (empty under Robolectric unless a test sets it, and missing
 * when the app lacks the phone permission).
 *
 * Codes (all callbacks on the main thread):
 * - init: 1022 once an app id is given, else CODE_FAIL.
 * - getPhoneInfo (prefetch): 1022 when the device has a number, else CODE_FAIL.
 * - openLoginAuth: with no number, or before init, the open listener gets CODE_FAIL (the login
 *   screen falls back to the account form); with a number it gets 1000 (page opened), then the
 *   one-key listener gets 1000 with the JSON result {"token": "..."}.
 * The token is the Base64 (java.util.Base64, standard alphabet with padding) of the UTF-8 bytes
 * of the number as the device gives it (trimmed); the server stand-in's one-key endpoint decodes
 * it to recover the number.
 * No auth page is drawn: the theme config is only logged.
 */
package com.chuanglan.shanyan_sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class OneKeyLoginManager {

    private static final String TAG = "OneKeyLoginManager";

    private static final int CODE_INIT_SUCCESS = 1022;   // 初始化成功 / 预取号成功
    private static final int CODE_AUTH_SUCCESS = 1000;   // 拉起授权页成功 / 一键登录成功
    private static final int CODE_FAIL = -1;             // 失败（未初始化、本机无号码）

    private static OneKeyLoginManager instance;

    private Context mContext;
    private String mAppId;

    public static synchronized OneKeyLoginManager getInstance() {
        if (instance == null) {
            instance = new OneKeyLoginManager();
        }
        return instance;
    }

    public void init(Context context, String appId, final InitListener listener) {
        mContext = context;
        mAppId = appId;
        Log.i(TAG, "init, appId:" + appId);
        if (TextUtils.isEmpty(appId)) {
            post(listener, CODE_FAIL, "appId is empty");
        } else {
            post(listener, CODE_INIT_SUCCESS, "init success");
        }
    }

    public void setAuthThemeConfig(ShanYanUIConfig portraitConfig, ShanYanUIConfig landscapeConfig) {
        Log.i(TAG, "auth theme, portrait:" + portraitConfig + ", landscape:" + landscapeConfig);
    }

    public void getPhoneInfo(final GetPhoneInfoListener listener) {
        String reason = unavailableReason(lineNumber());
        final int code = reason == null ? CODE_INIT_SUCCESS : CODE_FAIL;
        final String result = reason == null ? "prefetch success" : reason;
        Log.i(TAG, "getPhoneInfo, code:" + code + ", result:" + result);
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                listener.getPhoneInfoStatus(code, result);
            }
        });
    }

    public void openLoginAuth(boolean finishAuthPage, final OpenLoginAuthListener openListener,
                              final OneKeyLoginListener loginListener) {
        final String number = lineNumber();
        final String reason = unavailableReason(number);
        // finishAuthPage is only logged here; in the real SDK it decides whether the auth page
        // closes itself after login.
        Log.i(TAG, "openLoginAuth, finishAuthPage:" + finishAuthPage
                + (reason == null ? ", page opened" : ", failed: " + reason));
        if (reason != null) {
            mainHandler().post(new Runnable() {
                @Override
                public void run() {
                    openListener.getOpenLoginAuthStatus(CODE_FAIL, reason);
                }
            });
            return;
        }
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                // The one-key result follows the page opening at once, where the real SDK waits
                // for the user to tap login or leave.
                openListener.getOpenLoginAuthStatus(CODE_AUTH_SUCCESS, "open auth page success");
                String token = Base64.getEncoder().encodeToString(number.getBytes(StandardCharsets.UTF_8));
                String result = "{\"token\":" + JSONObject.quote(token) + "}";
                Log.i(TAG, "one-key login, result:" + result);
                loginListener.getOneKeyLoginStatus(CODE_AUTH_SUCCESS, result);
            }
        });
    }

    /**
     * Why no number can be had, or null when the device has one.
     */
    private String unavailableReason(String number) {
        if (mContext == null || TextUtils.isEmpty(mAppId)) {
            return "sdk not initialised";
        }
        if (TextUtils.isEmpty(number)) {
            return "no phone number on this device";
        }
        return null;
    }

    private String lineNumber() {
        if (mContext == null) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            String number = tm == null ? null : tm.getLine1Number();
            return number == null ? "" : number.trim();
        } catch (SecurityException e) {
            Log.w(TAG, "no permission to read the phone number: " + e.getMessage());
            return "";
        }
    }

    private static Handler mainHandler() {
        return new Handler(Looper.getMainLooper());
    }

    private void post(final InitListener listener, final int code, final String result) {
        mainHandler().post(new Runnable() {
            @Override
            public void run() {
                listener.getInitStatus(code, result);
            }
        });
    }
}
