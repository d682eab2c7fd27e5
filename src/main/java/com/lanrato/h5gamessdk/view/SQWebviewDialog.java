/*
 * Shows a full-screen web page with a title, close and minimise buttons, and a JavaScript bridge.
 * While it is attached to a window, it forces the SDK's host Activity to portrait, restores the
 * earlier orientation on detach, and keeps the static isShowing flag in step. Minimise plays a 300
 * ms shrink-and-slide animation toward the side where the floating view sits, then dismisses
 * without calling the listener. Close calls the listener, dismisses and removes the web view as an
 * observer from PermissionManager. show() resets the animated properties so a dialog minimised
 * earlier appears at full size again.
 */
package com.lanrato.h5gamessdk.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lanrato.h5gamessdk.activity.IWebUrl;
import com.lanrato.h5gamessdk.activity.JsApi;
import com.lanrato.h5gamessdk.floatview.FloatViewManager;
import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.gamesdk.baselibs.utils.Logger;
import com.gamesdk.baselibs.utils.PermissionManager;
import com.gamesdk.baselibs.utils.ResourceMan;
import com.gamesdk.baselibs.utils.ScreenUtils;

import wendu.dsbridge.DWebView;

/**
 * description:    webview dialog
 */
public class SQWebviewDialog extends Dialog implements View.OnClickListener, IWebUrl {
    private static final String TAG = "WebviewDialog";

    /**
     * Static, so one flag is shared by every instance; it is true from attach to detach.
     */
    public static boolean isShowing = false;

    private View rootView;

    private View closeBtn;

    private View minBtn;

    private TextView titleView;
    private DWebView webView;

    private boolean isForce = false;

    private DialogDismissCallback dismissListn;

    /**
     * The orientation saved on attach so detach can restore it; it holds portrait until the first
     * attach.
     */
    private int originScreen = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    public SQWebviewDialog(Context context) {
        super(context, ResourceMan.getStyleId(context, SDKAppManager.getInstance().getResName("SDK_DIALOG_STYLE")));
    }

    public SQWebviewDialog(Context context, int theme) {
        super(context, ResourceMan.getStyleId(context, SDKAppManager.getInstance().getResName("SDK_DIALOG_STYLE")));
    }

