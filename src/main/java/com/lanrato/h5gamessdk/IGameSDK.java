/*
 * Defines the lifecycle contract a concrete SDK implements, with one method for each Activity
 * callback the host game must forward (create, start, resume, restart, pause, stop, destroy, new
 * intent, activity result and permission result). It also holds the shared constants: map keys for
 * role and server data, numeric data-type codes for reports, the config file names and config
 * keys, user-center page types and UI style codes. All of these fields are implicitly public,
 * static and final, so implementers and callers can read them without an instance.
 */
package com.lanrato.h5gamessdk;

import android.app.Activity;
import android.content.Intent;

/**
 * Description : SDK统一接口
 */

public interface IGameSDK {
    /**
     * String keys for role and server values; they name entries in the data the game passes with
     * each report.
     */
    public static final String VIPLEVEL = "vipLevel";
    public static final String DATATYPE = "dataType";
    public static final String EXTDATA = "extData";
    public static final String SERVERID = "serverId";
    public static final String SERVERNAME = "serverName";
    public static final String ROLEID = "roleId";
    public static final String ROLENAME = "roleName";
    public static final String ROLELEVEL = "roleLevel";
    public static final String BALANCE = "balance";

    /**
     * Data-type codes sent under the DATATYPE key; reports run from 1000 (before entering the
     * game) to 1004 (role upgrade), with custom events at 3000.
     */
    public static final int DATA_TYPE_PRE_ENTER_GAME = 1000;

    public static final int DATA_TYPE_SERVER_INFO = 1001;
    /**
     * This deprecated name has the same value, 1001, as DATA_TYPE_SERVER_INFO, so a switch cannot
     * list both as case labels and a received 1001 cannot tell them apart.
     */
    @Deprecated
    public static final int DATA_TYPE_PRE_CREATE_ROLE = 1001;
    public static final int DATA_TYPE_CREATE_ROLE = 1002;
    public static final int DATA_TYPE_ENTER_GAME = 1003;       //点击进入游戏按钮之后上报
    public static final int DATA_TYPE_ROLE_UPDATE = 1004;   // 角色升级时点这个

    public static final int DATA_TYPE_CUSTOM_EVENT = 3000;

    /**
     * Compile-time constant, so any class that reads it keeps the value it was compiled against
     * until it is rebuilt.
     */
    public static final String SDK_VERSION = "3.11.0";


    /**
     * 配置表文件
     */
    public static final String CONFIG_GAME_NAME = "game.cfg";
    /**
     * Name of the second config file; the CONFIG_KEY_* strings below are entry names looked up in
     * these config files.
     */
    public static final String CONFIG_CHANNEL_NAME = "channel.cfg";

    /**
     * 游戏包的微信支付配置对应的KEY
     */
    public static final String CONFIG_KEY_WX_PAY_APPID = "WX_PAY_APPID";

    /**
     * 游戏包的UMENG分析配置对应的KEY
     */
    public static final String CONFIG_KEY_UMENG_ANALYSIS_APPKEY = "UMENG_ANALYSIS_APPKEY";
    /**
     * Appkey and secret values are looked up under separate keys, so the two entries must be
     * supplied as a pair.
     */
    public static final String CONFIG_KEY_UMENG_ANALYSIS_SECRET = "UMENG_ANALYSIS_SECRET";

    /**
     * 游戏包的UMENG推送配置对应的KEY
     */
    public static final String CONFIG_KEY_UMENG_PUSH_APPKEY = "UMENG_PUSH_APPKEY";
    public static final String CONFIG_KEY_UMENG_PUSH_SECRET = "UMENG_PUSH_SECRET";

    /**
     * 广点通互动广告相关配置对应的KEY
     */
    public static final String CONFIG_KEY_GDT_ACTION_ID = "GDT_ACTION_ID";
    public static final String CONFIG_KEY_GDT_SECRET_KEY = "GDT_SECRET_KEY";

    /**
     * 游戏包配置悬浮窗是否显示对应的KEY
     */
    public static final String CONFIG_KEY_SDK_CONFIG_FLOATVIEW_IS_SHOW = "SDK_CONFIG_FLOATVIEW_IS_SHOW";

    /**
     * 游戏包配置悬浮窗垂直位置比例对应的KEY
     */
    public static final String CONFIG_KEY_SDK_CONFIG_FLOATVIEW_VERTICAL_PERSENT = "SDK_CONFIG_FLOATVIEW_VERTICAL_PERSENT";

    /**
     * 游戏包配置登录方式是否支持游客登录对应的KEY
     */
    public static final String CONFIG_KEY_SDK_CONFIG_LOGIN_GUEST = "SDK_CONFIG_LOGIN_GUEST";

    /**
     * 游戏包配置是否开启ROI打印对应的KEY
     */
    public static final String CONFIG_KEY_SDK_CONFIG_ROI = "SDK_CONFIG_ROI";

    /**
     * 游戏包配置时间间隔主动PUSH对应的KEY
     */
    public static final String CONFIG_KEY_SDK_CONFIG_PUSH_TIME_INTERVAL = "SDK_CONFIG_PUSH_TIME_INTERVAL";

    /**
     * 游戏包UI配置对应的KEY
     */
    public static final String CONFIG_KEY_SDK_CONFIG_SDK_HASLOGO = "SDK_CONFIG_HASLOGO";


    /**
     * Push keys come as appkey and appid pairs under separate config entries.
     */
    public static final String CONFIG_KEY_MI_PUSH_APPKEY = "MI_PUSH_APPKEY";
    public static final String CONFIG_KEY_MI_PUSH_APPID = "MI_PUSH_APPID";

    /**
     * Page codes 1 to 3 select which user-center page is opened.
     */
    public static final int USER_CENTER_TYPE_USER = 1;
    public static final int USER_CENTER_TYPE_GIFT = 2;
    public static final int USER_CENTER_TYPE_SERVICE = 3;

    public static final int SDK_UI_STYLE_NOLOGO = 0;//   sdk不带logo且包含浮标
    public static final int SDK_UI_STYLE_HASLOGO = 1;//  sdk带logo且包含浮标
    /**
     * Style values run from -1 to 1; only -1 turns off the floating icon, while 0 and 1 differ in
     * showing the logo.
     */
    public static final int SDK_UI_STYLE_NOLOGO_NOFLOAT = -1;//   sdk不带logo，不包含浮标

    /**
     * Each lifecycle method takes the Activity whose callback is being forwarded, so the host must
     * call it from that Activity's matching callback.
     */
    public void onCreate(final Activity activity);

    public void onStart(final Activity activity);

    public void onResume(final Activity activity);

    public void onRestart(final Activity activity);

    /**
     * Receives the same three values the Activity got in its own onActivityResult, plus the
     * Activity itself.
     */
    public void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data);

    public void onNewIntent(Intent intent);

    public void onStop(final Activity activity);

    public void onPause(final Activity activity);

    public void onDestroy(final Activity activity);

    // 权限回调
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
