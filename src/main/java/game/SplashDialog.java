/*
 * Shows a full-screen splash that cannot be cancelled, with its style and layout found by resource
 * name at runtime. dismissSplash checks isShowing first, so repeated calls, or calls after it has
 * closed, do nothing.
 */
package game;

import android.app.Dialog;
import android.content.Context;

/**
 * 启动闪屏：全屏对话框，游戏加载完成后由 JSBridge.hideSplash 关闭。
 */
public class SplashDialog extends Dialog {

    public SplashDialog(Context context) {
        super(context, context.getResources().getIdentifier("game_splash_style", "style", context.getPackageName()));
        setContentView(context.getResources().getIdentifier("game_splash", "layout", context.getPackageName()));
        setCancelable(false);
    }

    public void showSplash() {
        show();
    }

    public void dismissSplash() {
        if (isShowing()) {
            dismiss();
        }
    }
}
