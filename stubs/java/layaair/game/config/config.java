/*
 * Stand-in for the LayaAir engine's layaair.game.config.config: reads the key=value lines of
 * assets/config.ini (blank lines and lines starting with '#', ';' or '[' are skipped) and answers
 * getProperty from them; m_bCheckNetwork follows the "CheckNetwork" key (true unless "0" or
 * "false").
 */
package layaair.game.config;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class config {

    private static final String TAG = "config";
    private static config instance;

    private final Map<String, String> mProperties = new HashMap<String, String>();

    public boolean m_bCheckNetwork = true;

    public static synchronized config GetInstance() {
        if (instance == null) {
            instance = new config();
        }
        return instance;
    }

    public void init(InputStream inputStream) {
        if (inputStream == null) {
            Log.e(TAG, "config.ini not found, defaults kept");
            return;
        }
        mProperties.clear();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                int eq = line.indexOf('=');
                if (line.isEmpty() || line.startsWith("#") || line.startsWith(";") || line.startsWith("[") || eq <= 0) {
                    continue;
                }
                mProperties.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            }
        } catch (IOException e) {
            Log.e(TAG, "read config.ini failed", e);
        }
        String checkNetwork = getProperty("CheckNetwork", "1");
        m_bCheckNetwork = !("0".equals(checkNetwork) || "false".equalsIgnoreCase(checkNetwork));
        Log.i(TAG, "config.ini: " + mProperties);
    }

    public String getProperty(String key, String defaultValue) {
        String value = mProperties.get(key);
        return value != null ? value : defaultValue;
    }
}