    /**
     * get root view
     */
    public View getRootView() {
        return rootView;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // A force mode set before the views existed is applied now.
        setForce(isForce);
        setContentView(rootView);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The SDK context must be an Activity. The orientation is read before portrait is forced;
        // in the other order the saved value would always be portrait.
        originScreen = ((Activity) SDKAppManager.getInstance().getContext()).getRequestedOrientation();
        Logger.i(TAG+" onAttachedToWindow()，origin orientation: "+originScreen);
        isShowing = true;
        // 强制竖向排列
        ((Activity)SDKAppManager.getInstance().getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Puts back what onAttachedToWindow saved, so each attach must pair with one detach.
        Logger.i(TAG+" onDetachedFromWindow(), reset orientation: "+originScreen);
        isShowing = false;
        ((Activity)SDKAppManager.getInstance().getContext()).setRequestedOrientation(originScreen);
    }

    /**
     * Setup title
     */
    public void setTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setForce(boolean isForce) {
        this.isForce = isForce;
        // Before onCreate closeBtn is null, so only the flag is stored; onCreate calls this again
        // to apply it.
        if (isForce && closeBtn != null) {
            closeBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void show() {
        super.show();

        // 复原渲染属性
        initRootViewAnimationProp();
    }

    //渲染时，初始化动画属性
    private void initRootViewAnimationProp() {
        if(rootView != null) {
            // Undoes every property that hide() animates: full scale, no offset, fully opaque.
            rootView.setScaleX(1);
            rootView.setScaleY(1);
            rootView.setTranslationX(0);
            rootView.setTranslationY(0);
            rootView.setAlpha(1f);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void hide() {
        // 复原属性, 然后缩小 & 偏移 & 透明度下降
        initRootViewAnimationProp();

        // The target is about 2dp in each axis, given as a scale. For example, a 1080 by 1920 px
        // view with 2dp as 6 px gives scaleX about 0.0056 and scaleY about 0.0031. The view must
        // already be laid out so that its width and height are non-zero.
        float scaleX = 1f*ScreenUtils.dip2px(getContext(),2)/rootView.getWidth();//缩小到约2dp大小
        float scaleY = 1f*ScreenUtils.dip2px(getContext(),2)/rootView.getHeight();
        FloatViewManager.getInstance().getFloatView().getFloatSize();
        float tranX = 0,tranY = 0;
        // The float view must exist. The offsets move the centre to a point 40 px in from the left
        // or right edge and 40 px below the float view's y. With width 1080, height 1920 and float
        // y 300, tranX is -500 or +500 and tranY is -(960 - 40 - 300) = -620. The halves use
        // integer division.
        if(FloatViewManager.getInstance().getFloatView().isFloatLeftShow()){
            // x向左边偏移,使用负值
            tranX = -(rootView.getWidth()/2-40);
            tranY = -(rootView.getHeight()/2-40- FloatViewManager.getInstance().getFloatView().getFloatPosition()[1]);
        } else {
            // x向右边偏移，使用正值
            tranX = rootView.getWidth()/2-40;
            tranY = - (rootView.getHeight()/2-40- FloatViewManager.getInstance().getFloatView().getFloatPosition()[1]);
        }

        // Dismissal waits for the 300 ms animation to end, and no listener is called on this path.
        rootView.animate().scaleX(scaleX).scaleY(scaleY).translationX(tranX).translationY(tranY).alpha(0.1f)
                .setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // 动画结束后关闭
                        superHide();
                    }
                });
    }
    private void superHide() {
        // Calls Dialog.dismiss directly, skipping pop, so no listener runs and no
        // PermissionManager cleanup happens.
        super.dismiss();
    }

    public void setDismissListn(DialogDismissCallback dismissListn) {
        this.dismissListn = dismissListn;
    }

    /**
     * Load url for WebView
     */
    public void loadUrl(String url) {
        Logger.i("webview dialog load url:" + url);
        if (!TextUtils.isEmpty(url) && webView != null) {
            webView.loadUrl(url);
        }
    }

    /**
     * Init sdk webView
     */
    private void initView() {
        // Zero padding plus MATCH_PARENT width and height make the window fill the screen.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);

        rootView = LayoutInflater.from(getContext()).inflate(
                ResourceMan.getLayoutId(getContext(), SDKAppManager.getInstance().getResName("SDK_DIALOG_WEBVIEW")), null, false);

        closeBtn = findView("img_dialog_close");
        minBtn = findView("img_dialog_min");
        titleView = (TextView) findView("text_dialog_title");
        webView = (DWebView) findView("webview_dialog");
        webView.fromFlag = 2;
        webView.setJavascriptInterface(new JsApi(getOwnerActivity(), webView));
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Logger.e("[webview] onReceivedSslError");
                // Any TLS certificate error cancels the load instead of proceeding.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView wv, String url) {
                // http and https links stay in this web view; other schemes return false and are
                // left to the WebView's default handling.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    wv.loadUrl(url);
                    return true;
                }
                return false;
            }
        });
        closeBtn.setOnClickListener(this);
        minBtn.setOnClickListener(this);
        setCanceledOnTouchOutside(false);
    }

    private View findView(String name) {
        return rootView.findViewById(ResourceMan.getResourceId(rootView.getContext(), name));
    }

    @Override
    public void onClick(View v) {
        if (v == closeBtn) {
            pop();
        } else if (v == minBtn) {
            // Minimise goes through the animated hide(), not pop, so the listener is not told.
            hide();
        }
    }

    public void pop() {
        // The listener runs first, then dismiss, then the web view is removed as an observer of
        // PermissionManager for the SDK's Activity.
        if (dismissListn != null) {
            dismissListn.onDismiss();
        }
        dismiss();
        PermissionManager.getInstance((Activity) SDKAppManager.getInstance().getContext()).deleteObserver(webView);
    }

    public interface DialogDismissCallback {
        void onDismiss();
    }
}
