/*
 * Forwards a toast message unchanged to the base library's CommonUtils.showToast.
 */
package com.game.usdk.xutils.tools.utils;

import android.content.Context;

/**
 * Toast 提示，可从任意线程调用(由 H5 SDK 的工具切到主线程显示)
 */
public class ToastUtil {

    public static void toast(Context context, String msg) {
        com.gamesdk.baselibs.utils.CommonUtils.showToast(context, msg);
    }
}
