/*
 * Checks two SDK features end to end against the stub server. Feature 7 opens the bind-phone page,
 * whose JavaScript interface reports results back to the game as perform events, while an
 * unsupported feature fails at once. Role data sent through reportData must reach both the
 * data-report endpoint and the H5 SDK's own API.
 */
package com.game.usdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.game.usdk.model.GameUGameData;
import com.game.usdk.xutils.tools.utils.ResUtil;
import com.lanrato.h5gamessdk.activity.JsApi;
import com.lanrato.h5gamessdk.activity.WebViewActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServer;

/** Bind phone, unknown features and role data. */
public class FeatureTest extends UsdkTestBase {

    @Test
    public void bindPhonePageResultReachesTheGameAndUnknownFeaturesFail() {
        initGranted();
        login();
        // The returned list is ignored; the call consumes the activities started so far, so the
        // next started activity read is the page the feature opens.
        startedActivities();
        GameUSDK.getInstance().performFeature(7, rec);
        idle();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url"), page.getStringExtra("url").contains("userPage=bindPhone"));

        // 绑定页经它自己的 JS 接口报告结果
        WebViewActivity opened = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        JsApi js = (JsApi) shadowOf((WebView) opened.findViewById(ResUtil.view(opened, "sq_h5_sdk_webview")))
                .getJavascriptInterface("_dsbridge");
        // The failed result goes first: status 0 must map to performFail -10007 with the page's
        // message, then status 1 to performSuccess 10000. Only the last two events are compared.
        js.bindPhoneResult("{\"status\":0,\"msg\":\"验证码错误\"}");
        js.bindPhoneResult("{\"status\":1,\"phone\":\"13800000000\"}");
        idle();
        assertEquals(Arrays.asList("performFail:-10007:验证码错误", "performSuccess:10000"),
                events.subList(events.size() - 2, events.size()));

        GameUSDK.getInstance().performFeature(9, rec);
        // No idle happens before this check, so the unsupported feature must fail synchronously.
        assertEquals("performFail:-1:不支持的功能:9", events.get(events.size() - 1));
    }

    @Test
    public void roleDataReachesTheDataServerAndTheH5Sdk() {
        initGranted();
        login();
        String uid = GameUSDK.getInstance().getGameUser().getUid();
        // Clearing the log drops the requests sent during login, so get(0) below is the request
        // from this report.
        server.clearRequests();
        GameUGameData data = new GameUGameData();
        data.setDataType(1002);
        data.setZoneId("3");
        data.setZoneName("三区");
        data.setRoleId("r1");
        data.setRoleName("李逍遥");
        data.setRoleLevel(12);
        data.setBalance(100);
        data.setVipLevel("2");
        data.setRoleCTime("1700000000");
        data.setRoleLevelMTime("-1");
        GameUSDK.getInstance().reportData(data);

        // The report is sent asynchronously, so the test polls until a role request arrives.
        await("role report", () -> !requests("data-report.example/index.php", "role").isEmpty());
        StubServer.Request role = requests("data-report.example/index.php", "role").get(0);
        assertEquals("1002", role.param("data_type"));
        assertEquals("李逍遥", role.param("role_name"));
        assertEquals("12", role.param("role_level"));
        assertEquals(uid, role.param("guid"));
        // H5 SDK 以 IGameSDK 的键收到同一份角色数据(1002 为创角)
        await("H5 create-role report", () -> server.requests().stream()
                .anyMatch(r -> "create_role".equals(r.param("a")) && "r1".equals(r.param("actor_id"))));
    }
}
