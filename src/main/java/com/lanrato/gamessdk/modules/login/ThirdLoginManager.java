/*
 * Wraps a one-key phone-number login SDK behind a lazily created singleton. init reads the app id
 * and key from the game.cfg properties and marks the feature supported only when both are
 * non-empty. It then starts the SDK, installs the auth-page look and pre-fetches the phone number.
 * login rebuilds the auth-page config, opens the page and forwards every outcome except a
 * successful page launch to the single registered ThirdLoginCallBacK. clickEvent separately posts
 * a click event to the reporting URL, and the logo flag, callback and static id/key are state
 * shared across these calls.
 */
package com.lanrato.gamessdk.modules.login;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;
import com.gamesdk.baselibs.network.DataCallback;
import com.gamesdk.baselibs.network.DoRequestUtils;
import com.gamesdk.baselibs.network.SDKProgressDialog;
import com.gamesdk.baselibs.network.model.RequestModel;
import com.gamesdk.baselibs.utils.Logger;
import com.gamesdk.baselibs.utils.ResourceMan;
import com.gamesdk.baselibs.utils.SDKUtil;
import com.gamesdk.baselibs.utils.ScreenUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONObject;

public class ThirdLoginManager {

    private static final String TAG = "ThirdLoginManager";
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ThirdLoginManager instance;

    /**
     * 初始化参数：appId,由闪验提供
     */
    private static String APP_ID = "";
    /**
     * 初始化参数：appKey,由闪验提供;
     */
    private static String APP_KEY = "";
    /**
     * Set true as soon as both id and key are non-empty, before the SDK reports its own init
     * status. It therefore reflects configuration, not a successful SDK start.
     */
    private boolean isSupport = false;

    private ThirdLoginCallBacK mThirdLoginCallBacK;
    private SDKProgressDialog progressDialog = null;
    /**
     * Read only while a UI config is built, so a change made through setIsShowLogo takes effect on
     * the next initAuthView call, which login makes.
     */
    private boolean isShowLogo = false;
    /**
     * 游戏参数配置
     */
    private static final String CONFIG_GAME_NAME = "game.cfg";
    private static final String KEY_SHANYAN_APPID = "SHANYAN_APPID";
    private static final String KEY_SHANYAN_APPKEY = "SHANYAN_APPKEY";

    /**
     * These values are compared against the codes the SDK passes to the init, phone-info,
     * open-page and login listeners below.
     */
    public static final int CODE_INIT_SUCCESS = 1022;//SDK初始化成功；
    public static final int CODE_LOGIN_SUCCESS = 1000;//拉起授权页成功；
    public static final int CODE_LOGIN_CANCEL = 1011;//用户点击授权页返回，取消一键登录；
    public static final int CODE_LOGIN_FAIL = -1;  //登录失败。可指定，如拉起授权页失败，登录失败；
    public static final int CODE_LOGIN_OTHER_WAY = 1013;//授权页点击切换账户;
    public static final int CODE_LOGIN_FAIL_OFTEN = 1031;//拉起授权页频繁

    public static boolean isShanYanLoginViewShowing = false;


    /**
     * 上报url
     */
    public static final String URL_THIRDLOGIN_EVENT = "http://datain.example/api/v1/gn/sqw/platform/commom_event_collect?apikey=YOUR_API_KEY";
    /**
     * 通用点击事件名称
     */
    public static final String NAME_EVENT_CLICK_BACK = "select_login_return";
    public static final String NAME_EVENT_CLICK_LOGIN = "phone_number_login";
    public static final String NAME_EVENT_CLICK_OTHER_LOGINWAY = "other_login";

    public static final String CODE_SHANYAN_LOGIN_SWITCH = "20002";

    public static final String KEY_IS_SHANYAN_LOGIN_SUCCESSED = "key_is_shanyan_login_successed";
    public static final String SP_FILE_LOGIN_STATE = "sdk_sq_sp_login_state";

    /**
     * Synchronized so two threads calling for the first time cannot each create an instance.
     */
    public static synchronized ThirdLoginManager getInstance() {
        if (instance == null) {
            instance = new ThirdLoginManager();
        }
        return instance;
    }


