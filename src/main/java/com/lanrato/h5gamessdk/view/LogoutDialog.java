/*
 * Reuses the exit confirmation under the name "logout", selecting sq_h5_sdk_dialog_logout and the
 * btn_logout buttons.
 */
package com.lanrato.h5gamessdk.view;

import android.app.Activity;

/**
 * 注销（切换账号）确认框：与退出确认框相同，换用注销的布局
 */
public class LogoutDialog extends ExitDialog {

    public interface Callback extends ExitDialog.Callback {
    }

    public LogoutDialog(Activity activity, Callback callback) {
        super(activity, callback, "logout");
    }
}
