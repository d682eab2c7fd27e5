/*
 * One Observable per Activity, kept in a WeakHashMap keyed by the activity and created on first
 * getInstance. Observers register with addObserver; noticePermissionChanged marks the object
 * changed and then calls notifyObservers with the request code.
 */
package com.gamesdk.baselibs.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.Map;
import java.util.Observable;
import java.util.WeakHashMap;

/**
 * 权限状态变化的被观察者，每个 Activity 一个实例。
 * 申请权限的一方（如网页）先 addObserver，权限结果回来后由 noticePermissionChanged(requestCode)
 * 通知各观察者，参数为该 requestCode（Integer）。
 */
public class PermissionManager extends Observable {

    /**
     * WeakHashMap is not thread-safe; every access goes through the synchronized getInstance.
     */
    private static final Map<Activity, PermissionManager> instances = new WeakHashMap<>();

    private final Activity activity;

    private PermissionManager(Activity activity) {
        this.activity = activity;
    }

    public static synchronized PermissionManager getInstance(Activity activity) {
        PermissionManager manager = instances.get(activity);
        if (manager == null) {
            manager = new PermissionManager(activity);
            instances.put(activity, manager);
        }
        return manager;
    }

    /**
     * 尚未授予该权限时为 true。
     */
    public boolean lacksPermission(String permission) {
        return activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED;
    }

    public void noticePermissionChanged(int requestCode) {
        Logger.i("noticePermissionChanged, requestCode:" + requestCode + ", observers:" + countObservers());
        // notifyObservers does nothing unless setChanged was called first, and it clears the flag
        // again, so each call notifies every observer once with the requestCode boxed as an
        // Integer.
        setChanged();
        notifyObservers(requestCode);
    }
}
