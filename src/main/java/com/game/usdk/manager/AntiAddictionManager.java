/*
 * After login, asks the SDK server for the anti-addiction status of the current uid and reacts to
 * it. It shows its own real-name dialog, hands real-name to the channel callback, or shows a limit
 * dialog. It then schedules the next query on a main-looper Handler after the server's interval.
 * The single pending Runnable is shared state: startAddictionAuthPush cancels it before starting,
 * so only one polling chain runs, and cancelAddictionAuthTimerTask stops it. Every dialog needs
 * GameUSDK's context to be an Activity that Platform.isValidActivity accepts.
 */
package com.game.usdk.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.game.usdk.GameUSDK;
import com.game.usdk.model.GameUser;
import com.game.usdk.platform.Platform;
import com.game.usdk.weidget.GameUSDKAntiAddictionDialog;
import com.game.usdk.weidget.GameUSDKRealNameDialog;
import com.game.usdk.xutils.http.GameSDKCallback;
import com.game.usdk.xutils.http.HttpTask;
import com.game.usdk.xutils.tools.log.LoggerU;

import java.util.HashMap;

/**
 * 防沉迷与实名：登录后向SDK服务器查询当前帐号的防沉迷状态，按服务器给的间隔定时重查；
 * 需要实名时弹实名框，被限制时弹防沉迷框(只能切换帐号)。
 * <p>
 * 查询回复的 data：status 0 正常，1 需要实名(myrn 为 "2" 时由本SDK弹实名框，否则交给渠道)，
 * 2 被防沉迷限制(title/content/desc 为提示)；interval 为下次查询的秒数(0 不再查询)。
 */
public class AntiAddictionManager {

    public static final String URL_ANTI_ADDICTION_QUERY = "https://login-api.example/index.php?c=anti-addiction&a=query";

    public static final int STATUS_NORMAL = 0;
    public static final int STATUS_NEED_REALNAME = 1;
    public static final int STATUS_LIMITED = 2;

    private static AntiAddictionManager instance;

    /**
     * Delayed re-queries are queued on the main thread's looper.
     */
    private final Handler timerHandler = new Handler(Looper.getMainLooper());
    /**
     * The most recently scheduled re-query; null when none has been scheduled or after a cancel.
     */
    private Runnable addictionTimerTask;

    private AntiAddictionManager() {
    }

    public static synchronized AntiAddictionManager getInstance() {
        if (instance == null) {
            instance = new AntiAddictionManager();
        }
        return instance;
    }

    public interface AntiAddictionRequestCallBack {
        /** 需要由渠道弹出实名认证 */
        void showRealNameView();
    }

    /**
     * 开始查询防沉迷状态(取消之前的定时查询)
     */
    public void startAddictionAuthPush(final Context context, final String extdata, final AntiAddictionRequestCallBack callBack) {
        // Cancelling first means a repeated start does not leave two polling chains running.
        cancelAddictionAuthTimerTask();
        requestAddictionAuth(context, extdata, callBack);
    }

