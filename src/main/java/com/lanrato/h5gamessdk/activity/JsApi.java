/*
 * Bridge methods that the SDK pages call through the DWebView that WebViewActivity registers. Each
 * method logs or parses its argument on the bridge thread, with toJson accepting a JSONObject or
 * its string form, then posts the real work to the main thread through mainHandler. The posted
 * work calls into PayManager, UrlManager, CallbackManager and SQGamesSDKImpl. closePage finishes
 * the host only when it is a WebViewActivity, so the same bridge can sit in other activities
 * without closing them.
 */
package com.lanrato.h5gamessdk.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.lanrato.h5gamessdk.BaseGameSDKCallback;
import com.lanrato.h5gamessdk.SQGamesSDKImpl;
import com.lanrato.h5gamessdk.callback.CallbackManager;
import com.lanrato.h5gamessdk.manager.PayManager;
import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.lanrato.h5gamessdk.manager.UrlManager;
import com.gamesdk.baselibs.utils.Logger;

import org.json.JSONObject;

import wendu.dsbridge.DWebView;

/**
 * SDK 网页（支付页、用户中心、协议与弹框页面）调用客户端的方法。
 * 页面脚本在桥接线程上调用，这里统一转到主线程处理。
 */
public class JsApi {

    private static final String TAG = "JsApi";

    /**
     * The activity hosting the web view: closePage finishes it, and switchAccount falls back to it
     * for logout.
     */
    private final Activity mActivity;
    /**
     * Bound to the main looper; runnables posted from the bridge run there in the order they were
     * posted.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public JsApi(Activity activity, DWebView webView) {
        this.mActivity = activity;
    }

    /**
     * 支付页选择 SDK 支付：{"paymentType":2,"payData":{"order_no":..,"money":..,"envelope_id":..,"rebate_id":..}}
     */
    @JavascriptInterface
    public void payWithSDK(Object msg) {
        Logger.printLog(TAG, "payWithSDK:" + msg);
        // An argument that is not a JSON object is logged in toJson and ignored; nothing is
        // posted.
        final JSONObject data = toJson(msg);
        if (data == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // 已发起支付：支付页回到前台时开始轮询支付结果
                PayManager.getInstance().isGoPay = true;
                PayManager.getInstance().payWithSDK(data);
            }
        });
    }

    /**
     * 支付页选择 App（微信小程序）支付：{"app_id":..,"original_id":..,"prepay_id":..}
     */
    @JavascriptInterface
    public void goAppPay(Object msg) {
        Logger.printLog(TAG, "goAppPay:" + msg);
        // There is no null check here: an argument that does not parse reaches PayManager.goAppPay
        // as null, with isGoPay still set.
        final JSONObject orderParam = toJson(msg);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                PayManager.getInstance().isGoPay = true;
                PayManager.getInstance().goAppPay(orderParam);
            }
        });
    }

    /**
     * 支付页查询支付结果，参数为页面地址中的 payData。
     */
    @JavascriptInterface
    public void getPayResult(Object msg) {
        Logger.printLog(TAG, "getPayResult:" + msg);
        if (msg == null) {
            return;
        }
        // The argument is passed on as text without parsing; a JSONObject argument is passed as
        // its JSON string.
        final String payData = String.valueOf(msg);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                PayManager.getInstance().getPayResult(payData);
            }
        });
    }

    /**
     * 以弹框打开网页：{"title":..,"url":..}
     */
    @JavascriptInterface
    public void openDialogWebView(Object msg) {
        final JSONObject data = toJson(msg);
        if (data == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // optString returns "" for a missing title or url.
                UrlManager.getInstance().startDialogWebView(data.optString("title"), data.optString("url"));
            }
        });
    }

    /**
     * 关闭当前网页（只关闭网页 Activity，不关闭游戏界面）。
     */
    @JavascriptInterface
    public void closeWebView(Object msg) {
        // The argument is ignored.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                closePage();
            }
        });
    }

    /**
     * 切换账号：注销后通过登录界面监听（回调6）通知游戏。
     */
    @JavascriptInterface
    public void switchAccount(Object msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // 注销在游戏界面上进行，网页随后关闭
                Context context = SDKAppManager.getInstance().getContext();
                // Prefers the context held by SDKAppManager when it is an Activity; otherwise the
                // web page's own activity is used.
                Activity activity = context instanceof Activity ? (Activity) context : mActivity;
                BaseGameSDKCallback logoutCallback = CallbackManager.getInstance().getCallback(6);
                // A new SQGamesSDKImpl is created for each switch, and closePage runs as soon as
                // sdkLogout returns.
                new SQGamesSDKImpl().sdkLogout(activity, logoutCallback);
                closePage();
            }
        });
    }

    /**
     * 绑定手机结果：{"status":1,"phone":..}，status 为 1 时成功（回调7）。
     */
    @JavascriptInterface
    public void bindPhoneResult(Object msg) {
        final JSONObject data = toJson(msg);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                BaseGameSDKCallback callback = CallbackManager.getInstance().getCallback(7);
                // Without a registered callback the result is logged and dropped.
                if (callback == null) {
                    Logger.printErrorLog(TAG, "bindPhoneResult: no bind callback");
                    return;
                }
                // Example: {"status":1,"phone":"x"} gives onSuccess(10000) with phone "x";
                // {"status":0,"msg":"m"} gives onFailure(-10007, "m"); a missing status reads as
                // 0, and an unparsable argument gives "bind phone fail".
                if (data != null && data.optInt("status") == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putString("phone", data.optString("phone"));
                    callback.onSuccess(10000, bundle);
                } else {
                    callback.onFailure(-10007, data == null ? "bind phone fail" : data.optString("msg", "bind phone fail"));
                }
            }
        });
    }

    private void closePage() {
        // The isFinishing check stops a second finish when closeWebView and switchAccount both
        // run.
        if (mActivity instanceof WebViewActivity && !mActivity.isFinishing()) {
            mActivity.finish();
        }
    }

    private JSONObject toJson(Object msg) {
        // Otherwise the argument's string form is parsed; a null argument becomes "null", which is
        // not an object and returns null.
        if (msg instanceof JSONObject) {
            return (JSONObject) msg;
        }
        try {
            return new JSONObject(String.valueOf(msg));
        } catch (Exception e) {
            Logger.printErrorLog(TAG, "bad page arguments: " + msg);
            return null;
        }
    }
}
