/*
 * One static flag shared by all instances, read by account screens to decide whether to offer
 * going back; it is false until set.
 */
package com.lanrato.h5gamessdk.fragment;

/**
 * 登录主界面（一键登录授权页）的状态：账号界面能否返回到它
 */
public class MainFragment extends BaseFragment {

    private static boolean canBack = false;

    public static void setCanBack(boolean back) {
        canBack = back;
    }

    public static boolean isCanBack() {
        return canBack;
    }
}
