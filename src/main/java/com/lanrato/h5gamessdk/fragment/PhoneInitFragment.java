package com.lanrato.h5gamessdk.fragment;

/**
 * 手机号登录入口：从注册界面切换过来时带入的手机号
 */
public class PhoneInitFragment extends BaseFragment {

    /** 注册界面输入框中的手机号，切换到手机号登录时记下 */
    public static String show_phone = "";
}
