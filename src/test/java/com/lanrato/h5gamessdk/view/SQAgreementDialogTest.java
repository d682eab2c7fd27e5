/*
 * Drives the SDK login in logo mode under Robolectric and starts the login activity from the
 * intent the SDK fired. It then checks the agreement dialog shown over that activity. The dialog's
 * web view loads the agreement page, and its navigation tab reloads the page with another from_sdk
 * value. Confirming closes the dialog, marks the agreement checked in AgreementManager and ticks
 * the login screen's agreement check box.
 */
package com.lanrato.h5gamessdk.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.lanrato.h5gamessdk.H5TestBase;
import com.lanrato.h5gamessdk.SQGamesSDK;
import com.lanrato.h5gamessdk.activity.SDKLoginActivity;
import com.lanrato.h5gamessdk.manager.AccountManager;
import com.lanrato.h5gamessdk.manager.AgreementManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Login: in logo mode the login screen first shows the agreement; its confirm checks the agreement box. */
public class SQAgreementDialogTest extends H5TestBase {

    @Test
    public void agreementFromLoginScreenLoadsItsPagesAndConfirmChecksTheBox() throws Exception {
        AccountManager.getInstance().setLogoModel(true);
        resetFastClick();
        SQGamesSDK.getInstance().sqSDKLogin(activity, callback("login"));
        // Robolectric only records the started activity, so building SDKLoginActivity from that
        // intent and running setup is what actually shows the dialog.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        Activity login = Robolectric.buildActivity(SDKLoginActivity.class, intent).setup().get();
        idle();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SQAgreementDialog && dialog.isShowing());
        WebView page = (WebView) find(dialog, "webview_dialog");
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().contains("sdk_agreement.html?from=sdk&tpltype=1&from_sdk=1"));
        // The tab reuses the same web view: the trailing from_sdk value changes from 1 to 2 and
        // the tab's indicator view turns visible.
        find(dialog, "layout_agreement_switch_nav_index_zcxy").performClick();
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("&from_sdk=2"));
        assertTrue(find(dialog, "view_agreement_switch_nav_index_zcxy").getVisibility() == View.VISIBLE);

        find(dialog, "btn_ok").performClick();
        assertFalse(dialog.isShowing());
        assertTrue(AgreementManager.getInstance().isAgreementChecked());
        int box = login.getResources().getIdentifier("ckb_user_agreement", "id", login.getPackageName());
        // The check box is polled for until it exists, so its checked state is not read before the
        // form holding it is in place.
        waitFor(() -> login.findViewById(box) != null);
        assertTrue(((CheckBox) login.findViewById(box)).isChecked());
    }

    /**
     * Ids are resolved by name against the dialog context's package; a wrong name resolves to id
     * 0, so no view is found.
     */
    private static View find(Dialog dialog, String name) {
        return dialog.findViewById(dialog.getContext().getResources().getIdentifier(name, "id", dialog.getContext().getPackageName()));
    }
}
