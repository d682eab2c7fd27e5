package start;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the game under Robolectric with the server stand-in, and reads lines from
 * standard input. A JSON object is a command from the game's JS (it goes in through
 * game.JSBridge); the words act for the player on the top screen:
 * <pre>
 *   type &lt;idName&gt; &lt;text&gt;   type into a text field
 *   tap &lt;idName|text&gt;        tap a view (of the top activity, its dialogs or pop-up windows)
 *   back                     press the back key
 *   screen                   print the visible texts of the top activity, its dialogs and pop-up windows
 *   allow | deny             answer the permission request the game is waiting on
 *   sim &lt;number&gt;             give the device's SIM a phone number
 *   js &lt;method&gt; [arg]        call a JsApi method of the open page as its script would
 *                            (arg: JSON, text, or @name for that query parameter of the page URL)
 *   hideSplash               the game's JS calling JSBridge.hideSplash once it has loaded
 *   wait &lt;seconds&gt;           let that much of the clock pass (timers, pings, polls)
 *   quit
 * </pre>
 * Robolectric leaves a non-daemon thread, so main ends with System.exit.
 */
public final class Play {

    /**
     * Running Session through JUnitCore lets its RunWith annotation set up Robolectric before any
     * Android class is touched. A failed session prints its traces to standard error.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Session.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // The exit status is 0 only when the session passed, so a script can tell a crash from a
        // quit.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {

        @Test
        public void play() throws Exception {
            Player player = new Player(true);
            // With this set, a permission request waits for an allow or deny line instead of being
            // granted at once.
            player.askPlayer = true;
            player.start();
            System.out.println("> ready: a JSON command, or type/tap/back/screen/allow/deny/sim/js/hideSplash/wait/quit");
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            String line;
            // End of input ends the session just as quit does.
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                // A line opening with a brace is handed whole to the game, spaces and all.
                if (line.startsWith("{")) {
                    player.game(line);
                    continue;
                }
                // The limit of 3 keeps the rest of the line in w[2] with its spaces: "type name
                // Ann Lee" gives type, name and "Ann Lee".
                String[] w = line.split("\\s+", 3);
                try {
                    switch (w[0]) {
                        case "type":
                            player.type(w[1], w.length > 2 ? w[2] : "");
                            break;
                        case "tap":
                            // This is cut from the whole line rather than from w, so a text like
                            // "Sign in" stays one name.
                            player.tap(line.substring(4).trim());
                            break;
                        case "back":
                            player.back();
                            break;
                        case "screen":
                            for (String text : player.screen()) {
                                System.out.println(text);
                            }
                            break;
                        case "allow":
                        case "deny":
                            player.answer(w[0].equals("allow"));
                            break;
                        case "sim":
                            player.simNumber(w[1]);
                            break;
                        case "js":
                            player.js(w[1], w.length > 2 ? w[2] : null);
                            break;
                        case "wait":
                            player.pass(Long.parseLong(w[1]));
                            break;
                        case "hideSplash":
                            player.gameLoaded();
                            break;
                        case "quit":
                            return;
                        default:
                            System.out.println("? " + line);
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    System.out.println("? " + line);
                } catch (Exception e) {
                    e.printStackTrace(System.out);
                }
            }
        }
    }
}
