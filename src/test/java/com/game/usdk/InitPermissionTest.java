/*
 * Drives GameUSDK.init through the permission flow, with Robolectric shadows controlling the
 * system side. Grants are set on the shadow application, results are fed to
 * onRequestPermissionResult by hand, and the rationale flag decides between asking again and
 * showing the settings guide. Optional mode, the default here, initializes whatever the answer.
 * Forced mode, switched on by initForced, holds init while anything in
 * PermissionManager.PERMISSIONS is missing. The events list records listener calls as name, code
 * and message joined by colons.
 */
package com.game.usdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.game.usdk.weidget.GameUSDKCommonDialog;
import com.game.usdk.xutils.tools.PermissionManager;
import com.game.usdk.xutils.tools.utils.ResUtil;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Init and the permission flow as Platform runs them. */
public class InitPermissionTest extends UsdkTestBase {

    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    @Test
    public void initWithoutSwitchAccountListenerFails() {
        GameUSDK.getInstance().init(activity, rec);
        idle();
        // Init fails before any permission is requested: without a switch-account listener there
        // is no permission request at all.
        assertEquals(Arrays.asList("initFail:-1:请在init接口前设置切换帐号回调，详见文档"), events);
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void grantedPermissionsInitAtOnceAndSendTheDeviceReport() {
        initGranted();
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
        // 激活上报在 1 秒后发出
        idleFor(1000);
        // The request still arrives asynchronously, so the check polls with await.
        await("device report", () -> !requests("data-report.example/index.php", "device").isEmpty());
        StubServer.Request report = requests("data-report.example/index.php", "device").get(0);
        assertEquals("68", report.param("game_id"));
        // device_info is JSON text, so the check looks for the "os":"android" pair inside it.
        assertTrue(report.param("device_info"), report.param("device_info").contains("\"os\":\"android\""));
    }

    @Test
    public void missingPermissionsAreRequestedAndInitWaitsForTheResult() {
        GameUSDK.getInstance().setSwitchAccountListener(switchRec);
        GameUSDK.getInstance().init(activity, rec);
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(PermissionManager.PERMISSION_REQUEST_CODE_INIT, request.requestCode);
        assertEquals(Arrays.asList(PermissionManager.PERMISSIONS), Arrays.asList(request.requestedPermissions));
        // No listener call yet: init is held until the permission result comes back.
        assertTrue(events.isEmpty());

        // 可选模式：拒绝也继续初始化，并上报拒绝结果
        GameUSDK.getInstance().onRequestPermissionResult(9000, request.requestedPermissions, new int[]{DENIED, DENIED, DENIED});
        idle();
        assertEquals(Arrays.asList("initSuccess"), events);
        // ext must carry "pms_phone":false for the denied phone permission.
        await("permission result event", () -> server.requests("data-report.example/index.php").stream()
                .anyMatch(r -> "SDK_PERMISSION_RESULT".equals(r.param("event"))
                        && r.param("ext").contains("\"pms_phone\":false")));
    }

    @Test
    public void forcedModeWithDontAskAgainShowsTheGuideAndInitsAfterSettings() {
        String[] asked = initForced();

        // 拒绝且不再询问(shouldShowRequestPermissionRationale 为 false)：引导框，初始化挂起
        GameUSDK.getInstance().onRequestPermissionResult(9000, asked, new int[]{GRANTED, GRANTED, DENIED});
        idle();
        // No rationale was set on the shadow package manager, so the denied permission falls into
        // the guide path.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof GameUSDKCommonDialog);
        assertTrue(dialog.isShowing());
        assertEquals("权限申请", text(dialog, "gus_dialog_title"));
        // Init stays pending while the guide is open, so no listener event exists yet.
        assertTrue(events.isEmpty());

        // "好的" 打开应用设置页；用户在设置里授权后回到游戏
        dialog.findViewById(ResUtil.view(activity, "gus_dialog_button2")).performClick();
        // The settings page is opened for a result, so returning from it comes back through
        // onActivityResult with PERMISSION_REQUEST_CODE_SETTING.
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(PermissionManager.PERMISSION_REQUEST_CODE_SETTING, settings.requestCode);
        assertFalse(dialog.isShowing());

        // All permissions are granted before the settings result is delivered.
        shadowOf(activity.getApplication()).grantPermissions(PermissionManager.PERMISSIONS);
        // A result code of 0 still lets init proceed once the permissions are granted.
        GameUSDK.getInstance().onActivityResult(settings.requestCode, 0, new Intent());
        idle();
        assertEquals(Arrays.asList("initSuccess"), events);
    }

    @Test
    public void forcedModeAsksAgainWhileSomethingIsStillMissing() {
        String[] asked = initForced();
        // Only the phone permission is granted on the shadow, whatever the result array below
        // says.
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);

        // 存储被拒但仍可说明理由：再次申请缺少的权限，不初始化
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        // The re-request must list just the permissions still ungranted on the shadow, the two
        // storage ones, because the write permission can still show a rationale.
        GameUSDK.getInstance().onRequestPermissionResult(9000, asked, new int[]{DENIED, DENIED, GRANTED});
        idle();
        ShadowActivity.PermissionsRequest again = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE), Arrays.asList(again.requestedPermissions));
        // Forced mode does not initialize while anything is missing.
        assertTrue(events.isEmpty());
    }

    // 强制模式：申请被打断，结果为空数组；权限已齐就继续初始化
    @Test
    public void forcedModeInterruptedRequestInitsOnceNothingIsMissing() {
        initForced();
        shadowOf(activity.getApplication()).grantPermissions(PermissionManager.PERMISSIONS);
        GameUSDK.getInstance().onRequestPermissionResult(9000, new String[0], new int[0]);
        idle();
        assertEquals(Arrays.asList("initSuccess"), events);
    }

    // 游戏界面重建后再初始化：权限向新界面申请
    @Test
    public void aRecreatedGameScreenIsAskedForThePermissions() {
        // The PermissionManager singleton is first created with the old activity, which is then
        // finished.
        PermissionManager.getInstance(activity);
        activity.finish();
        Activity again = Robolectric.buildActivity(Activity.class).setup().get();
        // onCreate hands the new activity to the SDK before init. The request-code check below
        // proves that the permission request went to the new activity, not the finished one.
        GameUSDK.getInstance().onCreate(again, null);
        GameUSDK.getInstance().setSwitchAccountListener(switchRec);
        GameUSDK.getInstance().init(again, rec);
        idle();
        assertEquals(PermissionManager.PERMISSION_REQUEST_CODE_INIT, shadowOf(again).getLastRequestedPermission().requestCode);
    }

    @Test
    public void permissionChecksTellAnyLackingFromAllGranted() {
        PermissionManager pm = PermissionManager.getInstance(activity);
        String phone = android.Manifest.permission.READ_PHONE_STATE;
        String storage = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
        shadowOf(activity.getApplication()).grantPermissions(phone);
        // With only phone granted, lacksPermissions is true (one is missing) and permissionsGrand
        // is false (not all are granted); granting storage flips both.
        assertTrue(pm.lacksPermissions(phone, storage));
        assertFalse(pm.permissionsGrand(phone, storage));
        shadowOf(activity.getApplication()).grantPermissions(storage);
        assertFalse(pm.lacksPermissions(phone, storage));
        assertTrue(pm.permissionsGrand(phone, storage));
    }

    /** Forced permission mode, then init as the game does; returns the permissions it asked for. */
    private String[] initForced() {
        // Forced mode is switched on before init, so the result handling that follows is the
        // forced one.
        PermissionManager.getInstance(activity).setForceRequestPermissions(true);
        GameUSDK.getInstance().setSwitchAccountListener(switchRec);
        GameUSDK.getInstance().init(activity, rec);
        idle();
        // The requested list is returned so tests can answer with results aligned to the same
        // order.
        return shadowOf(activity).getLastRequestedPermission().requestedPermissions;
    }

    private static String text(Dialog dialog, String id) {
        // Ids are resolved by name with ResUtil.view; the view must be a TextView or the cast
        // throws.
        View v = dialog.findViewById(ResUtil.view(dialog.getContext(), id));
        return ((TextView) v).getText().toString();
    }
}
