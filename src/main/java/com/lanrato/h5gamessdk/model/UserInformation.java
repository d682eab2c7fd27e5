/*
 * Gathers device, app and login state into one lazily created singleton. initCellPhoneInfo must
 * run first; until then most getters return their default "" (deviceplate stays "android",
 * is_first stays "1"). After that call the fields hold fixed values, with three exceptions: OAID
 * arrives through a callback, and is_first and the user are changed through setters. The
 * referer-style getters read channel.cfg on each call instead of caching, and getData_sdk_version
 * returns a constant.
 */
package com.lanrato.h5gamessdk.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.lanrato.gamessdk.modules.third.OAIDManager;
import com.lanrato.h5gamessdk.IGameSDK;
import com.gamesdk.baselibs.utils.ApplicationPrefUtils;
import com.gamesdk.baselibs.utils.CommonUtils;
import com.gamesdk.baselibs.utils.Logger;
import com.gamesdk.baselibs.utils.SDKUtil;

import java.security.MessageDigest;
import java.util.Locale;
import java.util.Properties;
import java.util.UUID;

/**
 * 设备、应用和当前登录用户的信息。请求参数（HttpRequestEntity）和各类上报从这里读取。
 * 设备数据来自Build、系统服务和OAIDManager；游戏数据来自assets/game.cfg；推广数据来自assets/channel.cfg。
 */
public class UserInformation {

    /** game.cfg中的游戏参数 */
    private static final String KEY_APPID = "SDK_CONFIG_APPID";
    private static final String KEY_GAME_ID = "SDK_CONFIG_GAME_ID";
    private static final String KEY_C_GAME_ID = "SDK_CONFIG_C_GAME_ID";
    private static final String KEY_FX_C_GAME_ID = "SDK_CONFIG_FX_C_GAME_ID";

    /** 本地保存的激活信息 */
    private static final String KEY_ACTIVATION_CODE = "KEY_ACTIVATION_CODE";
    private static final String KEY_ACTIVATION_TIME = "KEY_ACTIVATION_TIME";
    /**
     * Public because SDKTrackerManager reads and writes the same key; initCellPhoneInfo also reads
     * it to set is_first.
     */
    public static final String KEY_ACTIVATION_REPORTED = "KEY_ACTIVATION_REPORTED";

    private static UserInformation instance;

    /**
     * Starts as an empty Properties, so the referer getters return "" even before
     * initCellPhoneInfo replaces it.
     */
    private Properties adConfigProperties = new Properties();

    private String appid = "";
    private String data_game_id = "";
    private String data_c_game_id = "";
    private String data_fx_c_game_id = "";

    private String data_apps = "";
    private String data_deviceplate = "android";
    private String data_imei = "";
    private String data_androidid = "";
    private String data_ueandroidid = "";
    private String data_language = "";
    private String data_mac = "";
    private String data_nettype = "";
    private String data_package_name = "";
    private String data_package_version = "";
    private String data_os_version = "";
    private String data_oaid = "";
    private String data_phone_brand = "";
    private String data_phone_manufacturer = "";
    private String data_phone_model = "";
    private String data_screenresol = "";
    private String data_is_first = "1";
    private String data_activation_code = "";
    private String data_activation_time = "";
    private String data_device_code = "";

    private boolean isLogin = false;
    // 未登录时为空用户，读取其账号得到""
    private User mUser = new User("", "", "");

    /**
     * 登录用户：uid、账号和登录令牌（app_pst）
     */
    public static class User {
        /**
         * Fields are final, so changing the logged-in user means replacing the whole User through
         * setmUser.
         */
        private final String uid;
        private final String login_account;
        private final String token;

        public User(String uid, String login_account, String token) {
            this.uid = uid;
            this.login_account = login_account;
            this.token = token;
        }

        public String getUid() {
            return uid;
        }

        public String getLogin_account() {
            return login_account;
        }

        public String getToken() {
            return token;
        }
    }

    private UserInformation() {
    }

    public static synchronized UserInformation getInstance() {
        if (instance == null) {
            instance = new UserInformation();
        }
        return instance;
    }

