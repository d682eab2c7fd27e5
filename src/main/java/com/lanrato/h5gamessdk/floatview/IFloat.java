/*
 * Operations a float button exposes: show on an Activity, hide, show a voucher-count tip, rebuild
 * its menu and stop its watchdog.
 */
package com.lanrato.h5gamessdk.floatview;

import android.app.Activity;

/**
 * 浮标：显示、隐藏，优惠券提示与菜单刷新。
 */
public interface IFloat {

    void startFloatView(Activity activity);

    void hideView();

    void setTextTipVouchersCount(int vouchersCount);

    void notifyUpdate();

    void stopWatchDog();
}
