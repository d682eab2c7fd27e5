/*
 * A process-wide singleton that forwards the account and Activity-lifecycle calls of the user
 * plugin interface to one delegate of the same interface. The delegate comes from PluginFactory
 * via initPlugin or is injected with setUserPlugin. Until one is present, each forwarding method
 * logs an error through checkUserPlugin and returns without calling anything, so listeners passed
 * to init, login, logout, exit or queryAntiAddiction are never invoked. So one of those two
 * setters must run before the rest for any work to happen. Method support is answered by the
 * delegate through isSupport, not by the proxy's own isSupportMethod.
 */
package com.game.usdk.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.game.usdk.PluginFactory;
import com.game.usdk.interfaces.IGameUserPluginApi;
import com.game.usdk.listener.GameUExitListener;
import com.game.usdk.listener.GameUGoPageListener;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoginListener;
import com.game.usdk.listener.GameULogoutListener;
import com.game.usdk.listener.GameURealNameListener;
import com.game.usdk.model.GameUGameData;

public class GameUProxyUser implements IGameUserPluginApi {
    public static String TAG = "GameUProxyUser";

    /**
     * The method is synchronized, so concurrent first calls still share one instance; with the
     * private constructor this is the only way to obtain one.
     */
    public static synchronized GameUProxyUser getInstance() {
        if (instance == null) {
            instance = new GameUProxyUser();
        }
        return instance;
    }

    private GameUProxyUser() {
    }

    private static GameUProxyUser instance;
    /**
     * Target of every forwarded call. Null means no user plugin is available, and then every
     * forwarding method becomes a logged no-op.
     */
    private IGameUserPluginApi userPlugin;
    /**
     * Always false for the proxy itself; use isSupport to ask the delegate what it handles.
     */
    @Override
    public boolean isSupportMethod(String method) {
        return false;
    }

    /**
     * Sets the delegate without going through PluginFactory; passing null switches forwarding off
     * again.
     */
    public void setUserPlugin(IGameUserPluginApi userPlugin){
        this.userPlugin = userPlugin;
    }

    /**
     * False when no delegate is set, otherwise whatever the delegate reports for the method name.
     */
    public boolean isSupport(String method) {
        return userPlugin != null && userPlugin.isSupportMethod(method);
    }

    /**
     * Replaces any delegate set earlier with the factory's result for the user plugin type. The
     * cast assumes the factory returns an IGameUserPluginApi for that type; a null result is only
     * logged here.
     */
    public void initPlugin() {
        userPlugin = (IGameUserPluginApi) PluginFactory.getInstance().initPlugin(PluginFactory.PLUGIN_TYPE_USER);
        this.checkUserPlugin();
    }

    @Override
    public void init(Context context, GameUInitListener listener) {
        if (this.checkUserPlugin()) {
            this.userPlugin.init(context, listener);
        }
    }

    /**
     * Shared guard for the forwarding methods: logs at error level and returns false when there is
     * no delegate, so nothing is thrown on a missing plugin.
     */
    private boolean checkUserPlugin() {
        if (userPlugin == null) {
            Log.e(TAG, "initPlugin , Plugin is NULL,Don't support [User] Plugin,use DEFAULT");
            return false;
        }
        return true;
    }

    @Override
    public void login(Context context, GameULoginListener listener) {
        if (this.checkUserPlugin()) {
            this.userPlugin.login(context, listener);
        }
    }

    @Override
    public void logout(Context context, GameULogoutListener listener) {
        if (this.checkUserPlugin()) {
            this.userPlugin.logout(context, listener);
        }
    }

    @Override
    public void reportData(GameUGameData uGameData) {
        if (this.checkUserPlugin()) {
            this.userPlugin.reportData(uGameData);
        }
    }

    @Override
    public void exit(Context context, GameUExitListener listener) {
        if (this.checkUserPlugin()) {
            this.userPlugin.exit(context, listener);
        }
    }

    @Override
    public void postGiftCode(String code) {
        if (this.checkUserPlugin()) {
            this.userPlugin.postGiftCode(code);
        }
    }

    @Override
    public void queryAntiAddiction(Context context, GameURealNameListener listener) {
        if (this.checkUserPlugin()) {
            this.userPlugin.queryAntiAddiction(context, listener);
        }
    }

    @Override
    public void realNameRegister() {
        if (this.checkUserPlugin()) {
            this.userPlugin.realNameRegister();
        }
    }

    /**
     * The single-argument variant calls the delegate's two-argument onCreate with a null Activity,
     * so the delegate has to cope with a missing activity here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (this.checkUserPlugin()) {
            this.userPlugin.onCreate(null, savedInstanceState);
        }
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        if (this.checkUserPlugin()) {
            this.userPlugin.onCreate(activity, savedInstanceState);
        }
    }

    @Override
    public void onStart() {
        if (this.checkUserPlugin()) {
            this.userPlugin.onStart();
        }
    }

    @Override
    public void onPause() {
        if (this.checkUserPlugin()) {
            this.userPlugin.onPause();
        }
    }

    @Override
    public void onResume() {
        if (this.checkUserPlugin()) {
            this.userPlugin.onResume();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (this.checkUserPlugin()) {
            this.userPlugin.onNewIntent(intent);
        }
    }

    @Override
    public void onStop() {
        if (this.checkUserPlugin()) {
            this.userPlugin.onStop();
        }
    }

    @Override
    public void onDestroy() {
        if (this.checkUserPlugin()) {
            this.userPlugin.onDestroy();
        }
    }

    @Override
    public void onRestart() {
        if (this.checkUserPlugin()) {
            this.userPlugin.onRestart();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (this.checkUserPlugin()) {
            this.userPlugin.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (this.checkUserPlugin()) {
            this.userPlugin.onConfigurationChanged(newConfig);
        }
    }

    /**
     * The request code and both arrays are passed through unchanged; the proxy does not inspect
     * the results.
     */
    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (this.checkUserPlugin()) {
            this.userPlugin.onRequestPermissionResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The meaning of type is left entirely to the delegate.
     */
    @Override
    public void performFeature(int type, GameUGoPageListener listener) {
        if (this.checkUserPlugin()) {
            this.userPlugin.performFeature(type, listener);
        }
    }

}
