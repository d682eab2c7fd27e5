/*
 * Single shared entry point that a game calls for the SDK. User calls and Activity lifecycle
 * events go to GameUProxyUser, payment goes to the plugin object from PluginFactory, and agreement
 * display goes to AgreementManager. It holds the state the other classes read: the context set by
 * onCreate or init, the current GameUser (whose uid also becomes DataReportManager.GUID), the
 * game.cfg properties loaded on first use, and a stored client id. Config values and the client id
 * come back as "" until onCreate or init has supplied a context.
 */
package com.game.usdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.game.usdk.interfaces.IGamePayPluginApi;
import com.game.usdk.listener.GameUExitListener;
import com.game.usdk.listener.GameUGoPageListener;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoginListener;
import com.game.usdk.listener.GameULogoutListener;
import com.game.usdk.listener.GameUPayListener;
import com.game.usdk.listener.GameUSwitchAccountListener;
import com.game.usdk.manager.DataReportManager;
import com.game.usdk.model.GameUGameData;
import com.game.usdk.model.GameUOrder;
import com.game.usdk.model.GameUser;
import com.game.usdk.plugin.GameUProxyUser;
import com.game.usdk.xutils.tools.log.LoggerU;
import com.lanrato.h5gamessdk.manager.AgreementManager;
import com.lanrato.h5gamessdk.view.SQAgreementDialog;

import java.io.InputStream;
import java.util.Properties;
import java.util.UUID;

/**
 * 统一SDK入口(单例)。用户相关调用与生命周期经 GameUProxyUser 交给用户插件，
 * 支付交给 PluginFactory 给出的支付插件。应用参数读自 assets/game.cfg。
 */
public class GameUSDK {

    /** game.cfg 中统一SDK的键 */
    public static final String CFG_APP_ID = "USDK_APP_ID";
    /**
     * Like every key here, it is read through getConfig, which trims the value and yields "" when
     * the key is missing.
     */
    public static final String CFG_CHILD_GAME_ID = "USDK_CHILD_GAME_ID";
    public static final String CFG_PLATFORM_ID = "USDK_PLATFORM_ID";
    public static final String CFG_INTERCEPTOR_PID = "USDK_INTERCEPTOR_PID";

    /**
     * Private SharedPreferences file whose only key is the client id.
     */
    private static final String SP_FILE = "gameusdk";
    private static final String SP_KEY_CLIENT_ID = "client_id";

    /**
     * Created lazily in the synchronized getInstance, so concurrent first calls still share one
     * object.
     */
    private static GameUSDK instance;

    /**
     * Last context passed to onCreate or init; each call overwrites it. showAgreement and
     * AntiAddictionManager dialogs act only while it is a non-finishing Activity.
     */
    private Context context;
    private GameUSwitchAccountListener switchAccountListener;
    /**
     * Never null, because setGameUser substitutes an empty user for null.
     */
    private GameUser gameUser = new GameUser();
    /**
     * Stays null until game.cfg has loaded successfully.
     */
    private Properties config;

    private GameUSDK() {
    }

