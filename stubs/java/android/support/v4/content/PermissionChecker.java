/*
 * Stand-in for the support-v4 library's android.support.v4.content.PermissionChecker: a permission
 * counts as granted when the platform grants it to this process and, where the permission has an
 * app-op, the platform's AppOpsManager allows that op for this app.
 */
package android.support.v4.content;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

public final class PermissionChecker {

    // 权限已授予，但其 app-op 被关闭
    private static final int PERMISSION_DENIED_APP_OP = PackageManager.PERMISSION_DENIED - 1;

    private PermissionChecker() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        int uid = Process.myUid();
        if (context.checkPermission(permission, Process.myPid(), uid) == PackageManager.PERMISSION_DENIED) {
            return PackageManager.PERMISSION_DENIED;
        }
        String op = AppOpsManager.permissionToOp(permission);
        if (op == null) {
            return PackageManager.PERMISSION_GRANTED;
        }
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Only checks the op without noting it, unlike the support library, which notes it through
        // noteProxyOp.
        if (appOps != null && appOps.checkOpNoThrow(op, uid, context.getPackageName()) != AppOpsManager.MODE_ALLOWED) {
            return PERMISSION_DENIED_APP_OP;
        }
        return PackageManager.PERMISSION_GRANTED;
    }
}
