/*
 * Stand-in for the LayaAir engine's layaair.game.browser.ConchJNI, the engine's channel from Java
 * to the game's JS. There is no JS runtime: RunJS records each script it is given (scripts(),
 * clearScripts() for tests and the start harness) and prints it as "[to JS] <script>".
 */
package layaair.game.browser;

import java.util.ArrayList;
import java.util.List;

public class ConchJNI {

    private static final List<String> sScripts = new ArrayList<String>();

    public static void RunJS(String script) {
        synchronized (sScripts) {
            sScripts.add(script);
        }
        System.out.println("[to JS] " + script);
    }

    public static List<String> scripts() {
        synchronized (sScripts) {
            return new ArrayList<String>(sScripts);
        }
    }

    public static void clearScripts() {
        synchronized (sScripts) {
            sScripts.clear();
        }
    }
}