    private void requestAddictionAuth(final Context context, final String extdata, final AntiAddictionRequestCallBack callBack) {
        GameUser user = GameUSDK.getInstance().getGameUser();
        // A rescheduled run that finds no context or no uid sends nothing and schedules nothing,
        // which ends the chain.
        if (context == null || user == null || TextUtils.isEmpty(user.getUid())) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", user.getUid());
        params.put("token", user.getToken() == null ? "" : user.getToken());
        params.put("game_id", GameUSDK.getInstance().getAppId());
        params.put("pid", GameUSDK.getInstance().getInterceptorPid());
        params.put("ext", extdata == null ? "" : extdata);
        // Captured so the reply can be matched against the user who is current when it arrives.
        final String uid = user.getUid();
        new HttpTask(context).post(URL_ANTI_ADDICTION_QUERY, params, new GameSDKCallback() {
            @Override
            public void onSuccess(String data, String tag) {
                // 查询期间已注销或换了帐号时，丢弃这次结果
                if (!uid.equals(GameUSDK.getInstance().getGameUser().getUid())) {
                    return;
                }
                // An empty reply is treated as {}, giving status 0 and interval 0: nothing is
                // shown and no further query is scheduled. Example:
                // {"status":1,"myrn":"2","interval":300} forces this SDK's real-name dialog and
                // queries again after 300000 ms.
                JSONObject obj = TextUtils.isEmpty(data) ? new JSONObject() : JSON.parseObject(data);
                int status = obj.getIntValue("status");
                if (status == STATUS_NEED_REALNAME) {
                    // The forced dialog is shown with a null callback, so closing it reports to no
                    // one.
                    if ("2".equals(obj.getString("myrn"))) {
                        showFXRealNameAuthDialog(true, null);
                    } else if (callBack != null) {
                        callBack.showRealNameView();
                    }
                } else if (status == STATUS_LIMITED) {
                    showAntiAddictionDialog(obj.getString("title"), obj.getString("content"), obj.getString("desc"));
                    return; // 已被限制，只能切换帐号，不再定时查询
                }
                int interval = obj.getIntValue("interval");
                // An interval of zero or less, or a missing one, stops polling after this reply.
                if (interval > 0) {
                    addictionTimerTask = new Runnable() {
                        @Override
                        public void run() {
                            requestAddictionAuth(context, extdata, callBack);
                        }
                    };
                    // Seconds become milliseconds; the 1000L keeps the multiplication in long
                    // arithmetic.
                    timerHandler.postDelayed(addictionTimerTask, interval * 1000L);
                }
            }

            @Override
            public void onError(int code, String msg) {
                // Errors are only logged. Nothing is rescheduled, so a failed query also ends the
                // polling chain.
                LoggerU.e("anti-addiction query error, code:" + code + ", msg:" + msg);
            }

            @Override
            public void onNetError(String msg) {
                LoggerU.e("anti-addiction query net error: " + msg);
            }
        });
    }

    /**
     * 停止定时查询(注销时)
     */
    public void cancelAddictionAuthTimerTask() {
        if (addictionTimerTask != null) {
            timerHandler.removeCallbacks(addictionTimerTask);
            addictionTimerTask = null;
        }
    }

    /**
     * 本SDK的实名认证框
     *
     * @param isForce  true 时不能关闭
     * @param callback 关闭时回调：1 认证成功，0 取消
     */
    public void showFXRealNameAuthDialog(boolean isForce, GameUSDKRealNameDialog.DialogDismissCallback callback) {
        // Skipped silently when there is no usable Activity; the callback may be null.
        Activity activity = currentActivity();
        if (activity == null) {
            return;
        }
        GameUSDKRealNameDialog dialog = new GameUSDKRealNameDialog(activity);
        dialog.setDismissCallback(callback);
        dialog.show();
        dialog.setForce(isForce);
    }

    /**
     * 只有提示文本与"我知道了"按钮的防沉迷确认框(如充值被防沉迷拦截)
     */
    public void showAntiAddictionTipsConformDialog(String msg) {
        Activity activity = currentActivity();
        if (activity == null) {
            return;
        }
        GameUSDKAntiAddictionDialog dialog = new GameUSDKAntiAddictionDialog(activity);
        dialog.show();
        dialog.setTipsConform(msg);
    }

    /**
     * Used for the limited status, with the server's title, content and desc, and with the OK view
     * hidden.
     */
    private void showAntiAddictionDialog(String title, String content, String desc) {
        Activity activity = currentActivity();
        if (activity == null) {
            return;
        }
        GameUSDKAntiAddictionDialog dialog = new GameUSDKAntiAddictionDialog(activity);
        dialog.show();
        dialog.setTitle(title);
        dialog.setContent(content);
        dialog.setDesc(desc);
        dialog.setShowOkView(false);
    }

    /**
     * Returns GameUSDK's context only if it is an Activity that Platform.isValidActivity accepts;
     * otherwise null, and each caller skips its dialog.
     */
    private static Activity currentActivity() {
        Context context = GameUSDK.getInstance().getContext();
        if (context instanceof Activity && Platform.isValidActivity((Activity) context)) {
            return (Activity) context;
        }
        return null;
    }
}
