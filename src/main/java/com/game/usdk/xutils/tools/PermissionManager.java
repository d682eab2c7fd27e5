/*
 * Checks and requests the runtime permissions named in PERMISSIONS for the activity currently held
 * by the singleton. It reports each initial request as a tracking event and can show a dialog that
 * sends the user to the app's system settings page. initPermissions reports the list, then
 * requests only the missing entries under PERMISSION_REQUEST_CODE_INIT. The answer arrives later
 * in the activity's permission callback, where hasAllPermissionsGranted can evaluate the grant
 * array. Returning from the settings page arrives in onActivityResult under
 * PERMISSION_REQUEST_CODE_SETTING. The force-request flag is only stored and read in this class.
 */
package com.game.usdk.xutils.tools;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.view.View;

import com.game.usdk.manager.DataReportManager;
import com.game.usdk.model.TrackEventEnum;
import com.game.usdk.weidget.GameUSDKCommonDialog;
import com.game.usdk.xutils.tools.log.LoggerU;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Singleton; each getInstance call points it at the Activity passed in, so requests and checks
 * run against the current activity.
 */
public class PermissionManager {


    private Activity activity;
    private static PermissionManager instance;

    private PermissionManager(Activity activity) {
        this.activity = activity;
    }

    public static PermissionManager getInstance(Activity activity) {
        if (instance == null) {
            instance = new PermissionManager(activity);
        }
        instance.activity = activity;
        return instance;
    }


    public static final int PERMISSION_REQUEST_CODE_INIT = 9000;

    /**
     * Public and non-final, so the list may be replaced at runtime; requestPermissions reads it at
     * each call.
     */
    public static String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    private static final String TAG = "PermissionManager";
    public static final int PERMISSION_REQUEST_CODE_SETTING = 9100;
    private GameUSDKCommonDialog normalDialog = null;

    private boolean isForceRequestPermissions = false;

    /**
     * Returns true only when a system request was actually issued, i.e. at least one permission
     * was missing.
     */
    public boolean initPermissions() {
        reportRequestPermissionEvent(PERMISSIONS);
        return this.requestPermissions();
    }


    public boolean isForceRequestPermissions() {
        return isForceRequestPermissions;
    }

    public void setForceRequestPermissions(boolean forceRequestPermissions) {
        this.isForceRequestPermissions = forceRequestPermissions;
    }

    /**
     * Example: storage permissions granted but READ_PHONE_STATE missing, so only READ_PHONE_STATE
     * is requested and the method returns true. When nothing is missing it returns false and no
     * request or dialog appears.
     */
    public boolean requestPermissions() {
        ArrayList<String> lackingPermissions = new ArrayList<>();
        for (int i = 0; i < PERMISSIONS.length; i++) {
            if (this.lacksPermission(PERMISSIONS[i])) {
                lackingPermissions.add(PERMISSIONS[i]);
            }
        }
        if (lackingPermissions.size() > 0) {
            this.requestRealPermissions(this.activity, lackingPermissions.toArray(new String[lackingPermissions.size()]), PERMISSION_REQUEST_CODE_INIT);
            return true;
        }
        return false;
    }

    /**
     * Only PERMISSION_DENIED counts as failure, so an empty array is treated as all granted.
     */
    public boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 权限检测
     */
    public boolean lacksPermissions(String... permissions) {
        // True when any permission is lacking. An empty argument list returns false.
        boolean anyPermissionLacking = false;

        // Once a permission is found missing, || short-circuits, so later entries are neither
        // checked nor logged.
        for (String permission : permissions) {
            anyPermissionLacking = anyPermissionLacking || this.lacksPermission(permission);
        }
        return anyPermissionLacking;
    }

    public boolean lacksPermission(String permission) {
        return !selfPermissionGranted(this.activity, permission);
    }


    /**
     * True when all permissions are granted.
     */
    public boolean permissionsGrand(String... permissions) {
        // Empty input yields true; after the first missing permission, && skips the remaining
        // checks.
        boolean allPermissionGrand = true;

        for (String permission : permissions) {
            allPermissionGrand = allPermissionGrand && !this.lacksPermission(permission);
        }
        return allPermissionGrand;
    }

    public static boolean selfPermissionGranted(Context context, String permission) {
        boolean ret = true;
        // Below Android M, permissions are granted at install time, so ret stays true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                ret = context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            } else {
                // Apps targeting below M are checked through PermissionChecker, which also
                // considers the app-op state that users can revoke in settings even for legacy
                // apps.
                ret = PermissionChecker.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
            }
        }
        LoggerU.i("permission：" + permission + " granted: " + ret);
        return ret;
    }

    public void requestRealPermissions(Activity activity, String[] permission, int requestCode) {
        // Asynchronous: the grant result is delivered to the activity's onRequestPermissionsResult
        // with the same requestCode.
        ActivityCompat.requestPermissions(activity, permission, requestCode);
    }

    public void showPermissionDialog(final Context context, String permission) {
        try {
            // Non-Activity contexts get no dialog, since the button needs startActivityForResult.
            if (context instanceof Activity) {
                // One dialog is created and reused, so repeated calls update the same dialog
                // instead of stacking new ones.
                if (normalDialog == null) {
                    normalDialog = new GameUSDKCommonDialog(context);
                }
                normalDialog.show();

                normalDialog.setTitle("权限申请");
                // The given permission text is prefixed to a fixed reassurance message.
                normalDialog.setMessage(permission+" 请放心，我们保证权限仅用于必要功能");
                normalDialog.setButton1(null, null);
                // The button opens this package's app-details settings page and then closes the
                // dialog.
                normalDialog.setButton2("好的",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((Activity) context).startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.parse("package:" + context.getPackageName())), PERMISSION_REQUEST_CODE_SETTING);
                                normalDialog.dismiss();
                            }
                        });
                normalDialog.setCancelable(false);
                normalDialog.setCanceledOnTouchOutside(false);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void reportRequestPermissionEvent( String[] permissions){
        LoggerU.i("[Platform] => reportRequestPermissionEvent");
        try {
            // The payload is Arrays.toString of the list, e.g. "[a, b]". Reporting errors are
            // swallowed so that the permission request that follows still runs.
            DataReportManager.getInstance().reportEvent(TrackEventEnum.SDK_INVOKE_PERMISSION,
                    Arrays.toString(permissions));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
