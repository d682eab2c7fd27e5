/*
 * Sends game commands as JSON through the player and checks their effects. These include replies
 * the game's JS receives, read with awaitJs, the clipboard, logged browser intents, the in-game
 * web view, role reports at the stub data server and the back key's exit dialog. Each test starts
 * from a loaded game set up by GameTestBase. Captured scripts are cleared between commands that
 * reply under the same cmd, because awaitJs returns the oldest such message.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.game.usdk.GameUSDK;
import com.game.usdk.weidget.GameUSDKCommonDialog;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import layaair.game.browser.ConchJNI;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** The game's commands that need no login, the back key and an unknown command. */
public class CommandsTest extends GameTestBase {

    @Test
    public void extraDataAnswersGidAndPid() throws Exception {
        command("extraData", new JSONObject().put("type", "gid").put("tag", 7));
        JSONObject gid = awaitJs("extraData");
        assertEquals("gid", gid.getString("type"));
        assertEquals(7, gid.getInt("tag"));
        assertEquals(GameUSDK.getInstance().getChildGameId(), gid.getString("data"));
        // Without this clear the next awaitJs would return the gid reply again, since it takes the
        // first extraData message.
        ConchJNI.clearScripts();
        command("extraData", new JSONObject().put("type", "pid"));
        assertEquals(GameUSDK.getInstance().getPlatformId(), awaitJs("extraData").getString("data"));
    }

    @Test
    public void getAppConfigAnswersDeviceAndTellsAnEmulator() throws Exception {
        command("getAppConfig", null);
        JSONObject cxt = awaitJs("getAppConfig");
        assertTrue(cxt.getBoolean("ret"));
        assertEquals(Build.MODEL, cxt.getString("model"));
        assertEquals(Build.VERSION.RELEASE, cxt.getString("sysVersion"));
        assertEquals(MainActivity.getAppVersionName(game), cxt.optString("appVer", null));
        // With the default shadow build the reply says no emulator; after the hardware name is set
        // to ranchu the same command must report true.
        assertFalse(cxt.getBoolean("isEmulator"));
        assertFalse(cxt.getString("cpuInfo").trim().isEmpty());

        ConchJNI.clearScripts();
        ShadowBuild.setHardware("ranchu");
        command("getAppConfig", null);
        assertTrue(awaitJs("getAppConfig").getBoolean("isEmulator"));
    }

    @Test
    public void setClipCopiesAndOpenUrlOpensTheBrowser() throws Exception {
        command("setClip", new JSONObject().put("content", "礼包码 ABC123"));
        ClipboardManager cm = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("礼包码 ABC123", cm.getPrimaryClip().getItemAt(0).getText().toString());

        command("openUrl", new JSONObject().put("url", "https://bbs.game.example/t/1"));
        // No browser starts here; the player logs the view intent with its action and URL, and
        // logged needs an exact match.
        assertTrue(logged("intent android.intent.action.VIEW https://bbs.game.example/t/1"));
    }

    @Test
    public void showWebViewClosesOnBackAndOnCloseWebView() throws Exception {
        command("showWebView", new JSONObject().put("url", "https://act.game.example/a.html"));
        WebView web = findWebView();
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals("https://act.game.example/a.html", web.getUrl());
        // With a page open, back only hides the web view: no exit dialog appears and the game
        // keeps running.
        player.back();
        assertEquals(View.GONE, web.getVisibility());
        assertTrue(player.topDialog() == null && !game.isFinishing());

        command("showWebView", new JSONObject().put("url", "https://act.game.example/b.html"));
        assertEquals(View.VISIBLE, findWebView().getVisibility());
        // closeWebView must hide the page just as the back key did.
        command("closeWebView", null);
        assertEquals(View.GONE, web.getVisibility());
    }

    @Test
    public void roleCommandsReachDataServerWithTheirType() throws Exception {
        // All four commands carry the same role fields, and their dataType of "ignored" does not
        // appear in the expected reports, so the reported type comes from the command itself.
        String[] cmds = {"selectServer", "creatRoleInfo", "submitRoleInfo", "upgradeRoleInfo"};
        for (String cmd : cmds) {
            command(cmd, new JSONObject().put("serverId", "1").put("serverName", "一区").put("roleId", "r1")
                    .put("roleName", "张三").put("partyName", "").put("vipLevel", "0").put("balance", "0")
                    .put("roleLevel", "10").put("rolePower", "100").put("roleCTime", "1700000000")
                    .put("roleLevelMTime", "1700000100").put("dataType", "ignored"));
        }
        // The reports are posted asynchronously, so the comparison waits until all four have
        // reached the server.
        assertTrue(player.waitFor(() -> roleReports().size() == 4));
        // Sorted, the reports have data types 1001 to 1004, and only 1004 carries the given level
        // time 1700000100, while the other three send -1.
        assertEquals(List.of("1001:-1", "1002:-1", "1003:-1", "1004:1700000100"), roleReports());
    }

    private List<String> roleReports() {
        List<String> out = new ArrayList<String>();
        // Only requests with a=role for role r1 are kept; other posts to the same endpoint are
        // left out.
        for (StubServer.Request r : server.requests("data-report.example/index.php")) {
            if (r.param("a").equals("role") && r.param("role_id").equals("r1")) {
                out.add(r.param("data_type") + ":" + r.param("role_level_mtime"));
            }
        }
        // A null comparator sorts by natural string order, so the result does not depend on the
        // order in which the reports arrived.
        out.sort(null);
        return out;
    }

    @Test
    public void unknownCommandIsIgnored() throws Exception {
        // The log size is recorded so that both the unknown command and the body that is not JSON
        // can be shown to log nothing.
        int logged = player.log.size();
        command("dance", new JSONObject().put("x", 1));
        player.game("not json");
        assertEquals(List.of(), ConchJNI.scripts());
        assertEquals(logged, player.log.size());
        assertFalse(game.isFinishing());
    }

    // 返回键（没有网页）弹出退出框，"退出游戏"结束界面并调用 System.exit（这里拦下）
    @Test
    public void backShowsExitDialogAndExitFinishesTheGame() {
        player.back();
        assertTrue(player.find("退出游戏") != null);
        SecurityManager before = System.getSecurityManager();
        // checkExit throws, which turns System.exit into an exception the test can catch;
        // checkPermission allows everything else, so that restoring the previous manager in
        // finally is not refused.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            player.tap("退出游戏");
            // Reaching this line means the tap returned without calling System.exit.
            fail("System.exit not called");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // The activity was already finishing before System.exit was reached.
        assertTrue(game.isFinishing());
    }

    // 返回键按下、抬起都到了游戏界面（退出框还没拿到焦点）：只弹一个退出框
    @Test
    public void oneBackPressShowsOneExitDialog() {
        // Both events go straight to the activity, so up and down each reach the game, and still
        // only one GameUSDKCommonDialog may be showing.
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && d instanceof GameUSDKCommonDialog).count());
    }

    /**
     * Scans only the direct children of the content frame and returns the first WebView; a deeper
     * web view is not found and the test fails with an AssertionError.
     */
    private WebView findWebView() {
        View content = game.findViewById(android.R.id.content);
        for (int i = 0; i < ((android.view.ViewGroup) content).getChildCount(); i++) {
            View v = ((android.view.ViewGroup) content).getChildAt(i);
            if (v instanceof WebView) {
                return (WebView) v;
            }
        }
        throw new AssertionError("no web view");
    }
}
