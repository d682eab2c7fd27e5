/*
 * Covers the registration side of the forced login screen, where the server supplies a made-up
 * account (tgzh prefix) and password (tg plus six digits) that fill the form. The tests register
 * with them, leave before they arrive, type a phone number or a taken name, and clear the field.
 * They check toasts, the login callback, saved accounts, the AppLog lines logged for the report
 * SDK, and the dialog that shows the made-up credentials.
 */
package com.lanrato.h5gamessdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.TextView;

import com.gamesdk.baselibs.utils.ResourceMan;
import com.lanrato.h5gamessdk.H5LoginTestBase;
import com.lanrato.h5gamessdk.manager.AccountManager;
import com.lanrato.h5gamessdk.view.AccountImageDialog;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stubserver.H5LoginRoutes;

public class NormalRegFragmentTest extends H5LoginTestBase {

    @Test
    public void registerWithTheFilledInAccountLogsIn() {
        initSdk();
        openLoginScreen(true);
        await(() -> text("et_login").startsWith("tgzh"));
        String account = text("et_login");
        String pwd = text("et_login_pwd");
        // The made-up password is tg followed by exactly six digits, e.g. tg123456.
        assertTrue(pwd, pwd.matches("tg\\d{6}"));

        click("btn_user_action");
        await(() -> login.calls > 0);

        assertEquals(10000, login.code);
        assertEquals(account, login.bundle.getString("login_account"));
        assertEquals(account, H5LoginRoutes.accountOfToken(login.bundle.getString("token")));
        assertTrue(screen.isFinishing());
        // The first saved account carries the made-up password, so the player can log in again by
        // account.
        assertEquals(pwd, AccountManager.getInstance().getAccountsList(game).get(0).getPwd());
        // 渠道配置开启了头条上报：注册与登录的用户交给它
        List<String> jrtt = ShadowLog.getLogsForTag("AppLog").stream().map(l -> l.msg).collect(Collectors.toList());
        assertTrue(jrtt.toString(), jrtt.contains("onEventV3 register {\"method\":\"account\",\"is_success\":true}"));
        // The uid from the login bundle is passed on as the report SDK's unique user id.
        assertTrue(jrtt.contains("setUserUniqueID " + login.bundle.getString("uid")));
        // the player is shown the made-up account and password to keep
        idle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AccountImageDialog);
        TextView shown = dialog.findViewById(ResourceMan.getResourceId(game, "tv_save_pwd"));
        assertTrue(shown.getText().toString().contains(pwd));
    }

    @Test
    public void leavingBeforeTheMadeUpAccountArrives() {
        initSdk();
        synchronized (H5LoginRoutes.class) { // the server answers once the player has left the form
            openLoginScreen(true);
            click("tv_go_account_login");
        }
        // The 500 ms wait after the lock is released lets the late answer arrive. The account
        // field must stay empty, so a late answer does not refill a form the player has left.
        long end = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > end);
        assertEquals("", text("et_login"));
    }

    @Test
    public void aPhoneNumberAsAccountLeadsToPhoneLogin() {
        initSdk();
        openLoginScreen(true);
        await(() -> !text("et_login").isEmpty());
        // Eleven digits starting with 1 read as a phone number. Moving focus from the account
        // field to the password field triggers the check and its toast.
        type("et_login", "13611112222");
        view("et_login").requestFocus();
        view("et_login_pwd").requestFocus();
        await(() -> "您输入的是手机号，请切换至手机登录".equals(lastToast()));

        click("tv_go_phone_login");
        // The phone form opens with the typed number carried over.
        await(() -> view("et_login_phone") != null && "13611112222".equals(text("et_login_phone")));
    }

    @Test
    public void aTakenAccountIsNotRegisteredAgain() {
        // taken001 already exists on the server, so registering it gives the already-registered
        // toast, no login call and no finish.
        H5LoginRoutes.createAccount("taken001", "secret01");
        initSdk();
        openLoginScreen(true);
        await(() -> !text("et_login").isEmpty());
        type("et_login", "taken001");
        click("btn_user_action");
        await(() -> "该账号已被注册".equals(lastToast()));
        assertEquals(0, login.calls);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void clearingTheMadeUpAccountClearsItsPasswordToo() {
        initSdk();
        openLoginScreen(true);
        await(() -> text("et_login").startsWith("tgzh"));
        EditText pwd = view("et_login_pwd");
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        // The eye icon switches the password field from masked to plain text.
        click("iv_pwd_eye");
        assertFalse(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);

        // Clearing the account also empties the password, so the login button then stops at the
        // empty-account check.
        click("iv_clean");
        assertEquals("", text("et_login"));
        assertEquals("", text("et_login_pwd"));
        click("btn_user_action");
        assertEquals(res("SDK_ACCOUNT_EMPTY"), lastToast());
    }
}
