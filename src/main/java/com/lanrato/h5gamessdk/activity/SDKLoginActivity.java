/*
 * Runs the SDK login screen. onCreate inflates the layout and may show the agreement dialog, then
 * hands off to showFragment. showFragment picks one of three paths: auto-login when the intent
 * asks for it, the third-party one-click login when supported, or the account screens. Each path
 * ends in one of two ways: the activity finishes after a successful login, or goAccountUI opens
 * registration or login. Results from the one-click login arrive through a callback registered on
 * the ThirdLoginManager singleton. Static fields on NormalLoginFragment and MainFragment are set
 * here before a view opens, and that view reads them.
 */
package com.lanrato.h5gamessdk.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lanrato.gamessdk.modules.login.ThirdLoginManager;
import com.lanrato.h5gamessdk.fragment.BaseFragment;
import com.lanrato.h5gamessdk.fragment.MainFragment;
import com.lanrato.h5gamessdk.fragment.NormalLoginFragment;
import com.lanrato.h5gamessdk.fragment.SDKFragmentManager;
import com.lanrato.h5gamessdk.manager.AccountManager;
import com.lanrato.h5gamessdk.manager.AgreementManager;
import com.lanrato.h5gamessdk.manager.LoginManager;
import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.lanrato.h5gamessdk.manager.SDKCallback;
import com.lanrato.h5gamessdk.model.UserInformation;
import com.lanrato.h5gamessdk.view.SQAgreementDialog;
import com.gamesdk.baselibs.utils.ApplicationPrefUtils;
import com.gamesdk.baselibs.utils.CommonUtils;
import com.gamesdk.baselibs.utils.DBUtil;
import com.gamesdk.baselibs.utils.Logger;
import com.gamesdk.baselibs.utils.ResourceMan;

import java.util.HashMap;

public class SDKLoginActivity extends FragmentActivity implements View.OnClickListener {

    public static final String TAG = "SDKLoginActivity";

    private BaseFragment mWelcomeFragment;
    private BaseFragment mMainFragment;
    private SDKFragmentManager sdkFragmentManager;
    /**
     * Filled once by getEventParams on first use, then reused for every click event this activity
     * reports.
     */
    HashMap eventParams;
    /**
     * Kept so onDestroy can compare it with the manager's current callback and clear only the one
     * this activity set.
     */
    private ThirdLoginManager.ThirdLoginCallBacK thirdLoginCallBacK;

