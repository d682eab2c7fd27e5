/*
 * Singleton that stores in hasNotch whether the activity's window has a display cutout with at
 * least one bounding rect. initCheckNotchScreen reads the root window insets at once, or posts to
 * the decor view when they are not there yet, so the check runs after the view is attached. Below
 * API 28, or with no activity or window, hasNotch is set to false. Each check overwrites the
 * result of the previous one.
 */
package com.gamesdk.baselibs.notch;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import com.gamesdk.baselibs.utils.Logger;

/**
 * 刘海屏检测：API 28 及以上用窗口的 DisplayCutout 判断，更低版本视为没有刘海。
 */
public class NotchScreenManager {

    private static NotchScreenManager instance;

    private boolean hasNotch = false;

    private NotchScreenManager() {
    }

    /**
     * synchronized so that concurrent first calls create a single instance.
     */
    public static synchronized NotchScreenManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new NotchScreenManager();
        }
        return instance;
    }

    /**
     * 检测 activity 窗口是否有刘海；窗口尚未挂上（还没有 insets）时等 decorView 挂上后再检测。
     */
    public void initCheckNotchScreen(Activity activity) {
        if (activity == null || activity.getWindow() == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            hasNotch = false;
            return;
        }
        final View decorView = activity.getWindow().getDecorView();
        // getRootWindowInsets stays null until the decor view is attached to a window.
        if (decorView.getRootWindowInsets() != null) {
            checkCutout(decorView.getRootWindowInsets());
        } else {
            decorView.post(new Runnable() {
                @Override
                public void run() {
                    // Insets may still be null here; checkCutout then records false.
                    checkCutout(decorView.getRootWindowInsets());
                }
            });
        }
    }

    private void checkCutout(WindowInsets insets) {
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        // A cutout object with an empty bounding-rect list still counts as no notch.
        hasNotch = cutout != null && !cutout.getBoundingRects().isEmpty();
        Logger.i("initCheckNotchScreen, hasNotch:" + hasNotch
                + (cutout == null ? "" : ", safeInsetTop:" + cutout.getSafeInsetTop() + ", safeInsetLeft:" + cutout.getSafeInsetLeft()));
    }
}
