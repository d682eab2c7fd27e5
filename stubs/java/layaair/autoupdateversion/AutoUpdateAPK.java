/*
 * Stand-in for the LayaAir engine's layaair.autoupdateversion.AutoUpdateAPK (asks the engine's
 * update server for a newer APK). There is no update server: it logs the check and answers the
 * callback on the main thread with 1, "no update, go on".
 */
package layaair.autoupdateversion;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.ValueCallback;

public class AutoUpdateAPK {

    private static final String TAG = "AutoUpdateAPK";
    // 无需更新，继续启动
    private static final int RESULT_NO_UPDATE = 1;

    public AutoUpdateAPK(Context context, final ValueCallback<Integer> callback) {
        Log.i(TAG, "check update for " + context.getPackageName() + ": no update server, no update");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onReceiveValue(RESULT_NO_UPDATE);
            }
        });
    }
}
