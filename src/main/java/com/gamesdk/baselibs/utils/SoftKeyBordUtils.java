/*
 * Hides the soft keyboard for the window that contains a given view.
 */
package com.gamesdk.baselibs.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class SoftKeyBordUtils {

    /**
     * 收起 view 所在窗口的软键盘。
     */
    public static void closeKeybord(View view, Context context) {
        if (view == null || context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The token comes from the window the view is attached to, so the view must be
            // attached.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
