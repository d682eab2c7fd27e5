/*
 * Base for SDK screens. onCreate calls init() before any view exists; onCreateView then inflates
 * the layout named by the KEY_LAYOUT_NAME argument, stores it in mContentView and calls
 * initView(), where subclasses find their views. The click handler is empty, for subclasses to
 * override.
 */
package com.lanrato.h5gamessdk.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gamesdk.baselibs.utils.ResourceMan;

/**
 * SDK界面fragment的基类：按参数中的布局名加载布局，然后依次调用init()、initView()。
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

    /** 布局名参数（SDKFragmentManager创建fragment时传入） */
    public static final String KEY_LAYOUT_NAME = "key_layout_name";

    protected View mContentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Missing arguments give a null name, which is passed to ResourceMan as-is.
        String layoutName = getArguments() == null ? null : getArguments().getString(KEY_LAYOUT_NAME);
        // attachToRoot is false because the fragment manager adds the returned view itself.
        mContentView = inflater.inflate(ResourceMan.getLayoutId(getActivity(), layoutName), container, false);
        initView();
        return mContentView;
    }

    /** 创建时的初始化（视图创建前） */
    public void init() {
    }

    /** 视图创建后查找控件、设置监听 */
    public void initView() {
    }

    @Override
    public void onClick(View v) {
    }
}
