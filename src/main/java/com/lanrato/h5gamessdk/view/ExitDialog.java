/*
 * Shows a two-button confirmation that cannot be cancelled, with its layout and button ids looked
 * up by name. After closing itself, it tells the callback which button was pressed. Subclasses
 * pass a different name to reuse the same wiring with their own layout.
 */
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
        this(activity, callback, "exit");
    }

    /**
     * 布局 sq_h5_sdk_dialog_{name}，按钮 btn_{name}_confirm / btn_{name}_cancel
     */
    protected ExitDialog(Activity activity, Callback callback, String name) {
        super(activity, ResourceMan.getStyleId(activity, SDKAppManager.getInstance().getResName("SDK_DIALOG_STYLE")));
        this.callback = callback;
        // With the name "exit" this loads sq_h5_sdk_dialog_exit and the buttons btn_exit_confirm
        // and btn_exit_cancel.
        View root = LayoutInflater.from(activity).inflate(ResourceMan.getLayoutId(activity, "sq_h5_sdk_dialog_" + name), null, false);
        setContentView(root);
        btnConfirm = root.findViewById(ResourceMan.getResourceId(activity, "btn_" + name + "_confirm"));
        btnCancel = root.findViewById(ResourceMan.getResourceId(activity, "btn_" + name + "_cancel"));
        btnConfirm.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        // Back and outside taps do not close it, so only the two buttons end the dialog.
        setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        // Dismissing first closes the dialog even when no callback was supplied.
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
