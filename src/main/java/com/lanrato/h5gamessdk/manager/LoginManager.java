/*
 * Runs the login, registration and account-check requests and the shared success handling. Each
 * public method packs its fields into a Bundle and calls request, which resolves the URL by name,
 * sends it through DoRequestUtils and hands the JSON to a ResultListener. The login flows use
 * LoginResultListener: its onResult routes code 1 with a data object to onSuccess and everything
 * else to onServerError, and onSuccess calls loginSuccess. loginSuccess writes app_pst and
 * login_account to preferences and sets the UserInformation user; autoLogin reads these later and
 * logout clears the token and user.
 */
package com.lanrato.h5gamessdk.manager;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.gamessdk.modules.login.ThirdLoginManager;
import com.lanrato.h5gamessdk.BaseGameSDKCallback;
import com.lanrato.h5gamessdk.activity.SDKLoginActivity;
import com.lanrato.h5gamessdk.callback.CallbackManager;
import com.lanrato.h5gamessdk.fragment.NormalLoginFragment;
import com.lanrato.h5gamessdk.model.Account;
import com.lanrato.h5gamessdk.model.HttpRequestEntity;
import com.lanrato.h5gamessdk.model.UserInformation;
import com.gamesdk.baselibs.network.DataCallback;
import com.gamesdk.baselibs.network.DoRequestUtils;
import com.gamesdk.baselibs.network.model.RequestModel;
import com.gamesdk.baselibs.utils.ApplicationPrefUtils;
import com.gamesdk.baselibs.utils.CommonUtils;
import com.gamesdk.baselibs.utils.DBUtil;
import com.gamesdk.baselibs.utils.Logger;
import com.gamesdk.baselibs.utils.SDKUtil;

import org.json.JSONObject;

/**
 * 登录、注册、游客、手机号、一键登录及注销。
 * 服务端返回 {"code":1,"msg":"...","data":{...}}，code为1表示成功；登录成功的data含 uid、login_account、app_pst，
 * 新建账号时 is_register 为1。
 */
public class LoginManager {

    public static final String TAG = "LoginManager";

    /** 登录成功回调（槽位2）的Bundle字段 */
    public static final String KEY_UID = "uid";
    public static final String KEY_LOGIN_ACCOUNT = "login_account";
    public static final String KEY_TOKEN = "token";

    /** 注册上报的账号类型 */
    private static final int ACCOUNT_TYPE_NORMAL = 1;
    private static final int ACCOUNT_TYPE_PHONE = 2;
    private static final int ACCOUNT_TYPE_GUEST = 3;
    private static final int ACCOUNT_TYPE_ONE_KEY = 4;

    private static LoginManager instance;

    /** 服务端结果（主线程） */
    interface ResultListener {
        /**
         * onResult receives every parsed reply, successful or not; onError receives only transport
         * failures.
         */
        void onResult(JSONObject result);

        void onError(String error);
    }

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * 账号密码登录
     */
    public void normalLogin(final Activity activity, final String account, final String pwd, String imgCode, final SDKCallback callback) {
        Bundle params = new Bundle();
        params.putString(HttpRequestEntity.PASSPORT, account);
        params.putString(HttpRequestEntity.PASSWORD, pwd);
        params.putString(HttpRequestEntity.IMG_CODE, imgCode);
        // Records the account login type as the next default, and saves the password to the local
        // account list.
        request(activity, "LOGIN_URL", params, true, new LoginResultListener(activity, callback, "SDK_LOGIN_FAIL") {
            @Override
            void onSuccess(JSONObject data) {
                loginSuccess(activity, data, NormalLoginFragment.LOGIN_TYPE_ACCOUNT, pwd, ACCOUNT_TYPE_NORMAL,
                        CallbackManager.getInstance().getCallback(2), callback);
            }
        });
    }

