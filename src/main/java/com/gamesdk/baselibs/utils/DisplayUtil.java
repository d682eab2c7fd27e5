/*
 * Converts dp to pixels using the display density.
 */
package com.gamesdk.baselibs.utils;

import android.content.Context;

public class DisplayUtil {

    /**
     * dp 转 px（四舍五入）。
     */
    public static int dip2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values: 10 dp at density 2.75 gives 27.5 +
        // 0.5 = 28.0, so 28.
        return (int) (dpValue * density + 0.5f);
    }
}
