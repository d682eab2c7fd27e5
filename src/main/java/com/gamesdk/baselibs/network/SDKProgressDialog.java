/*
 * Non-cancelable dialog whose only content is a spinning ProgressBar on a transparent window
 * background; DoRequestUtils shows it before a request and dismisses it after.
 */
package com.gamesdk.baselibs.network;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 网络请求时的加载框：一个居中的圆形 ProgressBar，不可取消。
 */
public class SDKProgressDialog extends Dialog {

    public SDKProgressDialog(Context context) {
        super(context);
        // Neither the back key nor an outside touch closes it, so it goes away only when dismiss
        // is called.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(getContext()));
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