    /**
     * 账号注册，成功即登录
     */
    public void register(final Activity activity, String account, String phone, String phoneCode, String imgCode, final String pwd, final SDKCallback callback) {
        Bundle params = new Bundle();
        params.putString(HttpRequestEntity.PASSPORT, account);
        params.putString(HttpRequestEntity.PASSWORD, pwd);
        // The same password fills both the password and confirm fields, so the server always sees
        // matching values.
        params.putString(HttpRequestEntity.COMFIRM_PASSWORD, pwd);
        params.putString(HttpRequestEntity.PHONE, phone);
        params.putString(HttpRequestEntity.CODE, phoneCode);
        params.putString(HttpRequestEntity.IMG_CODE, imgCode);
        request(activity, "REGISTER_URL", params, true, new LoginResultListener(activity, callback, "SDK_REGISTER_FAIL") {
            @Override
            void onSuccess(JSONObject data) {
                loginSuccess(activity, data, NormalLoginFragment.LOGIN_TYPE_ACCOUNT, pwd, ACCOUNT_TYPE_NORMAL,
                        CallbackManager.getInstance().getCallback(2), callback);
            }
        });
    }

    /**
     * 手机号+短信验证码登录（号码未注册时服务端新建账号）
     */
    public void phoneLogin(final Activity activity, String phone, String code, final SDKCallback callback) {
        Bundle params = new Bundle();
        // Spaces are stripped, so "138 1234 5678" is sent as "13812345678"; the code is sent as
        // typed.
        params.putString(HttpRequestEntity.PHONE, phone.replace(" ", ""));
        params.putString(HttpRequestEntity.CODE, code);
        request(activity, "PHONE_LOGIN_URL", params, true, new LoginResultListener(activity, callback, "SDK_LOGIN_FAIL") {
            @Override
            void onSuccess(JSONObject data) {
                // No password is saved because pwd is null, and the phone login type becomes the
                // next default.
                loginSuccess(activity, data, NormalLoginFragment.LOGIN_TYPE_PHONE, null, ACCOUNT_TYPE_PHONE,
                        CallbackManager.getInstance().getCallback(2), callback);
            }
        });
    }

    /**
     * 用本地保存的app_pst自动登录；令牌失效时清除它并回调onFailure
     */
    public void autoLogin(final Activity activity, final SDKCallback callback) {
        Bundle params = new Bundle();
        // Both values come from the last loginSuccess; when nothing is stored they are sent as
        // empty strings.
        params.putString(HttpRequestEntity.APP_PST, ApplicationPrefUtils.getString(activity, "app_pst", ""));
        params.putString(HttpRequestEntity.LOGIN_ACCOUNT, ApplicationPrefUtils.getString(activity, "login_account", ""));
        request(activity, "AUTO_LOGIN_URL", params, true, new LoginResultListener(activity, callback, "SDK_LOGIN_FAIL") {
            @Override
            void onSuccess(JSONObject data) {
                // Login type 0 leaves the stored default login type unchanged.
                loginSuccess(activity, data, 0, null, ACCOUNT_TYPE_NORMAL,
                        CallbackManager.getInstance().getCallback(2), callback);
            }

            @Override
            void onServerError(int code, String msg) {
                // Runs for any reply that is not code 1 with data. It clears the token before the
                // usual toast and onFailure, so a later autoLogin sends an empty token.
                ApplicationPrefUtils.setString(activity, "app_pst", "");
                super.onServerError(code, msg);
            }
        });
    }

    /**
     * 游客登录：同一设备得到同一个游客账号，服务端返回其密码以便保存
     */
    public void guestLogin(final Activity activity, final SDKCallback callback, final BaseGameSDKCallback loginCallback) {
        Bundle params = new Bundle();
        params.putString(HttpRequestEntity.DEVICE_ID, UserInformation.getInstance().getData_device_code());
        params.putString(HttpRequestEntity.GUEST_RPWD, "1");
        request(activity, "GUEST_URL", params, true, new LoginResultListener(activity, callback, "SDK_LOGIN_FAIL") {
            @Override
            void onSuccess(JSONObject data) {
                // An empty or missing pwd becomes null, so no account-list entry is saved. Unlike
                // the other flows, the result goes to the loginCallback argument rather than to
                // callback slot 2.
                String pwd = data.optString("pwd", "");
                loginSuccess(activity, data, NormalLoginFragment.LOGIN_TYPE_ACCOUNT, TextUtils.isEmpty(pwd) ? null : pwd,
                        ACCOUNT_TYPE_GUEST, loginCallback, callback);
            }
        });
    }

