/*
 * Tests the H5 SDK's init, exit and logout against the stub server, driven from the base class's
 * game activity. Each test calls the SDK, clicks dialog buttons looked up by resource name, and
 * then checks the Result record and the SDK's singleton state. Stub-server settings that a test
 * changes are put back in a finally block so that later tests see the defaults.
 */
package com.lanrato.h5gamessdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.gamesdk.baselibs.utils.ApplicationPrefUtils;
import com.gamesdk.baselibs.utils.ResourceMan;
import com.lanrato.h5gamessdk.floatview.FloatConfig;
import com.lanrato.h5gamessdk.manager.InitConfigManager;
import com.lanrato.h5gamessdk.model.HttpRequestEntity;
import com.lanrato.h5gamessdk.model.UserInformation;
import com.lanrato.h5gamessdk.view.ExitDialog;
import com.lanrato.h5gamessdk.view.LogoutDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubserver.H5LoginRoutes;
import stubserver.StubServer;

public class SQGamesSDKTest extends H5LoginTestBase {

    @Test
    public void initReportsSuccessAndReadsThePackageConfig() {
        H5LoginRoutes.setFloatConfig("side", FloatConfig.FLOAT_SIDE_LEFT);
        H5LoginRoutes.setFloatConfig("share", 1);
        // The float config is restored even if init fails, so later tests get the right side and
        // no share again.
        try {
            initSdk();
        } finally {
            H5LoginRoutes.setFloatConfig("side", FloatConfig.FLOAT_SIDE_RIGHT);
            H5LoginRoutes.setFloatConfig("share", 0);
        }
        FloatConfig config = InitConfigManager.getInstance().getFloatConfig();
        assertEquals(FloatConfig.FLOAT_SIDE_LEFT, config.getFloatSide());
        assertTrue(config.isFloatShowShare());
        // game.cfg's app id went with the request, and guest login is offered
        List<StubServer.Request> asked = server.requests("gameapi.vendor.example/index.php");
        // Only the last request to the init host is read, because requests sent earlier in the run
        // are still recorded.
        assertEquals("1001", asked.get(asked.size() - 1).param("appid"));
        assertTrue(ApplicationPrefUtils.getBoolean(game, "KEY_LOGIN_HAS_GUEST", false));
        // the install's activation is reported once
        String device = UserInformation.getInstance().getData_device_code();
        // Activation is reported after init returns, so the test waits for the server to see this
        // device and for the first-install flag to drop to "0".
        await(() -> H5LoginRoutes.activations().contains(device));
        await(() -> "0".equals(UserInformation.getInstance().getData_is_first()));
        // request parameters given as JSON text: an empty object is an empty request
        assertTrue(new HttpRequestEntity("{}").isEmpty());
    }

    @Test
    public void exitDialogReportsOnlyOnConfirm() {
        Result exit = new Result();
        SQGamesSDK.getInstance().sqSDKExit(game, exit);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ExitDialog);
        dialog.findViewById(ResourceMan.getResourceId(game, "btn_exit_cancel")).performClick();
        assertFalse(dialog.isShowing());
        // Result.calls counts both success and failure, so 0 means cancelling reported nothing at
        // all.
        assertEquals(0, exit.calls);

        SQGamesSDK.getInstance().sqSDKExit(game, exit);
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(ResourceMan.getResourceId(game, "btn_exit_confirm")).performClick();
        // The same record is reused, so confirming moves calls from 0 to 1.
        assertEquals(1, exit.calls);
        assertEquals(0, exit.code);
    }

    @Test
    public void aConfirmedLogoutCanBeCancelled() {
        H5LoginRoutes.createAccount("logout02", "secret2");
        initSdk();
        loginWith("logout02", "secret2");
        Result logout = new Result();
        new SQGamesSDKImpl().sdkLogout(game, true, logout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LogoutDialog);
        dialog.findViewById(ResourceMan.getResourceId(game, "btn_logout_cancel")).performClick();
        // Cancelling reports -10005 but leaves the player logged in.
        assertEquals(-10005, logout.code);
        assertTrue(UserInformation.getInstance().isLogin());

        // The second logout reuses the record, so code is overwritten from -10005 to 10000.
        new SQGamesSDKImpl().sdkLogout(game, true, logout);
        ShadowDialog.getLatestDialog().findViewById(ResourceMan.getResourceId(game, "btn_logout_confirm")).performClick();
        assertEquals(10000, logout.code);
        assertFalse(UserInformation.getInstance().isLogin());
    }
}