    private ImageView iv_close_icon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.i(TAG, "init");
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(ResourceMan.getLayoutId(this,
                SDKAppManager.getInstance().getResName("SDK_MAIN_ACTIVITY_LAYOUT")));
        initView();
        try {
            // The dialog shows only when both isFirst and isShowLogo are true. Confirming and
            // cancelling both lead to showFragment, so the choice does not change the flow here.
            if (AgreementManager.getInstance().isFirst() && AccountManager.getInstance().isShowLogo()) {
                AgreementManager.getInstance().showAgreementView(this, new SQAgreementDialog.DialogDismissCallback() {
                    @Override
                    public void onCancel() {
                        showFragment();
                    }

                    @Override
                    public void onConform() {
                        showFragment();
                    }
                });
            } else{
                showFragment();
            }
        } catch (Exception e) {
            // Any exception while checking or showing the agreement dialog still falls through to
            // showFragment, so the screen is not left without content.
            e.printStackTrace();
            showFragment();
        }


    }

    private void initView() {
        // 获取关闭图标控件
        iv_close_icon = findViewById(ResourceMan.getResourceId(this, "iv_close_icon"));
        iv_close_icon.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // initView registers this listener only on the close icon. Tapping it closes the login
        // screen without logging in.
        if (v.equals(iv_close_icon)) {
            finish();
        }
    }

    private void showFragment() {
        //auto login
        boolean hasLogin = getIntent().getBooleanExtra("hasLogin", false);
        // The extra defaults to false when absent, so auto-login runs only when the caller set
        // "hasLogin" to true.
        if (hasLogin) { //auto login
            autoLogin();
        }else{
            //third-party one-click login
            if (ThirdLoginManager.getInstance().isSupport()) {
                initThirdLoginCallback();
                // The stored flag decides the route. When it is false the one-click login is
                // launched. When it is true the one-click step is skipped and the account screens
                // open with back allowed.
                boolean isShanyanLoginSuccessed = DBUtil.getBoolean(this, ThirdLoginManager.SP_FILE_LOGIN_STATE, ThirdLoginManager.KEY_IS_SHANYAN_LOGIN_SUCCESSED);
                Logger.i(TAG + " isShanyanLoginSuccessed:" + isShanyanLoginSuccessed);
                if (!isShanyanLoginSuccessed) {
                    goThirdLogin();
                } else {
                    // toMainFragment only calls goAccountUI, so the canBack value set just before
                    // it is what the opened view reads.
                    MainFragment.setCanBack(true);
                    toMainFragment();
                }
            } else {
                goAccountUI();
            }
        }



    }

    //go account ui
    private void goAccountUI() {
        // 是否没有已保存的账号
        final boolean noSavedAccount = AccountManager.getInstance().getAccountsList(this).size() == 0;
        // An empty saved-account list opens registration; otherwise the login view opens.
        if (noSavedAccount) {
            SDKFragmentManager.getInstance().goFragmentView(this, SDKFragmentManager.TYPE_NORMAL_REG);
        } else {
            // Restores the last login type from preferences, defaulting to LOGIN_TYPE_ACCOUNT when
            // nothing was stored, before the login view reads it.
            NormalLoginFragment.currentLoginType = ApplicationPrefUtils.getInt(this, "KEY_LOGIN_TYPE", NormalLoginFragment.LOGIN_TYPE_ACCOUNT);
            SDKFragmentManager.getInstance().goFragmentView(this, SDKFragmentManager.TYPE_NORMAL_LOGIN);
        }
    }


    //auto login
    private void autoLogin(){
        // On success the activity finishes. On failure the user falls back to the account screens
        // instead.
        LoginManager.getInstance().autoLogin(this, new SDKCallback() {
            @Override
            public void onFinished(String errorMsg) {
                SDKLoginActivity.this.finish();
            }

            @Override
            public void onFailure() {
                goAccountUI();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.i(TAG + " onResume()");
        // Set false while this activity is in the foreground. The callback reads it to decide
        // whether to show a network toast.
        ThirdLoginManager.isShanYanLoginViewShowing = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.i(TAG + " onStop()");
        // Becomes true once this activity is stopped, for example while another window such as the
        // one-click view covers it.
        ThirdLoginManager.isShanYanLoginViewShowing = true;
    }

    private void initThirdLoginCallback() {
        ThirdLoginManager.getInstance().setThirdLoginCallBacK(thirdLoginCallBacK = new ThirdLoginManager.ThirdLoginCallBacK() {
            @Override
            public void loginResult(int code, String result) {
                Logger.i("ThirdLoginManager goThirdLogin(), code:" + code + ",result:" + result);
                // A success code sends the result string to shanyanLogin for the server login.
                if (code == ThirdLoginManager.CODE_LOGIN_SUCCESS) {
                    ThirdLoginManager.getInstance().clickEvent(SDKLoginActivity.this, ThirdLoginManager.NAME_EVENT_CLICK_LOGIN, getEventParams());
                    LoginManager.getInstance().shanyanLogin(SDKLoginActivity.this, result, new SDKCallback() {
                        @Override
                        public void onFinished(String errorCode) {
                            Logger.i("shanyanLogin onFinished(),code:" + errorCode);
                            // An empty errorCode means the login completed, so the activity
                            // finishes. Any other value picks a fallback.
                            if (!TextUtils.isEmpty(errorCode)) {
                                //20002: go to phone login
                                if (errorCode.startsWith(ThirdLoginManager.CODE_SHANYAN_LOGIN_SWITCH)) {
                                    // A switch code carries a phone number after "&". For
                                    // "code&phone", split gives ["code","phone"] and index 1 is
                                    // the number. Without "&" the index throws; the catch absorbs
                                    // it and the phone view opens without a prefilled number.
                                    try {
                                        String phone = errorCode.split("&")[1];
                                        if (!TextUtils.isEmpty(phone)) {
                                            NormalLoginFragment.phoneNum = phone;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // The login type is set before opening the view, because
                                    // NormalLoginFragment reads it when shown.
                                    NormalLoginFragment.currentLoginType = NormalLoginFragment.LOGIN_TYPE_PHONE;
                                    SDKFragmentManager.getInstance().goFragmentView(SDKLoginActivity.this, SDKFragmentManager.TYPE_NORMAL_LOGIN);
                                } else {
                                    // Any other non-empty code shows a network toast and logs the
                                    // code. It then opens the account screens with back disabled.
                                    CommonUtils.showToast(SDKLoginActivity.this, "网络异常，请稍后再试");
                                    Logger.e("shanyanLogin fail, errorCode:" + errorCode);
                                    MainFragment.setCanBack(false);
                                    toMainFragment();
                                }
                            } else {
                                SDKLoginActivity.this.finish();
                            }
                        }

                        @Override
                        public void onFailure() {
                            // onFailure goes straight to the account screens and leaves canBack at
                            // its current value.
                            toMainFragment();
                        }
                    });
                } else if (code == ThirdLoginManager.CODE_LOGIN_OTHER_WAY) {
                    // The user chose another login method: record the click and open the account
                    // screens with back allowed.
                    ThirdLoginManager.getInstance().clickEvent(SDKLoginActivity.this, ThirdLoginManager.NAME_EVENT_CLICK_OTHER_LOGINWAY, getEventParams());
                    MainFragment.setCanBack(true);
                    toMainFragment();
                } else {
                    //go account
                    if (code == ThirdLoginManager.CODE_LOGIN_CANCEL) {
                        // A cancel allows back and records a back-click event.
                        MainFragment.setCanBack(true);
                        ThirdLoginManager.getInstance().clickEvent(SDKLoginActivity.this, ThirdLoginManager.NAME_EVENT_CLICK_BACK, getEventParams());
                    } else if (code == ThirdLoginManager.CODE_LOGIN_FAIL_OFTEN) {
                        // A too-frequent response only shows a toast and leaves canBack unchanged.
                        CommonUtils.showToast(SDKLoginActivity.this, "请求太过频繁！");
                    } else {
                        // For any other code back is disabled. The network toast appears only
                        // while the flag set in onStop is true.
                        MainFragment.setCanBack(false);
                        if (ThirdLoginManager.isShanYanLoginViewShowing) {
                            CommonUtils.showToast(SDKLoginActivity.this, "网络异常，请稍后再试");
                        }
                    }
                    // Every code other than success or other-way reaches the account screens after
                    // 500 ms on the main looper.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            toMainFragment();
                        }
                    }, 500);
                }
            }
        });
    }


    /**
     * third-party one-click login
     */
    private void goThirdLogin() {
        ThirdLoginManager.getInstance().login(this);
    }

    private HashMap getEventParams(){
        // Values are captured on the first call only, so later changes in UserInformation are not
        // reflected in reused params.
        if(eventParams == null){
            eventParams = new HashMap();
            eventParams.put("gameID", UserInformation.getInstance().getAppid());
            eventParams.put("subGameID", UserInformation.getInstance().getData_c_game_id());
            eventParams.put("gameServerID","");
            eventParams.put("deviceCode", UserInformation.getInstance().getData_device_code());
            eventParams.put("idfa", "");
            eventParams.put("imei", CommonUtils.getDeviceId(this));
            eventParams.put("deviceForm", "android");
            eventParams.put("phoneModel", UserInformation.getInstance().getData_phone_model());
            eventParams.put("phoneBrand", UserInformation.getInstance().getData_phone_brand());
            eventParams.put("loginAccount", UserInformation.getInstance().getmUser().getLogin_account());
            eventParams.put("ext1", UserInformation.getInstance().getData_referer());
            eventParams.put("ext2", UserInformation.getInstance().getData_referer_param());
        }
        return eventParams;
    }


    /**
     * Only delegates to goAccountUI. The MainFragment back setting is chosen by each caller
     * beforehand.
     */
    private void toMainFragment(){
        goAccountUI();
    }

    /**
     * 隐藏关闭图标
     */
    public void hideCloseIcon(){
        // The null and visibility checks make repeated calls, or calls before initView, change
        // nothing.
        if(iv_close_icon != null && iv_close_icon.getVisibility() == View.VISIBLE){
            iv_close_icon.setVisibility(View.GONE);
        }
    }

    /**
     * 显示关闭图标
     */
    public void showCloseIcon(){
        if(iv_close_icon != null && iv_close_icon.getVisibility() != View.VISIBLE){
            iv_close_icon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The back key is ignored. The screen closes only through the close icon or a finished login.
     */
    @Override
    public void onBackPressed() {
        // do nothing
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the agreement dialog that onCreate may have shown, so it is not left attached
        // to a destroyed activity.
        AgreementManager.getInstance().destroyDialog();
        // The one-key sign-in outlives this screen: it lets go of this screen's callback unless a
        // newer login screen has set its own.
        if (ThirdLoginManager.getInstance().getThirdLoginCallBacK() == thirdLoginCallBacK) {
            ThirdLoginManager.getInstance().setThirdLoginCallBacK(null);
        }
    }
}
