/*
 * Process-wide singleton holding at most one caller callback per integer slot; setting a slot
 * again replaces the earlier callback. Lazy creation and every slot access are synchronized, so
 * slots can be set and read from different threads.
 */
package com.lanrato.h5gamessdk.callback;

import android.util.SparseArray;

import com.lanrato.h5gamessdk.BaseGameSDKCallback;

/**
 * 按槽位保存调用方的回调：1 初始化，2 登录，4 注销，5 支付，6 登录界面监听（SDK自行注销），7 绑定手机。
 */
public class CallbackManager {

    private static CallbackManager instance;

    /**
     * SparseArray keys ints without boxing but is not thread-safe itself, hence the synchronized
     * accessors.
     */
    private final SparseArray<BaseGameSDKCallback> callbacks = new SparseArray<>();

    private CallbackManager() {
    }

    public static synchronized CallbackManager getInstance() {
        if (instance == null) {
            instance = new CallbackManager();
        }
        return instance;
    }

    public synchronized void setCallback(int slot, BaseGameSDKCallback callback) {
        callbacks.put(slot, callback);
    }

    /**
     * 未设置时返回null
     */
    public synchronized BaseGameSDKCallback getCallback(int slot) {
        return callbacks.get(slot);
    }
}
