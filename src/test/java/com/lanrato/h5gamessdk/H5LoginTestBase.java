package com.lanrato.h5gamessdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.gamesdk.baselibs.utils.ApplicationPrefUtils;
import com.gamesdk.baselibs.utils.ResourceMan;
import com.gamesdk.baselibs.utils.SDKUtil;
import com.lanrato.h5gamessdk.activity.SDKLoginActivity;
import com.lanrato.h5gamessdk.floatview.FloatConfig;
import com.lanrato.h5gamessdk.fragment.MainFragment;
import com.lanrato.h5gamessdk.fragment.NormalLoginFragment;
import com.lanrato.h5gamessdk.manager.InitConfigManager;
import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.lanrato.h5gamessdk.model.UserInformation;
import com.lanrato.h5gamessdk.view.CountDownView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** A game activity with the H5 SDK on it, the server stand-in, and what a player does on the login screen. */
@RunWith(RobolectricTestRunner.class)
public abstract class H5LoginTestBase {

    /** Records what the SDK reported to the game. */
    public static class Result implements BaseGameSDKCallback {
        /**
         * Counts success and failure alike; code holds the last call's, while bundle or msg keep a
         * value from an earlier call of the other kind.
         */
        public int calls;
        public int code;
        public Bundle bundle;
        public String msg;

        @Override
        public void onSuccess(int code, Bundle bundle) {
            calls++;
            this.code = code;
            this.bundle = bundle;
        }

        @Override
        public void onFailure(int code, String msg) {
            calls++;
            this.code = code;
            this.msg = msg;
        }
    }

    protected StubServer server;
    protected Activity game;
    protected Activity screen;
    protected final Result login = new Result();

    @Before
    public void setUpSdk() {
        server = StubServer.start();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // SDK state that lives as long as the process, not one test
        UserInformation.getInstance().setLogin(false);
        UserInformation.getInstance().setmUser(null);
        NormalLoginFragment.currentLoginType = NormalLoginFragment.LOGIN_TYPE_ACCOUNT;
        NormalLoginFragment.phoneNum = null;
        CountDownView.isSendCodeValid = true;
        MainFragment.setCanBack(false);
    }

    protected void initSdk() {
        // The config object is kept so init counts as done once it is replaced (compared by
        // reference, not equals) and the guest flag is stored.
        final FloatConfig before = InitConfigManager.getInstance().getFloatConfig();
        Result init = new Result();
        SQGamesSDK.getInstance().sqSDKInit(game, init);
        // sqSDKInit has reported by the time it returns; the server's answer comes later.
        assertEquals(10000, init.code);
        await(() -> InitConfigManager.getInstance().getFloatConfig() != before
                && ApplicationPrefUtils.getAccountPreferences(game).contains("KEY_LOGIN_HAS_GUEST"));
    }

    /** sqSDKLogin, then the login screen it started; waits for the account form unless told not to. */
    protected Activity openLoginScreen(boolean waitForForm) {
        // sqSDKLogin drops a call within 500 ms (wall clock) of the last one, also one of an earlier test
        while (SDKUtil.isFastClick()) {
            sleep(100);
        }
        // Just over the 500 ms window once more, so the login call itself is not taken for a
        // double tap.
        sleep(510);
        SQGamesSDK.getInstance().sqSDKLogin(game, login);
        // Robolectric only records the start; the screen is built from that intent below.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertNotNull("sqSDKLogin started nothing", intent);
        assertEquals(SDKLoginActivity.class.getName(), intent.getComponent().getClassName());
        screen = Robolectric.buildActivity(SDKLoginActivity.class, intent).setup().get();
        if (waitForForm) {
            // The form's views come after the server's answer.
            await(() -> view("btn_user_action") != null);
        }
        return screen;
    }

    /** Logs in with the account form as a player would; the account must exist on the server. */
    protected void loginWith(String account, String pwd) {
        openLoginScreen(true);
        // That link exists only on the register form.
        if (view("tv_go_account_login") != null) {
            goToAccountForm();
        }
        type("et_login", account);
        type("et_login_pwd", pwd);
        click("btn_user_action");
        // Either callback ends the wait; the test checks which one came.
        await(() -> login.calls > 0);
    }

    /** From the register form (the first screen without a saved account) to the account form. */
    protected void goToAccountForm() {
        leaveRegisterForm("tv_go_account_login");
        await(() -> view("tv_go_reg_account") != null);
    }

    /** From the register form to the phone form. */
    protected void goToPhoneForm() {
        leaveRegisterForm("tv_go_phone_login");
        // isShown is false while any parent is hidden, so the view existing is not enough.
        await(() -> view("et_login_phone") != null && view("et_login_phone").isShown());
        // the phone field is filled in 200 ms after the switch
        idle(300);
    }

    private void leaveRegisterForm(String link) {
        // the register form fills in an account from the server first
        await(() -> !text("et_login").isEmpty());
        click(link);
        // leaving the account field had it checked: wait for that answer's toast
        await(() -> "该账号可以注册".equals(lastToast()));
    }

    protected <T extends View> T view(String name) {
        // A name with no view gives null; callers that need the view assert on it or fail.
        return screen.findViewById(ResourceMan.getResourceId(screen, name));
    }

    protected void type(String name, String text) {
        // Throws ClassCastException if the view is not a TextView.
        TextView field = view(name);
        field.setText(text);
    }

    protected void click(String name) {
        View v = view(name);
        assertNotNull(name, v);
        assertTrue(name + " is not shown", v.isShown());
        v.performClick();
        // Moves the looper clock 50 ms so short delayed posts after the click run.
        idle(50);
    }

    protected String text(String name) {
        return ((TextView) view(name)).getText().toString();
    }

    /** The text of a string that ResConstant names by field. */
    protected String res(String field) {
        // The ResConstant field gives a resource name, which gives the string id.
        return game.getString(ResourceMan.getStringId(game, SDKAppManager.getInstance().getResName(field)));
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper (and its clock) until the condition holds; server replies come from other threads. */
    protected static void await(BooleanSupplier condition) {
        // Each round moves the device clock 50 ms and sleeps 20 ms of real time, until 5 s of real
        // time are gone.
        long end = System.nanoTime() + 5_000_000_000L;
        while (System.nanoTime() < end) {
            idle(50);
            if (condition.getAsBoolean()) {
                return;
            }
            sleep(20);
        }
        throw new AssertionError("condition not met within 5 s");
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
