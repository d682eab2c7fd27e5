/*
 * Base for the game tests. Before each test it resets the SDK's static state as a fresh process
 * would have it, then starts the stub server and the Player. It signals that the game has loaded
 * and clears captured scripts, so tests see only replies to their own commands. Commands reach the
 * game as JSON through player.game, and replies are read back from ConchJNI's captured
 * window.app2js(...) scripts. login fills in the login screen's form, and after each test the
 * SDK's repeating timers are stopped.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.game.usdk.platform.Platform;
import com.gamesdk.baselibs.utils.SDKUtil;
import com.lanrato.h5gamessdk.fragment.MainFragment;
import com.lanrato.h5gamessdk.fragment.NormalLoginFragment;
import com.lanrato.h5gamessdk.manager.DataReportManager;
import com.lanrato.h5gamessdk.manager.PayManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import layaair.game.browser.ConchJNI;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Player;
import stubserver.StubServer;

/** Starts the game as the start harness does; reads what the game's JS received. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

    protected Player player;
    protected MainActivity game;
    protected StubServer server;

    @Before
    public void startGame() {
        // Subclasses that return true call start themselves, for example after changing network
        // state, and skip the loaded signal and the clearing done here.
        if (startsItself()) {
            return;
        }
        start();
        // 游戏加载完成：游戏的 JS 关闭闪屏，之后才发命令
        player.gameLoaded();
        // Starting already sends messages such as pushResume; clearing them makes the first
        // message of a cmd the reply to the test's own command.
        ConchJNI.clearScripts();
    }

    /** True for a test class that starts the game itself. */
    protected boolean startsItself() {
        return false;
    }

    @After
    public void stopTimers() {
        // Stopping these timers keeps tasks scheduled in one test from firing during the next.
        PayManager.getInstance().pauseTimerTask();
        DataReportManager.getInstance().stopPushPing();
        com.game.usdk.manager.AntiAddictionManager.getInstance().cancelAddictionAuthTimerTask();
    }

    // Robolectric keeps static state between the tests of one sandbox; each start is a new process.
    private static final String[] SINGLETONS = {
        "com.lanrato.gamessdk.modules.login.ThirdLoginManager", "com.lanrato.gamessdk.modules.third.OAIDManager",
        "com.lanrato.h5gamessdk.model.UserInformation", "com.lanrato.h5gamessdk.fragment.SDKFragmentManager",
        "com.lanrato.h5gamessdk.SQGamesSDK", "com.lanrato.h5gamessdk.manager.CodeManager",
        "com.lanrato.h5gamessdk.manager.LoginManager", "com.lanrato.h5gamessdk.manager.AccountManager",
        "com.lanrato.h5gamessdk.manager.PayManager", "com.lanrato.h5gamessdk.manager.ActivityResultManager",
        "com.lanrato.h5gamessdk.manager.ThirdDataReportManager", "com.lanrato.h5gamessdk.manager.InitConfigManager",
        "com.lanrato.h5gamessdk.manager.GDTReportManager", "com.lanrato.h5gamessdk.manager.AntiAddictionManager",
        "com.lanrato.h5gamessdk.manager.DataReportManager", "com.lanrato.h5gamessdk.manager.UrlManager",
        "com.lanrato.h5gamessdk.manager.AgreementManager", "com.lanrato.h5gamessdk.manager.SDKTrackerManager",
        "com.lanrato.h5gamessdk.manager.SDKAppManager", "com.lanrato.h5gamessdk.callback.CallbackManager",
        "com.lanrato.h5gamessdk.floatview.FloatViewManager", "com.gamesdk.baselibs.notch.NotchScreenManager",
        "com.game.usdk.xutils.tools.PermissionManager", "com.game.usdk.GameUSDK",
        "com.game.usdk.plugin.GameUProxyUser", "com.game.usdk.manager.AntiAddictionManager",
        "com.game.usdk.manager.DataReportManager", "com.game.usdk.PluginFactory",
    };

    /**
     * Every listed class must declare a static field named exactly instance; a missing class or
     * field throws, and start wraps that in IllegalStateException. After the singletons, the
     * Platform flags and listeners, the click time and the login fragment's statics are set back
     * to fixed start values.
     */
    private static void newProcess() throws Exception {
        for (String name : SINGLETONS) {
            setStatic(Class.forName(name), "instance", null);
        }
        setStatic(Platform.class, "isPermissionPrepared", false);
        setStatic(Platform.class, "isWantLogin", false);
        setStatic(Platform.class, "mLoginListener", null);
        setStatic(Platform.class, "mInitListener", null);
        setStatic(SDKUtil.class, "lastClickTime", 0L);
        NormalLoginFragment.currentLoginType = NormalLoginFragment.LOGIN_TYPE_ACCOUNT;
        NormalLoginFragment.phoneNum = null;
        MainFragment.setCanBack(false);
    }

    /**
     * setAccessible allows private fields to be written, and the null target only works because
     * each field set here is static.
     */
    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    protected void start() {
        try {
            newProcess();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        server = StubServer.start();
        // Requests recorded earlier are dropped, so server.requests lists only this test's
        // traffic.
        server.clearRequests();
        ConchJNI.clearScripts();
        // Boolean.getBoolean is true only when the system property player.print is set to "true".
        player = new Player(Boolean.getBoolean("player.print"));
        game = (MainActivity) player.start();
    }

    /** The messages of that cmd that the game's JS received, oldest first. */
    protected static List<JSONObject> toJs(String cmd) {
        try {
            return messages(cmd);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Each script starting with window.app2js( is parsed after dropping the prefix and its last
     * character, the closing parenthesis. For example, window.app2js({"cmd":"login"}) yields
     * {"cmd":"login"}. A matching script whose inner text is not JSON throws JSONException, which
     * toJs wraps.
     */
    private static List<JSONObject> messages(String cmd) throws JSONException {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (String script : ConchJNI.scripts()) {
            String prefix = "window.app2js(";
            if (script.startsWith(prefix)) {
                JSONObject msg = new JSONObject(script.substring(prefix.length(), script.length() - 1));
                // optString gives "" when cmd is absent, so such messages match no real command
                // name.
                if (cmd.equals(msg.optString("cmd"))) {
                    out.add(msg);
                }
            }
        }
        return out;
    }

    /** Waits for the first message of that cmd to the game's JS and returns its cxt (or an empty object). */
    protected JSONObject awaitJs(String cmd) throws JSONException {
        assertTrue("no " + cmd + " to JS in " + ConchJNI.scripts(), player.waitFor(() -> !toJs(cmd).isEmpty()));
        JSONObject cxt = toJs(cmd).get(0).optJSONObject("cxt");
        // Messages sent without a cxt, such as pushSwitchAccount, yield an empty object rather
        // than null.
        return cxt == null ? new JSONObject() : cxt;
    }

    /**
     * The cxt is sent as a string of JSON rather than a nested object, e.g.
     * {"cmd":"x","cxt":"{\"a\":1}"}; a null cxt leaves the key out entirely.
     */
    protected void command(String cmd, JSONObject cxt) throws JSONException {
        JSONObject body = new JSONObject().put("cmd", cmd);
        if (cxt != null) {
            body.put("cxt", cxt.toString());
        }
        player.game(body.toString());
    }

    /** Logs in as a new player: the login screen's register form with the account it fills in. */
    protected JSONObject login() throws JSONException {
        command("login", null);
        // The login command must have opened SDKLoginActivity by the time player.game returns.
        assertEquals("SDKLoginActivity", player.top().getClass().getSimpleName());
        // The form is submitted only after the screen has filled the account field itself.
        assertTrue(player.waitFor(() -> {
            View account = player.find("et_login");
            return account instanceof TextView && ((TextView) account).getText().length() > 0;
        }));
        CheckBox agree = (CheckBox) player.find("ckb_user_agreement");
        // A tap toggles the box, so it is tapped only when unchecked; a missing box is left alone.
        if (agree != null && !agree.isChecked()) {
            player.tap("ckb_user_agreement");
        }
        player.tap("btn_user_action");
        return awaitJs("login");
    }

    /**
     * Matches a whole entry of the player's log exactly, not a prefix.
     */
    protected boolean logged(String entry) {
        return player.log.contains(entry);
    }
}