    public boolean isSupport() {
        return isSupport;
    }

    /**
     * Stored by init, but the other methods here use their own Context parameter instead of this
     * field.
     */
    private Context context;


    // 关闭 Android P 及以上的隐藏 API 警告弹窗
    private void disableAPIDialog() {
        // Runs only on API 28 and above. Any reflection failure is printed and swallowed, so init
        // continues either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                Class clazz = Class.forName("android.app.ActivityThread");
                Method currentActivityThread = clazz.getDeclaredMethod("currentActivityThread");
                currentActivityThread.setAccessible(true);
                // currentActivityThread is static, so it is invoked with a null receiver to get
                // the process's ActivityThread object.
                Object activityThread = currentActivityThread.invoke(null);
                Field mHiddenApiWarningShown = clazz.getDeclaredField("mHiddenApiWarningShown");
                mHiddenApiWarningShown.setAccessible(true);
                // Sets the flag on that object to true, marking the hidden-API warning as already
                // shown.
                mHiddenApiWarningShown.setBoolean(activityThread, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //SDK初始化及预取号
    public void init(final Context context) {
        this.context = context;
        wlog("shanyan sdk start init");
        disableAPIDialog();
        try {
            // If reading or parsing throws, the static id and key keep their previous values
            // (empty on the first run), and the emptiness check below decides support from those.
            Properties gameConfig = SDKUtil.readPropertites(context, CONFIG_GAME_NAME);
            APP_ID = gameConfig.getProperty(KEY_SHANYAN_APPID, "");
            APP_KEY = gameConfig.getProperty(KEY_SHANYAN_APPKEY, "");
            // The id is logged as is, while a non-empty key is masked as asterisks.
            wlog("parse " + "\n" + "APP_ID:" + APP_ID + "," + "\n" + "APP_KEY:" + (TextUtils.isEmpty(APP_KEY) ? "" : "******") + "\n");
        } catch (Exception e) {
            e.printStackTrace();
            Logger.printErrorLog(TAG, "init(), parse config error!");
        }

        if (!TextUtils.isEmpty(APP_ID) && !TextUtils.isEmpty(APP_KEY)) {
            isSupport = true;
            // The application context is handed to the SDK rather than the caller's context.
            OneKeyLoginManager.getInstance().init(context.getApplicationContext(), APP_ID, new InitListener() {

                @Override
                public void getInitStatus(int code, String result) {
                    wlog("shanyan [getInitStatus()] result,code:" + code + ",msg:" + result);
                    // SDK初始化成功
                    if (code == CODE_INIT_SUCCESS) {
                        wlog("shanyan init success");
                    } else {
                        wlog("shanyan init fail!");
                    }
                }
            });
            // The auth view and the phone-number prefetch start right after the init call, without
            // waiting for the init listener to fire.
            initAuthView(context);
            OneKeyLoginManager.getInstance().getPhoneInfo(new GetPhoneInfoListener() {

                @Override
                public void getPhoneInfoStatus(int code, String result) {
                    wlog("shanyan [getPhoneInfoStatus()] result,code:" + code + ",msg:" + result);
                    // The prefetch result is checked against the same 1022 value used for init.
                    // Both listeners only log and change no state.
                    if (code == CODE_INIT_SUCCESS) {
                        wlog("shanyan pre getcode  success");
                    } else {
                        wlog("shanyan pre getcode  fail!");
                    }
                }
            });

        } else {
            Logger.printErrorLog(TAG, " [APP_ID] or [APP_KEY] is null, shanyan login be ignore!");
            isSupport = false;
        }

    }


    //- isShowLogo 是否显示logo
    public void setIsShowLogo(boolean isShow) {
        isShowLogo = isShow;
    }

    // 闪验授权页:
    private void initAuthView(Context context) {
        // Each getDialogUiConfig call builds its own views, drawables and config, so the two
        // arguments are separate objects with identical settings.
        OneKeyLoginManager.getInstance().setAuthThemeConfig(getDialogUiConfig(context), getDialogUiConfig(context));
    }

    public ShanYanUIConfig getDialogUiConfig(Context context) {
        TextView otherLoginText = new TextView(context);
        otherLoginText.setText("其他方式登录");
        otherLoginText.setTextColor(0xff4cc2ff);
        otherLoginText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        RelativeLayout.LayoutParams otherLoginParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 230 dp top margin is converted to pixels for the current screen density.
        otherLoginParams.setMargins(0, dp2px(context, 230), 0, 0);
        otherLoginParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        otherLoginText.setLayoutParams(otherLoginParams);

        Drawable authBgImgPath = getDrawable(context, "sq_h5_sdk_dialog_bg");
        Drawable navReturnImgPath = getDrawable(context, "sq_h5_sdk_close_icon");
        Drawable logoImgPath = getDrawable(context, "sq_h5_sdk_logo");
        Drawable logBtnImgPath = getDrawable(context, "sq_h5_sdk_selector_orange_bg");
        Drawable uncheckedImgPath = getDrawable(context, "sq_h5_sdk_checkbox_normal");
        Drawable checkedImgPath = getDrawable(context, "sq_h5_sdk_checkbox_checked");


        // With isShowLogo false (the default), setLogoHidden receives true and setPrivacyState
        // receives true. With isShowLogo true, both receive false.
        ShanYanUIConfig uiConfig = new ShanYanUIConfig.Builder()
                // 授权页弹窗主题配置
                .setDialogTheme(true, 320, 280, 0, 0, false)
                .setAuthBGImgPath(authBgImgPath)
                .setDialogDimAmount(0.700f)

                // 授权页导航栏配置
                .setNavColor(Color.parseColor("#ffffff"))
                .setNavText("")
                .setNavTextColor(0xFF080808)

                .setNavReturnImgPath(navReturnImgPath)
                .setNavReturnBtnWidth(25)
                .setNavReturnBtnHeight(25)
                .setNavReturnBtnOffsetRightX(10)

                .setLogoImgPath(logoImgPath)
                .setLogoWidth(60)
                .setLogoHeight(25)
                .setLogoOffsetY(0) //距离导航栏下侧Y偏移
                .setLogoHidden(!isShowLogo)

                .setNumberColor(0xFF333333)    //号码栏字体颜色
                .setNumFieldOffsetY(38)
                .setNumberSize(18) //手机号码字体大小
                .setNumberBold(true) //手机号码是否加黑加粗,默认不加粗

                .setSloganTextColor(0xff999999)
                .setSloganOffsetY(65)
                .setSloganTextSize(10)
                .setSloganHidden(false)//默认不隐藏
                .setShanYanSloganHidden(true) //设置闪验logo隐藏(默认显示)

                .setLogBtnText("本机号码一键登录")
                .setLogBtnTextColor(0xffffffff)
                .setLogBtnImgPath(logBtnImgPath)
                .setLogBtnOffsetY(110)
                .setLogBtnTextSize(15) //设置登录按钮文字大小
                .setLogBtnWidth(280)
                .setLogBtnHeight(40)
                // 应用隐私条款一
                .setAppPrivacyOne("用户注册协议及隐私政策", "https://h5.example/sdk_agreement.html?closeflag=0")
                .setAppPrivacyColor(0xff666666, 0xff288dfe) //协议文字颜色
                .setPrivacyOffsetBottomY(25)
                .setUncheckedImgPath(uncheckedImgPath)
                .setCheckedImgPath(checkedImgPath)
                .setPrivacyState(!isShowLogo)
                .setPrivacyOffsetGravityLeft(true)
                .setPrivacyOffsetX(20)

                .build();

        return uiConfig;

    }

    /**
     * Delegates to ScreenUtils.dip2px, which takes a whole dp count.
     */
    private static int dp2px(Context context, int dpValue) {
        return ScreenUtils.dip2px(context, dpValue);
    }

    public void wlog(String log) {
        Logger.printLog(TAG, log);
    }

    /**
     * A null context or empty name returns null without touching resources, and that null then
     * reaches the builder as the image.
     */
    public Drawable getDrawable(Context context, String name) {
        if (context == null || TextUtils.isEmpty(name)) {
            return null;
        }

        return context.getResources().getDrawable(ResourceMan.getDrawableId(context, name));
    }

    public void login(final Context context) {
        wlog("shanyan login start!");
        //初始化
        initAuthView(context);
        // The first listener gets the result of opening the auth page, and the second gets the
        // result of the login attempt made from that page.
        OneKeyLoginManager.getInstance().openLoginAuth(true, new OpenLoginAuthListener() {

            @Override
            public void getOpenLoginAuthStatus(int code, String msg) {

                // A successful launch is only logged. The final login outcome arrives through the
                // second listener, so only launch failures are forwarded here.
                if (code == CODE_LOGIN_SUCCESS) {
                    wlog("成功拉起授权页");
                } else {
                    wlog(String.format("拉起授权页失败：code: %s,msg: %s", code, msg));

                    if (mThirdLoginCallBacK != null) {
                        mThirdLoginCallBacK.loginResult(code, msg);
                    }
                }

            }
        }, new OneKeyLoginListener() {

            @Override
            public void getOneKeyLoginStatus(int code, String msg) {

                // On success msg is a JSON string. The token field is extracted, and an empty
                // string is passed on if the field is absent.
                if (code == CODE_LOGIN_SUCCESS) {
                    wlog("成功一键登录,需解析token");
                    try {
                        JSONObject dataObj = new JSONObject(msg);
                        String token = dataObj.optString("token", "");

                        if (mThirdLoginCallBacK != null) {
                            mThirdLoginCallBacK.loginResult(code, token);
                        }
                    } catch (Exception e) {
                        // If msg is not valid JSON, the exception is printed and the callback is
                        // never invoked for this success.
                        e.printStackTrace();
                    }

                } else if (code == CODE_LOGIN_CANCEL) {
                    wlog("点击返回键，取消登录");
                    // A cancel is forwarded with the fixed CODE_LOGIN_CANCEL value and the SDK's
                    // message.
                    if (mThirdLoginCallBacK != null) {
                        mThirdLoginCallBacK.loginResult(CODE_LOGIN_CANCEL, msg);
                    }
                } else {
                    wlog(String.format("拉起授权页失败：code: %s,msg: %s", code, msg));
                    // Every other code, such as 1013 or 1031, is passed through unchanged with the
                    // raw message.
                    if (mThirdLoginCallBacK != null) {
                        mThirdLoginCallBacK.loginResult(code, msg);
                    }
                }
            }
        });
    }


    /**
     * Receives the token as msg when resultCode equals CODE_LOGIN_SUCCESS. For other codes it
     * receives the SDK's message text.
     */
    public interface ThirdLoginCallBacK {
        /**
         * 登录结果回调
         * @param resultCode 登录结果码，CODE_LOGIN_SUCCESS 等于成功
         * @param msg 返回的其他信息
         */
        void loginResult(int resultCode, String msg);
    }

    public ThirdLoginCallBacK getThirdLoginCallBacK() {
        return mThirdLoginCallBacK;
    }

    /**
     * Only one callback is held: setting a new one replaces the old, and setting null makes login
     * results go unreported.
     */
    public void setThirdLoginCallBacK(ThirdLoginCallBacK mThirdLoginCallBacK) {
        this.mThirdLoginCallBacK = mThirdLoginCallBacK;
    }

    /**
     * A null map sends nothing. Otherwise the four fixed keys are written into the caller's own
     * map, overwriting any existing values, and ext4 carries the event name, for example
     * "other_login".
     */
    public void clickEvent(final Context activity, final String eventName,final HashMap requestParams) {
        Logger.printDebugLog(TAG, "login clickEvent, eventName:" + eventName);
        if (requestParams == null) {
            return;
        }
        requestParams.put("id", "1");
        requestParams.put("event", "click");
        requestParams.put("ext3", "");
        requestParams.put("ext4", eventName);

        // Both outcomes are only logged, so the caller never learns whether the report reached the
        // server.
        DoRequestUtils.doRequest(activity, new DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                Logger.printDebugLog(TAG, "login event report success! eventName:" + eventName);
            }

            @Override
            public void callbackError(String error) {
                Logger.printDebugLog(TAG, "login event report fail! eventName:" + eventName + ",error:" + error);
            }
        }, new RequestModel(URL_THIRDLOGIN_EVENT, activity, requestParams, false));
    }
}
