/*
 * Starts the game itself so it can look at the state before the loaded signal and change network
 * state before starting. The first test covers the splash, the engine view's game URL and the SDK
 * init log. It also counts pushPause and pushResume through a lifecycle cycle and checks the log
 * posts. The second test starts with no network.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

/** The start: splash, config.ini, engine view with the game URL, SDK init, lifecycle messages and log posts. */
public class StartTest extends GameTestBase {

    private static final String LOG = "log-capture.example/pal-client";

    @Override
    protected boolean startsItself() {
        // True makes GameTestBase skip both start and the loaded signal for this class.
        return true;
    }

    @Test
    public void startShowsSplashAndGameViewInitsSdkAndTellsLifecycle() throws Exception {
        start();
        assertTrue(MainActivity.mSplashDialog.isShowing());
        ViewGroup content = game.findViewById(android.R.id.content);
        // The first content child is read as a TextView whose text is the game URL.
        assertEquals("https://res.game.example/branches/pal_android/appindex.html",
                ((TextView) content.getChildAt(0)).getText().toString());
        assertTrue(ShadowLog.getLogsForTag("GameUSDK").stream().anyMatch(l -> l.msg.startsWith("初始化成功")));
        // Starting alone sends exactly one pushResume.
        assertEquals(1, toJs("pushResume").size());

        // One pause and stop, followed by restart, start and resume, must add one pushPause and a
        // second pushResume.
        player.controllerOf(game).pause().stop();
        player.controllerOf(game).restart().start().resume();
        // Log posts arrive asynchronously, each carrying a lifecycle step's name as its content.
        assertTrue(player.waitFor(() -> contents().containsAll(Set.of("start", "resume", "pause", "stop", "restart"))));
        assertEquals(1, toJs("pushPause").size());
        assertEquals(2, toJs("pushResume").size());

        // The splash stays up until the game reports it has loaded.
        player.gameLoaded();
        assertFalse(MainActivity.mSplashDialog.isShowing());
    }

    // config.ini 打开了网络检查：没有网络时询问设置网络，不启动引擎，选"否"关闭游戏
    @Test
    public void withoutNetworkAsksToSetItUpAndNoClosesTheGame() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the network check in config.ini stops the start.
        shadowOf(cm).setActiveNetworkInfo(null);
        start();
        assertTrue(player.log.stream().anyMatch(e -> e.contains("连接失败，请检查网络或与开发商联系")));
        ViewGroup content = game.findViewById(android.R.id.content);
        // No engine view was added to the content frame.
        assertEquals(0, content.getChildCount());
        player.tap("否");
        assertTrue(game.isFinishing());
    }

    private Set<String> contents() {
        Set<String> out = new HashSet<String>();
        for (StubServer.Request r : server.requests(LOG)) {
            assertEquals("https", r.scheme); // 设备号、用户 id 和名字只走加密连接
            out.add(r.param("content"));
        }
        return out;
    }
}
