/*
 * Stand-in for the support-v4 library's android.support.v4.app.ActivityCompat: the permission
 * calls hand on to the Activity's own platform calls.
 */
package android.support.v4.app;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

public class ActivityCompat extends ContextCompat {

    /**
     * Unlike the library, no pre-23 path.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