    /**
     * 查询是否开放游客登录（需game.cfg开启游客模式），结果存于KEY_LOGIN_HAS_GUEST，登录界面据此显示游客入口
     */
    public void checkGuest(final Activity activity, final SDKCallback callback) {
        // Outside guest mode, the flag is stored as false and the callback is not invoked at all.
        if (!AccountManager.getInstance().isGuestModel()) {
            setHasGuest(activity, false);
            return;
        }
        Bundle params = new Bundle();
        params.putString(HttpRequestEntity.DEVICE_ID, UserInformation.getInstance().getData_device_code());
        request(activity, "GUEST_CHECK_URL", params, false, new ResultListener() {
            @Override
            public void onResult(JSONObject result) {
                JSONObject data = result.optJSONObject("data");
                // The flag is true only for code 1 with data.is_open equal to 1; every other reply
                // stores false.
                boolean hasGuest = result.optInt("code") == 1 && data != null && data.optInt("is_open", 0) == 1;
                setHasGuest(activity, hasGuest);
                if (callback != null) {
                    callback.onFinished(data == null ? "" : data.toString());
                }
            }

            @Override
            public void onError(String error) {
                // A network error leaves the stored flag at its previous value.
                Logger.printErrorLog(TAG, "checkGuest error: " + error);
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    private void setHasGuest(Activity activity, boolean hasGuest) {
        // apply() updates the in-memory value at once and writes it to disk in the background.
        ApplicationPrefUtils.getAccountPreferences(activity).edit().putBoolean("KEY_LOGIN_HAS_GUEST", hasGuest).apply();
    }

    /**
     * 一键登录：用闪验返回的token换取登录。成功回调onFinished("")；
     * 号码需改用手机号登录时回调 onFinished("20002&手机号")；网络异常时回调onFinished(错误信息)。
     */
    public void shanyanLogin(final Activity activity, String token, final SDKCallback callback) {
        Bundle params = new Bundle();
        params.putString(HttpRequestEntity.APP_ACCESS_TOKEN, token);
        request(activity, "PHONE_SHANYAN_LOGIN_URL", params, true, new LoginResultListener(activity, callback, "SDK_LOGIN_FAIL") {
            @Override
            void onSuccess(JSONObject data) {
                // Records in ThirdLoginManager's login-state preferences that one-key login
                // succeeded, before the shared success handling runs.
                DBUtil.setBoolean(activity, ThirdLoginManager.SP_FILE_LOGIN_STATE, ThirdLoginManager.KEY_IS_SHANYAN_LOGIN_SUCCESSED, true);
                loginSuccess(activity, data, NormalLoginFragment.LOGIN_TYPE_PHONE, null, ACCOUNT_TYPE_ONE_KEY,
                        CallbackManager.getInstance().getCallback(2), callback);
            }

            @Override
            void onServerError(int code, String msg) {
                // Compared as strings because the switch code is a String constant while the reply
                // code is an int.
                if (ThirdLoginManager.CODE_SHANYAN_LOGIN_SWITCH.equals(String.valueOf(code))) {
                    // result is the field set at the top of onResult, which runs before
                    // onServerError, so it holds this reply.
                    JSONObject data = result.optJSONObject("data");
                    if (callback != null) {
                        // For example, code 20002 with phone 13812345678 gives
                        // "20002&13812345678". A missing data object leaves nothing after the
                        // ampersand.
                        callback.onFinished(code + "&" + (data == null ? "" : data.optString("phone")));
                    }
                } else {
                    super.onServerError(code, msg);
                }
            }

            @Override
            public void onError(String error) {
                Logger.printErrorLog(TAG, "shanyanLogin error: " + error);
                if (callback != null) {
                    callback.onFinished(TextUtils.isEmpty(error) ? "network error" : error);
                }
            }
        });
    }

    /**
     * 注册前校验账号，服务端的完整结果（code、msg、data.is_phone）交给onFinished
     */
    public void checkAccount(final Activity activity, String account, final SDKCallback callback) {
        Bundle params = new Bundle();
        params.putString(HttpRequestEntity.PASSPORT, account);
        request(activity, "CHECK_ACCOUNT_URL", params, false, new ResultListener() {
            @Override
            public void onResult(JSONObject result) {
                // Every reply, failed ones included, goes to onFinished as the full JSON; only
                // transport errors reach onFailure.
                callback.onFinished(result.toString());
            }

            @Override
            public void onError(String error) {
                Logger.printErrorLog(TAG, "checkAccount error: " + error);
                callback.onFailure();
            }
        });
    }

    /**
     * 获取一个可注册的账号名，onFinished得到data（含account）
     */
    public void getAutoSetAccount(final Activity activity, final SDKCallback callback) {
        request(activity, "GET_AUTOSET_ACCOUNT", new Bundle(), false, new ResultListener() {
            @Override
            public void onResult(JSONObject result) {
                JSONObject data = result.optJSONObject("data");
                // Needs both code 1 and a data object; otherwise the server msg is logged and
                // onFailure fires.
                if (result.optInt("code") == 1 && data != null) {
                    callback.onFinished(data.toString());
                } else {
                    Logger.printErrorLog(TAG, "getAutoSetAccount fail: " + result.optString("msg"));
                    callback.onFailure();
                }
            }

            @Override
            public void onError(String error) {
                Logger.printErrorLog(TAG, "getAutoSetAccount error: " + error);
                callback.onFailure();
            }
        });
    }

    /**
     * 注销：清除登录令牌和当前用户，回调onSuccess
     */
    public void logout(Activity activity, BaseGameSDKCallback callback) {
        // Read before the user is cleared, so the callback can report which account logged out.
        String account = UserInformation.getInstance().getmUser().getLogin_account();
        // Only the token is cleared; login_account stays in preferences.
        ApplicationPrefUtils.setString(activity, "app_pst", "");
        UserInformation.getInstance().setLogin(false);
        UserInformation.getInstance().setmUser(null);
        Logger.printLog(TAG, "logout: " + account);
        if (callback != null) {
            Bundle bundle = new Bundle();
            bundle.putString(KEY_LOGIN_ACCOUNT, account);
            // The logout is reported with code 10000, the same value loginSuccess uses.
            callback.onSuccess(10000, bundle);
        }
    }

    /**
     * 账号界面的返回：回到一键登录授权页
     */
    public void toMainView(Activity activity) {
        ThirdLoginManager.getInstance().login(activity);
    }

    /**
     * 登录成功：保存令牌和账号，设置当前用户，上报，回调调用方，关闭登录界面
     *
     * @param loginType 登录界面下次默认展示的方式，0 表示不变
     * @param pwd       账号密码登录时保存到本地账号列表，null 不保存
     */
    private void loginSuccess(Activity activity, JSONObject data, int loginType, String pwd, int accountType,
                              BaseGameSDKCallback loginCallback, SDKCallback callback) {
        String uid = data.optString("uid");
        String loginAccount = data.optString("login_account");
        String token = data.optString("app_pst");
        Logger.printLog(TAG, "login success, account:" + loginAccount + ",uid:" + uid);

        // Saving the token here is what gives autoLogin something to send on the next launch.
        ApplicationPrefUtils.setString(activity, "app_pst", token);
        ApplicationPrefUtils.setString(activity, "login_account", loginAccount);
        // show_account falls back to login_account when the reply lacks it.
        ApplicationPrefUtils.setString(activity, "SHOW_ACCOUNT", data.optString("show_account", loginAccount));
        if (loginType > 0) {
            ApplicationPrefUtils.setInt(activity, "KEY_LOGIN_TYPE", loginType);
        }
        if (pwd != null) {
            // The pair is added to the local saved accounts only for flows that passed a password.
            AccountManager.getInstance().addAccount(activity, new Account(loginAccount, pwd));
        }

        UserInformation.getInstance().setmUser(new UserInformation.User(uid, loginAccount, token));
        // The user object is set before the login flag, so code that then sees isLogin true finds
        // the user.
        UserInformation.getInstance().setLogin(true);

        // Set before reportRegister runs.
        ThirdDataReportManager.getInstance(activity).setUniqueUid(uid);
        // Only replies with is_register 1 count as new accounts. accountType then says which flow
        // created the account, for example 3 for guest.
        if (data.optInt("is_register", 0) == 1) {
            ThirdDataReportManager.getInstance(activity).reportRegister(accountType);
        }

        SDKUtil.showToastByName(activity, SDKAppManager.getInstance().getResName("SDK_LOGIN_SUCCESS"));

        if (loginCallback != null) {
            Bundle bundle = new Bundle();
            bundle.putString(KEY_UID, uid);
            bundle.putString(KEY_LOGIN_ACCOUNT, loginAccount);
            bundle.putString(KEY_TOKEN, token);
            // The game receives uid, login_account and token under the KEY_ constants, with code
            // 10000.
            loginCallback.onSuccess(10000, bundle);
        }
        if (callback != null) {
            // An empty string signals success to the UI callback.
            callback.onFinished("");
        }
        // Only SDKLoginActivity is closed; any other calling activity stays open.
        if (activity instanceof SDKLoginActivity && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * 登录类请求的结果处理：code为1时onSuccess(data)；否则提示服务端信息并回调onFailure
     */
    private abstract static class LoginResultListener implements ResultListener {
        final Activity activity;
        final SDKCallback callback;
        final String failResName;
        /**
         * Holds the last reply so that subclasses can read fields beyond code and msg, as the
         * shanyanLogin override does.
         */
        JSONObject result;

        LoginResultListener(Activity activity, SDKCallback callback, String failResName) {
            this.activity = activity;
            this.callback = callback;
            this.failResName = failResName;
        }

        abstract void onSuccess(JSONObject data);

        @Override
        public void onResult(JSONObject result) {
            // Stored before branching, so onServerError overrides already see it.
            this.result = result;
            int code = result.optInt("code");
            JSONObject data = result.optJSONObject("data");
            // Code 1 without a data object is handled as a server error, with the msg toast or the
            // failResName toast.
            if (code == 1 && data != null) {
                onSuccess(data);
            } else {
                onServerError(code, result.optString("msg", ""));
            }
        }

        void onServerError(int code, String msg) {
            Logger.printErrorLog(TAG, "request fail, code:" + code + ",msg:" + msg);
            if (TextUtils.isEmpty(msg)) {
                // failResName picks the fallback text, for example SDK_REGISTER_FAIL for
                // registration.
                SDKUtil.showToastByName(activity, SDKAppManager.getInstance().getResName(failResName));
            } else {
                CommonUtils.showToast(activity, msg);
            }
            if (callback != null) {
                callback.onFailure();
            }
        }

        @Override
        public void onError(String error) {
            Logger.printErrorLog(TAG, "request error: " + error);
            // Any transport error shows the generic network toast, not the server-side failure
            // text.
            SDKUtil.showToastByName(activity, SDKAppManager.getInstance().getResName("SDK_NETWORK_ERROR"));
            if (callback != null) {
                callback.onFailure();
            }
        }
    }

    /**
     * 以HttpRequestEntity参数请求Constant中名为urlName的地址，结果（主线程）交给listener
     *
     * @param showProgress 请求期间是否显示加载框
     */
    static void request(Activity activity, String urlName, Bundle params, boolean showProgress, final ResultListener listener) {
        // Package-private and static so that CodeManager can share it; the name is resolved
        // through UrlManager on every call.
        String url = UrlManager.getInstance().getUrlByName(urlName);
        HttpRequestEntity entity = new HttpRequestEntity(params);
        DoRequestUtils.doRequest(activity, new DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                // Every reply that arrives goes to onResult whatever its code; deciding success is
                // left to the listener.
                listener.onResult(result);
            }

            @Override
            public void callbackError(String error) {
                listener.onError(error);
            }
        }, new RequestModel(url, activity, entity.buildRequestEntityForSend(), showProgress));
    }
}
