/*
 * Activity that shows SDK pages in a DWebView. onCreate finds the views by resource name, turns on
 * JavaScript and DOM storage, registers JsApi and loads the url extra. onResume and onPause drive
 * PayManager's timer, so polling runs only while this page is in front and after a payment was
 * started. Back walks the web history before closing, and onDestroy destroys the web view before
 * the activity goes.
 */
package com.lanrato.h5gamessdk.activity;

import android.app.Activity;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lanrato.h5gamessdk.manager.PayManager;
import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.gamesdk.baselibs.utils.Logger;
import com.gamesdk.baselibs.utils.ResourceMan;

import wendu.dsbridge.DWebView;

/**
 * SDK 内置网页：支付页、用户中心、绑定手机、协议等。extras：url、title。
 */
public class WebViewActivity extends Activity implements IWebUrl, View.OnClickListener {

    private static final String TAG = "WebViewActivity";

    private DWebView webView;
    private TextView titleView;
    private View closeBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and web view names come from SDKAppManager.getResName; the layout must also
        // contain views named tv_web_title and iv_web_close, because the code below uses these
        // lookups without null checks.
        setContentView(ResourceMan.getLayoutId(this, SDKAppManager.getInstance().getResName("SDK_WEBVIEW_LAYOUT")));

        titleView = findViewById(ResourceMan.getResourceId(this, "tv_web_title"));
        closeBtn = findViewById(ResourceMan.getResourceId(this, "iv_web_close"));
        webView = findViewById(ResourceMan.getResourceId(this, SDKAppManager.getInstance().getResName("SDK_WEBVIEW")));
        closeBtn.setOnClickListener(this);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // JsApi gets this activity, so closeWebView and switchAccount can finish it.
        webView.setJavascriptInterface(new JsApi(this, webView));
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Logger.e("[webview] onReceivedSslError");
                // cancel stops loading any page with a certificate error.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView wv, String url) {
                // http and https links load in this same web view; other schemes return false and
                // are left to the WebView's default handling.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    wv.loadUrl(url);
                    return true;
                }
                return false;
            }
        });

        String title = getIntent().getStringExtra("title");
        // A missing title extra shows an empty title.
        titleView.setText(title == null ? "" : title);
        loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void loadUrl(String url) {
        Logger.i(TAG + " load url:" + url);
        // A null or empty url is only logged.
        if (!TextUtils.isEmpty(url) && webView != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从支付应用回到支付页后轮询支付结果
        if (PayManager.getInstance().isGoPay) {
            // isGoPay is set by JsApi when a payment starts, so returning from another app after
            // paying restarts the polling.
            PayManager.getInstance().resumeTimerTask();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The timer is paused on every pause, whether or not a payment is in progress.
        PayManager.getInstance().pauseTimerTask();
    }

    @Override
    public void onClick(View v) {
        if (v == closeBtn) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the page has history, back goes back one page; otherwise the default handling
        // closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Destroyed before super.onDestroy, while the activity is still valid.
            webView.destroy();
        }
        super.onDestroy();
    }
}
