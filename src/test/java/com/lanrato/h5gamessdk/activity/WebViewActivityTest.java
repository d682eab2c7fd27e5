package com.lanrato.h5gamessdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.h5gamessdk.H5TestBase;
import com.lanrato.h5gamessdk.SQGamesSDK;
import com.lanrato.h5gamessdk.model.UserInformation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J9-J12: the SDK's pages (user center, bind phone, any URL) and what their script may ask of the app. */
public class WebViewActivityTest extends H5TestBase {

    @Test
    public void userCenterNeedsLoginThenOpensHelperPage() {
        SQGamesSDK.getInstance().sqOpenUserCenter(activity, 2);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        login();
        SQGamesSDK.getInstance().sqOpenUserCenter(activity, 2);
        Intent intent = nextPage();
        Uri url = Uri.parse(intent.getStringExtra("url"));
        assertEquals("2", url.getQueryParameter("pagetype"));
        assertEquals(token(), url.getQueryParameter("user_token"));
        assertTrue(url.getPath().startsWith("/sdk_helper"));

        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals(intent.getStringExtra("url"), shadowOf(webViewOf(page)).getLastLoadedUrl());
        page.findViewById(page.getResources().getIdentifier("iv_web_close", "id", page.getPackageName())).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void bindPhonePageReportsItsResultToTheBindCallback() {
        login();
        SQGamesSDK.getInstance().sqBindPhone(activity, callback("bind"));
        Intent intent = nextPage();
        assertEquals("绑定手机", intent.getStringExtra("title"));
        assertEquals("bindPhone", Uri.parse(intent.getStringExtra("url")).getQueryParameter("userPage"));
        JsApi page = open(intent);

        page.bindPhoneResult("{\"status\":0,\"msg\":\"验证码错误\"}");
        idle();
        assertTrue(events.contains("bind:-10007:验证码错误"));
        page.bindPhoneResult("{\"status\":1,\"phone\":\"13800138000\"}");
        idle();
        assertTrue(events.contains("bind:10000"));
        assertEquals("13800138000", lastSuccess.getString("phone"));
        page.closeWebView(null);
        idle();
        assertTrue(pageController.get().isFinishing());
    }

    @Test
    public void loadUrlOpensAnyPageWithItsExtras() {
        Bundle extra = new Bundle();
        extra.putString("from", "game");
        SQGamesSDK.getInstance().sqLoadUrl(activity, "https://h5.vendor.example/notice.html", "公告", extra);
        Intent intent = nextPage();
        assertEquals("https://h5.vendor.example/notice.html", intent.getStringExtra("url"));
        assertEquals("公告", intent.getStringExtra("title"));
        assertEquals("game", intent.getStringExtra("from"));

        SQGamesSDK.getInstance().sqLoadUrl(activity, "", "空", null);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void pageOpensDialogPageClosesAndSwitchesAccount() {
        login();
        SQGamesSDK.getInstance().sqLoadUrl(activity, "https://h5.vendor.example/act.html", "活动", null);
        Intent intent = nextPage();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        JsApi js = (JsApi) shadowOf(webViewOf(page)).getJavascriptInterface("_dsbridge");

        js.openDialogWebView("{\"title\":\"规则\",\"url\":\"https://h5.vendor.example/rule.html\"}");
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("https://h5.vendor.example/rule.html", shadowOf((android.webkit.WebView) dialog.findViewById(dialog.getContext()
                .getResources().getIdentifier("webview_dialog", "id", dialog.getContext().getPackageName()))).getLastLoadedUrl());

        js.switchAccount(null);
        idle();
        assertTrue(events.contains("switch:10000"));
        assertFalse(UserInformation.getInstance().isLogin());
        assertTrue(page.isFinishing());
    }
}
