package com.lanrato.h5gamessdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;
import com.gamesdk.baselibs.utils.ApplicationPrefUtils;
import com.gamesdk.baselibs.utils.SDKUtil;
import com.lanrato.h5gamessdk.activity.JsApi;
import com.lanrato.h5gamessdk.activity.WebViewActivity;
import com.lanrato.h5gamessdk.floatview.FloatViewManager;
import com.lanrato.h5gamessdk.manager.AgreementManager;
import com.lanrato.h5gamessdk.manager.DataReportManager;
import com.lanrato.h5gamessdk.manager.LoginManager;
import com.lanrato.h5gamessdk.manager.PayManager;
import com.lanrato.h5gamessdk.manager.SDKCallback;
import com.lanrato.h5gamessdk.model.UserInformation;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.H5LoginRoutes;
import stubserver.H5PayRoutes;
import stubserver.StubServer;

import wendu.dsbridge.DWebView;

/** Starts the H5 SDK on a plain activity; records what the SDK's callbacks got ("slot:code:msg"). */
@RunWith(RobolectricTestRunner.class)
public abstract class H5TestBase {

    /**
     * Shared by all tests of the class loader, giving "paytest1", "paytest2", and so on.
     */
    private static int accountSeq = 0;

    protected StubServer server;
    protected Activity activity;
    /**
     * Synchronized so that adds from any thread and the test's reads do not clash.
     */
    protected final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    /** The last page that open(..) opened. */
    protected ActivityController<WebViewActivity> pageController;

    @Before
    public void startSdk() throws Exception {
        server = StubServer.start();
        server.clearRequests();
        H5PayRoutes.reset();
        // Each test starts with pay answered as unpaid; tests that need a paid answer set it
        // themselves.
        PayTask.setAnswerPaidForTest(false);
        // the SDK's singletons outlive a test: start each one as a fresh process would
        UserInformation.getInstance().setLogin(false);
        // A float view from an earlier test is removed.
        FloatViewManager.getInstance().destroyFloatView();
        // A private static list (read with get(null)), cleared in place so earlier tests' orders
        // are gone.
        Field orders = PayManager.class.getDeclaredField("listPayInfo");
        orders.setAccessible(true);
        ((List<?>) orders.get(null)).clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SQGamesSDK.getInstance().sqSDKInit(activity, callback("init"));
        // Reset after sqSDKInit so whatever init left in the agreement manager does not carry into
        // the test.
        AgreementManager.getInstance().destroyDialog();
        AgreementManager.getInstance().setAgreementChecked(false);
        SQGamesSDK.getInstance().sqSDKBackLoginViewListener(callback("switch"));
        idle();
    }

    @After
    public void stopTimers() {
        // Timers still running would fire during the next test.
        PayManager.getInstance().pauseTimerTask();
        DataReportManager.getInstance().stopPushPing();
    }

    @After
    public void defaultPolicy() {
        System.getProperties().stringPropertyNames().stream().filter(k -> k.startsWith("stub.")).forEach(System::clearProperty);
        StubServer.start();
    }

    /** Sets the servers' policy as the start's -D options do (see stubserver.AntiAddiction). */
    protected static void policy(String... namesAndValues) {
        for (int i = 0; i < namesAndValues.length; i += 2) {
            System.setProperty(namesAndValues[i], namesAndValues[i + 1]);
        }
        StubServer.start();
    }

    protected BaseGameSDKCallback callback(final String name) {
        return new BaseGameSDKCallback() {
            @Override
            public void onSuccess(int code, Bundle bundle) {
                // Success lines are "name:code", failures "name:code:msg", e.g. "init:10000".
                events.add(name + ":" + code);
            }

            @Override
            public void onFailure(int code, String msg) {
                events.add(name + ":" + code + ":" + msg);
            }
        };
    }

    /** Logs a new account in through the H5 SDK's account login; returns the account. */
    protected String login() {
        final String account = "paytest" + (++accountSeq);
        H5LoginRoutes.createAccount(account, "pwd12345");
        // The SDK is pointed at this test's activity before logging in.
        SQGamesSDK.getInstance().setContext(activity);
        // The callback is left empty; the wait below checks the stored user instead.
        LoginManager.getInstance().normalLogin(activity, account, "pwd12345", "", new SDKCallback() {
            @Override
            public void onFinished(String result) {
            }

            @Override
            public void onFailure() {
            }
        });
        // Also compares the account, so a login left from elsewhere does not end the wait.
        waitFor(() -> UserInformation.getInstance().isLogin()
                && account.equals(UserInformation.getInstance().getmUser().getLogin_account()));
        return account;
    }

    /** The sign-in token the SDK stored. */
    protected String token() {
        // Empty when no token is stored.
        return ApplicationPrefUtils.getString(activity, "app_pst", "");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            // the device's clock moves on as the real one does (delayed posts, e.g. the result query's 500 ms)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            // Checked after the condition, so a condition met at the deadline still passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected void waitForEvent(String event) {
        // An exact match, unlike a prefix.
        waitFor(() -> events.contains(event));
    }

    /** The game's pay data: the pay page's order (URL-encoded Base64 JSON) and the game's own order. */
    protected static String payData(String sqOrderNo, String cpOrderNo, String money) throws Exception {
        JSONObject distribute = new JSONObject().put("order_no", cpOrderNo).put("money", money)
                .put("appid", "1001").put("sid", "s1").put("actor_id", "r1").put("subject", "60元宝");
        // the Base64 carries a '+', which must come through the pay page's URL as it went in
        String encoded = "";
        // Each extra "x" changes the JSON and so its Base64, until one contains '+'; after 30
        // tries the last one is used even without it.
        for (String pad = ""; !encoded.contains("+") && pad.length() < 30; pad += "x") {
            JSONObject order = new JSONObject().put("pad", pad).put("order_no", sqOrderNo).put("money", money)
                    .put("subject", "60元宝").put("uid", "1").put("game_id", "1001").put("sid", "s1");
            encoded = Base64.encodeToString(order.toString().getBytes("UTF-8"), Base64.NO_WRAP);
        }
        // URLEncoder turns '+' into "%2B"; left raw in a URL, '+' reads as a space.
        return new JSONObject().put("paydata", URLEncoder.encode(encoded, "UTF-8"))
                .put("distribute", distribute.toString()).toString();
    }

    /** The page that the last startActivity asked for (asserts it is the SDK's web page). */
    protected Intent nextPage() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Fails both when nothing was started and when another activity was.
        assertTrue("no page started", intent != null
                && WebViewActivity.class.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    /** Opens the page; returns its script interface, the calls the page's script makes. */
    protected JsApi open(Intent intent) {
        pageController = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        // The page's script calls Java through the object registered as "_dsbridge"; the cast
        // fails if that is not a JsApi.
        return (JsApi) shadowOf(webViewOf(pageController.get())).getJavascriptInterface("_dsbridge");
    }

    protected static DWebView webViewOf(Activity page) {
        return (DWebView) page.findViewById(page.getResources().getIdentifier("sq_h5_sdk_webview", "id", page.getPackageName()));
    }

    /** Lets two pay calls in a row through SDKUtil's fast-click guard. */
    protected static void resetFastClick() throws Exception {
        Field last = SDKUtil.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // setLong needs lastClickTime to be a long field; 0 puts the last click far in the past.
        last.setLong(null, 0L);
    }
}
