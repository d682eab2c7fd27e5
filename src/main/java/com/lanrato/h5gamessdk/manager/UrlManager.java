/*
 * Builds and opens the SDK's web pages. Base URLs come from static fields of a configuration
 * class, named through setUrlClazzName and read by reflection. appendParams2WebUrl adds platform,
 * device, orientation, token, game, version and logo query parameters taken from preferences,
 * UserInformation and AccountManager. startWebView opens the url in WebViewActivity, and
 * startDialogWebView shows one reused dialog on the SDK's current activity.
 */
package com.lanrato.h5gamessdk.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.lanrato.h5gamessdk.IGameSDK;
import com.lanrato.h5gamessdk.activity.WebViewActivity;
import com.lanrato.h5gamessdk.model.UserInformation;
import com.lanrato.h5gamessdk.view.SQWebviewDialog;
import com.gamesdk.baselibs.utils.ApplicationPrefUtils;
import com.gamesdk.baselibs.utils.Logger;
import com.gamesdk.baselibs.utils.StringVerifyUtil;

public class UrlManager {
    // url参数名称
    private static final String NAME_PAGE_STYLE = "pagestyle";  // 用于web请求，1:竖屏，2：横屏
    private static final String NAME_PAGE_TYPE = "pagetype";
    public static final String NAME_IS_SQ = "is_sq";    // 1：展示logo,2 非展示logo
    private static final String PLATFORM = "37";

    private static UrlManager instance;

    /**
     * Static and cached after the first successful load, so changing mClazzName later does not
     * switch the class that is read.
     */
    private static Class<?> mClazz;                //URL配置类的Class对象

    private SQWebviewDialog webviewDialog;
    private String mClazzName;

    /**
     * Checks again inside the lock so that two racing threads create only one instance.
     */
    public static UrlManager getInstance() {
        if (instance == null) {
            synchronized (UrlManager.class) {
                if (instance == null) {
                    instance = new UrlManager();
                }
            }
        }
        return instance;
    }

    private UrlManager() {
    }

    /**
     * 获取(浮动)小助手右侧页面展示的url
     *
     * @param context
     * @param pageType
     * @return
     */
    public String getFloatViewURL(Context context, int pageType) {
        boolean isLandScreen = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        Uri.Builder builder;
        // Each helper-page request also clears PayManager's isGoPay flag as a side effect.
        PayManager.getInstance().isGoPay = false;
        if (pageType == IGameSDK.USER_CENTER_TYPE_SERVICE) {
            builder = Uri.parse(getInstance().getUrlByName("SDK_KEFU_CONTROLLER_URL")).buildUpon();
        } else {
            // Landscape uses SDK_HELPER_URL and portrait uses SDK_HELPER_URL_PORT; the service
            // page ignores orientation.
            builder = Uri.parse(isLandScreen ? getInstance().getUrlByName("SDK_HELPER_URL") : getInstance().getUrlByName("SDK_HELPER_URL_PORT")).buildUpon();
        }
        builder.appendQueryParameter(NAME_PAGE_TYPE, "" + pageType);
        return appendParams2WebUrl(context, builder.toString());
    }

    public String appendParams2WebUrl(Context context, String url) {
        return appendParams2WebUrl(context, url, true);
    }

    /**
     * 给web url添加参数，
     *
     * @param context
     * @param url
     * @return
     */
    public String appendParams2WebUrl(Context context, String url, boolean appendLoginAccount) {
        // appendQueryParameter adds rather than replaces, so a url that already carries a
        // parameter such as platform ends up with it twice.
        Uri.Builder builder = Uri.parse(url).buildUpon();
        String loginName = ApplicationPrefUtils.getString(context, "login_account", "");
        String userToken = ApplicationPrefUtils.getString(context, "app_pst", "");
        String gameId = UserInformation.getInstance().getAppid();
        boolean isLandScreen = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;


        builder.appendQueryParameter("platform", PLATFORM);
        builder.appendQueryParameter("clientid", UserInformation.getInstance().getData_device_code());
        // Orientation is read at call time: landscape gives pagestyle=2 and portrait gives
        // pagestyle=1.
        builder.appendQueryParameter(NAME_PAGE_STYLE, isLandScreen ? "2" : "1");

        builder.appendQueryParameter("user_token", userToken);
        builder.appendQueryParameter("game_id", gameId);
        builder.appendQueryParameter("c_game_id", UserInformation.getInstance().getData_c_game_id());
        builder.appendQueryParameter("appstyle", "4");

        builder.appendQueryParameter("version_name", IGameSDK.SDK_VERSION);
        builder.appendQueryParameter(NAME_IS_SQ, AccountManager.getInstance().isShowLogo() ? "1" : "2"); //"1"显示logo，"2"不显示
        if (appendLoginAccount)
            builder.appendQueryParameter("login_account", loginName);
        return builder.toString();
    }

    /**
     * 跳转游戏内置浏览器页面展示指定的url（任何地方都能跳转）
     *
     * @param context :不能为null
     * @param url     ：不能为“”或者null
     * @param title   ：页面标题
     */
    public void startWebView(Context context, String url, String title, Bundle args) {
        // A null context or empty url is ignored without any log.
        if (context == null || StringVerifyUtil.isEmpty(url)) {
            return;
        }
        Logger.i("new startWebView url=" + url);
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        if (null != args) {
            // Extras from args are applied after url and title, so an args key named "url" or
            // "title" overrides them.
            intent.putExtras(args);
        }
        context.startActivity(intent);
    }

    public void setUrlClazzName(String clazzName) {
        mClazzName = clazzName;
    }

    public String getUrlByName(String field) {
        return getUrlByName(mClazzName, field);
    }

    /**
     * 通过反射从URL配置类中获取指定字段的URL
     *
     * @param field
     * @return
     */
    private String getUrlByName(String clazzName, String field) {
        // Returns "" when either name is empty or reflection fails (unknown class, missing field,
        // or an instance field, because get(null) then throws); a static field holding null yields
        // the text "null".
        String ret = "";
        if (TextUtils.isEmpty(clazzName) || TextUtils.isEmpty(field))
            return ret;
        try {
            if (mClazz == null) {
                mClazz = Class.forName(clazzName);
            }
            ret = String.valueOf(mClazz.getDeclaredField(field.trim()).get(null));
        } catch (Exception e) {
            Log.e(Logger.TAG, "getUrlValue fail, fieldName:" + field);
        }
        return ret;
    }


    /**
     * 获取购买url
     *
     * @return
     */
    public String getUrlOfPay() {
        return getUrlByName("SDK_PAY_URL");
    }

    public SQWebviewDialog startDialogWebView(String title, String url) {
        if (TextUtils.isEmpty(url)) return null;
        // Only the first call sets the title and loads the url; later calls re-show the same
        // dialog and ignore the new title and url. The cast needs SDKAppManager's context to be an
        // Activity.
        if (webviewDialog == null) {
            webviewDialog = new SQWebviewDialog((Activity) SDKAppManager.getInstance().getContext());
            webviewDialog.setForce(false);
            webviewDialog.show();
            webviewDialog.setTitle(title);
            webviewDialog.loadUrl(url);
        }
        webviewDialog.show();
        return webviewDialog;
    }
}
