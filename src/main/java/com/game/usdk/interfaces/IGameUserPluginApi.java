/*
 * User plugin contract that GameUProxyUser drives. It covers init, login, logout, role data
 * reports, exit, feature pages, gift codes, anti-addiction queries and every Activity lifecycle
 * event GameUSDK forwards. There are two onCreate overloads, with and without the Activity.
 * isSupportMethod lets a caller ask by method name before calling.
 */
package com.game.usdk.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.game.usdk.listener.GameUExitListener;
import com.game.usdk.listener.GameUGoPageListener;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoginListener;
import com.game.usdk.listener.GameULogoutListener;
import com.game.usdk.listener.GameURealNameListener;
import com.game.usdk.model.GameUGameData;

/**
 * 用户插件接口：初始化、登录、注销、数据上报、退出、功能页面与生命周期
 */
public interface IGameUserPluginApi {
    boolean isSupportMethod(String method);

    void init(Context context, GameUInitListener listener);

    void login(Context context, GameULoginListener listener);

    void logout(Context context, GameULogoutListener listener);

    void reportData(GameUGameData gameData);

    void exit(Context context, GameUExitListener listener);

    void postGiftCode(String code);

    /**
     * GameURealNameListener declares no methods, so this call cannot report a result through it.
     */
    void queryAntiAddiction(Context context, GameURealNameListener listener);

    void realNameRegister();

    void performFeature(int type, GameUGoPageListener listener);

    void onCreate(Bundle savedInstanceState);

    void onCreate(Activity activity, Bundle savedInstanceState);

    void onStart();

    void onPause();

    void onResume();

    void onNewIntent(Intent intent);

    void onStop();

    void onDestroy();

    void onRestart();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onConfigurationChanged(Configuration newConfig);

    void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults);
}
