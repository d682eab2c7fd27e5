/*
 * Stand-in for the DSBridge library's wendu.dsbridge.DWebView (a WebView with a JS <-> Java
 * bridge). It is the platform WebView: setJavascriptInterface hands the object to
 * WebView.addJavascriptInterface (the WebView keeps it); fromFlag tells which screen holds the
 * view. As an Observer of the H5 SDK's PermissionManager it logs the permission changes it is
 * told of, and onReceiveNullValue logs that a pending page request got no value (permission
 * refused).
 */
package wendu.dsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebView;

import java.util.Observable;
import java.util.Observer;

public class DWebView extends WebView implements Observer {

    private static final String TAG = "DWebView";
    private static final String BRIDGE_NAME = "_dsbridge";

    public int fromFlag;

    public DWebView(Context context) {
        super(context);
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The library keeps this object and routes page calls to it through its own bridge object
     * under "_dsbridge"; this stub hands the object itself to the WebView under that name.
     */
    public void setJavascriptInterface(Object object) {
        addJavascriptInterface(object, BRIDGE_NAME);
    }

    public static void onReceiveNullValue() {
        Log.i(TAG, "pending page request answered with no value");
    }

    @Override
    public void update(Observable observable, Object arg) {
        Log.i(TAG, "permission changed, requestCode:" + arg + ", fromFlag:" + fromFlag);
    }
}
