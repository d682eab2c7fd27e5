/*
 * Shows the real-name and anti-addiction dialogs and sends the related server requests. UI work
 * goes through runOnMain, so the two dialog fields are only read and written on the main thread.
 * getActivity supplies the host, and each dialog path returns without showing anything when there
 * is no running activity. The two network methods send the stored app_pst and login_account
 * through DoRequestUtils and treat a JSON code of 1 as success. antiAddictionPush is called by the
 * online heartbeat in DataReportManager, and on a non-empty notice it hops back to the main thread
 * to show it.
 */
package com.lanrato.h5gamessdk.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.lanrato.h5gamessdk.model.HttpRequestEntity;
import com.lanrato.h5gamessdk.model.UserInformation;
import com.lanrato.h5gamessdk.view.SQAntiAddictionDialog;
import com.lanrato.h5gamessdk.view.SQRealNameDialog;
import com.gamesdk.baselibs.network.DataCallback;
import com.gamesdk.baselibs.network.DoRequestUtils;
import com.gamesdk.baselibs.network.model.RequestModel;
import com.gamesdk.baselibs.utils.ApplicationPrefUtils;
import com.gamesdk.baselibs.utils.Logger;
import com.gamesdk.baselibs.utils.SDKUtil;

import org.json.JSONObject;

/**
 * 实名认证与防沉迷：实名认证框及其请求、防沉迷提示框、防沉迷推送（在线心跳时询问服务器）。
 */
public class AntiAddictionManager {

    private static final String TAG = "AntiAddictionManager";

    private static AntiAddictionManager instance;

    /**
     * Bound to the main looper, so runnables posted from network or timer callbacks can touch
     * views.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept so that a repeat request while the dialog is open reuses it instead of stacking a
     * second one.
     */
    private SQRealNameDialog realNameDialog;
    /**
     * Tracks the push dialog only; the tips dialog created in showAntiAddictionTipsConformDialog
     * is not stored here.
     */
    private SQAntiAddictionDialog antiAddictionDialog;

    private AntiAddictionManager() {
    }

    public static AntiAddictionManager getInstance() {
        if (instance == null) {
            synchronized (AntiAddictionManager.class) {
                if (instance == null) {
                    instance = new AntiAddictionManager();
                }
            }
        }
        return instance;
    }

