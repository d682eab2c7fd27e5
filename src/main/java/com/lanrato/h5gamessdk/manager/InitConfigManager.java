/*
 * Holds package settings fetched from the server at startup. init first starts the third-party
 * login setup, then requests INIT_URL; on code 1 it replaces the float config and the
 * pay-real-name flag. Until that reply arrives, or if it fails, the defaults stay in place, so
 * getFloatConfig returns the built-in config and showRealNameAuthDialog acts only on force.
 */
package com.lanrato.h5gamessdk.manager;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.gamessdk.modules.login.ThirdLoginManager;
import com.lanrato.h5gamessdk.floatview.FloatConfig;
import com.lanrato.h5gamessdk.model.HttpRequestEntity;
import com.lanrato.h5gamessdk.view.SQRealNameDialog;
import com.gamesdk.baselibs.network.DataCallback;
import com.gamesdk.baselibs.network.DoRequestUtils;
import com.gamesdk.baselibs.network.model.RequestModel;
import com.gamesdk.baselibs.utils.Logger;

import org.json.JSONObject;

/**
 * 初始化配置：从服务端获取包配置（浮标菜单、支付时是否要求实名），并启动一键登录。
 */
public class InitConfigManager {

    public static final String TAG = "InitConfigManager";

    private static InitConfigManager instance;

    private FloatConfig floatConfig = new FloatConfig();
    /** 支付时是否要求实名认证 */
    private boolean isPayRealName = false;

    private InitConfigManager() {
    }

    public static synchronized InitConfigManager getInstance() {
        if (instance == null) {
            instance = new InitConfigManager();
        }
        return instance;
    }

    public void init(final Activity activity) {
        // 一键登录（闪验）初始化及预取号
        ThirdLoginManager.getInstance().init(activity);

        String initUrl = UrlManager.getInstance().getUrlByName("INIT_URL");
        // Sent with a null Bundle, so the request carries no caller parameters.
        HttpRequestEntity entity = new HttpRequestEntity((Bundle) null);
        DoRequestUtils.doRequest(activity, new DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                Logger.printLog(TAG, "init config: " + result);
                if (result.optInt("code") != 1) {
                    Logger.printErrorLog(TAG, "init config fail: " + result.optString("msg"));
                    return;
                }
                JSONObject data = result.optJSONObject("data");
                // With code 1 but no data object, both settings keep their current values.
                if (data != null) {
                    floatConfig = FloatConfig.parse(data.optJSONObject("float"));
                    // Only the exact value 1 enables it; a missing key or any other number leaves
                    // it false.
                    isPayRealName = data.optInt("pay_realname", 0) == 1;
                }
            }

            @Override
            public void callbackError(String error) {
                Logger.printErrorLog(TAG, "init config error: " + error);
            }
        }, new RequestModel(initUrl, activity, entity.buildRequestEntityForSend(), false));
    }

    /**
     * 浮标配置，未获取到时为默认配置（不为null）
     */
    public FloatConfig getFloatConfig() {
        return floatConfig;
    }

    /**
     * 按包配置弹出实名认证框：force为true或配置要求支付实名时才弹出
     */
    public void showRealNameAuthDialog(boolean force, SQRealNameDialog.DialogDismissCallback callback) {
        // When neither condition holds, no dialog is shown and the callback is not called.
        if (force || isPayRealName) {
            AntiAddictionManager.getInstance().showRealNameAuthDialog(force, callback);
        }
    }
}
