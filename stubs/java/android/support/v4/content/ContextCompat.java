/*
 * Stand-in for the support-v4 library's android.support.v4.content.ContextCompat: the permission
 * check hands on to the platform's Context.checkPermission for this process.
 */
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {

    /**
     * No null check, unlike the library's.
     */
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
