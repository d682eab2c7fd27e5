/*
 * Carries messages both ways between the game's JavaScript and the Android side. app2js evaluates
 * a window.app2js call through the engine, while js2app and hideSplash move their work onto the UI
 * thread of mMainActivity. Both inbound calls do nothing until mMainActivity is set.
 */
package game;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import layaair.game.browser.ConchJNI;

/**
 * JS <-> Java 的桥：app2js 通过引擎把消息交给游戏的 JS（window.app2js），
 * 游戏的 JS 通过引擎按名字调用这里的静态方法（js2app、hideSplash）。
 */
public class JSBridge {

    private static final String TAG = "JSBridge";

    public static MainActivity mMainActivity = null;

    // Java -> JS
    public static void app2js(JSONObject obj) {
        // JSON text is a valid JavaScript object literal, so {"a":1} becomes
        // window.app2js({"a":1}).
        ConchJNI.RunJS("window.app2js(" + obj.toString() + ")");
    }

    // JS -> Java：游戏的 JS 以 JSON 文本调用，命令在 UI 线程交给 SdkMgr
    public static void js2app(final String jsonText) {
        if (mMainActivity == null) {
            return;
        }
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    SdkMgr.handleCall(new JSONObject(jsonText));
                } catch (JSONException e) {
                    // Text that does not parse as a JSON object is logged and dropped; SdkMgr is
                    // not called.
                    Log.e(TAG, "js2app: not a JSON object: " + jsonText, e);
                }
            }
        });
    }

    // 游戏加载完成后由 JS 调用，关闭闪屏
    public static void hideSplash() {
        if (mMainActivity == null) {
            return;
        }
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.mSplashDialog != null) {
                    MainActivity.mSplashDialog.dismissSplash();
                }
            }
        });
    }
}
