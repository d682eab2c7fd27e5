/*
 * Drives the SDK login screen through the routes it takes without the form being forced, all
 * against the stub server: a stored token, a SIM-number one-key login, and the fallbacks to the
 * account or phone form. Each test seeds server accounts or the SIM number before initSdk. It then
 * opens the screen with the form not forced and awaits either the login callback or a form view,
 * checking the callback bundle, stored preferences and whether the screen finished.
 */
package com.lanrato.h5gamessdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.gamesdk.baselibs.utils.ApplicationPrefUtils;
import com.gamesdk.baselibs.utils.DBUtil;
import com.lanrato.gamessdk.modules.login.ThirdLoginManager;
import com.lanrato.h5gamessdk.H5LoginTestBase;
import com.lanrato.h5gamessdk.fragment.NormalLoginFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.H5LoginRoutes;

public class SDKLoginActivityTest extends H5LoginTestBase {

    @Test
    public void theStoredTokenLogsInWithoutTheForm() {
        H5LoginRoutes.createAccount("player11", "secret11");
        initSdk();
        loginWith("player11", "secret11");
        String firstToken = login.bundle.getString("token");
        // Resetting the counter lets the await below see only the callback from the token-driven
        // second login, not the one loginWith already produced.
        login.calls = 0;

        openLoginScreen(false);
        await(() -> login.calls > 0);
        assertEquals(10000, login.code);
        assertEquals("player11", login.bundle.getString("login_account"));
        // The stored token is exchanged for a new one, so the bundle's token must differ from the
        // first login's.
        assertFalse(firstToken.equals(login.bundle.getString("token")));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aDeadTokenFallsBackToTheForm() {
        initSdk();
        // A token the stub server does not know makes the automatic login fail; the stored value
        // is then expected to be wiped to empty and the form shown instead.
        ApplicationPrefUtils.setString(game, "app_pst", "no-such-token");
        openLoginScreen(false);
        await(() -> view("btn_user_action") != null);
        assertEquals("登录已失效，请重新登录", lastToast());
        assertEquals("", ApplicationPrefUtils.getString(game, "app_pst", ""));
        // Zero calls means the game never received a login result for the dead token.
        assertEquals(0, login.calls);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void oneKeyLoginWithTheSimNumber() {
        // The number is set before initSdk, and the isSupport check after init expects one-key
        // login to be available.
        setSimNumber("13700001111");
        initSdk();
        assertTrue(ThirdLoginManager.getInstance().isSupport());
        openLoginScreen(false);
        await(() -> login.calls > 0);

        assertEquals("13700001111", login.bundle.getString("login_account"));
        assertEquals("13700001111", H5LoginRoutes.accountOfToken(login.bundle.getString("token")));
        assertTrue(screen.isFinishing());
        // next time the account form opens first
        assertTrue(DBUtil.getBoolean(game, ThirdLoginManager.SP_FILE_LOGIN_STATE, ThirdLoginManager.KEY_IS_SHANYAN_LOGIN_SUCCESSED));
    }

    @Test
    public void aNumberOfSeveralAccountsGoesToPhoneLogin() {
        H5LoginRoutes.createAccount("shared01", "secret01");
        H5LoginRoutes.createAccount("shared02", "secret02");
        H5LoginRoutes.bindPhone("shared01", "13700002222");
        H5LoginRoutes.bindPhone("shared02", "13700002222");
        setSimNumber("13700002222");
        initSdk();
        openLoginScreen(false);
        // Two accounts are bound to this one number, so the SDK cannot pick an account. It opens
        // the phone form prefilled with the SIM number and makes no login call.
        await(() -> view("et_login_phone") != null && "13700002222".equals(text("et_login_phone")));
        assertEquals(NormalLoginFragment.LOGIN_TYPE_PHONE, NormalLoginFragment.currentLoginType);
        assertEquals(0, login.calls);
    }

    @Test
    public void withoutASimNumberTheFormOpens() {
        initSdk();
        openLoginScreen(false);
        await(() -> view("btn_user_action") != null);
        assertEquals(0, login.calls);
    }

    private void setSimNumber(String number) {
        // Grants the phone-state permissions, then gives the shadow TelephonyManager the line-1
        // number that reads of the SIM number will return.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        TelephonyManager tm = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setLine1Number(number);
    }
}
