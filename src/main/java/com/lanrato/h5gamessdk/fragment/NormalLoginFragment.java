/*
 * Drives the SDK's login screen in two modes: account with password, and phone with SMS code. Two
 * nav tabs switch between the modes. initView binds every view by resource name, loads saved
 * accounts into the account fields and wires the keyboard done key to the login button. It then
 * calls switchLoginTypeView with the static currentLoginType, so the last chosen mode carries over
 * to new fragment instances and is also stored in preferences. All clicks route through onClick,
 * which checks input locally and hands the request to LoginManager or CodeManager. Saved accounts
 * appear in a dropdown PopupWindow that is built on first use; its rows can be picked or deleted,
 * and its height follows the list size.
 */
package com.lanrato.h5gamessdk.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanrato.h5gamessdk.BaseGameSDKCallback;
import com.lanrato.h5gamessdk.callback.CallbackManager;
import com.lanrato.h5gamessdk.manager.AccountManager;
import com.lanrato.h5gamessdk.manager.AgreementManager;
import com.lanrato.h5gamessdk.manager.CodeManager;
import com.lanrato.h5gamessdk.manager.LoginManager;
import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.lanrato.h5gamessdk.manager.SDKCallback;
import com.lanrato.h5gamessdk.manager.UrlManager;
import com.lanrato.h5gamessdk.model.Account;
import com.lanrato.h5gamessdk.view.AccountListAdapter;
import com.lanrato.h5gamessdk.view.CountDownView;
import com.lanrato.h5gamessdk.view.SQAgreementDialog;
import com.gamesdk.baselibs.utils.ApplicationPrefUtils;
import com.gamesdk.baselibs.utils.DisplayUtil;
import com.gamesdk.baselibs.utils.Logger;
import com.gamesdk.baselibs.utils.ResourceMan;
import com.gamesdk.baselibs.utils.SDKUtil;
import com.gamesdk.baselibs.utils.ScreenUtils;
import com.gamesdk.baselibs.utils.SoftKeyBordUtils;
import com.gamesdk.baselibs.utils.StringVerifyUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as its own item-click listener for the account dropdown. Fields such as et_login,
 * et_login_pwd, btn_user_action, iv_pwd_eye, tv_go_back and loginPresenter are inherited from
 * BaseUserFragment.
 */
public class NormalLoginFragment extends BaseUserFragment implements AdapterView.OnItemClickListener {

    public static final String TAG = "NormalLoginFragment";

    /**
     * Stays null until the account arrow is first tapped, then is built by initPopWindow and
     * reused.
     */
    protected PopupWindow accountListPopupWindow;
    /**
     * Arrow beside the account field. It is hidden when one or no accounts are saved, and its
     * image flips up or down with the dropdown.
     */
    protected ImageView iv_account_list;

    private View tv_go_reg_account;
    private View tv_go_guest_login;
    private View tv_go_forget_pwd;
    private TextView tv_register_service;

    private CheckBox ckb_user_agreement;
    private View layout_login_switch_nav_index_account,layout_login_switch_nav_index_phone,layout_login_switch_nav;
    private View layout_reg_register_service,layout_login_user_account_ext;

    private EditText et_phone,et_code;
    private CountDownView count_down_view;
    /**
     * Static, so it is shared by all instances. It is only read here: as the preferred value when
     * phone mode is shown, and as the fallback for the saved phone.
     */
    public static String phoneNum;
    /**
     * Masked protect phone from the last SMS response; an empty value means no tip is shown.
     */
    public String showPhoneNum = "";
    private View view_login_switch_nav_index_account,view_login_switch_nav_index_phone;
    private View layout_login_account,layout_login_phone;
    private TextView tv_phone_login_nosame_tips;


    /**
     * Mode constants that switchLoginTypeView and onClick compare by value.
     */
    public static int LOGIN_TYPE_ACCOUNT = 1;
    public static int LOGIN_TYPE_PHONE = 2;
    /**
     * Static, so the mode chosen last is reused the next time this fragment is created. Only the
     * two nav tab clicks write it.
     */
    public static int currentLoginType = LOGIN_TYPE_ACCOUNT;

