/*
 * Singleton owning at most one float view, tied to one Activity. showFloatView checks the gate
 * flag, login state and style, rebuilds the view when the Activity changes, fetches the voucher
 * count for each new view, and posts the display to the decor view. hideFloatView only hides,
 * while destroyFloatView also drops the references so the next show builds a new view. Async work
 * compares its captured view with the current one, so results for a replaced view are ignored.
 */
package com.lanrato.h5gamessdk.floatview;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import com.lanrato.h5gamessdk.manager.AccountManager;
import com.lanrato.h5gamessdk.manager.UrlManager;
import com.lanrato.h5gamessdk.model.HttpRequestEntity;
import com.lanrato.h5gamessdk.model.UserInformation;
import com.gamesdk.baselibs.network.DataCallback;
import com.gamesdk.baselibs.network.DoRequestUtils;
import com.gamesdk.baselibs.network.model.RequestModel;
import com.gamesdk.baselibs.utils.ApplicationPrefUtils;
import com.gamesdk.baselibs.utils.Logger;

import org.json.JSONObject;

/**
 * 账号浮标的管理：登录后且界面在前台时显示，后台时隐藏，注销时销毁。
 */
public class FloatViewManager {

    private static final String TAG = "FloatViewManager";

    /** 当前屏幕宽度，浮标靠右时据此定位 */
    public static int screenWidth = 0;

    private static FloatViewManager instance;

    private FloatView2 floatView;
    private Activity floatActivity;
    /**
     * Off until setCanShowFloat(true). The posted show task checks it again, so turning it off
     * before that task runs still prevents display.
     */
    private boolean canShowFloat = false;

    private FloatViewManager() {
    }

    public static FloatViewManager getInstance() {
        if (instance == null) {
            synchronized (FloatViewManager.class) {
                if (instance == null) {
                    instance = new FloatViewManager();
                }
            }
        }
        return instance;
    }

    public void setCanShowFloat(boolean canShowFloat) {
        this.canShowFloat = canShowFloat;
    }

    /**
     * 已登录、允许显示、且不是无浮标样式时显示浮标；首次创建时查询优惠券数量。
     */
    public void showFloatView(final Activity activity) {
        if (activity == null || !canShowFloat || !UserInformation.getInstance().isLogin()
                || AccountManager.getInstance().isNoLogoAndFloatStyle()) {
            return;
        }
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // A view built for another Activity is destroyed and rebuilt for the new one.
        if (floatView != null && floatActivity != activity) {
            destroyFloatView();
        }
        if (floatView == null) {
            floatView = new FloatView2(activity);
            floatActivity = activity;
            // The voucher count is requested only when a view is created, not on every show.
            requestVouchersCount(activity);
        }
        // Captured so the posted task can tell whether the view was destroyed or replaced before
        // it runs.
        final FloatView2 view = floatView;
        // 窗口挂上界面后再弹出浮标（onResume 时界面可能还没有窗口令牌）
        activity.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                // Skips showing if floatView was destroyed or swapped, or display was disabled,
                // after the post.
                if (view == floatView && canShowFloat) {
                    view.startFloatView(activity);
                }
            }
        });
    }

    public void hideFloatView() {
        if (floatView != null) {
            floatView.hideView();
        }
    }

    public void destroyFloatView() {
        if (floatView != null) {
            floatView.hideView();
            floatView = null;
            floatActivity = null;
        }
    }

    public FloatView2 getFloatView() {
        return floatView;
    }

    public void updateWindow(WindowManager.LayoutParams params) {
        if (floatView != null && floatView.isShowing()) {
            // Only the x and y of params are applied, and only while the view is showing.
            floatView.update(params.x, params.y, -1, -1);
        }
    }

    private void requestVouchersCount(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("token", ApplicationPrefUtils.getString(context, "app_pst", ""));
        bundle.putString("login_account", ApplicationPrefUtils.getString(context, "login_account", ""));
        final FloatView2 view = floatView;
        DoRequestUtils.doRequest(context, new DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject data) {
                JSONObject result = data.optJSONObject("data");
                // The count is 0 unless code is 1 and a data object exists;
                // {"code":1,"data":{"count":3}} gives 3, and {"code":0} gives 0.
                final int count = data.optInt("code") == 1 && result != null ? result.optInt("count") : 0;
                Logger.printLog(TAG, "vouchers count:" + count);
                // Zero counts and replaced views are skipped. The update is posted to the main
                // looper so the view is touched on the UI thread, whatever thread delivers this
                // callback.
                if (count > 0 && view == floatView) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            view.setTextTipVouchersCount(count);
                        }
                    });
                }
            }

            @Override
            public void callbackError(String error) {
                Logger.printErrorLog(TAG, "vouchers count error:" + error);
            }
        }, new RequestModel(UrlManager.getInstance().getUrlByName("URL_VOUCHERS_COUNT"), context, new HttpRequestEntity(bundle).buildRequestEntityForSend(), false));
    }
}
