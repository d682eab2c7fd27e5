package com.lanrato.h5gamessdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;

import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.gamesdk.baselibs.utils.ResourceMan;

/**
 * 退出游戏确认框：确定和取消都先关闭对话框再回调
 */
public class ExitDialog extends Dialog implements View.OnClickListener {

    public interface Callback {
        void onConfirm();

        void onCancel();
    }

    private final Callback callback;
    private final View btnConfirm;
    private final View btnCancel;

    public ExitDialog(Activity activity, Callback callback) {
        super(activity, ResourceMan.getStyleId(activity, SDKAppManager.getInstance().getResName("SDK_DIALOG_STYLE")));
        this.callback = callback;
        View root = LayoutInflater.from(activity).inflate(ResourceMan.getLayoutId(activity, "sq_h5_sdk_dialog_exit"), null, false);
        setContentView(root);
        btnConfirm = root.findViewById(ResourceMan.getResourceId(activity, "btn_exit_confirm"));
        btnCancel = root.findViewById(ResourceMan.getResourceId(activity, "btn_exit_cancel"));
        btnConfirm.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (callback == null) {
            return;
        }
        if (v.equals(btnConfirm)) {
            callback.onConfirm();
        } else if (v.equals(btnCancel)) {
            callback.onCancel();
        }
    }
}
