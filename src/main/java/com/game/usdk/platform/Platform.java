/*
 * Provides the shared base for channel integrations: it runs the common init, login-verification,
 * ordering and runtime-permission flow, and leaves initPlatform, loginPlatform and payPlatform to
 * subclasses. init checks for the switch-account callback. It then finishes setup straight away
 * (below Android 6.0, or when no permission request was started), or it waits for
 * onRequestPermissionResult or onActivityResult, and both paths end in permissionPrepared. login
 * only goes ahead once isPermissionPrepared is set; until then permissionPrepared replays it later
 * from the stored static listener. A subclass that holds a channel user calls loginVerifyToken,
 * and the server reply passes through loginSuccess, which stores the user and starts
 * anti-addiction checks. pay needs a logged-in uid, posts an order and hands the returned order id
 * and pdata to payPlatform.
 */
package com.game.usdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.game.usdk.GameUSDK;
import com.game.usdk.interfaces.IGamePayPluginApi;
import com.game.usdk.interfaces.IGameUserPluginApi;
import com.game.usdk.listener.GameUExitListener;
import com.game.usdk.listener.GameUGoPageListener;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoginListener;
import com.game.usdk.listener.GameULogoutListener;
import com.game.usdk.listener.GameUPayListener;
import com.game.usdk.listener.GameURealNameListener;
import com.game.usdk.listener.GameUSwitchAccountListener;
import com.game.usdk.manager.AntiAddictionManager;
import com.game.usdk.manager.DataReportManager;
import com.game.usdk.model.GameUChannel;
import com.game.usdk.model.GameUDeviceInfo;
import com.game.usdk.model.GameUGameData;
import com.game.usdk.model.GameUOrder;
import com.game.usdk.model.GameUPlatformUser;
import com.game.usdk.model.GameUReqOfOrder;
import com.game.usdk.model.GameUReqOfVerifyToken;
import com.game.usdk.model.GameURespOfVerify;
import com.game.usdk.model.GameUser;
import com.game.usdk.model.TrackEventEnum;
import com.game.usdk.weidget.GameUSDKCommonDialog;
import com.game.usdk.weidget.GameUSDKRealNameDialog;
import com.game.usdk.xutils.http.GameSDKCallback;
import com.game.usdk.xutils.http.GameUSDKCallback;
import com.game.usdk.xutils.http.HttpTask;
import com.game.usdk.xutils.tools.PermissionManager;
import com.game.usdk.xutils.tools.log.LoggerU;
import com.game.usdk.xutils.tools.utils.CommonUtils;
import com.game.usdk.xutils.tools.utils.ToastUtil;
import com.lanrato.h5gamessdk.manager.AgreementManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 充值流程
 * 1. 游戏调用SDK的支付接口，传入支付信息
 * 2. SDK向后台下单，获取返回的订单号与支付数据
 * 3. SDK把后台返回的支付数据交给渠道实现(payPlatform)发起支付
 */
public abstract class Platform implements IGameUserPluginApi, IGamePayPluginApi {

    /**
     * 登录校验返回的扩展数据(pdata)
     */
    protected static String verifyTokenExtdata;
    /**
     * 下单时传给后台的pdata参数
     */
    protected static String payExtData = "";
    /**
     * 防沉迷请求附带的扩展数据
     */
    protected static String addictionExtdata = "";
    protected static int MAX_AUTO_RETRY_COUNT = 5;
    /**
     * Kept statically by login so that permissionPrepared can start the channel login later, when
     * login was called before permissions were ready.
     */
    private static GameULoginListener mLoginListener = null;
    private static GameUPayListener mPayListener = null;
    private static GameUOrder mOrder = null;
    /**
     * Set by init and read by permissionPrepared, which may run much later from a permission
     * callback, so the listener has to outlive the init call.
     */
    private static GameUInitListener mInitListener = null;
    protected static int loginCount = 0;
    /**
     * Filled in by init from the overridable isIgnoreReportEvent(); it stays false until init
     * runs.
     */
    public static boolean isIgnoreReportEvent = false;//过滤掉部分采集事件
    /**
     * Set to true by login and not reset in this class; permissionPrepared replays the login only
     * while it is true and a login listener is stored.
     */
    public static boolean isWantLogin = false; //是否要发起登陆
    /**
     * Set only in permissionPrepared; while it is false, login stores its listener and returns
     * without calling back.
     */
    public static boolean isPermissionPrepared = false; //权限是否已准备好（针对6.0权限适配）
    /**
     * 切换帐号回调接口
     */
    protected GameUSwitchAccountListener switchAccountListener = null;
    /**
     * Replaced by init, login and pay with the latest context passed in; permissionPrepared,
     * loginSuccess and reportData use whichever context was stored last.
     */
    protected Context platformContext = null;//上下文