    /**
     * 弹出实名认证框；认证成功时回调 CODE_REALNAME_SUCCESS，关闭时回调 CODE_REALNAME_CANCEL。
     *
     * @param isForce 强制认证：不能关闭
     */
    public void showRealNameAuthDialog(final boolean isForce, final SQRealNameDialog.DialogDismissCallback callback) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity == null) {
                    Logger.printErrorLog(TAG, "showRealNameAuthDialog: no running activity");
                    return;
                }
                // When a dialog is already up, only the listener is swapped, so the newest caller
                // gets the result; the isForce argument of this call is not applied.
                if (realNameDialog != null && realNameDialog.isShowing()) {
                    // 已在展示：只更新结果回调
                    realNameDialog.setDismissListn(callback);
                    return;
                }
                realNameDialog = new SQRealNameDialog(activity);
                realNameDialog.setDismissListn(callback);
                realNameDialog.show();
                realNameDialog.setForce(isForce);
            }
        });
    }

    /**
     * 提交实名信息，服务器返回 code 1 为认证成功。
     */
    public void realNameAuthRequest(Context context, String realName, String idCard, final SQRealNameDialog.RealNameAuthCallBack callBack) {
        Bundle bundle = new Bundle();
        // Both values fall back to an empty string when nothing has been stored yet.
        bundle.putString("token", ApplicationPrefUtils.getString(context, "app_pst", ""));
        bundle.putString("login_account", ApplicationPrefUtils.getString(context, "login_account", ""));
        bundle.putString("true_name", realName);
        bundle.putString("id_card", idCard);
        String url = UrlManager.getInstance().getUrlByName("URL_REALNAME_AUTH");

        DoRequestUtils.doRequest(context, new DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject data) {
                Logger.printLog(TAG, "realNameAuthRequest:" + data);
                // Any code other than 1 counts as failure, including a missing code, which optInt
                // reads as 0. The server msg is passed on, with a default text when it is absent.
                if (data.optInt("code") == 1) {
                    callBack.authSuccess(data.optString("msg", "实名认证成功"));
                } else {
                    callBack.authFail(data.optString("msg", "实名认证失败"));
                }
            }

            @Override
            public void callbackError(String error) {
                Logger.printErrorLog(TAG, "realNameAuthRequest error:" + error);
                // Transport errors reach the same authFail path, carrying the raw error text.
                callBack.authFail(error);
            }
        }, new RequestModel(url, context, new HttpRequestEntity(bundle).buildRequestEntityForSend(), false));
    }

    /**
     * 只有提示文字和"我知道了"的防沉迷提示框（如未成年人充值受限）。
     */
    public void showAntiAddictionTipsConformDialog(final String tips) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                // A fresh dialog is created on every call and is not kept, so two quick calls show
                // two dialogs.
                SQAntiAddictionDialog dialog = new SQAntiAddictionDialog(activity);
                dialog.show();
                dialog.setTipsConform(tips);
            }
        });
    }

    /**
     * 防沉迷推送：登录中询问服务器是否有防沉迷通知（如体验时间已用完）。
     * 有通知时以防沉迷框展示，按钮为"切换帐号"。
     */
    public void antiAddictionPush(Context context) {
        // Skipped when logged out, so heartbeat ticks after logout send no request.
        if (context == null || !UserInformation.getInstance().isLogin()) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("token", ApplicationPrefUtils.getString(context, "app_pst", ""));
        bundle.putString("login_account", ApplicationPrefUtils.getString(context, "login_account", ""));
        String url = UrlManager.getInstance().getUrlByName("URL_ANTI_ADDICTION_PUSH");

        DoRequestUtils.doRequest(context, new DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject data) {
                Logger.printLog(TAG, "antiAddictionPush:" + data);
                final JSONObject notice = data.optJSONObject("data");
                // Shows something only for code 1 with a data object whose type is non-zero; a
                // missing type reads as 0 and is ignored.
                if (data.optInt("code") != 1 || notice == null || notice.optInt("type") == 0) {
                    return;
                }
                // The callback thread is not assumed, so the dialog work is moved onto the main
                // thread.
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        showPushDialog(notice);
                    }
                });
            }

            @Override
            public void callbackError(String error) {
                Logger.printErrorLog(TAG, "antiAddictionPush error:" + error);
            }
        }, new RequestModel(url, context, new HttpRequestEntity(bundle).buildRequestEntityForSend(), false));
    }

    private void showPushDialog(JSONObject notice) {
        Activity activity = getActivity();
        // A notice that arrives while the previous push dialog is still open is dropped rather
        // than queued.
        if (activity == null || (antiAddictionDialog != null && antiAddictionDialog.isShowing())) {
            return;
        }
        antiAddictionDialog = new SQAntiAddictionDialog(activity);
        antiAddictionDialog.show();
        antiAddictionDialog.setTitle(notice.optString("title"));
        antiAddictionDialog.setContent(notice.optString("content"));
        antiAddictionDialog.setDesc(notice.optString("desc"));
        antiAddictionDialog.setShowOkView(false);
    }

    private Activity getActivity() {
        Context context = SDKAppManager.getInstance().getContext();
        // The SDK context counts only if it is an Activity that SDKUtil reports as running;
        // otherwise the result is null and callers skip their dialog.
        if (context instanceof Activity && SDKUtil.isActivityRunning((Activity) context)) {
            return (Activity) context;
        }
        return null;
    }

    private void runOnMain(Runnable runnable) {
        // Runs inline when already on the main looper, which keeps call order. From any other
        // thread the runnable is posted and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
