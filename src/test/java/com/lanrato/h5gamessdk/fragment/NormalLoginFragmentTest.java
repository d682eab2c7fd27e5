/*
 * Exercises the account and phone forms of the login screen against the stub server: a good and a
 * bad account login, picking and deleting saved accounts, phone login with the code the server
 * sent, guest login gated by server config, and the code button's cooldown. Each test runs initSdk
 * and opens the screen with the form forced, switching form where needed. It types into fields and
 * clicks views by resource name. It then checks toasts, the login callback's code and bundle,
 * stored preferences and the saved account list.
 */
package com.lanrato.h5gamessdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.gamesdk.baselibs.utils.ApplicationPrefUtils;
import com.gamesdk.baselibs.utils.ResourceMan;
import com.lanrato.h5gamessdk.H5LoginTestBase;
import com.lanrato.h5gamessdk.manager.AccountManager;
import com.lanrato.h5gamessdk.model.Account;
import com.lanrato.h5gamessdk.model.UserInformation;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.H5LoginRoutes;

public class NormalLoginFragmentTest extends H5LoginTestBase {

    @Test
    public void accountLoginReachesTheGameWithTheUser() {
        H5LoginRoutes.createAccount("player01", "secret01");
        initSdk();
        loginWith("player01", "secret01");

        assertEquals(10000, login.code);
        String token = login.bundle.getString("token");
        assertEquals("player01", login.bundle.getString("login_account"));
        assertFalse(login.bundle.getString("uid").isEmpty());
        assertEquals("player01", H5LoginRoutes.accountOfToken(token));
        // The token handed to the game is also what is stored under app_pst, the key whose stored
        // value the automatic token login works from.
        assertEquals(token, ApplicationPrefUtils.getString(game, "app_pst", ""));
        assertEquals("player01", UserInformation.getInstance().getmUser().getLogin_account());
        assertTrue(screen.isFinishing());
        // the account is kept for the next login screen
        List<Account> saved = AccountManager.getInstance().getAccountsList(game);
        // The newest saved account is the last entry of the list, and it keeps the password as
        // typed.
        assertEquals("player01", saved.get(saved.size() - 1).getName());
        assertEquals("secret01", saved.get(saved.size() - 1).getPwd());
    }

    @Test
    public void emptyFieldsAndAWrongPasswordAreRefused() {
        H5LoginRoutes.createAccount("player02", "secret02");
        initSdk();
        openLoginScreen(true);
        goToAccountForm();

        // The empty-account check comes before the empty-password one. Both toasts come from
        // string resources and appear without a server call, so they are checked without await.
        click("btn_user_action");
        assertEquals(res("SDK_ACCOUNT_EMPTY"), lastToast());
        type("et_login", "player02");
        click("btn_user_action");
        assertEquals(res("SDK_PWD_EMPTY"), lastToast());

        type("et_login_pwd", "wrong-pwd");
        click("btn_user_action");
        // A wrong password needs a server round trip, so its toast is awaited; no login call and
        // no finish follow.
        await(() -> "密码错误，请重新输入".equals(lastToast()));
        assertEquals(0, login.calls);
        assertFalse(screen.isFinishing());
        assertFalse(UserInformation.getInstance().isLogin());
    }

    @Test
    public void savedAccountsCanBePickedAndDeleted() {
        // the application's context keeps and drops an account as an activity does
        AccountManager.getInstance().addAccount(game.getApplicationContext(), new Account("saved000", "pwd000"));
        AccountManager.getInstance().removeAccount(game.getApplicationContext(), new Account("saved000", "pwd000"));
        AccountManager.getInstance().addAccount(game, new Account("saved001", "pwd001"));
        AccountManager.getInstance().addAccount(game, new Account("saved002", "pwd002"));
        initSdk();
        openLoginScreen(true);
        // the last saved account comes first
        assertEquals("saved002", text("et_login"));
        assertEquals("pwd002", text("et_login_pwd"));

        click("iv_account_list");
        await(() -> popup() != null && popup().isShowing());
        PopupWindow popup = popup();
        ListView list = popup.getContentView().findViewById(ResourceMan.getResourceId(screen, "lvAccountList"));
        // Position 1 in the popup is saved001, since the newest account is listed first; picking
        // an entry also closes the popup and fills both fields.
        list.performItemClick(null, 1, 1);
        assertFalse(popup.isShowing());
        assertEquals("saved001", text("et_login"));
        assertEquals("pwd001", text("et_login_pwd"));

        click("iv_account_list");
        await(popup::isShowing);
        ListAdapter adapter = list.getAdapter();
        // The adapter's first row, saved002, is inflated directly and its delete icon clicked.
        View first = adapter.getView(0, null, list);
        first.findViewById(ResourceMan.getResourceId(screen, "iv_account_delete")).performClick();
        List<Account> saved = AccountManager.getInstance().getAccountsList(game);
        assertEquals(1, saved.size());
        assertEquals("saved001", saved.get(0).getName());
        // With one account left the list toggle is hidden, and the form still shows saved001.
        assertEquals(View.GONE, view("iv_account_list").getVisibility());
        assertEquals("saved001", text("et_login"));
    }

