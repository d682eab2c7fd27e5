/*
 * Shows the agreement pages in an embedded web view with two tabs and keeps the game behind it
 * until the user confirms or closes. The views are built in onCreate, so setForce and loadUrl only
 * take visible effect once the dialog has been created. A tab tap moves the marker under the tab
 * and loads that tab's agreement URL from AgreementManager. Confirming tells the listener,
 * dismisses and records the agreement as accepted; closing only tells the listener and dismisses.
 * The back key and taps outside cannot close it.
 */
package com.lanrato.h5gamessdk.view;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.lanrato.h5gamessdk.activity.IWebUrl;
import com.lanrato.h5gamessdk.activity.JsApi;
import com.lanrato.h5gamessdk.manager.AgreementManager;
import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.gamesdk.baselibs.utils.Logger;
import com.gamesdk.baselibs.utils.ResourceMan;

import wendu.dsbridge.DWebView;

/**
 *
 * Name: SQAgreementDialog
 * Describe: 阅读并同意隐私协议提示框
 */
public class SQAgreementDialog extends Dialog implements View.OnClickListener, IWebUrl {
    private static final String TAG = SQAgreementDialog.class.getSimpleName();

    public static boolean isShowing = false;

    private View rootView;

    private View closeBtn;

    private Button conformBtn;
    private DWebView webView;

    private View zcxyLayout;

    private View zcxyIndexView;

    private  View yszcLayout;

    private  View yszcIndexView;


    private boolean isForce = false;

    private DialogDismissCallback dismissListn;

    private String userAgreementUrl;

    /**
     * Tab currently shown; it starts at AGREEMENT_URL_FLAG_YSZC, the tab wired to yszcLayout, and
     * onClick compares against it so tapping the active tab does not reload the page.
     */
    public int fromSDKFlag = AgreementManager.AGREEMENT_URL_FLAG_YSZC;

    public SQAgreementDialog(Context context) {
        super(context, ResourceMan.getStyleId(context, SDKAppManager.getInstance().getResName("SDK_DIALOG_STYLE")));
    }

    public SQAgreementDialog(Context context, int theme) {
        super(context, ResourceMan.getStyleId(context, SDKAppManager.getInstance().getResName("SDK_DIALOG_STYLE")));
    }

    /**
     * Name:getRootView
     * describe:获取View
     */
    public View getRootView() {
        return rootView;
    }


    /**
     * Name:onCreate
     * describe:    View初始化
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // Must follow initView, because rootView is null until it is inflated there.
        setContentView(rootView);
        setCanceledOnTouchOutside(false);
        // Only the close and confirm buttons can end the dialog.
        setCancelable(false);
    }

    /**
     * Name:setForce
     * describe:   强制同意，不能关闭
     */
    public void setForce(boolean isForce) {
        this.isForce = isForce;
        // closeBtn exists only after onCreate, so a call made before the dialog is created stores
        // the flag but leaves the button visible.
        if (isForce && closeBtn != null) {
            closeBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void show() {
        super.show();


    }

    /**
     * 关闭
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void hide() {
        // Calls dismiss instead of Dialog.hide, so the window is removed rather than just made
        // invisible, and no listener callback runs on this path.
        super.dismiss();

    }

    /**
     * Name:setDismissListn
     * describe:   关闭/确定回调事件
     */

    public void setDismissListn(DialogDismissCallback dismissListn) {
        this.dismissListn = dismissListn;
    }

    public void loadUrl(String url) {
        Logger.i("webview dialog load url:" + url);
        // Null or empty URLs are ignored, and so is any call made before onCreate has created the
        // web view.
        if (!TextUtils.isEmpty(url) && webView != null) {
            webView.loadUrl(url);
        }
    }

    private void initView() {
        // The layout and each child are found by resource name at runtime through ResourceMan, so
        // each name below must exist in the host app, or the casts and listener calls that follow
        // throw.
        rootView = LayoutInflater.from(getContext()).inflate(
                ResourceMan.getLayoutId(getContext(), SDKAppManager.getInstance().getResName("SDK_DIALOG_AGREENMENT")), null, false);

        closeBtn = findView("img_dialog_close");
        conformBtn = (Button) findView("btn_ok");
        webView = (DWebView) findView("webview_dialog");
        webView.fromFlag = 2;
        yszcLayout =  findView("layout_agreement_switch_nav_index_yszc");
        zcxyLayout = findView("layout_agreement_switch_nav_index_zcxy");
        yszcIndexView =  findView("view_agreement_switch_nav_index_yszc");
        zcxyIndexView = findView("view_agreement_switch_nav_index_zcxy");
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
                // http and https links load inside this same web view; other schemes return false
                // and are left to the WebView's default handling.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    wv.loadUrl(url);
                    return true;
                }
                return false;
            }
        });
        closeBtn.setOnClickListener(this);
        setCanceledOnTouchOutside(false);

        yszcLayout.setOnClickListener(this);
        zcxyLayout.setOnClickListener(this);
        conformBtn.setOnClickListener(this);
    }


    /**
     * Name: findView
     * describe: 按资源名查找View
     */
    private View findView(String name) {
        // The id is resolved from the name at runtime; a name that is not in the inflated layout
        // gives null.
        return rootView.findViewById(ResourceMan.getResourceId(rootView.getContext(), name));
    }

    @Override
    public void onClick(View v) {
        if (v == closeBtn) {
            onCancel();
        }else if(v == yszcLayout) {
            // Only a switch to the other tab moves the marker and reloads; from the initial state,
            // tapping this tab does nothing.
            if (fromSDKFlag != AgreementManager.AGREEMENT_URL_FLAG_YSZC) {
                fromSDKFlag = AgreementManager.AGREEMENT_URL_FLAG_YSZC;
                yszcIndexView.setVisibility(View.VISIBLE);
                zcxyIndexView.setVisibility(View.INVISIBLE);
                loadUrl(AgreementManager.getInstance().getUserAgreementUrl(AgreementManager.AGREEMENT_URL_FLAG_YSZC));
            }
        } else if(v ==  zcxyLayout) {
            // From the initial state a tap here sets the flag to AGREEMENT_URL_FLAG_ZCXY, shows
            // this tab's marker, hides the other, and loads that tab's URL.
            if (fromSDKFlag != AgreementManager.AGREEMENT_URL_FLAG_ZCXY) {
                fromSDKFlag = AgreementManager.AGREEMENT_URL_FLAG_ZCXY;
                yszcIndexView.setVisibility(View.INVISIBLE);
                zcxyIndexView.setVisibility(View.VISIBLE);
                loadUrl(AgreementManager.getInstance().getUserAgreementUrl(AgreementManager.AGREEMENT_URL_FLAG_ZCXY));
            }
        } else if(v == conformBtn) {

            onConform();
        }

    }
    //  确认按钮
    private void onConform() {
        // The listener runs before dismiss and before the accepted flag is stored, so code in its
        // onConform still sees the agreement as unchecked.
        if (dismissListn != null) {
            dismissListn.onConform();
        }
        dismiss();
        AgreementManager.getInstance().setAgreementChecked(true);
    }
    //  关闭按钮
    public void onCancel() {
        if (dismissListn != null) {
            dismissListn.onCancel();
        }
        dismiss();
    }

    /**
     * Reports one of two outcomes: onConform after the confirm button, onCancel after the close
     * button.
     */
    public interface DialogDismissCallback {

        void onConform();
        void onCancel();

    }

}