    /**
     * Saved accounts, newest first after initAccountData reverses them. The popup adapter and
     * onItemClick index into this same list.
     */
    protected List<Account> accountInfo = new ArrayList<>();
    /**
     * Toggled by the eye icon and passed to changePwdDisplayState.
     */
    private boolean isPwdDisplay = true;
    /**
     * Row height in dp. updatePopupWindowHeight converts it to pixels; the PopupWindow constructor
     * gets the raw value until that runs.
     */
    protected int ACCOUNT_LISTITEM_HEIGHT = 39;

    @Override
    public void init() {
        super.init();
    }

    @Override
    public void initView(){
        super.initView();
        Logger.i(TAG,"initView");
        tv_go_forget_pwd = mContentView.findViewById(ResourceMan.getResourceId(getActivity(), "tv_go_find_pwd"));
        tv_go_forget_pwd.setOnClickListener(this);
        // Hidden with INVISIBLE rather than GONE in the no-logo float style, so the row keeps its
        // layout space.
        tv_go_forget_pwd.setVisibility(AccountManager.getInstance().isNoLogoAndFloatStyle()?View.INVISIBLE:View.VISIBLE);

        tv_go_guest_login = mContentView.findViewById(ResourceMan.getResourceId(getActivity(),
                "tv_go_guest_login"));
        tv_go_guest_login.setOnClickListener(this);

        ckb_user_agreement = mContentView.findViewById(ResourceMan.getResourceId(getActivity(), "ckb_user_agreement"));
        // Pre-checked when no logo is shown, or when the agreement was accepted before. Otherwise
        // the user must tick it or confirm the agreement dialog.
        ckb_user_agreement.setChecked(!AccountManager.getInstance().isShowLogo() || AgreementManager.getInstance().isAgreementChecked());

        tv_register_service = mContentView.findViewById(ResourceMan.getResourceId(getActivity(), "tv_register_service"));
        tv_register_service.setClickable(true);
        tv_register_service.setOnClickListener(this);

        tv_go_reg_account = mContentView.findViewById(ResourceMan.getResourceId(getActivity(),
                "tv_go_reg_account"));
        tv_go_reg_account.setOnClickListener(this);

        btn_user_action = mContentView.findViewById(ResourceMan.getResourceId(getActivity(), "btn_user_action"));
        btn_user_action.setOnClickListener(this);

        iv_account_list = mContentView.findViewById(ResourceMan.getResourceId(getActivity(),"iv_account_list"));
        iv_account_list.setOnClickListener(this);

        layout_login_switch_nav_index_account = mContentView.findViewById(ResourceMan.getResourceId(getActivity(), "layout_login_switch_nav_index_account"));
        layout_login_switch_nav_index_phone = mContentView.findViewById(ResourceMan.getResourceId(getActivity(), "layout_login_switch_nav_index_phone"));

        layout_login_switch_nav = mContentView.findViewById(ResourceMan.getResourceId(getActivity(), "layout_login_switch_nav"));
        layout_reg_register_service = mContentView.findViewById(ResourceMan.getResourceId(getActivity(), "layout_reg_register_service"));
        layout_login_user_account_ext = mContentView.findViewById(ResourceMan.getResourceId(getActivity(), "layout_login_user_account_ext"));

        layout_login_switch_nav_index_account.setOnClickListener(this);
        layout_login_switch_nav_index_phone.setOnClickListener(this);

        et_phone = mContentView.findViewById(ResourceMan.getResourceId(getActivity(), "et_login_phone"));
        et_code = mContentView.findViewById(ResourceMan.getResourceId(getActivity(), "et_login_phone_code"));

        count_down_view = mContentView.findViewById(ResourceMan.getResourceId(getActivity(), "count_down_view"));
        count_down_view.setOnClickListener(this);
        view_login_switch_nav_index_account = mContentView.findViewById(ResourceMan.getResourceId(getActivity(), "view_login_switch_nav_index_account"));
        view_login_switch_nav_index_phone = mContentView.findViewById(ResourceMan.getResourceId(getActivity(), "view_login_switch_nav_index_phone"));
        layout_login_account = mContentView.findViewById(ResourceMan.getResourceId(getActivity(), "ll_normal_login_account"));
        layout_login_phone = mContentView.findViewById(ResourceMan.getResourceId(getActivity(), "ll_normal_login_phone"));


        tv_phone_login_nosame_tips = mContentView.findViewById(ResourceMan.getResourceId(getActivity(), "tv_phone_login_nosame_tips"));
        // Starts hidden; updatePhoneText shows it only after an SMS response returns a differing
        // protect phone.
        tv_phone_login_nosame_tips.setVisibility(View.INVISIBLE);

        // Runs before switchLoginTypeView, which then overrides the visibility this sets on the
        // register-service row.
        adjustSDKLoginUIByType(AccountManager.getInstance().isShowLogo());

        // Must follow the findViewById calls, because it writes to iv_account_list and to the
        // login fields.
        initAccountData();

        // The keyboard done key on the password field acts as a tap on the login button, which
        // picks account or phone login by currentLoginType.
        registerSoftInputDoneEvent(et_login_pwd, new SoftInputDoneEvent(){
            @Override
            public void doneEvent(){
                if (btn_user_action != null) {
                    btn_user_action.performClick();
                }
            }
        });

        // The same for the code field, so a phone login can be sent from the keyboard.
        registerSoftInputDoneEvent(et_code, new SoftInputDoneEvent(){
            @Override
            public void doneEvent(){
                if (btn_user_action != null) {
                    btn_user_action.performClick();
                }
            }
        });

        // Runs last because it needs every view above bound; it restores the mode kept in the
        // static currentLoginType.
        switchLoginTypeView(currentLoginType);
    }

