package com.lanrato.h5gamessdk.activity;

/**
 * 承载 SDK 网页的界面（网页 Activity 与网页弹框）：按地址加载页面。
 */
public interface IWebUrl {

    /**
     * In WebViewActivity a null or empty url loads nothing.
     */
    void loadUrl(String url);
}
