/*
 * Collects a real name and an ID card number and submits them for real-name verification through
 * AntiAddictionManager. onCreate builds the views; setForce then picks either a forced mode, with
 * no close button and the must-verify message, or an optional mode that warns play time is running
 * out and can be closed. Input is checked locally first and only then sent. Success dismisses and
 * reports CODE_REALNAME_SUCCESS, failure only shows the returned message and keeps the dialog
 * open, and the close button reports CODE_REALNAME_CANCEL.
 */
package com.lanrato.h5gamessdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrato.h5gamessdk.manager.AccountManager;
import com.lanrato.h5gamessdk.manager.AntiAddictionManager;
import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.gamesdk.baselibs.utils.CommonUtils;
import com.gamesdk.baselibs.utils.ResourceMan;

/**
 * Name:SQRealNameDialog
 * describe: 实名认证框
 */
public class SQRealNameDialog extends Dialog implements View.OnClickListener {

    private static final String TEXT_REALNAME_LABEL = "根据国家相关规定，请您先完成实名认证后才能正常游戏或充值！";

    private static final String TEXT_PREPARE_REALNAME_LABEL = "您的游戏体验时间即将用完，届时将无法正常游戏，请您尽快完成实名认证！";
    /**
     * Result codes passed to DialogDismissCallback.onDismiss: 0 when closed by the button, 1 after
     * verification succeeds.
     */
    public static final int CODE_REALNAME_CANCEL = 0;

    public static final int CODE_REALNAME_SUCCESS = 1;

    private View rootView;


    private View closeBtn;

    private View okView;

    private View logoView;

    private EditText realNameEdit;

    private EditText idCardEdit;

    private TextView msgView;
    private TextView title;

    private DialogDismissCallback dismissListn;
    /**
     * Used for toasts and as a guard before submitting; the request itself is sent with the SDK's
     * global context.
     */
    private Context context;

    public SQRealNameDialog(Context context) {
        super(context, ResourceMan.getStyleId(context, SDKAppManager.getInstance().getResName("SDK_DIALOG_STYLE")));
        this.context = context;
    }

    public SQRealNameDialog(Context context, int theme) {
        super(context, ResourceMan.getStyleId(context, SDKAppManager.getInstance().getResName("SDK_DIALOG_STYLE")));
        this.context = context;
    }

    public View getRootView() {
        return rootView;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        setContentView(rootView);
        setCanceledOnTouchOutside(false);
        // Starts non-cancelable; a later setForce(false) lets the back key cancel it.
        setCancelable(false);
    }

    /**
     * setContent
     * describe: 设置实名认证内容
     */
    public void setContent(String content) {
        if (msgView != null) {
            msgView.setText(content);
        }
    }

    /**
     * setLogoShow
     * describe: 是否展示logo
     */
    public void setLogoShow(boolean isShow) {
        if (logoView != null) {
            logoView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * setForce
     * describe:  唤起强制实名认证框
     */
    public void setForce(boolean isForce) {
        // Does nothing before onCreate, since closeBtn is created there, so call it after show().
        if (closeBtn != null) {
            closeBtn.setVisibility(isForce ? View.GONE : View.VISIBLE);
            // Forced mode blocks the back key and optional mode allows it. A back-key cancel does
            // not pass through pop, so the dismiss listener is not told of it.
            setCancelable(!isForce);
            setContent(isForce ? TEXT_REALNAME_LABEL : TEXT_PREPARE_REALNAME_LABEL);
        }
    }

    private void initView() {
        rootView = LayoutInflater.from(getContext()).inflate(
                ResourceMan.getLayoutId(getContext(), SDKAppManager.getInstance().getResName("SDK_DIALOG_REALNAME")), null, false);
        closeBtn = findView("img_dialog_close");
        msgView = (TextView) findView("text_realname_tips");
        okView = findView("btn_realname");
        realNameEdit = (EditText) findView("et_realname_name");
        idCardEdit = (EditText) findView("et_realname_idcard");
        logoView = findView("iv_sdk_logo");
        okView.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        setCanceledOnTouchOutside(false);
        setLogoShow(AccountManager.getInstance().isShowLogo());
    }

    /**
     * Name：findView
     * describe: 按资源名查找View
     */
    private View findView(String name) {
        return rootView.findViewById(ResourceMan.getResourceId(rootView.getContext(), name));
    }

    @Override
    public void onClick(View v) {
        if (v == closeBtn) {
            pop();
        } else if (v == okView) {
            if (realNameEdit == null || idCardEdit == null)
                return;
            String realName = realNameEdit.getText().toString();
            String idCard = idCardEdit.getText().toString();
            // Invalid input has already shown a toast inside checkParams; nothing is sent.
            if (!checkParams(realName, idCard) || context == null)
                return;
            AntiAddictionManager.getInstance().realNameAuthRequest(SDKAppManager.getInstance().getContext(), realName, idCard, new RealNameAuthCallBack() {
                @Override
                public void authSuccess(String msg) {
                    // The dialog is dismissed before the listener hears of success, and the
                    // message toast is shown last using the dialog's own context.
                    dismiss();
                    if (dismissListn != null) {
                        dismissListn.onDismiss(CODE_REALNAME_SUCCESS);
                    }
                    CommonUtils.showToast(context, msg);
                }

                @Override
                public void authFail(String msg) {
                    // The inputs keep what was typed, so the user can correct them and submit
                    // again.
                    CommonUtils.showToast(context, msg);
                }
            });
        }
    }

    /**
     * Name：checkParams
     * describe: 检查输入信息
     */
    private boolean checkParams(String realName, String idCard) {
        // Checks run in order and the first failure shows its toast and returns false. The name
        // must be 1 to 8 characters and the ID 15 to 18, so a 14-character ID fails the length
        // check, while a 2-character name with an 18-character ID passes. Only lengths are
        // checked, not the characters.
        if (TextUtils.isEmpty(realName)) {
            CommonUtils.showToast(context, "请填写您的姓名");
        } else if (realName.length() > 8) {
            CommonUtils.showToast(context, "请填写您正确的姓名");
        } else if (TextUtils.isEmpty(idCard)) {
            CommonUtils.showToast(context, "请填写您的身份证号码");
        } else if (idCard.length() > 18 || idCard.length() < 15) {
            CommonUtils.showToast(context, "请检查身份证号码长度");
        } else {
            return true;
        }
        return false;
    }

    /**
     * pop
     * describe: 退出dialog
     */
    private void pop() {
        // The listener gets CODE_REALNAME_CANCEL before the window is dismissed.
        if (dismissListn != null) {
            dismissListn.onDismiss(CODE_REALNAME_CANCEL);
        }
        dismiss();
    }

    /**
     * Name:setDismissListn
     * describe: 撤销事件
     */
    public void setDismissListn(DialogDismissCallback dismissListn) {
        this.dismissListn = dismissListn;
    }

    /**
     * desc ：Dialog调用的方法
     */
    public interface DialogDismissCallback {
        void onDismiss(int result);
    }

    /**
     * desc ： 实名认证回调
     */
    public interface RealNameAuthCallBack {

        void authSuccess(String msg);

        void authFail(String msg);
    }

}
