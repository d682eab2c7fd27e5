/*
 * Sends role reports through sqSDKReportRoleInfo and checks which stub server endpoint each
 * reaches. It then runs the once-a-minute online ping by advancing the main looper 60 s at a time.
 * report fills a fixed role bundle in which only the data type changes. pushes counts requests to
 * the push endpoint whose c parameter is api-push. The second test ends at the anti-addiction
 * dialog, whose button switches account.
 */
package com.lanrato.h5gamessdk.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.lanrato.h5gamessdk.H5TestBase;
import com.lanrato.h5gamessdk.IGameSDK;
import com.lanrato.h5gamessdk.SQGamesSDK;
import com.lanrato.h5gamessdk.model.UserInformation;
import com.lanrato.h5gamessdk.view.SQAntiAddictionDialog;

import java.time.Duration;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Role data: each report type to its endpoint; the online ping and the anti-addiction push it asks. */
public class DataReportManagerTest extends H5TestBase {

    private static final String PUSH_DATA = "pushdata.vendor.example/";
    private static final String ONLINE = "datain.datahub.example/api/v1/gn/sqw/platform/online";
    private static final String ANTI_PUSH = "mysdk.vendor.example/index.php";

    private void report(int type) {
        Bundle role = new Bundle();
        role.putInt(IGameSDK.DATATYPE, type);
        role.putString(IGameSDK.SERVERID, "s1");
        role.putString(IGameSDK.ROLEID, "r1");
        role.putString(IGameSDK.ROLENAME, "剑客");
        role.putInt(IGameSDK.ROLELEVEL, 12);
        role.putString(IGameSDK.EXTDATA, "first_charge_view");
        SQGamesSDK.getInstance().sqSDKReportRoleInfo(activity, role);
    }

    @Test
    public void eachReportTypeReachesItsEndpoint() {
        login();
        // The five report types must produce exactly three push-data requests and at least one
        // event request before the checks run.
        for (int type : new int[] {1001, 1002, 1003, 3000, 1004}) {
            report(type);
        }
        waitFor(() -> server.requests(PUSH_DATA).size() == 3 && !server.requests("datain.eventhub.example/api/v1/gn/yd/game/event").isEmpty());
        // A sorted set makes the action list comparable whatever order the requests arrive in.
        Set<String> actions = new TreeSet<>();
        for (StubServer.Request r : server.requests(PUSH_DATA)) {
            actions.add(r.param("a"));
            assertEquals("r1", r.param("actor_id"));
            assertEquals("12", r.param("actor_level"));
            // Every push carries the role id, the level as a string and the current login token.
            assertEquals(token(), r.param("token"));
        }
        // 各上报各自一个线程发出，到达顺序不定
        assertEquals("[create_role, enter_game_after, enter_game_server]", actions.toString());
        StubServer.Request event = server.requests("datain.eventhub.example/api/v1/gn/yd/game/event").get(0);
        assertEquals("first_charge_view", event.param("event"));
    }

    @Test
    public void onlinePingSkipsPauseAndPushNoticeSwitchesAccount() {
        // 无浮标样式：一分钟的空转里没有浮标动画
        AccountManager.getInstance().setNoLogoAndFloatStyle(true);
        login();
        policy("stub.realname", "h5");
        report(IGameSDK.DATA_TYPE_ENTER_GAME);
        minute();
        waitFor(() -> server.requests(ONLINE).size() == 1 && pushes() == 1);
        // The first ping reports 60 seconds online, one looper minute after entering the game.
        assertEquals("60", server.requests(ONLINE).get(0).param("online_time"));

        SQGamesSDK.getInstance().onPause(activity);
        minute();
        // While paused a full minute passes with no new ping, so the count stays at one.
        assertEquals(1, server.requests(ONLINE).size());

        // 未实名的帐号可试玩 3 分钟
        SQGamesSDK.getInstance().onResume(activity);
        // Each poll advances one more minute until the anti-addiction dialog shows. By then at
        // least three pings have gone out.
        waitFor(() -> {
            minute();
            return ShadowDialog.getLatestDialog() instanceof SQAntiAddictionDialog;
        });
        assertTrue(server.requests(ONLINE).size() >= 3);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertEquals("您的游戏体验时间已用完", text(notice, "text_addiction_content"));
        TextView button = (TextView) notice.findViewById(id("btn_ok"));
        assertEquals("切换帐号", button.getText().toString());
        button.performClick();
        idle();
        assertTrue(events.contains("switch:10000"));
        assertFalse(UserInformation.getInstance().isLogin());
        assertFalse(notice.isShowing());
    }

    private static void minute() {
        // idleFor runs the main looper's tasks due within the next 60 s of simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
    }

    private int pushes() {
        int n = 0;
        for (StubServer.Request r : server.requests(ANTI_PUSH)) {
            // Only requests with c=api-push count; other calls to the same index.php endpoint are
            // ignored.
            n += "api-push".equals(r.param("c")) ? 1 : 0;
        }
        return n;
    }

    private String text(Dialog dialog, String name) {
        return ((TextView) dialog.findViewById(id(name))).getText().toString();
    }

    private int id(String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }
}
