/*
 * Runs login and logout through GameUSDK against stub login and data-report servers and checks
 * what the game receives. It covers the user built after server verification, the failure when a
 * token is refused, login queued behind pending permissions, and the agreement page. It also
 * covers logouts that start inside the H5 SDK, which reach the switch-account recorder as events
 * prefixed switch. Finally, it covers the anti-addiction query, which repeats on a fake clock
 * until logout or a play-time limit stops it.
 */
package com.game.usdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.game.usdk.model.GameUGameData;
import com.game.usdk.model.GameUser;
import com.game.usdk.weidget.GameUSDKAntiAddictionDialog;
import com.game.usdk.weidget.GameUSDKRealNameDialog;
import com.game.usdk.xutils.tools.utils.ResUtil;
import com.lanrato.h5gamessdk.activity.SDKLoginActivity;
import com.lanrato.h5gamessdk.activity.WebViewActivity;
import com.lanrato.h5gamessdk.callback.CallbackManager;
import com.lanrato.h5gamessdk.manager.AgreementManager;
import com.lanrato.h5gamessdk.view.SQAntiAddictionDialog;

import java.time.Year;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.H5LoginRoutes;
import stubserver.StubServer;

/** Login, logout, the H5 SDK's own logouts and the anti-addiction query after login. */
public class LoginTest extends UsdkTestBase {

    private static final String LOGIN_API = "login-api.example/index.php";

    @Test
    public void loginReturnsTheUserTheServerVerified() {
        initGranted();
        String account = login();

        GameUser user = rec.user;
        assertEquals(account, user.getUname());
        assertTrue(user.getUid(), user.getUid().matches("\\d+"));
        assertTrue(user.getToken().length() > 0);
        assertEquals(user, GameUSDK.getInstance().getGameUser());
        // 服务器校验的是 H5 登录下发的 token，游戏拿到的是统一SDK自己的 token
        StubServer.Request verify = requests(LOGIN_API, "act_login").get(0);
        // accountOfToken maps the ptoken back to the account the stub H5 login issued it for,
        // proving the verify request carried the H5 token.
        assertEquals(account, H5LoginRoutes.accountOfToken(verify.param("ptoken")));
        assertNotEquals(verify.param("ptoken"), user.getToken());
        assertEquals("1", verify.param("pid"));
        assertEquals(user.getPuid(), verify.param("puid"));
        // 登录后补发一次 1000 的角色数据，并查询防沉迷
        await("1000 report", () -> requests("data-report.example/index.php", "role").stream()
                .anyMatch(r -> "1000".equals(r.param("data_type")) && user.getUid().equals(r.param("guid"))));
        // Both follow-up requests are asynchronous, hence the polling.
        await("anti-addiction query", () -> !requests(LOGIN_API, "query").isEmpty());
    }

    @Test
    public void aTokenTheServerRefusesGivesLoginFail() {
        initGranted();
        GameUSDK.getInstance().login(activity, rec);
        idle();
        // H5 SDK 交回一个登录服务器从未下发过的 token
        Bundle forged = new Bundle();
        forged.putString("uid", "1");
        forged.putString("login_account", "nobody");
        forged.putString("token", "forged-token");
        // Invokes the callback registered under 2 directly, so no login page is involved.
        CallbackManager.getInstance().getCallback(2).onSuccess(10000, forged);
        awaitEvent("loginFail");

        // Only one login outcome is expected, the failure with code -1, and no user is kept.
        assertEquals(Arrays.asList("initSuccess", "loginFail:-1:登录校验失败，token无效"), events);
        assertNull(GameUSDK.getInstance().getGameUser().getUid());
        // The failure is also reported as an event whose ext holds the verify code -2001.
        await("verify-fail event", () -> server.requests("data-report.example/index.php").stream()
                .anyMatch(r -> "SDK_VERIFY_TOKEN_FAIL".equals(r.param("event")) && r.param("ext").contains("-2001")));
    }

    @Test
    public void loginBeforePermissionsAreReadyStartsOnceTheyAre() {
        GameUSDK.getInstance().setSwitchAccountListener(switchRec);
        GameUSDK.getInstance().init(activity, rec);
        GameUSDK.getInstance().login(activity, rec);
        // Init and login are both queued before the looper runs; while permissions are
        // outstanding, no activity may start.
        idle();
        assertEquals(Arrays.asList(), startedActivities());

        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // 0 is PackageManager.PERMISSION_GRANTED, so all three are granted and init completes,
        // after which the queued login opens SDKLoginActivity.
        GameUSDK.getInstance().onRequestPermissionResult(9000, asked, new int[]{0, 0, 0});
        idle();
        assertEquals(Arrays.asList("initSuccess"), events);
        assertEquals(Arrays.asList(SDKLoginActivity.class.getName()), startedActivities());
    }