    /**
     * Applies logo-dependent layout. The service row is made invisible in the no-logo float style,
     * and without a logo the tab bar gets a 20 dp top margin and no bottom margin. The cast
     * requires the tab bar's parent to be a LinearLayout.
     */
    private void adjustSDKLoginUIByType(boolean isShowLogo){
        layout_reg_register_service.setVisibility(AccountManager.getInstance().isNoLogoAndFloatStyle()?View.INVISIBLE:View.VISIBLE);
        if (!isShowLogo) {
            // 没有Logo时，调整文字位置
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)layout_login_switch_nav.getLayoutParams();
            lp.topMargin = ScreenUtils.dip2px(getActivity(), 20);
            lp.bottomMargin = ScreenUtils.dip2px(getActivity(), 0);
            layout_login_switch_nav.setLayoutParams(lp);
        }
    }

    /**
     * Shows one mode and hides the other: the underline under the active tab, the matching form,
     * the service row and the account extras. Phone mode also wires clear buttons for the phone
     * and code fields, refreshes the protect-phone tip and fills the phone field 200 ms later.
     * Account mode wires clear buttons for the account and password fields and hides the tip.
     * Either way the mode is saved under KEY_LOGIN_TYPE.
     */
    private void switchLoginTypeView(int loginType){
        Logger.i("currentLoginType ==> "+loginType);
        view_login_switch_nav_index_account.setVisibility(loginType == LOGIN_TYPE_PHONE ? View.INVISIBLE : View.VISIBLE);
        view_login_switch_nav_index_phone.setVisibility(loginType == LOGIN_TYPE_PHONE ? View.VISIBLE : View.INVISIBLE);
        layout_login_account.setVisibility(loginType == LOGIN_TYPE_PHONE ? View.GONE : View.VISIBLE);
        layout_login_phone.setVisibility(loginType == LOGIN_TYPE_PHONE ? View.VISIBLE : View.GONE);
        // The service row is visible only in phone mode outside the no-logo float style, and the
        // account extras row shows in every other case, so exactly one of the two rows is visible.
        layout_reg_register_service.setVisibility(loginType == LOGIN_TYPE_PHONE && !AccountManager.getInstance().isNoLogoAndFloatStyle() ? View.VISIBLE : View.GONE);
        layout_login_user_account_ext.setVisibility(loginType == LOGIN_TYPE_PHONE && !AccountManager.getInstance().isNoLogoAndFloatStyle() ? View.GONE : View.VISIBLE);
        if (loginType == LOGIN_TYPE_PHONE){
            registerCleanEditText(et_phone,"iv_clean3");
            registerCleanEditText(et_code,"iv_clean4");
            updatePhoneText();
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Both the static phoneNum and the field must be non-empty to re-set the
                    // field. Otherwise an empty field gets the last phone saved after a successful
                    // phone login, with phoneNum as its fallback; a number typed here stays.
                    if (!TextUtils.isEmpty(NormalLoginFragment.phoneNum) && !TextUtils.isEmpty(et_phone.getText().toString())){
                        et_phone.setText(NormalLoginFragment.phoneNum);
                    }else if (TextUtils.isEmpty(et_phone.getText().toString())) {
                        et_phone.setText(ApplicationPrefUtils.getString(SDKAppManager.getInstance().getContext(),"KEY_LOGIN_PHONE",phoneNum));
                    }
                }
            }, 200);

        }else {
            registerCleanEditText(et_login);
            registerCleanEditText(et_login_pwd,"iv_clean2");
            tv_phone_login_nosame_tips.setVisibility(View.GONE);
        }
        ApplicationPrefUtils.setInt(getActivity(),"KEY_LOGIN_TYPE",loginType);
        // Guest login is offered only in account mode, and only once KEY_LOGIN_HAS_GUEST has been
        // set true; the default of false hides it.
        boolean hasGuest = ApplicationPrefUtils.getBoolean(getActivity(),"KEY_LOGIN_HAS_GUEST",false);
        tv_go_guest_login.setVisibility(hasGuest && loginType == LOGIN_TYPE_ACCOUNT?View.VISIBLE:View.GONE);
    }

    /**
     * Null-guarded because it runs from the agreement dialog callback.
     */
    private void setAgreementChecked(boolean ischecked){
        if (ckb_user_agreement != null){
            ckb_user_agreement.setChecked(ischecked);
        }
    }

    /**
     * Dispatches each click by comparing the view against the bound fields. The base class handles
     * the click first, and a view that matches none of them does nothing here.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.equals(tv_go_back)) {
            loginPresenter.toMainView(getActivity());
        }else if (v.equals(tv_register_service)){
            // Confirming the agreement dialog ticks the checkbox; cancelling leaves it as it is.
            AgreementManager.getInstance().showAgreementView(getActivity(), new SQAgreementDialog.DialogDismissCallback() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onConform() {
                    setAgreementChecked(true);
                }
            },"");
        }else if (v.equals(btn_user_action)){
            // Routes by the static mode, so the keyboard done key and the button share one path.
            if (currentLoginType == LOGIN_TYPE_PHONE){
                executePhoneReq();
            }else {
                executeAccountReq();
            }
        }else if (v.equals(tv_go_forget_pwd)){
            //忘记密码结构
            Uri.Builder urlBuilder = Uri.parse(UrlManager.getInstance().getUrlByName("FORGET_PWD")).buildUpon();
            String url_findpwd = UrlManager.getInstance().appendParams2WebUrl(getContext(), urlBuilder.toString(), false);
            Uri.Builder urlBuilder_findpwd = Uri.parse(url_findpwd).buildUpon();
            if (!url_findpwd.contains("login_account=")) {
                urlBuilder_findpwd.appendQueryParameter("login_account", et_login.getText().toString());
            }
            UrlManager.getInstance().startWebView(getActivity(), urlBuilder_findpwd.toString(), "找回密码", null);
        }else if (v.equals(iv_account_list)){
            // Toggles the dropdown: showAccountListPop shows it when hidden and dismisses it when
            // open.
            showAccountListPop(et_login);
        }else if (v.equals(tv_go_reg_account)){
            SDKFragmentManager.getInstance().goFragmentView(this, SDKFragmentManager.TYPE_NORMAL_REG);
        }else if (v.equals(iv_pwd_eye)){
            // Flip first, then apply, so each tap alternates between shown and hidden.
            isPwdDisplay = !isPwdDisplay;
            changePwdDisplayState(et_login_pwd,isPwdDisplay);
        }else if (v.equals(layout_login_switch_nav_index_account)){
            // The static mode is set before the view switch, so later clicks and the next fragment
            // instance see it.
            currentLoginType = LOGIN_TYPE_ACCOUNT;
            switchLoginTypeView(LOGIN_TYPE_ACCOUNT);
        }else if (v.equals(layout_login_switch_nav_index_phone)){
            currentLoginType = LOGIN_TYPE_PHONE;
            switchLoginTypeView(LOGIN_TYPE_PHONE);
        }else if (v.equals(count_down_view)){
            // Spaces are stripped, so a number typed in spaced groups reaches sendSMSRequest as
            // plain digits.
            getVerifyCode(et_phone.getText().toString().replace(" ", ""));
        } else if (v.equals(tv_go_guest_login)) {
            // Passes the callback registered under key 2 to the guest login, along with a null
            // second argument.
            BaseGameSDKCallback loginCallback = CallbackManager.getInstance().getCallback(2);
            loginPresenter.guestLogin(getActivity(), null, loginCallback);
        }
    }

    /**
     * Returns true only when the phone is non-empty and has exactly 11 characters after removing
     * spaces; it toasts the first failure. For example, a 13-character entry with two spaces
     * strips to 11 and passes. The code argument is not checked here.
     */
    private boolean checkPhoneInfo(String phone,String code){
        boolean result = false;
        if (StringVerifyUtil.isEmpty(phone)) {
            SDKUtil.showToastById(getActivity(), ResourceMan.getStringId(getActivity(), SDKAppManager.getInstance().getResName("SDK_PHONE_EMPTY")));
        }else if(phone.replace(" ", "").length() != 11){
            SDKUtil.showToastById(getActivity(), ResourceMan.getStringId(getActivity(), SDKAppManager.getInstance().getResName("SDK_PHONE_ERROR")));
        } else{
            result = true;
        }
        return result;
    }

    private void executePhoneReq(){
        // The raw text, spaces included, is what gets sent and saved.
        final String phone = et_phone.getText().toString();
        String verify_code = et_code.getText().toString();
        // Short-circuits: the agreement is checked, and its toast shown, only after the phone
        // passes.
        if (checkPhoneInfo(phone,verify_code) && checkAgreenment()){
            LoginManager.getInstance().phoneLogin(getActivity(), phone, verify_code, new SDKCallback(){
                @Override
                public void onFinished(String s){
                    // Saves the phone under KEY_LOGIN_PHONE so the next switch to phone mode can
                    // prefill it, then finishes the activity hosting this fragment.
                    ApplicationPrefUtils.setString(getActivity().getApplicationContext(),"KEY_LOGIN_PHONE",phone);
                    getActivity().finish();
                }
                @Override
                public void onFailure(){

                }
            });
        }
    }

    /**
     * Returns false and shows a toast when the agreement box is unticked.
     */
    private boolean checkAgreenment(){
        boolean result = true;
        if (!ckb_user_agreement.isChecked()){
            SDKUtil.showToastById(getActivity(), ResourceMan.getStringId(getActivity(), SDKAppManager.getInstance().getResName("SDK_NOT_READ_USER_AGREEMENT")));
            result = false;
        }

        return result;
    }

    /**
     * Checks the account first, then the password; only the first failing field is toasted.
     */
    private boolean checkInfo(String account,String pwd){
        boolean result = false;
        if (StringVerifyUtil.isEmpty(account)) {
            SDKUtil.showToastById(getActivity(), ResourceMan.getStringId(getActivity(), SDKAppManager.getInstance().getResName("SDK_ACCOUNT_EMPTY")));
        }else if(StringVerifyUtil.isEmpty(pwd)){
            SDKUtil.showToastById(getActivity(), ResourceMan.getStringId(getActivity(), SDKAppManager.getInstance().getResName("SDK_PWD_EMPTY")));
        } else {
            result = true;
        }

        return result;
    }

    private void executeAccountReq(){
        final String account = et_login.getText().toString();
        String pwd = et_login_pwd.getText().toString();
        if (checkInfo(account,pwd)) {
            // The callbacks here are empty, so this screen does nothing with the result of the
            // request.
            LoginManager.getInstance().normalLogin(getActivity(), account, pwd, "", new SDKCallback() {
                        @Override
                        public void onFinished(String s) {
                        }

                        @Override
                        public void onFailure() {
                        }
                    }
            );
        }
    }

    /**
     * Opens only when the popup is hidden and at least two accounts exist; any other call,
     * including one with a null field, dismisses it. The keyboard is closed first and the popup is
     * shown 100 ms later. At that point the field's background switches to the half-top shape and
     * the arrow flips up. The popup is offset 3 px upward so it overlaps the field's lower edge.
     */
    protected void showAccountListPop(final EditText etView) {
        if (accountListPopupWindow == null) {
            initPopWindow();
        }
        if (etView != null && !accountListPopupWindow.isShowing() && accountInfo.size() >= 2) {
            SoftKeyBordUtils.closeKeybord(etView, getActivity());
            etView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    et_login.setBackgroundResource(ResourceMan.getDrawableId(NormalLoginFragment.this.getContext(), "sq_h5_sdk_edittext_half_top_bg"));
                    iv_account_list.setImageResource(ResourceMan.getDrawableId(NormalLoginFragment.this.getContext(),"sq_h5_sdk_account_list_up"));
                    accountListPopupWindow.showAsDropDown(etView, 0, -3);
                }
            }, 100);
        } else {
            accountListPopupWindow.dismiss();
        }
    }

    /**
     * Loads the saved accounts and reverses them so the last stored one comes first, then fills
     * the fields with that account.
     */
    protected void initAccountData() {
        accountInfo = AccountManager.getInstance().getAccountsList(getActivity());
        Collections.reverse(accountInfo);
        int accountSize = accountInfo.size();
        // The arrow is only useful with two or more accounts to pick from.
        if (accountSize <= 1) {
            iv_account_list.setVisibility(View.GONE);
        } else {
            iv_account_list.setVisibility(View.VISIBLE);
        }
        if (accountSize > 0){
            et_login.setText(accountInfo.get(0).getName());
            et_login_pwd.setText(accountInfo.get(0).getPwd());
            // Puts the cursor at the end of the prefilled name, and the next line masks the
            // password.
            et_login.setSelection(accountInfo.get(0).getName().length());

            changePwdDisplayState(et_login_pwd,false);

        }
    }

    /**
     * Builds the dropdown over accountInfo with an adapter that supports deleting rows, sends row
     * clicks to onItemClick, and sizes the popup from the list. Width comes from et_login's
     * current width, so this must run after layout.
     */
    protected void initPopWindow() {
        View view =
                LayoutInflater.from(getActivity()).inflate(ResourceMan.getLayoutId(getActivity(),
                        SDKAppManager.getInstance().getResName("SDK_POP_ACCOUNT_LIST")), null);
        ListView lvAccountList =
                view.findViewById(ResourceMan.getResourceId(getActivity(), "lvAccountList"));

        lvAccountList.setAdapter(
                new AccountListAdapter(getActivity(), accountInfo, new AccountListAdapter.Callback() {

                    @Override
                    public void empty() {
                        // Clears both fields and closes the popup when the adapter reports an
                        // empty list.
                        et_login.setText("");
                        et_login_pwd.setText("");
                        accountListPopupWindow.dismiss();
                    }

                    @Override
                    public void delete(int position) {
                        // Order matters. The shown fields are cleared while the removed account
                        // can still be read at position; then it is dropped from storage and from
                        // the list, and then the popup is resized.
                        if (accountInfo != null && accountInfo.size() > 0){
                            Logger.d("del account:"+accountInfo.get(position).getName());

                            String currentShowAccount = et_login.getText().toString().trim();
                            if (accountInfo.get(position).getName().equals(currentShowAccount)){
                                Logger.i("检测到删除的和显示的帐号一致："+currentShowAccount);
                                et_login.setText("");
                                et_login_pwd.setText("");
                            }

                            AccountManager.getInstance().removeAccount(getContext(), accountInfo.get(position));
                            accountInfo.remove(position);

                            if (accountListPopupWindow != null) {
                                updatePopupWindowHeight();
                            }
                            // With one account left, the picker closes, its arrow hides and that
                            // account fills the fields. For example, deleting one of two accounts
                            // leaves index 0 as the only entry.
                            if (accountInfo.size() <= 1) {
                                if (accountListPopupWindow != null) accountListPopupWindow.dismiss();
                                iv_account_list.setVisibility(View.GONE);
                                et_login.setText(accountInfo.get(0).name);
                                et_login_pwd.setText(accountInfo.get(0).pwd);
                            } else {
                                iv_account_list.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }));

        lvAccountList.setOnItemClickListener(this);

        // Built with the list view and a provisional height of 39. setContentView then swaps in
        // the inflated root, and updatePopupWindowHeight sets the real height.
        accountListPopupWindow = new PopupWindow(lvAccountList, et_login.getWidth(),
                ACCOUNT_LISTITEM_HEIGHT, true);
        accountListPopupWindow.setContentView(view);
        accountListPopupWindow.setTouchable(true);
        // A background drawable together with the focusable flag lets touches outside the popup
        // close it.
        accountListPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // However the popup is closed, the field background and the arrow go back to their closed
        // look.
        accountListPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (et_login != null) {
                    et_login.setBackgroundResource(ResourceMan.getDrawableId(NormalLoginFragment.this.getContext(), "sq_h5_sdk_edittext_bg"));
                    iv_account_list.setImageResource(ResourceMan.getDrawableId(NormalLoginFragment.this.getContext(),"sq_h5_sdk_account_list_down"));
                }
            }
        });
        updatePopupWindowHeight();
    }

    /**
     * Height is the number of rows times ACCOUNT_LISTITEM_HEIGHT dp, capped at three rows, or one
     * row when the list is null. For example, 2 accounts give 78 dp and 5 give 117 dp, which
     * dip2px then converts to pixels. A popup already on screen is resized in place.
     */
    protected void updatePopupWindowHeight() {
        if (accountListPopupWindow != null) {
            int accountHeight;
            if (accountInfo == null) {
                accountHeight = ACCOUNT_LISTITEM_HEIGHT;
            } else if (accountInfo.size() >= 3) {
                accountHeight = ACCOUNT_LISTITEM_HEIGHT * 3;
            } else {
                accountHeight = accountInfo.size() * ACCOUNT_LISTITEM_HEIGHT;
            }
            accountHeight = DisplayUtil.dip2px(getContext(), accountHeight);
            Logger.i("popwindow accountHeight:" + accountHeight + ",size:" + accountInfo.size());
            accountListPopupWindow.setHeight(accountHeight);
            accountListPopupWindow.setFocusable(true);
            if (accountListPopupWindow.isShowing()) {
                accountListPopupWindow.update(et_login.getWidth(), accountHeight);
            }
        }
    }

    /**
     * Positions match accountInfo because the adapter was built over that list.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        accountListPopupWindow.dismiss();
        et_login.setText(accountInfo.get(position).getName());
        et_login_pwd.setText(accountInfo.get(position).getPwd());
    }

    /**
     * Requests a code only while the countdown view is enabled and the shared
     * CountDownView.isSendCodeValid flag is set; otherwise the tap is ignored.
     */
    private void getVerifyCode(String phone) {
        if (count_down_view.isEnabled() && CountDownView.isSendCodeValid) {
            sendSMSRequest(phone);
        }
    }

    private void sendSMSRequest(String phone) {
        // Checks in the same order as checkPhoneInfo; the caller has already removed spaces.
        if (StringVerifyUtil.isEmpty(phone)) {
            SDKUtil.showToastByName(getActivity(), SDKAppManager.getInstance().getResName("SDK_PHONE_EMPTY"));
        } else if (phone.length() != 11) {
            SDKUtil.showToastByName(getActivity(), SDKAppManager.getInstance().getResName("SDK_PHONE_ERROR"));
        } else {
            CodeManager.getInstance().getSMSCode(getActivity(), "", phone, new SDKCallback() {
                @Override
                public void onFinished(String responseResult) {
                    // The countdown starts before parsing, so it runs even if the response JSON is
                    // malformed.
                    startCountDown();

                    String show_phone = "";
                    int is_same = 1;
                    try {
                        JSONObject dataObj = new JSONObject(responseResult);
                        show_phone = dataObj.optString("protect_phone");
                        // is_same defaults to 1, so a response without it never shows the tip.
                        is_same = dataObj.optInt("is_same", 1);

                        // The tip shows only when protect_phone is non-empty and is_same is not 1.
                        // On a parse error, showPhoneNum keeps its previous value.
                        if (TextUtils.isEmpty(show_phone) || is_same == 1) {
                            //不显示
                            showPhoneNum = "";
                        } else {
                            showPhoneNum = show_phone;
                            updatePhoneText();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Focus moves to the code field right away. The keyboard is shown for it 200 ms
                    // later. The try/catch covers the case where the fragment has detached and
                    // getContext is null.
                    requestFocus(et_code);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(et_code, 0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },200);
                }

                @Override
                public void onFailure() {

                }
            });
        }
    }

    /**
     * Highlights only the number. The fixed prefix is 12 characters, so the span runs from 12 to
     * 12 plus the number's length; an 11-character number gives 12 to 23.
     */
    private void updatePhoneText(){
        if (tv_phone_login_nosame_tips != null){
            if (!TextUtils.isEmpty(showPhoneNum)){
                tv_phone_login_nosame_tips.setVisibility(View.VISIBLE);
                SpannableString tipsSpan = new SpannableString("验证码已发送至密保手机：" + showPhoneNum);
                tipsSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFDAF2D")), 12, showPhoneNum.length() + 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tv_phone_login_nosame_tips.setText(tipsSpan);
            }else {
                tv_phone_login_nosame_tips.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Resets the countdown before starting it, and does nothing if the view was never bound.
     */
    private void startCountDown(){
        if (count_down_view != null){
            count_down_view.prepareCountDownTime();
            count_down_view.startCountDownTime();
        }
    }


}
