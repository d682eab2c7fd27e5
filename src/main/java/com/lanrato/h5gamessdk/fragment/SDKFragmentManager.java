/*
 * Singleton that swaps the login screen's fragment. It picks the fragment class and a layout key
 * by type, resolves the layout name through SDKAppManager, passes it as the KEY_LAYOUT_NAME
 * argument, and replaces the contents of fl_fragment_container. Unknown types are logged and
 * ignored; null or finishing activities are ignored too.
 */
package com.lanrato.h5gamessdk.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.gamesdk.baselibs.utils.Logger;
import com.gamesdk.baselibs.utils.ResourceMan;

/**
 * 登录界面（SDKLoginActivity）中fragment的切换：4 账号/手机号登录，5 账号注册
 */
public class SDKFragmentManager {

    public static final int TYPE_NORMAL_LOGIN = 4;
    public static final int TYPE_NORMAL_REG = 5;

    /** 登录界面中放置fragment的容器 */
    private static final String CONTAINER_ID_NAME = "fl_fragment_container";

    private static SDKFragmentManager instance;

    private SDKFragmentManager() {
    }

    public static synchronized SDKFragmentManager getInstance() {
        if (instance == null) {
            instance = new SDKFragmentManager();
        }
        return instance;
    }

    public void goFragmentView(Fragment from, int type) {
        // getActivity() is null for a detached fragment, and the overload below then returns
        // without change.
        goFragmentView(from.getActivity(), type);
    }

    public void goFragmentView(Activity activity, int type) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        BaseFragment fragment;
        String layoutField;
        if (type == TYPE_NORMAL_LOGIN) {
            fragment = new NormalLoginFragment();
            layoutField = "NORMAL_FRAGMENT_LAYOUT_NAME";
        } else if (type == TYPE_NORMAL_REG) {
            fragment = new NormalRegFragment();
            layoutField = "NORMAL_REG_FRAGMENT_LAYOUT_NAME";
        } else {
            Logger.e("goFragmentView, unknown type:" + type);
            return;
        }
        Bundle args = new Bundle();
        // BaseFragment.onCreateView inflates this name, so each type's layout is chosen by
        // configuration.
        args.putString(BaseFragment.KEY_LAYOUT_NAME, SDKAppManager.getInstance().getResName(layoutField));
        fragment.setArguments(args);
        // commitAllowingStateLoss avoids IllegalStateException when called after the activity
        // saved its state, though the change may then be lost on restore.
        activity.getFragmentManager().beginTransaction()
                .replace(ResourceMan.getResourceId(activity, CONTAINER_ID_NAME), fragment)
                .commitAllowingStateLoss();
    }
}
