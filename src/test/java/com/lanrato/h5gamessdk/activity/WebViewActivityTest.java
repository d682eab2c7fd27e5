/*
 * Checks that sqLoadUrl turns a URL, title and extras into the intent of the page it starts, and
 * that the script bridge on that page can open a dialog page and switch account. The second test
 * builds a WebViewActivity from the captured intent and calls the object registered as "_dsbridge"
 * directly, as page script would. Dialog views are found by resource name.
 */
package com.lanrato.h5gamessdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.gamesdk.baselibs.utils.ResourceMan;
import com.lanrato.h5gamessdk.H5TestBase;
import com.lanrato.h5gamessdk.SQGamesSDK;
import com.lanrato.h5gamessdk.model.UserInformation;
import com.lanrato.h5gamessdk.view.SQWebviewDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The SDK's pages (any URL) and what their script may ask of the app. */
public class WebViewActivityTest extends H5TestBase {

    @Test
    public void loadUrlOpensAnyPageWithItsExtras() {
        Bundle extra = new Bundle();
        extra.putString("from", "game");
        SQGamesSDK.getInstance().sqLoadUrl(activity, "https://h5.vendor.example/notice.html", "公告", extra);
        Intent intent = nextPage();
        assertEquals("https://h5.vendor.example/notice.html", intent.getStringExtra("url"));
        assertEquals("公告", intent.getStringExtra("title"));
        assertEquals("game", intent.getStringExtra("from"));

        // An empty URL starts nothing, so no activity follows the first page.
        SQGamesSDK.getInstance().sqLoadUrl(activity, "", "空", null);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void pageOpensDialogPageClosesAndSwitchesAccount() {
        login();
        SQGamesSDK.getInstance().sqLoadUrl(activity, "https://h5.vendor.example/act.html", "活动", null);
        Intent intent = nextPage();
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // The shadow web view returns the object the page registered under this name, which is the
        // interface script calls into.
        JsApi js = (JsApi) shadowOf(webViewOf(page)).getJavascriptInterface("_dsbridge");

        js.openDialogWebView("{\"title\":\"规则\",\"url\":\"https://h5.vendor.example/rule.html\"}");
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's web view is looked up by its resource name, and its last loaded URL must be
        // the url field of the JSON passed to openDialogWebView.
        assertEquals("https://h5.vendor.example/rule.html", shadowOf((android.webkit.WebView) dialog.findViewById(dialog.getContext()
                .getResources().getIdentifier("webview_dialog", "id", dialog.getContext().getPackageName()))).getLastLoadedUrl());
        // a dialog page forced on the player has no close button, also when forced before it shows
        SQWebviewDialog forced = new SQWebviewDialog(page);
        forced.setForce(true);
        forced.show();
        assertEquals(View.GONE, forced.findViewById(ResourceMan.getResourceId(page, "img_dialog_close")).getVisibility());
        forced.dismiss();

        // Switching with a null argument reports code 10000 to the game's switch callback, ends
        // the login and finishes the page.
        js.switchAccount(null);
        idle();
        assertTrue(events.contains("switch:10000"));
        assertFalse(UserInformation.getInstance().isLogin());
        assertTrue(page.isFinishing());
    }
}
