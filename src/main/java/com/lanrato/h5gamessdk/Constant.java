/*
 * Holds the SDK's server endpoints, page addresses and report keys as static strings. Most login
 * and account URLs are built by appending a query path to HOSTS, which ends in a slash, while page
 * URLs append a path starting with "/" to SDK_H5_URL, which has none. Payment, reporting, push and
 * customer-service endpoints are written out in full rather than built from either base. Every
 * field except TAG is a compile-time constant, so Java inlines the value into each class that uses
 * it, and a change here only takes effect in classes that are recompiled.
 */
package com.lanrato.h5gamessdk;

public final class Constant {
    /**
     * Evaluates to "Constant" at class load; unlike the other fields it is not inlined into
     * callers.
     */
    public static final String TAG = Constant.class.getSimpleName();

    /*
     * SDK的域名
     */

    public static final String HOSTS = "https://mysdk.vendor.example/";

    /**
     * 该 sdk对应的网页地址
     */
    public static final String SDK_H5_URL = "https://h5.vendor.example";

    /**
     * sdk的帮助界面地址（横屏）
     */
    public final static String SDK_HELPER_URL = SDK_H5_URL + "/sdk_helper.html";

    /**
     * sdk的帮助界面地址（竖屏）
     */
    public final static String SDK_HELPER_URL_PORT = SDK_H5_URL + "/sdk_helper_vertical.html";

    /**
     * Key used for data reporting; it is a plain string literal compiled into the app like the
     * URLs.
     */
    public final static String DATE_REPORT_KEY = "YOUR_DATE_REPORT_KEY";

    /**
     * Shares the DATE_REPORT_KEY format: a literal value kept in code and inlined wherever it is
     * referenced.
     */
    public static final String SCRETKEY = "YOUR_SECRET_KEY";

    /**
     * Report endpoints differ only in their query parameters: the "c" parameter selects the
     * handler and "a", where present, the action.
     */
    public static final String DATA_REPORT_PRE_ENTER_GAME_SERVER = "https://pushdata.vendor.example/?c=h5-entergame";

    /**
     * Sends the enter-game-server report on the same host and handler as the create-role and
     * enter-game reports.
     */
    public static final String DATA_REPORT_ENTER_GAME_SERVER = "https://pushdata.vendor.example/?c=h5-push&a=enter_game_server";

    public static final String DATA_REPORT_ENTER_GAME = "https://pushdata.vendor.example/?c=h5-push&a=enter_game_after";

    public static final String DATA_REPORT_CREATE_ROLE = "https://pushdata.vendor.example/?c=h5-push&a=create_role";

    /**
     * 登录
     */
    public static final String LOGIN_URL = HOSTS + "index.php?c=api-login&a=act_login";

    /**
     * 第三方账号登录
     */
    public static final String THRID_PART_LOGIN_URL = HOSTS + "oauth_api.php?action=act_login";

    /**
     * 一键登录
     */
    public static final String AUTO_LOGIN_URL = HOSTS + "index.php?c=api-login&a=check_pst";

    /**
     * 游客账号登录
     */
    public static final String GUEST_URL = HOSTS + "index.php?c=api-youke&a=act_try";


    /**
     * 游客账号检测
     */
    public static final String GUEST_CHECK_URL = HOSTS + "index.php?c=api-youke&a=check_youke";

    /**
     * 注册账号
     */
    public static final String REGISTER_URL = HOSTS + "index.php?c=api-register&a=act_register";

    /**
     * 手机号登录
     */
    public static final String PHONE_LOGIN_URL = HOSTS + "index.php?c=api-phone_login&a=act_login";

    /**
     * 一键认证登录
     */
    public static final String PHONE_SHANYAN_LOGIN_URL = HOSTS + "index.php?c=api-flashad&a=login";

    /**
     * 校验手机短信验证码
     */
    public static final String CHECK_SMS_CODE_URL = HOSTS + "register.php?action=act_verify_phone";

    /**
     * 忘记密码
     */
    public static final String FORGET_PWD = SDK_H5_URL + "/sdk_password.html";

    /**
     * 获取短信验证码功能
     */
    public static final String GET_SMS_CODE_URL = HOSTS + "index.php?c=api-phone_login&a=act_send_phone_code";

