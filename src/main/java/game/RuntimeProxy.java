/*
 * Answers the engine's value queries. Only the CacheDir key, matched case-insensitively, has an
 * answer: the app's absolute cache path. Any other key yields null.
 */
package game;

import android.app.Activity;

import layaair.game.IMarket.IPluginRuntimeProxy;

/**
 * 引擎的运行时代理：回答引擎询问的值（缓存目录）。
 */
public class RuntimeProxy implements IPluginRuntimeProxy {

    private final Activity mActivity;

    public RuntimeProxy(Activity activity) {
        mActivity = activity;
    }

    @Override
    public Object laya_get_value(String key) {
        if ("CacheDir".equalsIgnoreCase(key)) {
            return mActivity.getCacheDir().getAbsolutePath();
        }
        return null;
    }
}
