/*
 * Popup beside the float button showing the voucher count, which is set at construction and can be
 * changed with setVouchersCount. Unlike the menu it is not made focusable. show() picks the bubble
 * background and x position from the side the float view reports, then appears at the button's y.
 */
package com.lanrato.h5gamessdk.floatview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gamesdk.baselibs.utils.ResourceMan;

/**
 * 浮标旁的优惠券提示："您还有N张优惠券没有使用"。
 */
public class TextTipsView extends PopupWindow {

    private final Context context;
    private final FloatView2 floatView;
    private final TextView tipsText;

    public TextTipsView(Context context, int vouchersCount, FloatView2 floatView) {
        super(context);
        this.context = context;
        this.floatView = floatView;
        View rootView = LayoutInflater.from(context).inflate(ResourceMan.getLayoutId(context, "sq_h5_sdk_float_tips"), null);
        tipsText = rootView.findViewById(ResourceMan.getResourceId(context, "tv_float_tips"));
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setVouchersCount(vouchersCount);
    }

    public void setVouchersCount(int vouchersCount) {
        tipsText.setText("您还有" + vouchersCount + "张优惠券没有使用");
    }

    /**
     * 显示在浮标朝屏幕中间的一侧。
     */
    public void show(View parent) {
        boolean isLeft = floatView.isFloatLeftShow();
        // The background is set before measuring, since its padding can change the measured width.
        tipsText.setBackgroundResource(ResourceMan.getDrawableId(context,
                isLeft ? "sdk_floatview_dialog_tips_bg_left" : "sdk_floatview_dialog_tips_bg_right"));
        // Measured so the tip width is known for the right-side offset.
        getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int[] position = floatView.getFloatPosition();
        // Left-docked: the tip starts at the button's right edge. Right-docked: it ends at the
        // button's left edge, clamped at 0; for example button x 900 and tip width 300 give 600,
        // while button x 100 gives 0.
        int x = isLeft ? position[0] + floatView.getFloatSize()
                : Math.max(0, position[0] - getContentView().getMeasuredWidth());
        showAtLocation(parent, Gravity.LEFT | Gravity.TOP, x, position[1]);
    }
}
