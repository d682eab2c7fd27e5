/*
 * Stand-in for the LayaAir engine's layaair.game.Market.GameEngine (the native runtime that runs
 * the game's JS). It keeps the options it is given, asks the runtime proxy for "CacheDir" at init
 * and keeps the answer as an option, and its game view is a plain TextView showing the "gameUrl"
 * option, so the game URL is visible. Lifecycle calls are logged.
 */
package layaair.game.Market;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

import layaair.game.IMarket.IPlugin;
import layaair.game.IMarket.IPluginRuntimeProxy;

public class GameEngine implements IPlugin {

    private static final String TAG = "GameEngine";

    private final Context mContext;
    private final Map<String, String> mOptions = new LinkedHashMap<String, String>();
    private IPluginRuntimeProxy mProxy;
    private TextView mGameView;

    public GameEngine(Context context) {
        mContext = context;
    }

    @Override
    public void game_plugin_set_runtime_proxy(IPluginRuntimeProxy proxy) {
        mProxy = proxy;
    }

    @Override
    public void game_plugin_set_option(String key, String value) {
        mOptions.put(key, value);
    }

    @Override
    public void game_plugin_init(int mode) {
        if (mProxy != null) {
            Object cacheDir = mProxy.laya_get_value("CacheDir");
            if (cacheDir != null) {
                mOptions.put("CacheDir", String.valueOf(cacheDir));
            }
        }
        Log.i(TAG, "init, mode:" + mode + ", options:" + mOptions);
        mGameView = new TextView(mContext);
        mGameView.setText(mOptions.get("gameUrl"));
    }

    @Override
    public View game_plugin_get_view() {
        return mGameView;
    }

    @Override
    public void game_plugin_onResume() {
        Log.i(TAG, "onResume");
    }

    @Override
    public void game_plugin_onPause() {
        Log.i(TAG, "onPause");
    }

    @Override
    public void game_plugin_onDestory() {
        Log.i(TAG, "onDestory");
    }
}