    /**
     * 读取设备信息和配置，SDK初始化时调用
     */
    public void initCellPhoneInfo(final Context context) {
        Properties gameConfig = SDKUtil.readPropertites(context, IGameSDK.CONFIG_GAME_NAME);
        appid = gameConfig.getProperty(KEY_APPID, "");
        // The game id falls back to appid when game.cfg lacks its own key, so a config with only
        // the appid still fills both. Both become "" when appid is missing too.
        data_game_id = gameConfig.getProperty(KEY_GAME_ID, appid);
        data_c_game_id = gameConfig.getProperty(KEY_C_GAME_ID, "");
        data_fx_c_game_id = gameConfig.getProperty(KEY_FX_C_GAME_ID, "");
        // The channel config replaces the empty default; referer, referer_param and
        // publish_platform are looked up in it later.
        adConfigProperties = SDKUtil.readPropertites(context, IGameSDK.CONFIG_CHANNEL_NAME);

        data_phone_brand = Build.BRAND;
        data_phone_manufacturer = Build.MANUFACTURER;
        data_phone_model = Build.MODEL;
        data_os_version = Build.VERSION.RELEASE;
        data_language = Locale.getDefault().getLanguage();
        data_imei = CommonUtils.getDeviceId(context);
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID may be null, so it is turned into "" and the checks below treat a missing id
        // like an empty one.
        data_androidid = androidId == null ? "" : androidId;
        // MD5 of the raw id as 32 lowercase hex characters, or "" when there is no id.
        data_ueandroidid = TextUtils.isEmpty(data_androidid) ? "" : md5(data_androidid);
        data_package_name = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A lookup failure is only printed, leaving the version at its initial "".
            data_package_version = info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width then height in pixels joined by "*", e.g. 1080*2340 for a portrait screen of that
        // size.
        data_screenresol = dm.widthPixels + "*" + dm.heightPixels;
        data_nettype = getNetType(context);

        // 激活码和激活时间在首次启动时生成，之后保持不变
        data_activation_code = ApplicationPrefUtils.getString(context, KEY_ACTIVATION_CODE, "");
        if (TextUtils.isEmpty(data_activation_code)) {
            // A random UUID minus its four dashes gives 32 hex characters; the time stored beside
            // it is in epoch seconds.
            data_activation_code = UUID.randomUUID().toString().replace("-", "");
            ApplicationPrefUtils.setString(context, KEY_ACTIVATION_CODE, data_activation_code);
            ApplicationPrefUtils.setString(context, KEY_ACTIVATION_TIME, (System.currentTimeMillis() / 1000) + "");
        }
        // Read back from storage instead of taken from the branch above, so it is filled on first
        // and later launches alike.
        data_activation_time = ApplicationPrefUtils.getString(context, KEY_ACTIVATION_TIME, "");
        // "1" until the activation flag has been stored, "0" afterwards. SDKTrackerManager also
        // sets "0" in memory when the report succeeds during this run.
        data_is_first = ApplicationPrefUtils.getBoolean(context, KEY_ACTIVATION_REPORTED, false) ? "0" : "1";
        // Prefers a hash of "android|" plus the ANDROID_ID, which stays the same as long as that
        // id does. Without an id it falls back to the activation code, which is regenerated if the
        // stored preferences are cleared.
        data_device_code = TextUtils.isEmpty(data_androidid) ? data_activation_code : md5("android|" + data_androidid);

        OAIDManager oaidManager = OAIDManager.getInstance(context.getApplicationContext());
        oaidManager.init(context.getApplicationContext());
        // The OAID arrives via callback and may come after this method returns, so data_oaid can
        // still be "" when early requests are built. On error it simply stays "".
        oaidManager.getDeviceIds(new OAIDManager.AppIdsUpdater() {
            @Override
            public void onReturnOAID(String oaid) {
                data_oaid = oaid == null ? "" : oaid;
            }

            @Override
            public void onError(String errorMsg) {
                Logger.d("get oaid: " + errorMsg);
            }
        });
        Logger.i("initCellPhoneInfo, appid:" + appid + ",device_code:" + data_device_code + ",model:" + data_phone_model);
    }

    /**
     * Returns "none" when no active network is connected, "wifi" for Wi-Fi, and "mobile" for any
     * other connected type, ethernet included. Returns "" if the query throws.
     */
    private String getNetType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "none";
            }
            return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
        } catch (Exception e) {
            return "";
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps the leading zero, so byte 0x0a becomes "0a" and the 16-byte digest
                // always gives 32 characters. Negative bytes print as their unsigned value, e.g.
                // -1 as "ff".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // A failure returns "" instead of throwing, so fields built from a hash are never
            // null.
            return "";
        }
    }

    /** 激活已上报后调用，之后的请求不再标记为首次启动 */
    public void setData_is_first(String isFirst) {
        data_is_first = isFirst;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    public User getmUser() {
        return mUser;
    }

    /** 传入null时恢复为空用户 */
    public void setmUser(User user) {
        mUser = user == null ? new User("", "", "") : user;
    }

    /** 推广配置（channel.cfg），没有该文件时为空配置 */
    public Properties getAdConfigProperties() {
        return adConfigProperties;
    }

    public String getAppid() {
        return appid;
    }

    public String getData_game_id() {
        return data_game_id;
    }

    public String getData_c_game_id() {
        return data_c_game_id;
    }

    public String getData_fx_c_game_id() {
        return data_fx_c_game_id;
    }

    public String getData_referer() {
        // Looked up on each call, so the value reflects whatever Properties initCellPhoneInfo last
        // loaded.
        return adConfigProperties.getProperty(HttpRequestEntity.DATA_REFERER, "");
    }

    public String getData_referer_param() {
        return adConfigProperties.getProperty(HttpRequestEntity.DATA_REFERER_PARAM, "");
    }

    public String getData_publish_platform() {
        return adConfigProperties.getProperty(HttpRequestEntity.DATA_PUBLISH_PLATFORM, "");
    }

    public String getData_apps() {
        return data_apps;
    }

    public String getData_deviceplate() {
        return data_deviceplate;
    }

    public String getData_imei() {
        return data_imei;
    }

    public String getData_androidid() {
        return data_androidid;
    }

    public String getData_ueandroidid() {
        return data_ueandroidid;
    }

    public String getData_language() {
        return data_language;
    }

    public String getData_mac() {
        return data_mac;
    }

    public String getData_nettype() {
        return data_nettype;
    }

    public String getData_package_name() {
        return data_package_name;
    }

    public String getData_package_version() {
        return data_package_version;
    }

    public String getData_os_version() {
        return data_os_version;
    }

    public String getData_oaid() {
        return data_oaid;
    }

    public String getData_phone_brand() {
        return data_phone_brand;
    }

    public String getData_phone_manufacturer() {
        return data_phone_manufacturer;
    }

    public String getData_phone_model() {
        return data_phone_model;
    }

    public String getData_screenresol() {
        return data_screenresol;
    }

    public String getData_sdk_version() {
        // A constant from IGameSDK, available even before initCellPhoneInfo runs.
        return IGameSDK.SDK_VERSION;
    }

    public String getData_is_first() {
        return data_is_first;
    }

    public String getData_activation_code() {
        return data_activation_code;
    }

    public String getData_activation_time() {
        return data_activation_time;
    }

    public String getData_device_code() {
        return data_device_code;
    }
}