    @Test
    public void agreementPageOpensAfterLoginOnlyWhenNotYetAgreed() {
        initGranted();
        AgreementManager.getInstance().setAgreementChecked(false);
        login();
        // Advancing 500 ms gives a delayed page launch time to run before the check.
        idleFor(500);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("用户协议", page.getStringExtra("title"));

        // After agreeing, a second login must open nothing.
        AgreementManager.getInstance().setAgreementChecked(true);
        login();
        idleFor(500);
        assertEquals(Arrays.asList(), startedActivities());
    }

    @Test
    public void logoutTellsTheListenerAndClearsTheUser() {
        initGranted();
        login();
        GameUSDK.getInstance().logout(activity, rec);
        idle();
        assertEquals("logoutSuccess", events.get(events.size() - 1));
        assertNull(GameUSDK.getInstance().getGameUser().getUid());
        // H5 SDK 已不在登录状态：再次注销失败并说明原因
        GameUSDK.getInstance().logout(activity, rec);
        idle();
        // The code must be -10003 followed by a reason; the prefix check leaves the reason text
        // free.
        assertTrue(events.get(events.size() - 1), events.get(events.size() - 1).startsWith("logoutFail:-10003:"));
        // A logout the game asks for is reported only to its own recorder, never to the
        // switch-account listener.
        assertFalse(events.contains("switch.logoutSuccess"));
    }

    @Test
    public void aLogoutTheH5SdkMakesByItselfReachesTheSwitchAccountListener() {
        initGranted();
        login();
        // H5 SDK 的防沉迷框"切换帐号"：以槽位 6 的回调注销
        SQAntiAddictionDialog dialog = new SQAntiAddictionDialog(activity);
        dialog.show();
        dialog.findViewById(ResUtil.view(activity, "btn_ok")).performClick();
        idle();
        // Unlike a logout the game asks for, this one must reach the switch-account listener and
        // clear the user.
        assertTrue(events.toString(), events.contains("switch.logoutSuccess"));
        assertNull(GameUSDK.getInstance().getGameUser().getUid());
    }

    @Test
    public void aMinorsDayOfPlayUsedUpLeavesOnlySwitchingAccount() {
        // The stub server options route real name through usdk and set the anti-addiction query
        // interval to 60.
        policy("stub.realname", "usdk", "stub.antiaddiction.interval", "60");
        initGranted();
        login();
        await("real-name dialog", () -> ShadowDialog.getLatestDialog() instanceof GameUSDKRealNameDialog);
        Dialog realName = ShadowDialog.getLatestDialog();
        // The 18-character ID number puts the birth year 12 years before the current one, making
        // the user 12.
        fill(realName, "李逍遥", "110101" + (Year.now().getValue() - 12) + "0101002X");
        await("real name done", () -> !realName.isShowing());
        // 进入游戏：H5 SDK 每分钟上报在线时长；未成年人一天 60 分钟
        GameUGameData enter = new GameUGameData();
        enter.setDataType(1003);
        GameUSDK.getInstance().reportData(enter);
        // Each poll advances the clock by a minute, so the dialog appears after 60 minutes of
        // reported play time.
        await("anti-addiction dialog", () -> {
            idleFor(60000);
            return ShadowDialog.getLatestDialog() instanceof GameUSDKAntiAddictionDialog;
        });
        // At least one online report per simulated minute must have reached the stub.
        assertTrue(server.requests("datain.datahub.example/api/v1/gn/sqw/platform/online").size() >= 60);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Button ok = (Button) dialog.findViewById(ResUtil.view(activity, "btn_ok"));
        assertEquals("切换帐号", ok.getText().toString());

        // Switching account is the only way out: it closes the dialog and logs out through the
        // switch-account listener.
        ok.performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(events.toString(), events.contains("switch.logoutSuccess"));
        assertNull(GameUSDK.getInstance().getGameUser().getUid());
        // 被限制后不再定时查询
        int queries = requests(LOGIN_API, "query").size();
        // One full interval plus a second passes, and the query count must not grow.
        idleFor(61000);
        assertEquals(queries, requests(LOGIN_API, "query").size());
    }

    @Test
    public void theAntiAddictionQueryRepeatsUntilLogout() {
        policy("stub.antiaddiction.interval", "60");
        initGranted();
        login();
        // 每次轮询推进 1 秒(伪时钟)，直到服务器收到第二次查询
        await("second query", () -> {
            idleFor(1000);
            return requests(LOGIN_API, "query").size() == 2;
        });

        // After logout, ten fake minutes pass, each with a short real sleep so background work can
        // finish; the count must stay at two.
        GameUSDK.getInstance().logout(activity, rec);
        for (int i = 0; i < 10; i++) {
            idleFor(60000);
            sleep(20);
        }
        List<StubServer.Request> queries = requests(LOGIN_API, "query");
        assertEquals(2, queries.size());
    }
}