    @Test
    public void phoneLoginWithTheCodeTheServerSent() {
        initSdk();
        openLoginScreen(true);
        goToPhoneForm();

        // Ten digits is one short of a mobile number, so both the code button and the login button
        // refuse it with the same toast.
        type("et_login_phone", "1391234567");
        click("count_down_view");
        assertEquals(res("SDK_PHONE_ERROR"), lastToast());
        click("btn_user_action");
        assertEquals(res("SDK_PHONE_ERROR"), lastToast());

        String phone = "13912345678";
        type("et_login_phone", phone);
        click("count_down_view");
        // The code button disables itself once the request is out, and the stub server records the
        // code it sent for that number.
        await(() -> H5LoginRoutes.smsCodeOf(phone) != null && !view("count_down_view").isEnabled());
        type("et_login_phone_code", H5LoginRoutes.smsCodeOf(phone));
        click("btn_user_action");
        await(() -> login.calls > 0);

        assertEquals(10000, login.code);
        assertEquals(phone, login.bundle.getString("login_account"));
        assertEquals(phone, ApplicationPrefUtils.getString(game, "KEY_LOGIN_PHONE", ""));
        // A phone login also stores the number and the phone login type in preferences.
        assertEquals(NormalLoginFragment.LOGIN_TYPE_PHONE, ApplicationPrefUtils.getInt(game, "KEY_LOGIN_TYPE", 0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void guestLoginIsOfferedOnlyWhenTheServerOpensIt() {
        // Guest login is turned off only while initSdk fetches config. The finally block turns it
        // back on even if init throws, so the second init and later tests see it open.
        H5LoginRoutes.setGuestOpen(false);
        try {
            initSdk();
        } finally {
            H5LoginRoutes.setGuestOpen(true);
        }
        openLoginScreen(true);
        goToAccountForm();
        assertEquals(View.GONE, view("tv_go_guest_login").getVisibility());
        screen.finish();

        initSdk();
        openLoginScreen(true);
        goToAccountForm();
        click("tv_go_guest_login");
        await(() -> login.calls > 0);

        String guest = login.bundle.getString("login_account");
        // Guest accounts handed out by the stub server start with youke.
        assertTrue(guest, guest.startsWith("youke"));
        assertEquals(guest, H5LoginRoutes.accountOfToken(login.bundle.getString("token")));
        assertTrue(screen.isFinishing());
        // its password came back and was saved, so the guest can log in again by account
        List<Account> saved = AccountManager.getInstance().getAccountsList(game);
        assertEquals(guest, saved.get(saved.size() - 1).getName());
        assertNotNull(saved.get(saved.size() - 1).getPwd());
    }

    @Test
    public void aWrongCodeIsRefusedAndTheCodeButtonWaitsItsMinute() {
        initSdk();
        openLoginScreen(true);
        goToPhoneForm();
        String phone = "13987654321";
        type("et_login_phone", phone);
        click("count_down_view");
        await(() -> H5LoginRoutes.smsCodeOf(phone) != null && !view("count_down_view").isEnabled());
        String code = H5LoginRoutes.smsCodeOf(phone);
        // Requests are counted before clicking again, so the equal count afterwards shows that the
        // disabled button sent nothing.
        int sent = server.requests("mysdk.vendor.example/index.php").size();
        view("count_down_view").performClick();
        assertEquals(sent, server.requests("mysdk.vendor.example/index.php").size());

        // Picks a code sure to differ from the real one: 222222 if the server sent 111111,
        // otherwise 111111.
        type("et_login_phone_code", code.equals("111111") ? "222222" : "111111");
        click("btn_user_action");
        await(() -> "验证码错误或已过期".equals(lastToast()));
        assertEquals(0, login.calls);
        assertFalse(screen.isFinishing());

        // Advancing 61 s of looper time, past the count-down's minute, re-enables the button and
        // restores its get-code label.
        idle(61_000);
        assertTrue(view("count_down_view").isEnabled());
        assertEquals(res("SDK_GET_VERIFY_CODE"), text("count_down_view"));
    }

    private static PopupWindow popup() {
        // Returns the latest popup shown in the application, or null when none has been shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