    public Platform(Context context) {
        this.platformContext = context;
    }

    @Override
    public boolean isSupportMethod(String method) {
        // Answers true for any method name, so by default every call counts as supported.
        return true;
    }

    @Override
    public void init(Context context, GameUInitListener listener) {
        LoggerU.i("[Platform] => init");
        this.platformContext = context;
        // Stored before the switch-account check, so even a failed init leaves this listener in
        // place for a later permissionPrepared call.
        Platform.mInitListener = listener;

        // The switch-account callback must be registered on GameUSDK before init; without it init
        // reports -1 and neither asks for permissions nor calls initPlatform.
        this.switchAccountListener = GameUSDK.getInstance().getSwitchAccountListener();
        isIgnoreReportEvent = isIgnoreReportEvent();
        LoggerU.i("[Platform] isIgnoreReportEvent: " + isIgnoreReportEvent);

        if (this.switchAccountListener == null) {
            Log.e("GameUSDK", "[init] failed,请在init接口前设置切换账号回调，参考： GameUSDK.getInstance().setSwitchAccountListener()");
            listener.initFail(-1, "请在init接口前设置切换帐号回调，详见文档");
        } else {
            //在init阶段提前判断版本&权限（登陆阶段不再判断）
            // < 6.0 不需要动态申请权限，直接进行激活上报并执行sdk初始化
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                LoggerU.i("< 6.0 直接发送激活数据");
                activeReport(context);
                permissionPrepared();
            }

            // >= 6.0 先执行申请权限，发送激活数据，执行sdk初始化
            else {
                LoggerU.i(">= 6.0 先申请权限后，发送激活数据");
                // On 6.0 and above a context that is not an Activity does nothing further here, so
                // initPlatform is not called and any login stays pending.
                if (context instanceof Activity) {
                    //初始化android动态权限，true -> 已发起权限申请 false -> 无需申请
                    boolean requestStarted = PermissionManager.getInstance((Activity) context).initPermissions();

                    // When no request was started, init finishes here; otherwise the result
                    // arrives in onRequestPermissionResult or onActivityResult, which then call
                    // permissionPrepared.
                    if (!requestStarted) {
                        reportPermissionResultEvent(true, true);
                        permissionPrepared();
                    }
                    // 已经有设备权限，直接发送激活数据
                    if (!PermissionManager.getInstance((Activity) context).lacksPermission("android.permission.READ_PHONE_STATE")) {
                        LoggerU.i("已有设备权限，发送激活数据，当前 OSVersion:" + CommonUtils.getOSVersion());
                        activeReport(context);
                    }
                }
            }
        }
    }

    //权限准备好后执行初始化，并补发等待中的登录
    private void permissionPrepared() {
        // Platform init runs before the flag is set and before the queued login, so the channel is
        // initialised before loginPlatform is called; once the flag is set, later login calls go
        // straight through.
        initPlatform(platformContext, mInitListener);
        isPermissionPrepared = true;
        // The replayed login calls loginPlatform directly, so it skips the activation report and
        // the SDK_INVOKE_LOGIN event that login sends itself.
        if (mLoginListener != null && isWantLogin) {
            loginPlatform(platformContext, mLoginListener);
        }
    }

    private void activeReport(final Context context) {
        if (context != null) {
            // The device report is posted to the main looper one second later, so it is sent after
            // the calling method returns; a null context sends nothing.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    DataReportManager.getInstance().reportDeviceInfo(context);
                }
            }, 1000);
        }
    }

    /**
     * true:过滤掉部分采集事件
     * false:所有的采集事件由sdk进行采集上报
     */
    protected boolean isIgnoreReportEvent() {
        // The default false lets the SDK report every collection event; a subclass returns true to
        // filter some of them, and init copies the result into the static flag.
        return false;
    }


    @Override
    public void login(Context context, GameULoginListener listener) {
        LoggerU.i("[Platform] => login");
        this.platformContext = context;
        mLoginListener = listener;

        // The wish to log in is recorded before the permission check, so a login made too early is
        // not lost.
        isWantLogin = true;
        //权限准备好的场景下才执行登陆操作
        if (isPermissionPrepared) {
            // Each login that goes through repeats the activation report and then, on the main
            // thread, reports SDK_INVOKE_LOGIN before handing off to the channel login.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    //重试主动执行一次激活
                    activeReport(context);
                    DataReportManager.getInstance().reportEvent(TrackEventEnum.SDK_INVOKE_LOGIN, "");
                    loginPlatform(context, listener);
                }
            });
        }

    }

    protected abstract void initPlatform(Context context, GameUInitListener initListener);

    protected abstract void loginPlatform(Context context, GameULoginListener loginListener);

    /**
     * 从SDK服务器验证用户的uid, 获取应用的用户数据userdata
     *
     * @param platformUser
     * @param loginListener
     */
    protected void loginVerifyToken(final Context context, GameUPlatformUser platformUser, final GameULoginListener loginListener) {
        LoggerU.i("[Platform] => loginVerifyToken");
        // A missing channel user fails at once with -1 and sends no request.
        if (platformUser == null) {
            loginListener.loginFail(-1, "第三方用户信息不能为空");
            return;
        }

        // SDK_LOGIN_SUCCESS marks the channel login, which comes before server verification; a
        // failure while building the event JSON is only printed, and verification still goes
        // ahead.
        try {
            JSONObject extInfoObj = new JSONObject();
            extInfoObj.put("puid", platformUser.getPuid());
            extInfoObj.put("puname", platformUser.getPuname());
            DataReportManager.getInstance().reportEvent(TrackEventEnum.SDK_LOGIN_SUCCESS, extInfoObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpTask httpTask = new HttpTask(context);
        final GameUReqOfVerifyToken reqOfVerifyToken = new GameUReqOfVerifyToken(context);
        reqOfVerifyToken.puid = platformUser.getPuid();
        reqOfVerifyToken.pdata = platformUser.getPdata();
        reqOfVerifyToken.ptoken = platformUser.getPtoken();
        reqOfVerifyToken.pid = GameUSDK.getInstance().getInterceptorPid();
        //将请求参数转json
        String params_json = JSON.toJSONString(reqOfVerifyToken);
        HashMap<String, String> params_map = com.alibaba.fastjson.JSONObject.parseObject(params_json, new TypeReference<HashMap<String, String>>() {
        });

        httpTask.post("https://login-api.example/index.php?c=sdk-login&a=act_login", params_map, new GameSDKCallback() {
            @Override
            public void onSuccess(String data, String tag) {
                // loginSuccess runs first so the user is set on GameUSDK before the follow-up
                // game-data report of type 1000 is sent.
                loginSuccess(data, loginListener);
                GameUGameData gameUGameData = new GameUGameData();
                gameUGameData.setDataType(1000);
                reportData(gameUGameData); //登录后,默认补发一次游戏数据上报
            }

            @Override
            public void onError(int code, String msg) {
                // The game always receives -1 here; the server's own code is kept only in the
                // SDK_VERIFY_TOKEN_FAIL event.
                loginListener.loginFail(-1, msg);
                LoggerU.i("[Platform] => loginVerifyToken：onError");
                try {
                    JSONObject extInfoObj = new JSONObject();
                    extInfoObj.put("err_code", "" + code);
                    extInfoObj.put("err_msg", msg);
                    DataReportManager.getInstance().reportEvent(TrackEventEnum.SDK_VERIFY_TOKEN_FAIL, extInfoObj.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNetError(String msg) {
                loginListener.loginFail(-1, msg);
                LoggerU.i("[Platform] => loginVerifyToken：onNetError");
                try {
                    JSONObject extInfoObj = new JSONObject();
                    // Network failures carry err_code -1000 in the event, which keeps them apart
                    // from server-side errors that report their own code.
                    extInfoObj.put("err_code", -1000);
                    extInfoObj.put("err_msg", "onNetError：" + msg);
                    DataReportManager.getInstance().reportEvent(TrackEventEnum.SDK_VERIFY_TOKEN_FAIL, extInfoObj.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 登录成功后返回数据
     *
     * @param data
     * @param loginListener
     */
    protected void loginSuccess(final String data, final GameULoginListener loginListener) {
        LoggerU.i("loginSuccess,data:" + data);
        GameURespOfVerify verifyResp = null;
        // Empty data leaves verifyResp null, so an empty reply fails the login through the check
        // below.
        if (!TextUtils.isEmpty(data)) {
            verifyResp = JSON.parseObject(data, GameURespOfVerify.class);
        }

        if (verifyResp == null) {
            loginListener.loginFail(-1, "数据异常，GameURespOfVerify 为空");
            LoggerU.e("GameURespOfVerify为空， 解析JSON错误");
            return;
        }
        if (verifyResp.getUserinfo() == null) {
            loginListener.loginFail(-1, "数据异常，Userinfo 为空");
            LoggerU.e("verifyResp.getUserinfo() is NULL !");
            return;
        }

        // Field mapping: uid and puid come from userinfo, the token is app_pst and the user name
        // is login_account.
        GameUser user = new GameUser();
        user.setUid(verifyResp.getUserinfo().uid);
        user.setToken(verifyResp.getApp_pst());
        user.setPuid(verifyResp.getUserinfo().puid);
        user.setUname(verifyResp.getUserinfo().login_account);

        // The verification pdata is kept in a static field, so the latest login's value is visible
        // to every Platform subclass.
        Platform.verifyTokenExtdata = verifyResp.getPdata();
        GameUSDK.getInstance().setGameUser(user);

        try {
            JSONObject extInfoObj = new JSONObject();
            extInfoObj.put("uid", user.getUid());
            DataReportManager.getInstance().reportEvent(TrackEventEnum.SDK_VERIFY_TOKEN_SUCCESS, extInfoObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The agreement page opens 500 ms later on the main looper, after the game's loginSuccess
        // callback below has already run.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                GameUSDK.getInstance().showAgreement(AgreementManager.AGREEMENT_URL_FLAG_ZCXY);
            }
        }, 500L);

        //请求防沉迷信息
        queryAntiAddiction(platformContext, null);
        loginListener.loginSuccess(user);
    }

    /**
     * A null activity is invalid. isDestroyed exists only from API 17, so older versions check
     * isFinishing alone.
     */
    public static boolean isValidActivity(Activity activity) {
        boolean result = true;
        if (activity == null) {
            LoggerU.e("isValidActivity Activity is null!");
            return false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity.isFinishing() || activity.isDestroyed()) {
                LoggerU.e("isValidActivity Activity is invalid. " + activity +
                        " isFinishing-->" + activity.isFinishing() + " isDestroyed-->" + activity.isDestroyed());
                result = false;
            }
        } else {
            if (activity.isFinishing()) {
                LoggerU.e("isValidActivity Activity is invalid. " + activity +
                        " isFinishing-->" + activity.isFinishing());
                result = false;
            }
        }
        return result;
    }

    /**
     * 显示退出确认对话框
     *
     * @param context
     * @param listener
     */
    protected void showExitDialog(Context context, final GameUExitListener listener) {
        try {
            // The dialog appears only for a live Activity; otherwise the listener is never called,
            // and any exception while building the dialog is only printed.
            if (context instanceof Activity && isValidActivity((Activity) context)) {
                final GameUSDKCommonDialog normalDialog = new GameUSDKCommonDialog(context);
                normalDialog.show();
                normalDialog.setTitle("退出提示");
                normalDialog.setMessage("不再多玩一会吗？ ");
                normalDialog.setButton1("退出游戏", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //点击确定的按钮操作。
                        reportSDKExitEvent();
                        // The Handler binds to the looper of the click thread, and exitSuccess
                        // fires 500 ms after the exit event was reported.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listener.exitSuccess();
                            }
                        }, 500L);
                    }
                });
                normalDialog.setButton2("继续玩", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //点击取消的按钮操作。
                        normalDialog.dismiss();
                    }
                });
                // Because the dialog is cancelable, back or outside dismissal closes it without
                // calling the listener, just like "继续玩".
                normalDialog.setCancelable(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void logout(Context context, GameULogoutListener listener) {
        LoggerU.i("[Platform] => logout");
        // Logout clears the local user and stops the anti-addiction timer; the listener passed in
        // is not called here.
        sdkLogout();
        AntiAddictionManager.getInstance().cancelAddictionAuthTimerTask();
    }

    /**
     * Hook that runs just before the order request; the default only logs.
     */
    protected void payPreOrder(Context context, GameUOrder order) {
        LoggerU.i("[Platform] => payPreOrder");
    }

    protected abstract void payPlatform(Context context, GameUOrder order, String orderId, String payData, GameUPayListener payListener);

    /**
     * 客户端内退出登录，清空用户登录信息
     */
    protected void sdkLogout() {
        // The GUID is cleared and an empty GameUser replaces the current one, so pay's uid check
        // fails until the next login.
        DataReportManager.getInstance().GUID = "";
        GameUSDK.getInstance().setGameUser(new GameUser());
    }

    @Override
    public void pay(Context context, GameUOrder order, GameUPayListener payListener) {
        LoggerU.i("[Platform] => pay");
        this.platformContext = context;
        mOrder = order;
        mPayListener = payListener;
        // Without a logged-in uid only a toast is shown; the pay listener gets no callback.
        if (TextUtils.isEmpty(GameUSDK.getInstance().getGameUser().getUid())) {
            ToastUtil.toast(context, "请先登录!");
            return;
        }
        payPreOrder(context, order);
        HttpTask httpTask = new HttpTask(context);
        final GameUReqOfOrder orderParams = new GameUReqOfOrder(context);
        orderParams.uid = GameUSDK.getInstance().getGameUser().getUid();
        orderParams.appid = GameUSDK.getInstance().getInterceptorPid();
        orderParams.game_id = GameUSDK.getInstance().getAppId();
        orderParams.order_no = order.getCpOrderId();
        orderParams.money = order.getRealPayMoney();
        // The product of radio and money is cast to int, which drops any fraction; for example
        // radio 10 and money 6 give 60 game coins.
        orderParams.game_coin = (int) (order.getRadio() * orderParams.money);
        orderParams.product_id = order.getProductId();
        orderParams.subject = order.getProductName();
        orderParams.actor_id = order.getRoleId();
        orderParams.actor_name = order.getRoleName();
        orderParams.sid = String.valueOf(order.getServerId());
        orderParams.sname = order.getServerName();
        orderParams.ext = order.getExt();
        // payExtData is static and shared by all instances, and stays empty unless something
        // assigns it before pay.
        orderParams.pdata = payExtData;
        orderParams.time = order.getOrderTime();
        orderParams.sign = order.getSign();
        orderParams.device_info = new GameUDeviceInfo(context).getDeviceInfo();
        orderParams.login_account = GameUSDK.getInstance().getGameUser().getUname();
        orderParams.pt_type = DataReportManager.getInstance().getGameChannel().pt_type;
        // Role details travel as one JSON string in pdata_ext instead of separate fields.
        com.alibaba.fastjson.JSONObject jsRoleData = new com.alibaba.fastjson.JSONObject();
        jsRoleData.put("actor_name", order.getRoleName());
        jsRoleData.put("role_level", order.getRoleLevel());
        jsRoleData.put("role_level_born", order.getRoleBronLevel());
        jsRoleData.put("role_type", order.getRoleType());
        jsRoleData.put("game_radio", order.getRadio());
        jsRoleData.put("guild_name", order.getPartyName());
        jsRoleData.put("role_upgrade_time", order.getRoleLevelMTime());
        orderParams.pdata_ext = jsRoleData.toString();
        orderParams.pid = GameUSDK.getInstance().getInterceptorPid();
        orderParams.ap_ext = GameUSDK.getInstance().getPlatformId();

        //将请求参数转json
        final String params_json = JSON.toJSONString(orderParams);
        LoggerU.i("pay params_json:" + params_json);
        HashMap<String, String> params_map = com.alibaba.fastjson.JSONObject.parseObject(params_json, new TypeReference<HashMap<String, String>>() {
        });
        GameUChannel.wrapperChannelData(params_map);
        //允许子游戏ID传递的接口
        params_map.put("fx_c_game_id", order.getChildGameId());

        httpTask.post("https://pay-api.example/index.php?c=order_android_sdk&a=create_order", params_map, new GameUSDKCallback() {
            @Override
            public void onSuccess(String data, String tag) {
                LoggerU.i("orderTask, onSuccess,data:" + data);
                // order_id and the nested pdata object come from the reply. pArgs is the parsed
                // pdata object itself, so adding distribute (the full order request JSON) changes
                // what getString("pdata") then serialises as payData.
                com.alibaba.fastjson.JSONObject rs = com.alibaba.fastjson.JSONObject.parseObject(data);
                String orderId = rs.getString("order_id");
                com.alibaba.fastjson.JSONObject pArgs = rs.getJSONObject("pdata");
                pArgs.put("distribute", params_json);
                String payData = rs.getString("pdata");
                LoggerU.i("orderTask, onSuccess, payData:" + payData);
                payPlatform(context, order, orderId, payData, payListener);
            }

            @Override
            public void onError(int code, String msg, String data) {
                LoggerU.e("pay onError, code:" + code + ",msg:" + msg);
                switch (code) {
                    case -1001: //需要实名认证
                        try {
                            JSONObject obj = new JSONObject(data);
                            // myrn defaults to "1" when absent. Only "2" opens the SDK's real-name
                            // dialog, and any other value opens the channel's real-name view.
                            String myrn = obj.optString("myrn", "1");
                            if ("2".equals(myrn)) { //由sdk弹出实名认证框，认证成功后重新发起支付
                                AntiAddictionManager.getInstance().showFXRealNameAuthDialog(false, new GameUSDKRealNameDialog.DialogDismissCallback() {
                                    @Override
                                    public void onDismiss(int status) {
                                        // Status 1 means real-name verification succeeded, and pay
                                        // is retried with the same order and listener; any other
                                        // status ends the flow with no pay callback.
                                        if (status == 1) {
                                            pay(context, order, payListener);
                                        }
                                    }
                                });
                            } else { //其他情况，唤起第三方实名
                                // The channel real-name view is opened on the main thread, and the
                                // pay listener is not called on this path.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Platform.this.showFXRealNameView();
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // Codes -1002 to -1006 are anti-addiction blocks: only the tips dialog is
                    // shown, with no payFail callback.
                    case -1002:
                    case -1003:
                    case -1004:
                    case -1005:
                    case -1006:
                        //防沉迷拦截，弹出提示
                        AntiAddictionManager.getInstance().showAntiAddictionTipsConformDialog(msg);
                        break;
                    // Any other server code shows the message as a toast and reports -1 to the
                    // game.
                    default:
                        CommonUtils.showToast(GameUSDK.getInstance().getContext(), msg);
                        payListener.payFail(-1, msg);
                        break;
                }
            }

            @Override
            public void onNetError(String msg) {
                LoggerU.e("pay onNetError, msg:" + msg);
                payListener.payFail(-1, msg);
            }
        });

    }

    /**
     * 获取游戏定的支付数据,订单号等
     *
     * @param payData
     * @return
     */
    protected GameUOrder parsePayData(String payData) {
        LoggerU.i("origin payData:" + payData);
        GameUOrder order = new GameUOrder();
        if (!TextUtils.isEmpty(payData)) {
            String urlDecodePayDataStr = null;
            String base64DecodePayDataStr = null;
            String jsonPayDataStr = null;
            try {
                urlDecodePayDataStr = URLDecoder.decode(payData, "utf-8");
                base64DecodePayDataStr = new String(Base64.decode(urlDecodePayDataStr, Base64.NO_WRAP), "utf-8");
                // Parsing and re-serialising normalises the decoded text into JSON before it is
                // bound to GameUOrder.
                jsonPayDataStr = JSON.parse(base64DecodePayDataStr).toString();
                LoggerU.d("jsonPayDataStr:" + jsonPayDataStr);
                order = JSON.parseObject(jsonPayDataStr, GameUOrder.class);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return order;
    }

    @Override
    public void reportData(GameUGameData gameData) {
        LoggerU.i("[Platform] => reportData");
        // A null gameData is ignored; reports use the context stored last by init, login or pay.
        if (gameData != null) {
            DataReportManager.getInstance().reportGameData(platformContext, gameData);
        }
    }

    @Override
    public void exit(final Context context, final GameUExitListener listener) {
        // By default exit only logs and never calls the listener; a subclass can call
        // showExitDialog instead.
        LoggerU.i("[Platform] => exit");
    }

    /**
     * Both values are concatenated with "", so a null code or message is reported as the text
     * "null".
     */
    protected void reportSDKLoginFailEvent(String msg_code, String msg) {
        LoggerU.i("[Platform] => reportSDKLoginFailEvent");
        try {
            JSONObject extInfoObj = new JSONObject();
            extInfoObj.put("ret_code", "" + msg_code);
            extInfoObj.put("ret_msg", "" + msg);
            DataReportManager.getInstance().reportEvent(TrackEventEnum.SDK_LOGIN_FAIL, extInfoObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void reportSDKExitEvent() {
        LoggerU.i("[Platform] => reportSDKExitEvent");
        try {
            DataReportManager.getInstance().reportEvent(TrackEventEnum.SDK_EXIT, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void postGiftCode(String code) {

    }

    @Override
    public void queryAntiAddiction(final Context context, GameURealNameListener listener) {
        try {
            //请求防沉迷信息
            AntiAddictionManager.getInstance().startAddictionAuthPush(context, addictionExtdata, new AntiAddictionManager.AntiAddictionRequestCallBack() {
                @Override
                public void showRealNameView() {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Platform.this.showFXRealNameView();
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This overload is not an interface method and only logs the feature type.
     */
    public void performFeature(int type) {
        LoggerU.i("[Platform] => performFeature:" + type);
    }

    @Override
    public void performFeature(int type, GameUGoPageListener listener) {
        LoggerU.i("[Platform] => performFeature(hasListener):" + type);
    }

    @Override
    public void realNameRegister() {

    }

    @Deprecated
    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // Forwards to the deprecated onCreate, so a subclass that overrides only the older form
        // still receives the call.
        onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LoggerU.i("[Platform] onActivityResult(),requestCode:" + requestCode + ",resultCode:" + resultCode);
        // The cast requires the context stored on GameUSDK to be an Activity.
        Activity activity = (Activity) GameUSDK.getInstance().getContext();
        // PERMISSION_REQUEST_CODE_SETTING is the request code of the return from the permission
        // screen. requestPermissions returning false means nothing is left to ask for, so init can
        // go ahead.
        if (requestCode == PermissionManager.PERMISSION_REQUEST_CODE_SETTING) {
            if (!PermissionManager.getInstance(activity).requestPermissions()) {
                LoggerU.i("onActivityResult 已有权限，发送激活数据");
                activeReport(activity);
                // On this path both permissions are reported as granted.
                reportPermissionResultEvent(true, true);
                permissionPrepared();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        //申请结果处理
        LoggerU.i("Platform onRequestPermissionResult()，requestCode：" + requestCode + ",\n permissions:" + Arrays.toString(permissions) + ",\n grantResults:" + Arrays.toString(grantResults));
        // The cast requires the context stored on GameUSDK to be an Activity.
        Activity activity = (Activity) GameUSDK.getInstance().getContext();
        // Only PERMISSION_REQUEST_CODE_INIT is handled. Forced mode may ask again or show a guide
        // dialog, while optional mode always continues init.
        if (requestCode == PermissionManager.PERMISSION_REQUEST_CODE_INIT) {
            if (PermissionManager.getInstance(activity).isForceRequestPermissions()) {
                handleForcePermission(activity, requestCode, permissions, grantResults);
            } else {
                handleOptionPermission(activity, requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * 非强制权限申请
     */
    private void handleOptionPermission(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // indexOf returns -1 for a permission that was not part of this request, and the checks
        // below treat that as granted.
        List<String> permissionsList = Arrays.asList(permissions);
        int indexPhoneState = permissionsList.indexOf("android.permission.READ_PHONE_STATE");
        int indexStorage = permissionsList.indexOf("android.permission.WRITE_EXTERNAL_STORAGE");

        boolean phoneGranded = false; //默认无权限
        boolean storageGranded = false;

        // An empty permissions array, as after an interrupted request, counts as fully granted,
        // and init goes ahead.
        if (permissions.length <= 0) {
            phoneGranded = true; //默认有权限
            storageGranded = true; //默认有权限
        } else {
            //没有拿到READ_PHONE_STATE权限的情况：（1）没有申请权限（2）被用户拒绝
            if (indexPhoneState >= 0) {
                //在回调里执行发送激活数据
                LoggerU.i("onRequestPermissionResult 发现申请设备权限回调，发送激活数据");
                // Activation is reported whenever phone-state was in the request, whether it was
                // granted or denied.
                activeReport(activity);
                if (grantResults[indexPhoneState] == PackageManager.PERMISSION_GRANTED) {
                    LoggerU.i("读取IMEI权限已授权！IMEI:" + CommonUtils.getDeviceId(platformContext));
                    phoneGranded = true;
                } else {
                    LoggerU.i("读取IMEI权限被拒绝！");
                    phoneGranded = false;
                }
            } else {
                //未申请该权限时视为已授权
                LoggerU.i("未申请读取IMEI权限，默认已授权！IMEI:" + CommonUtils.getDeviceId(platformContext));
                phoneGranded = true;
            }

            if (indexStorage >= 0) {
                if (grantResults[indexStorage] == PackageManager.PERMISSION_GRANTED) {
                    LoggerU.i("存储权限已授权！");
                    storageGranded = true;
                } else {
                    LoggerU.i("存储权限被拒绝！");
                    storageGranded = false;
                }
            } else {
                LoggerU.i("未申请存储权限,默认已授权！");
                storageGranded = true;
            }
        }

        // Optional mode always finishes init; for example, phone-state denied and storage not
        // requested reports false and true, then calls permissionPrepared.
        reportPermissionResultEvent(phoneGranded, storageGranded);
        permissionPrepared();
    }

    /**
     * 强制权限处理
     * 权限被拒绝且不再提示申请理由时，弹窗引导用户开启
     */
    private void handleForcePermission(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        List<String> permissionsList = Arrays.asList(permissions);
        int indexPhoneState = permissionsList.indexOf("android.permission.READ_PHONE_STATE");
        int indexStorage = permissionsList.indexOf("android.permission.WRITE_EXTERNAL_STORAGE");

        // A denial where shouldShowRequestPermissionRationale is false ("don't ask again") opens
        // the settings guide dialog and returns without init. A denial that still allows a
        // rationale falls through to the request below and is asked again.
        if (permissions.length > 0) {
            if (indexPhoneState >= 0) {
                if (grantResults[indexPhoneState] == PackageManager.PERMISSION_GRANTED) {
                    LoggerU.i("读取IMEI权限已授权！IMEI:" + CommonUtils.getDeviceId(platformContext));
                } else {
                    boolean showPhoneRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.READ_PHONE_STATE");
                    if (!showPhoneRationale) {
                        PermissionManager.getInstance(activity).showPermissionDialog(activity, "读取设备识别码是必要的权限，如不授予该权限将无法正常游戏哦。");
                        return;
                    }

                }
            }

            // Storage is checked only after phone-state has passed, so when both are blocked, only
            // the phone-state dialog is shown.
            if (indexStorage >= 0) {
                if (grantResults[indexStorage] == PackageManager.PERMISSION_GRANTED) {
                    LoggerU.i("存储权限已授权！");
                } else {
                    boolean showStorageRationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.WRITE_EXTERNAL_STORAGE");
                    if (!showStorageRationale) {
                        PermissionManager.getInstance(activity).showPermissionDialog(activity, "读写存储是必要的权限，如不授予该权限将无法正常游戏哦。");
                        return;
                    }
                }
            }

        }

        // Init only continues once nothing is left to request. Otherwise the next callback
        // decides; an empty result (an interrupted request) asks again in the same way.
        if (!PermissionManager.getInstance(activity).requestPermissions()) {
            LoggerU.i("onRequestPermissionResult 已有权限，发送激活数据");
            activeReport(activity);
            reportPermissionResultEvent(true, true);
            permissionPrepared();
        }
    }

    //上报权限申请结果
    private void reportPermissionResultEvent(boolean phoneGranded, boolean storageGranded) {
        try {
            JSONObject extInfoObj = new JSONObject();
            extInfoObj.put("pms_phone", phoneGranded);
            extInfoObj.put("pms_storage", storageGranded);
            DataReportManager.getInstance().reportEvent(TrackEventEnum.SDK_PERMISSION_RESULT, extInfoObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 唤起第三方实名
     */
    public void showFXRealNameView() {

    }

}
