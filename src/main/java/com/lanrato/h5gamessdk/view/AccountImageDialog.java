/*
 * Modal dialog that shows an account name and password after registration. The caller fills the
 * text with setAccountInfo, chooses whether the tips line appears with setTipsState, then calls
 * showDialog.
 */
package com.lanrato.h5gamessdk.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.gamesdk.baselibs.utils.ResourceMan;

/**
 * 账号信息提示框：注册成功后展示账号和密码，提醒玩家截图保存
 */
public class AccountImageDialog extends Dialog implements View.OnClickListener {

    /** 自动生成账号的提示 */
    public static final int TIPS_STATE_AUTO_ACCOUNT = 1;

    private final TextView tvAccount;
    private final TextView tvPwd;
    private final TextView tvTips;
    private final View btnConfirm;

    public AccountImageDialog(Context context) {
        // Style and layout are looked up by name through SDKAppManager, so their names come from
        // ResConstant fields rather than compiled R ids.
        super(context, ResourceMan.getStyleId(context, SDKAppManager.getInstance().getResName("SDK_DIALOG_STYLE")));
        View root = LayoutInflater.from(context).inflate(ResourceMan.getLayoutId(context,
                SDKAppManager.getInstance().getResName("SDK_DIALOG_SAVE_ACCOUNT")), null, false);
        setContentView(root);
        tvAccount = root.findViewById(ResourceMan.getResourceId(context, "tv_save_account"));
        tvPwd = root.findViewById(ResourceMan.getResourceId(context, "tv_save_pwd"));
        tvTips = root.findViewById(ResourceMan.getResourceId(context, "tv_save_tips"));
        btnConfirm = root.findViewById(ResourceMan.getResourceId(context, "btn_save_confirm"));
        btnConfirm.setOnClickListener(this);
        // Back presses and outside taps cannot dismiss it, so the confirm button is the only way
        // to close it.
        setCancelable(false);
    }

    public void showDialog() {
        show();
    }

    public void setAccountInfo(String account, String pwd) {
        tvAccount.setText("账号：" + account);
        tvPwd.setText("密码：" + pwd);
    }

    public void setTipsState(int state) {
        // Only TIPS_STATE_AUTO_ACCOUNT (1) shows the tips. Any other value, e.g. 0, hides the line
        // and, through GONE, removes its space.
        tvTips.setVisibility(state == TIPS_STATE_AUTO_ACCOUNT ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(btnConfirm)) {
            dismiss();
        }
    }
}
