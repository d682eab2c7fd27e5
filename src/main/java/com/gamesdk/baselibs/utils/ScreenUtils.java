/*
 * Pixel measurements of the screen, taken from Resources display metrics, the framework's
 * status_bar_height dimension and the display's real metrics.
 */
package com.gamesdk.baselibs.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtils {

    public static int dip2px(Context context, float dpValue) {
        // Delegates so that both classes round dp the same way.
        return DisplayUtil.dip2px(context, dpValue);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 状态栏高度（px），系统没有该尺寸时为 0。
     */
    public static int getStatusHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // A resId of 0 means the framework has no such dimension, so 0 is returned instead of
        // looking it up.
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * 屏幕物理宽度与应用可用宽度之差（px）。刘海屏横屏时应用区域让出刘海，差值大于 0。
     */
    public static int screenWidthDiffSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return 0;
        }
        DisplayMetrics real = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(real);
        // Example: real width 2340 px and app width 2210 px give 130; a negative difference is
        // clamped to 0.
        int diff = real.widthPixels - context.getResources().getDisplayMetrics().widthPixels;
        return Math.max(diff, 0);
    }
}
