package com.game.usdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.game.usdk.listener.GameUExitListener;
import com.game.usdk.listener.GameUGoPageListener;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoginListener;
import com.game.usdk.listener.GameULogoutListener;
import com.game.usdk.listener.GameUPayListener;
import com.game.usdk.listener.GameUSwitchAccountListener;
import com.game.usdk.manager.AntiAddictionManager;
import com.game.usdk.manager.DataReportManager;
import com.game.usdk.model.GameUser;
import com.game.usdk.platform.Platform;
import com.game.usdk.plugin.GameUProxyUser;
import com.game.usdk.weidget.GameUSDKRealNameDialog;
import com.game.usdk.xutils.tools.PermissionManager;
import com.game.usdk.xutils.tools.utils.ResUtil;
import com.lanrato.h5gamessdk.activity.SDKLoginActivity;
import com.lanrato.h5gamessdk.manager.LoginManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.H5LoginRoutes;
import stubserver.StubServer;

/**
 * Starts an activity as the game does (GameUSDK.onCreate, then init with a switch-account
 * listener) and records what the SDK tells the game. Robolectric keeps static state between
 * tests of one sandbox, so the SDKs' singletons are dropped first.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class UsdkTestBase {

    protected StubServer server;
    protected Activity activity;
    /** What the SDK told the game, in order, e.g. "initSuccess", "loginFail:-1:msg". */
    protected final List<String> events = new ArrayList<>();
    /**
     * One events list is shared by both recorders; switchRec's lines start with "switch." so a
     * switch-account call can be told from a plain one.
     */
    protected final Rec rec = new Rec("");
    protected final Rec switchRec = new Rec("switch.");

    @Before
    public void startActivity() throws Exception {
        server = StubServer.start();
        // Cleared so that requests(..) returns only what this test caused.
        server.clearRequests();
        // Each class's static "instance" is set to null so its getInstance() builds a new one; a
        // class without that field makes setup throw.
        for (Class<?> c : new Class<?>[]{GameUSDK.class, PluginFactory.class, GameUProxyUser.class,
                PermissionManager.class, DataReportManager.class, AntiAddictionManager.class,
                com.lanrato.h5gamessdk.manager.AgreementManager.class}) {
            setStatic(c, "instance", null);
        }
        // Platform keeps these as statics, so flags and listeners set by an earlier test's init or
        // login would otherwise reach this one.
        setStatic(Platform.class, "isPermissionPrepared", false);
        setStatic(Platform.class, "isWantLogin", false);
        setStatic(Platform.class, "mLoginListener", null);
        setStatic(Platform.class, "mInitListener", null);
        allowNextClick();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameUSDK.getInstance().onCreate(activity, null);
    }

    /** Sets the servers' policy as the start's -D options do (see stubserver.AntiAddiction). */
    protected static void policy(String... namesAndValues) {
        // The arguments are name/value pairs; an odd count throws on the last name.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            System.setProperty(namesAndValues[i], namesAndValues[i + 1]);
        }
        // Started again after the properties are set so the servers take the new policy.
        StubServer.start();
    }

    @After
    public void defaultPolicy() {
        // Only "stub." properties are dropped; starting again brings the servers back to the
        // default policy for the next test.
        System.getProperties().stringPropertyNames().stream().filter(k -> k.startsWith("stub.")).forEach(System::clearProperty);
        StubServer.start();
    }

    /** Permissions granted, switch-account listener set, init: as MainActivity.initSDK. */
    protected void initGranted() {
        // Granted beforehand so init does not stop at a permission request.
        shadowOf(activity.getApplication()).grantPermissions(PermissionManager.PERMISSIONS);
        // Set before init, the order the game uses.
        GameUSDK.getInstance().setSwitchAccountListener(switchRec);
        GameUSDK.getInstance().init(activity, rec);
        idle();
        assertTrue(events.toString(), events.contains("initSuccess"));
    }

    /**
     * Logs in as the game does: GameUSDK.login opens the H5 login screen, where the player signs
     * in with an account (the screen's login button calls LoginManager.normalLogin); the H5
     * token is then checked by the unified SDK's server.
     */
    protected String loginAs(String account) {
        // The password must be the one passed to normalLogin below.
        H5LoginRoutes.createAccount(account, "pass1234");
        // Reset before each login: a login within 500 ms of the last one would be dropped.
        allowNextClick();
        GameUSDK.getInstance().login(activity, rec);
        idle();
        // startedActivities drains the queue, so the list holds exactly what login started.
        assertEquals(Arrays.asList(SDKLoginActivity.class.getName()), startedActivities());
        LoginManager.getInstance().normalLogin(activity, account, "pass1234", "", null);
        // The token check goes to the server; its reply arrives on the main looper, which await
        // runs.
        awaitEvent("loginSuccess");
        return account;
    }

    protected String login() {
        // The counter plus part of nanoTime, e.g. "usdk3x4217"; the counter keeps names apart
        // within a run, and the time part makes a clash with an account the server already holds
        // unlikely.
        return loginAs("usdk" + (++accounts) + "x" + (System.nanoTime() % 100000));
    }

    private static int accounts = 0;

    /** The H5 SDK drops a login/pay within 500 ms of the last one (a double tap); tests are faster. */
    protected static void allowNextClick() {
        try {
            // With 0 as the last click, the next call is far more than 500 ms after it.
            setStatic(com.gamesdk.baselibs.utils.SDKUtil.class, "lastClickTime", 0L);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Class names of the activities started since the last call (permission requests left out). */
    protected List<String> startedActivities() {
        List<String> out = new ArrayList<>();
        Intent intent;
        // getNextStartedActivity removes each intent it returns, so a later call sees only newer
        // starts; intents without a component are skipped.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null) {
                out.add(intent.getComponent().getClassName());
            }
        }
        return out;
    }

    /** Fills and submits the unified SDK's real-name dialog, or else the H5 SDK's. */
    protected static void fill(Dialog dialog, String name, String idCard) {
        // Any dialog other than GameUSDKRealNameDialog is taken as the H5 SDK's, whose views have
        // other ids.
        boolean usdk = dialog instanceof GameUSDKRealNameDialog;
        ((EditText) find(dialog, usdk ? "gus_realname_name" : "et_realname_name")).setText(name);
        ((EditText) find(dialog, usdk ? "gus_realname_idcard" : "et_realname_idcard")).setText(idCard);
        find(dialog, usdk ? "gus_realname_submit" : "btn_realname").performClick();
    }

    protected static View find(Dialog dialog, String id) {
        // The id is looked up by name at run time; an unknown name gives no view, and the cast or
        // click in fill then fails.
        return dialog.findViewById(ResUtil.view(dialog.getContext(), id));
    }

    protected static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds (HTTP replies come back on it). */
    protected static void await(String what, BooleanSupplier condition) {
        // A 5 s wall-clock limit; the sleep gives the server threads time to answer between looper
        // runs.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // idle() runs only what is due now and does not move the looper's clock; delayed posts
            // need idleFor.
            idle();
            sleep(20);
        }
    }

    protected void awaitEvent(String prefix) {
        // A prefix match: "loginFail" also matches "loginFail:-1:msg", while switchRec's
        // "switch.loginSuccess" does not match "loginSuccess".
        await(prefix + " in " + events, () -> events.stream().anyMatch(e -> e.startsWith(prefix)));
    }

    protected List<StubServer.Request> requests(String hostPath, String a) {
        List<StubServer.Request> out = new ArrayList<>();
        for (StubServer.Request r : server.requests(hostPath)) {
            // Comparing from a makes a missing parameter a non-match; a itself must not be null.
            if (a.equals(r.param("a"))) {
                out.add(r);
            }
        }
        return out;
    }

    /** Records every listener call of the unified SDK as a line in events. */
    protected class Rec implements GameUInitListener, GameULoginListener, GameULogoutListener,
            GameUPayListener, GameUExitListener, GameUGoPageListener, GameUSwitchAccountListener {
        private final String prefix;
        /**
         * The user from the latest loginSuccess; null until then.
         */
        GameUser user;

        Rec(String prefix) {
            this.prefix = prefix;
        }

        private void add(String e) {
            events.add(prefix + e);
        }

        @Override public void initSuccess() { add("initSuccess"); }
        @Override public void initFail(int code, String msg) { add("initFail:" + code + ":" + msg); }
        @Override public void loginSuccess(GameUser u) { user = u; add("loginSuccess"); }
        @Override public void loginFail(int code, String msg) { add("loginFail:" + code + ":" + msg); }
        @Override public void logoutSuccess() { add("logoutSuccess"); }
        @Override public void logoutFail(int code, String msg) { add("logoutFail:" + code + ":" + msg); }
        @Override public void paySuccess() { add("paySuccess"); }
        @Override public void payFail(int code, String msg) { add("payFail:" + code + ":" + msg); }
        @Override public void exitSuccess() { add("exitSuccess"); }
        @Override public void performSuccess(int code) { add("performSuccess:" + code); }
        @Override public void performFail(int code, String msg) { add("performFail:" + code + ":" + msg); }
    }
}