    /**
     * 游客账号生成
     */
    public static final String GET_AUTOSET_ACCOUNT = HOSTS + "index.php?c=api-youke&a=get_account";

    /**
     * 账号校验
     */
    public static final String CHECK_ACCOUNT_URL = HOSTS + "index.php?c=api-check&a=check_account";

    /**
     * 创建订单
     */
    public static final String SDK_CREATE_ORDER_URL = "https://paysdk.vendor.example/paygate.php?c=h5sdk&a=create_order";

    /**
     * 发起支付
     */
    public static final String SDK_PAY_APP_URL = "https://paysdk.vendor.example/paygate.php?c=h5sdk&a=go_pay";

    /**
     * 支付结果查询
     */
    public static final String SDK_PAY_RESULT_URL = "https://apipayh5.vendor.example/index.php?c=order_android_sdk&a=get_order_status";

    /**
     * 获取安卓包信息
     */
    public static final String INIT_URL = "https://gameapi.vendor.example/index.php?c=app-pakageinfo";

    /**
     * 支付页面
     */
    public final static String SDK_PAY_URL = SDK_H5_URL + "/sdk_pay.html";

    /**
     * 实名认证
     */
    public static final String SDK_REALNAME_URL = SDK_H5_URL + "/sdk_realname.html";


    /**
     * 注册协议
     */
    public static final String USER_AGREEMENT = SDK_H5_URL + "/sdk_agreement.html?from=sdk";

    /**
     * 客服跳转
     */
    public static final  String SDK_KEFU_CONTROLLER_URL = "https://chatkf.vendor.example/controller/jump/index.php?action=yssdk_jump";

    /**
     * 推啊效果上报
     */
    public static final String DATA_TUIA_REPORT = "https://activity.tuia.cn/log/effect/v1?";

    /**
     * 首次激活上报接口
     */
    public static final String FIRST_REPORT = "https://a.clickdata.vendor-stats.example/controller/pt.php";

    /**
     * 首次激活上报接口v2
     */
    public static final String FIRST_REPORT_V2 = "https://datain.datahub.example/api/v1/gn/sqw/platform/startup?apikey=YOUR_API_KEY&id=21";

    /**
     * 消息推送上报token
     */
    public static final String PUSH_REPORT_DEVICE_TOKEN = "https://gameapi.vendor.example/?c=app-messagepush&a=userpush";

    /**
     * 消息推送心跳
     */
    public static final String PUSH_HEART_BEAT = "https://gameapi.vendor.example/?c=app-messagepush&a=heartbeat";

    /**
     * 获取频率配置
     */
    public static final String URL_FREQUENCY_INIT = "https://gameapi.vendor.example/index.php?c=h5-showassistant&a=apptimerate";

    /**
     * 防沉迷推送接口
     */
    public static final String URL_ANTI_ADDICTION_PUSH = HOSTS + "index.php?c=api-push&a=send";

    /**
     * The two event-report endpoints use different hosts; the custom-event one uses http rather
     * than https.
     */
    public static final String URL_FLOAT_CLICK_EVENT_REPORT = "https://pt.clickdata.vendor-stats.example/ps.gif?id=17";
    public static final String URL_CUSTOM_EVENT_REPORT = "http://datain.eventhub.example/api/v1/gn/yd/game/event?apikey=YOUR_API_KEY";

    /**
     * Online-time report on the same host as FIRST_REPORT_V2, told apart by path and "id".
     */
    public static final String URL_TIME_ONLINE_INIT = "https://datain.datahub.example/api/v1/gn/sqw/platform/online?apikey=YOUR_API_KEY&id=2";

    /**
     * Real-name submission goes to HOSTS, while SDK_REALNAME_URL above is the page shown to the
     * user.
     */
    public static final String URL_REALNAME_AUTH = HOSTS + "index.php?c=user-userinfo&a=act_real_name";

    /**
     * 券Url
     */
    public static final String URL_VOUCHERS_COUNT = "https://apipay.vendor.example/api.php?c=rebate&a=list";

    /* web端sdk分享券*/
    public static final String WEB_VOUCHERS_SHARE_URL = "https://www.vendor.example/sdk/share.html";

}
