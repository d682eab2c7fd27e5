/*
 * Logs in through GameTestBase.login and compares the login reply with GameUSDK's values and the
 * server requests that follow. It then covers the commands tied to a login session: changeAccount,
 * openBBS, openGift and bindPhone.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.game.usdk.GameUSDK;

import layaair.game.browser.ConchJNI;

import org.json.JSONObject;
import org.junit.Test;

/** login, changeAccount, bindPhone, openBBS/openGift. */
public class LoginTest extends GameTestBase {

    @Test
    public void loginThroughLoginScreenRepliesTokenAndIds() throws Exception {
        JSONObject cxt = login();
        assertTrue(cxt.getBoolean("ret"));
        assertEquals(GameUSDK.getInstance().getGameUser().getToken(), cxt.getString("token"));
        assertFalse(cxt.getString("token").isEmpty());
        assertEquals(GameUSDK.getInstance().getChildGameId(), cxt.getString("gid"));
        assertEquals(GameUSDK.getInstance().getPlatformId(), cxt.getString("pid"));
        assertEquals(GameUSDK.getInstance().getClientId(), cxt.getString("clientid"));
        assertEquals("68", cxt.getString("fgid"));
        assertEquals(MainActivity.getAppVersionName(game), cxt.optString("appVer", null));
        assertEquals(game.IMEI, cxt.optString("imei", null));
        assertFalse(cxt.getBoolean("isReplace"));
        // 令牌经过登录服务器校验，登录界面关闭；随后查询防沉迷并打开协议页
        assertTrue(server.requests("login-api.example/index.php").stream()
                .anyMatch(r -> r.param("a").equals("act_login")));
        // The login screen's closing is checked through the player's log entry, not through the
        // activity itself.
        assertTrue(logged("closed SDKLoginActivity"));
        assertTrue(server.requests("login-api.example/index.php").stream()
                .anyMatch(r -> r.param("c").equals("anti-addiction") && r.param("a").equals("query")));
        // After login, the top activity is opened with an agreement page in its url extra.
        assertTrue(player.top().getIntent().getStringExtra("url").contains("agreement"));
    }

    @Test
    public void changeAccountPushesSwitchAccount() throws Exception {
        login();
        command("changeAccount", null);
        awaitJs("pushSwitchAccount");
        // pushSwitchAccount has no cxt, so awaitJs's empty object proves nothing; the raw message
        // is checked instead.
        assertFalse(toJs("pushSwitchAccount").get(0).has("cxt"));
        // A null or an empty uid both count as logged out.
        assertTrue(GameUSDK.getInstance().getGameUser().getUid() == null
                || GameUSDK.getInstance().getGameUser().getUid().isEmpty());
    }

    @Test
    public void openBbsAndOpenGiftNeedLoginThenOpenTheirPages() throws Exception {
        // Before login, openBBS shows only a toast; settle lets the posted work run before the log
        // is read.
        command("openBBS", null);
        player.settle();
        assertTrue(logged("toast 请先登录"));
        login();
        command("openBBS", null);
        player.settle();
        String bbs = player.top().getIntent().getStringExtra("url");
        // Back closes the BBS page, so that openGift's page becomes the new top and the two URLs
        // can be compared.
        player.back();
        command("openGift", null);
        player.settle();
        String gift = player.top().getIntent().getStringExtra("url");
        assertEquals("WebViewActivity", player.top().getClass().getSimpleName());
        assertTrue(bbs.startsWith("http") && gift.startsWith("http") && !bbs.equals(gift));
    }

    @Test
    public void bindPhoneOpensBindPageAndSuccessRepliesLogin() throws Exception {
        login();
        // Drops the reply from login() so that awaitJs("login") sees only the one caused by
        // binding the phone.
        ConchJNI.clearScripts();
        command("bindPhone", null);
        assertEquals("WebViewActivity", player.top().getClass().getSimpleName());
        // Plays the bind page reporting status 1; the SDK answers with a second login message that
        // has ret true and no token.
        player.js("bindPhoneResult", "{\"status\":1,\"phone\":\"13800000000\"}");
        JSONObject cxt = awaitJs("login");
        assertTrue(cxt.getBoolean("ret"));
        assertFalse(cxt.has("token"));
    }
}
