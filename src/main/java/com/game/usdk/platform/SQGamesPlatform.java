/*
 * Adapts the Platform contract to SQGamesSDK and turns each BaseGameSDKCallback result into a call
 * on the game's listener. Most calls first look up an Activity through activityOf; when none is
 * found they report a -1 failure or do nothing. Login has two steps: the H5 login result is packed
 * into a GameUPlatformUser and passed to loginVerifyToken together with the game's listener.
 * Several overrides run the Platform version before the H5 SDK call. The handler for logouts the
 * H5 SDK starts on its own exists only after initPlatform has run.
 */
package com.game.usdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.game.usdk.GameUSDK;
import com.game.usdk.listener.GameUExitListener;
import com.game.usdk.listener.GameUGoPageListener;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoginListener;
import com.game.usdk.listener.GameULogoutListener;
import com.game.usdk.listener.GameUPayListener;
import com.game.usdk.manager.AntiAddictionManager;
import com.game.usdk.model.GameUGameData;
import com.game.usdk.model.GameUOrder;
import com.game.usdk.model.GameUPlatformUser;
import com.game.usdk.xutils.tools.log.LoggerU;
import com.lanrato.h5gamessdk.BaseGameSDKCallback;
import com.lanrato.h5gamessdk.IGameSDK;
import com.lanrato.h5gamessdk.SQGamesSDK;
import com.lanrato.h5gamessdk.view.SQRealNameDialog;

/**
 * 渠道实现：驱动 H5 SDK(SQGamesSDK)。
 * 初始化、登录(H5 登录成功后由SDK服务器校验 token)、支付、注销、退出、功能页面、
 * 角色数据与生命周期都交给 H5 SDK；H5 SDK 自己注销帐号时(防沉迷弹窗、悬浮窗菜单、页面)
 * 经 sqSDKBackLoginViewListener 通知游戏的切换帐号回调。
 */
public class SQGamesPlatform extends Platform {

    /** 功能页面：绑定手机 */
    public static final int FEATURE_BIND_PHONE = 7;

    public SQGamesPlatform(Context context) {
        super(context);
    }

