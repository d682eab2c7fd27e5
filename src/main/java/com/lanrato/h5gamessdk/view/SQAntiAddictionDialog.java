/*
 * Shows an anti-addiction notice with optional title, content and description lines and a single
 * button. After onCreate builds the views, each text setter hides its line when given empty text,
 * and setShowOkView relabels the button. By default a button tap logs the player out through
 * SQGamesSDKImpl before closing; setTipsConform turns the button into a plain acknowledgement
 * instead. Either way the dismiss listener runs and the dialog closes; the back key and taps
 * outside cannot close it.
 */
package com.lanrato.h5gamessdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lanrato.h5gamessdk.BaseGameSDKCallback;
import com.lanrato.h5gamessdk.SQGamesSDKImpl;
import com.lanrato.h5gamessdk.callback.CallbackManager;
import com.lanrato.h5gamessdk.manager.AccountManager;
import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.gamesdk.baselibs.utils.ResourceMan;

/**
 * Name:SQAntiAddictionDialog
 * describe: 防沉迷提示框
 */
public class SQAntiAddictionDialog extends Dialog implements View.OnClickListener {

    private View logoView;

    private TextView titleText;

    private TextView contentText;

    private TextView descText;

    private Button okView;

    /**
     * False means the button logs out before closing; only setTipsConform sets it true, and
     * nothing here sets it back.
     */
    private boolean isOkModel = false;
    private View rootView;


    private DialogDismissCallback dismissListn;
    private Context context;

    public SQAntiAddictionDialog(Context context) {
        super(context, ResourceMan.getStyleId(context, SDKAppManager.getInstance().getResName("SDK_DIALOG_STYLE")));
        this.context = context;
    }

    public SQAntiAddictionDialog(Context context, int theme) {
        super(context, ResourceMan.getStyleId(context, SDKAppManager.getInstance().getResName("SDK_DIALOG_STYLE")));
        this.context = context;
    }

    /**
     * Name: getRootView
     * describe: 获取防沉迷dialog的根View
     */
    public View getRootView() {
        return rootView;
    }

    /**
     * Name: OnCreate
     * describe:初始化
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        setContentView(rootView);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    /**
     * setLogoShow
     * describe:    是否展示logo
     */
    public void setLogoShow(boolean isShow) {
        // Like the other setters, this does nothing until onCreate has created the views, so call
        // it after show().
        if (logoView != null) {
            logoView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * setTitle
     * describe:    设置防沉迷标题
     */
    public void setTitle(String title) {
        if (titleText != null) {
            // Null or empty text hides the line with GONE so it takes no space; otherwise it is
            // shown with the text.
            titleText.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            titleText.setText(title);
        }
    }

    /**
     * setContent
     * describe:    防沉迷内容
     */
    public void setContent(String content) {
        if (contentText != null) {
            contentText.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
            contentText.setText(content);
        }
    }

    /**
     * setDesc
     * describe:    设置防沉迷内容描写
     */
    public void setDesc(String desc) {
        if (descText != null) {
            descText.setVisibility(TextUtils.isEmpty(desc) ? View.GONE : View.VISIBLE);
            descText.setText(desc);
        }
    }

    /**
     * setShowOkView
     * describe:    展示确定按钮
     */
    public void setShowOkView(boolean showOkView) {
        if (okView != null) {
            // True labels the button "我知道了" ("got it") and false "切换帐号" ("switch account"); either
            // way the button is made visible. The label does not change isOkModel, so a tap still
            // logs out unless setTipsConform was used.
            okView.setText(showOkView ? "我知道了" : "切换帐号");
            okView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * setTipsConform
     * describe:    只展示提示文本的确认框
     */
    public void setTipsConform(String tips) {
        // Empty tips leave the dialog unchanged. Otherwise title and content are cleared, which
        // hides them, the tips go into the description line, and the button becomes a plain
        // acknowledgement.
        if (!TextUtils.isEmpty(tips)) {
            setTitle("");
            setContent("");
            setDesc(tips);
            setShowOkView(true);
            isOkModel = true;
        }
    }

    /**
     * Name: initView
     * describe:use layout
     */
    private void initView() {
        rootView = LayoutInflater.from(getContext()).inflate(
                ResourceMan.getLayoutId(getContext(), SDKAppManager.getInstance().getResName("SDK_DIALOG_ANTI_ADDICTION")), null, false);
        titleText = (TextView) findView("text_addiction_title");

        contentText = (TextView) findView("text_addiction_content");

        descText = (TextView) findView("text_addiction_desc");

        logoView = findView("iv_sdk_logo");
        okView = (Button) findView("btn_ok");
        okView.setOnClickListener(this);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // Logo visibility follows the account setting at the time the views are created.
        setLogoShow(AccountManager.getInstance().isShowLogo());
    }

    /**
     * Name: findView
     * describe:find Layout By Name
     */
    private View findView(String name) {
        return rootView.findViewById(ResourceMan.getResourceId(rootView.getContext(), name));
    }

    @Override
    public void onClick(View v) {
        if (v == okView) {
            // In the default mode the tap logs out first; the SDK's global context must be an
            // Activity or the cast throws.
            if (!isOkModel) {
                // The logout result goes to the callback stored in CallbackManager under key 6.
                BaseGameSDKCallback logoutCallback = CallbackManager.getInstance().getCallback(6);
                new SQGamesSDKImpl().sdkLogout((Activity) SDKAppManager.getInstance().getContext(), logoutCallback);
            }
            pop();
        }
    }


    private void pop() {
        // The listener is told before the window is dismissed.
        if (dismissListn != null) {
            dismissListn.onDismiss();
        }
        dismiss();
    }

    public void setDismissListn(DialogDismissCallback dismissListn) {
        this.dismissListn = dismissListn;
    }

    /**
     * desc ：Call back
     */
    public interface DialogDismissCallback {
        void onDismiss();
    }
}