    public static synchronized GameUSDK getInstance() {
        if (instance == null) {
            instance = new GameUSDK();
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public void setSwitchAccountListener(GameUSwitchAccountListener listener) {
        this.switchAccountListener = listener;
    }

    public GameUSwitchAccountListener getSwitchAccountListener() {
        return switchAccountListener;
    }

    /**
     * This replaces the Activity kept by onCreate. Passing a non-Activity context here makes
     * showAgreement and the anti-addiction dialogs return without showing anything.
     */
    public void init(Context context, GameUInitListener listener) {
        LoggerU.i("[GameUSDK] init");
        this.context = context;
        GameUProxyUser.getInstance().initPlugin();
        GameUProxyUser.getInstance().init(context, listener);
    }

    public void login(Context context, GameULoginListener listener) {
        GameUProxyUser.getInstance().login(context, listener);
    }

    public void logout(Context context, GameULogoutListener listener) {
        GameUProxyUser.getInstance().logout(context, listener);
    }

    public void pay(Context context, GameUOrder order, GameUPayListener listener) {
        // For type 2 PluginFactory returns the same shared platform object it returns for type 1.
        IGamePayPluginApi payPlugin = (IGamePayPluginApi) PluginFactory.getInstance().initPlugin(PluginFactory.PLUGIN_TYPE_PAY);
        if (payPlugin == null) {
            // Failure is reported through the listener with code -1 rather than thrown, so the
            // listener must not be null.
            listener.payFail(-1, "支付插件不存在");
            return;
        }
        payPlugin.pay(context, order, listener);
    }

    public void reportData(GameUGameData gameData) {
        GameUProxyUser.getInstance().reportData(gameData);
    }

    public void exit(Context context, GameUExitListener listener) {
        GameUProxyUser.getInstance().exit(context, listener);
    }

    /**
     * 打开功能页面，不需要结果回调(1 用户中心，2 礼包，3 客服)
     */
    public void performFeature(int type) {
        GameUProxyUser.getInstance().performFeature(type, null);
    }

    /**
     * 打开功能页面并回调结果(7 绑定手机)
     */
    public void performFeature(int type, GameUGoPageListener listener) {
        GameUProxyUser.getInstance().performFeature(type, listener);
    }

    public GameUser getGameUser() {
        return gameUser;
    }

    /**
     * 设置当前用户(注销时传入空用户)；数据上报的 GUID 随之更新
     */
    public void setGameUser(GameUser user) {
        // Substituting an empty user keeps getGameUser non-null after logout. The GUID mirrors the
        // uid, with null stored as "".
        this.gameUser = user == null ? new GameUser() : user;
        String uid = this.gameUser.getUid();
        DataReportManager.getInstance().GUID = uid == null ? "" : uid;
    }

    public String getAppId() {
        return getConfig(CFG_APP_ID);
    }

    public String getChildGameId() {
        return getConfig(CFG_CHILD_GAME_ID);
    }

    public String getPlatformId() {
        return getConfig(CFG_PLATFORM_ID);
    }

    public String getInterceptorPid() {
        return getConfig(CFG_INTERCEPTOR_PID);
    }

    /**
     * 本次安装的客户端标识：首次取用时生成并保存，之后不变
     */
    public synchronized String getClientId() {
        // Without a context nothing is generated or stored, so the id exists only after onCreate
        // or init.
        if (context == null) {
            return "";
        }
        SharedPreferences sp = context.getSharedPreferences(SP_FILE, Context.MODE_PRIVATE);
        String clientId = sp.getString(SP_KEY_CLIENT_ID, "");
        if (TextUtils.isEmpty(clientId)) {
            // A 36-character UUID minus its four hyphens gives a 32-character hex id.
            clientId = UUID.randomUUID().toString().replace("-", "");
            // apply() writes in the background, but this SharedPreferences instance returns the
            // new value at once. The synchronized method keeps two threads from generating
            // different ids.
            sp.edit().putString(SP_KEY_CLIENT_ID, clientId).apply();
        }
        return clientId;
    }

    /**
     * 读 assets/game.cfg 中的一个键，缺失时为 ""
     */
    public String getConfig(String key) {
        Properties props = loadConfig();
        // For example, a line "USDK_APP_ID = 1001 " yields "1001". A missing key, a missing
        // context or an unreadable file yields "".
        return props == null ? "" : props.getProperty(key, "").trim();
    }

    private synchronized Properties loadConfig() {
        // The file is loaded at most once. A failed read leaves config null so the next call
        // retries, and a call made before any context exists caches nothing.
        if (config == null && context != null) {
            Properties props = new Properties();
            try {
                InputStream in = context.getAssets().open("game.cfg");
                try {
                    props.load(in);
                } finally {
                    in.close();
                }
                // Assigned only after load returns, so a read that throws midway is never cached.
                config = props;
            } catch (Exception e) {
                LoggerU.e("read game.cfg failed: " + e);
            }
        }
        return config;
    }

    /**
     * 用户尚未同意用户协议时，经 H5 SDK 的协议框展示协议
     *
     * @param type 协议页标识(AgreementManager.AGREEMENT_URL_FLAG_*)
     */
    public void showAgreement(int type) {
        // Requires a live Activity, because the stored context may be a non-Activity passed to
        // init.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        if (AgreementManager.getInstance().isAgreementChecked()) {
            return;
        }
        // Both callbacks only log, so nothing in GameUSDK changes when the dialog is accepted or
        // closed.
        AgreementManager.getInstance().showAgreementView(context, new SQAgreementDialog.DialogDismissCallback() {
            @Override
            public void onConform() {
                LoggerU.i("[GameUSDK] agreement conformed");
            }

            @Override
            public void onCancel() {
                LoggerU.i("[GameUSDK] agreement closed");
            }
        }, AgreementManager.getInstance().getUserAgreementUrl(type));
    }

    /////////////////////////////////////// 生命周期 ///////////////////////////////////////

    /**
     * onCreate 先于 init 调用，这里先记下 activity 并载入插件，生命周期才能传到渠道
     */
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        this.context = activity;
        GameUProxyUser.getInstance().initPlugin();
        GameUProxyUser.getInstance().onCreate(activity, savedInstanceState);
    }

    /**
     * Each forwarder must be called from the matching Activity callback; none of them checks state
     * before passing the call on.
     */
    public void onStart() {
        GameUProxyUser.getInstance().onStart();
    }

    public void onRestart() {
        GameUProxyUser.getInstance().onRestart();
    }

    public void onResume() {
        GameUProxyUser.getInstance().onResume();
    }

    public void onPause() {
        GameUProxyUser.getInstance().onPause();
    }

    public void onStop() {
        GameUProxyUser.getInstance().onStop();
    }

    public void onDestroy() {
        GameUProxyUser.getInstance().onDestroy();
    }

    public void onNewIntent(Intent intent) {
        GameUProxyUser.getInstance().onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        GameUProxyUser.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        GameUProxyUser.getInstance().onConfigurationChanged(newConfig);
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        GameUProxyUser.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
    }
}