    /**
     * Registers the back-login handler first and then starts sqSDKInit. initListener may be null
     * and is checked before every use. Only the H5 init callback decides between initSuccess and
     * initFail.
     */
    @Override
    protected void initPlatform(Context context, final GameUInitListener initListener) {
        LoggerU.i("[SQGamesPlatform] => initPlatform");
        Activity activity = activityOf(context);
        if (activity == null) {
            if (initListener != null) {
                initListener.initFail(-1, "初始化需要 Activity");
            }
            return;
        }
        // Runs when the H5 SDK ends the session itself. sdkLogout and the anti-addiction timer
        // cancel both happen before switchAccountListener hears logoutSuccess. A failure is passed
        // on with the H5 code and message.
        SQGamesSDK.getInstance().sqSDKBackLoginViewListener(new BaseGameSDKCallback() {
            @Override
            public void onSuccess(int code, Bundle data) {
                LoggerU.i("[SQGamesPlatform] H5 SDK logged out by itself, code:" + code);
                sdkLogout();
                AntiAddictionManager.getInstance().cancelAddictionAuthTimerTask();
                if (switchAccountListener != null) {
                    switchAccountListener.logoutSuccess();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (switchAccountListener != null) {
                    switchAccountListener.logoutFail(code, msg);
                }
            }
        });
        SQGamesSDK.getInstance().sqSDKInit(activity, new BaseGameSDKCallback() {
            @Override
            public void onSuccess(int code, Bundle data) {
                if (initListener != null) {
                    initListener.initSuccess();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (initListener != null) {
                    initListener.initFail(code, msg);
                }
            }
        });
    }

    /**
     * On H5 success the game's listener is not called here; it is handed on with the platform user
     * to loginVerifyToken. On H5 failure it gets loginFail with the H5 code and message.
     */
    @Override
    protected void loginPlatform(final Context context, final GameULoginListener loginListener) {
        LoggerU.i("[SQGamesPlatform] => loginPlatform");
        Activity activity = activityOf(context);
        if (activity == null) {
            loginListener.loginFail(-1, "登录需要 Activity");
            return;
        }
        SQGamesSDK.getInstance().sqSDKLogin(activity, new BaseGameSDKCallback() {
            @Override
            public void onSuccess(int code, Bundle data) {
                // The Bundle keys uid, login_account and token become puid, puname and ptoken;
                // pdata is always an empty string on this platform.
                GameUPlatformUser platformUser = new GameUPlatformUser();
                platformUser.setPuid(data.getString("uid"));
                platformUser.setPuname(data.getString("login_account"));
                platformUser.setPtoken(data.getString("token"));
                platformUser.setPdata("");
                loginVerifyToken(context, platformUser, loginListener);
            }

            @Override
            public void onFailure(int code, String msg) {
                // The failure event is reported, with the numeric code turned into text, before
                // the listener is told.
                reportSDKLoginFailEvent(String.valueOf(code), msg);
                loginListener.loginFail(code, msg);
            }
        });
    }

    /**
     * payData reaches sqSDKGamePay unchanged. The listener hears paySuccess or payFail straight
     * from the H5 callback, and a missing Activity fails with -1.
     */
    @Override
    protected void payPlatform(Context context, GameUOrder order, String orderId, String payData, final GameUPayListener payListener) {
        LoggerU.i("[SQGamesPlatform] => payPlatform, orderId:" + orderId);
        Activity activity = activityOf(context);
        if (activity == null) {
            payListener.payFail(-1, "支付需要 Activity");
            return;
        }
        SQGamesSDK.getInstance().sqSDKGamePay(activity, payData, new BaseGameSDKCallback() {
            @Override
            public void onSuccess(int code, Bundle data) {
                payListener.paySuccess();
            }

            @Override
            public void onFailure(int code, String msg) {
                payListener.payFail(code, msg);
            }
        });
    }

    /**
     * Platform's logout runs before the Activity check, so it happens even when the H5 logout is
     * skipped for lack of an Activity. The listener's result then comes from the H5 logout
     * callback.
     */
    @Override
    public void logout(Context context, final GameULogoutListener listener) {
        super.logout(context, listener);
        Activity activity = activityOf(context);
        if (activity == null) {
            if (listener != null) {
                listener.logoutFail(-1, "注销需要 Activity");
            }
            return;
        }
        SQGamesSDK.getInstance().sqSDKLogout(activity, new BaseGameSDKCallback() {
            @Override
            public void onSuccess(int code, Bundle data) {
                if (listener != null) {
                    listener.logoutSuccess();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                if (listener != null) {
                    listener.logoutFail(code, msg);
                }
            }
        });
    }

    /**
     * After Platform's exit handling, the exit dialog from showExitDialog is shown; the H5 SDK is
     * not called directly here.
     */
    @Override
    public void exit(Context context, GameUExitListener listener) {
        super.exit(context, listener);
        showExitDialog(context, listener);
    }

    /**
     * Delegates with a null listener, so bind-phone and unsupported-type results go unreported.
     */
    @Override
    public void performFeature(int type) {
        performFeature(type, null);
    }

    /**
     * 7 绑定手机(结果回调 listener)；1 用户中心，2 礼包，3 客服
     */
    @Override
    public void performFeature(int type, final GameUGoPageListener listener) {
        // Platform's version runs first for every type, even one that is rejected below or has no
        // Activity.
        super.performFeature(type, listener);
        Activity activity = activityOf(platformContext);
        if (activity == null) {
            if (listener != null) {
                listener.performFail(-1, "需要 Activity");
            }
            return;
        }
        // Bind phone is the only feature whose result reaches the listener; performSuccess carries
        // the H5 success code.
        if (type == FEATURE_BIND_PHONE) {
            SQGamesSDK.getInstance().sqBindPhone(activity, new BaseGameSDKCallback() {
                @Override
                public void onSuccess(int code, Bundle data) {
                    if (listener != null) {
                        listener.performSuccess(code);
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    if (listener != null) {
                        listener.performFail(code, msg);
                    }
                }
            });
        } else if (type == IGameSDK.USER_CENTER_TYPE_USER || type == IGameSDK.USER_CENTER_TYPE_GIFT
                || type == IGameSDK.USER_CENTER_TYPE_SERVICE) {
            // Opening a user-center page gives the listener no callback at all.
            SQGamesSDK.getInstance().sqOpenUserCenter(activity, type);
        } else if (listener != null) {
            // Any other type fails with -1 when a listener is given and is silently dropped
            // otherwise.
            listener.performFail(-1, "不支持的功能:" + type);
        }
    }

    /**
     * 上报给SDK数据服务器，并以 IGameSDK 的键交给 H5 SDK
     */
    @Override
    public void reportData(GameUGameData gameData) {
        // Platform's reporting runs before the null checks, so it also sees a null gameData. The
        // H5 SDK gets the data only when both gameData and an Activity exist.
        super.reportData(gameData);
        Activity activity = activityOf(platformContext);
        if (gameData == null || activity == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt(IGameSDK.DATATYPE, gameData.getDataType());
        bundle.putString(IGameSDK.SERVERID, gameData.getZoneId());
        bundle.putString(IGameSDK.SERVERNAME, gameData.getZoneName());
        bundle.putString(IGameSDK.ROLEID, gameData.getRoleId());
        bundle.putString(IGameSDK.ROLENAME, gameData.getRoleName());
        // Level and balance go in as strings through String.valueOf, so a numeric level of 30 is
        // stored as "30"; the data type stays an int.
        bundle.putString(IGameSDK.ROLELEVEL, String.valueOf(gameData.getRoleLevel()));
        bundle.putString(IGameSDK.BALANCE, String.valueOf(gameData.getBalance()));
        bundle.putString(IGameSDK.VIPLEVEL, gameData.getVipLevel());
        SQGamesSDK.getInstance().sqSDKReportRoleInfo(activity, bundle);
    }

    /**
     * 渠道实名：H5 SDK 的实名认证框
     */
    @Override
    public void showFXRealNameView() {
        // Does nothing unless an Activity exists and isValidActivity accepts it; force mode is
        // switched on after show().
        Activity activity = activityOf(platformContext);
        if (activity == null || !isValidActivity(activity)) {
            return;
        }
        SQRealNameDialog dialog = new SQRealNameDialog(activity);
        dialog.show();
        dialog.setForce(true);
    }

    /////////////////////////////////////// 生命周期 ///////////////////////////////////////

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // Prefers the Activity passed in and falls back to activityOf only when it is null.
        super.onCreate(activity, savedInstanceState);
        Activity act = activity != null ? activity : activityOf(platformContext);
        if (act != null) {
            SQGamesSDK.getInstance().onCreate(act);
        }
    }

    @Override
    public void onStart() {
        // Like the lifecycle forwards below, this looks up the Activity anew on each call and
        // skips the H5 call when none is found.
        Activity activity = activityOf(platformContext);
        if (activity != null) {
            SQGamesSDK.getInstance().onStart(activity);
        }
    }

    @Override
    public void onRestart() {
        Activity activity = activityOf(platformContext);
        if (activity != null) {
            SQGamesSDK.getInstance().onRestart(activity);
        }
    }

    @Override
    public void onResume() {
        Activity activity = activityOf(platformContext);
        if (activity != null) {
            SQGamesSDK.getInstance().onResume(activity);
        }
    }

    @Override
    public void onPause() {
        Activity activity = activityOf(platformContext);
        if (activity != null) {
            SQGamesSDK.getInstance().onPause(activity);
        }
    }

    @Override
    public void onStop() {
        Activity activity = activityOf(platformContext);
        if (activity != null) {
            SQGamesSDK.getInstance().onStop(activity);
        }
    }

    @Override
    public void onDestroy() {
        // The anti-addiction timer is cancelled even when no Activity can be found for the H5
        // onDestroy.
        AntiAddictionManager.getInstance().cancelAddictionAuthTimerTask();
        Activity activity = activityOf(platformContext);
        if (activity != null) {
            SQGamesSDK.getInstance().onDestroy(activity);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Forwarded without any Activity lookup.
        SQGamesSDK.getInstance().onNewIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This forward reaches the H5 SDK even when activityOf returns null, and passes that null
        // on.
        SQGamesSDK.getInstance().onActivityResult(activityOf(platformContext), requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionResult(requestCode, permissions, grantResults);
        SQGamesSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Prefers the given context, then GameUSDK's stored context. For example, an Application
     * context plus an Activity stored in GameUSDK yields that Activity, and two non-Activity
     * contexts yield null.
     */
    private static Activity activityOf(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        }
        Context sdkContext = GameUSDK.getInstance().getContext();
        return sdkContext instanceof Activity ? (Activity) sdkContext : null;
    }
}
