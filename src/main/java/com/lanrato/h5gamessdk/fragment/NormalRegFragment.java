/*
 * Runs the plain account registration screen. initView binds views by resource name, presets the
 * agreement box and adapts the layout to the logo mode. If the name field is empty it asks the
 * server for a generated account. When the name field loses focus the name is checked by the
 * server, and the reply may point the user to phone login. The register button and the keyboard's
 * done key both run checkInfo and then execute. A successful registration sets isRegSuccess and
 * finishes the host activity, and for generated accounts it then shows a dialog with the
 * credentials. Static fields on the login fragments carry the typed phone number and the chosen
 * login type across the switch.
 */
package com.lanrato.h5gamessdk.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrato.h5gamessdk.manager.AccountManager;
import com.lanrato.h5gamessdk.manager.AgreementManager;
import com.lanrato.h5gamessdk.manager.LoginManager;
import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.lanrato.h5gamessdk.manager.SDKCallback;
import com.lanrato.h5gamessdk.view.AccountImageDialog;
import com.lanrato.h5gamessdk.view.SQAgreementDialog;
import com.gamesdk.baselibs.utils.CommonUtils;
import com.gamesdk.baselibs.utils.Logger;
import com.gamesdk.baselibs.utils.ResourceMan;
import com.gamesdk.baselibs.utils.SDKUtil;
import com.gamesdk.baselibs.utils.ScreenUtils;
import com.gamesdk.baselibs.utils.StringVerifyUtil;

import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 普通账号注册fragment
 * 1.1.用户名校验
 *
 */
public class NormalRegFragment extends BaseUserFragment {

	public static final String TAG = "NormalRegFragment";

	/**自动设置的账号前缀*/
	private static final String PROFIX_AUTO_ACCOUNT = "tgzh";
	/**自动设置的密码前缀*/
	private static final String PROFIX_AUTO_PWD = "tg";
	/**用户协议按钮*/
	private TextView tv_register_service;
	/**用户协议CheckBox*/
	private CheckBox ckb_user_agreement;

	/**
	 * tv_reg_titles gets extra margins when no logo is shown, and layout_reg_register_service is
	 * hidden in the no-logo float style; adjustSDKLoginUIByType sets both.
	 */
	private View layout_reg_register_service, tv_reg_titles;

    /**
     * Both links open the same login fragment, and onClick sets
     * NormalLoginFragment.currentLoginType first to pick which one it shows.
     */
    protected TextView tv_go_phone, tv_go_account;

	//注册成功状态标志
	private boolean isRegSuccess = false;
	
	@Override
	public void init() {
		super.init();
		Logger.i(TAG, "init");
	}

	@Override
	public void initView() {
		super.initView();
		Logger.i(TAG, "initView");

		tv_reg_titles = mContentView.findViewById(ResourceMan.getResourceId(getActivity(), "tv_reg_titles"));
		layout_reg_register_service = mContentView.findViewById(ResourceMan.getResourceId(getActivity(), "layout_reg_register_service"));
		ckb_user_agreement = mContentView.findViewById(ResourceMan.getResourceId(getActivity(), "ckb_user_agreement"));
		// The box starts checked when no logo is shown. Otherwise it follows AgreementManager's
		// in-memory state, which is false until setAgreementChecked is called.
		ckb_user_agreement.setChecked(!AccountManager.getInstance().isShowLogo() || AgreementManager.getInstance().isAgreementChecked());

		tv_register_service = mContentView.findViewById(ResourceMan.getResourceId(getActivity(), "tv_register_service"));
		tv_register_service.setClickable(true);
		tv_register_service.setOnClickListener(this);

		btn_user_action = mContentView.findViewById(ResourceMan.getResourceId(getActivity(), "btn_user_action"));
		btn_user_action.setOnClickListener(this);

		tv_go_phone = mContentView.findViewById(ResourceMan.getResourceId(getActivity(), "tv_go_phone_login"));
		tv_go_phone.setOnClickListener(this);

		tv_go_account = mContentView.findViewById(ResourceMan.getResourceId(getActivity(), "tv_go_account_login"));
		tv_go_account.setOnClickListener(this);

		adjustSDKLoginUIByType(AccountManager.getInstance().isShowLogo());

		// Pressing done on the password keyboard clicks the register button, so both paths run
		// through onClick and checkInfo.
		registerSoftInputDoneEvent(et_login_pwd, new SoftInputDoneEvent() {
			@Override
			public void doneEvent() {
				if(btn_user_action != null){
					btn_user_action.performClick();
				}
			}
		});

		registerCleanEditText(et_login);
		// The password field uses a second clear button, found by the "iv_clean2" id.
		registerCleanEditText(et_login_pwd, "iv_clean2");

        et_login.setFocusable(true);
        et_login.requestFocus();

        et_login.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Logger.d("account reg, focus change! hasFocus:" + hasFocus);
				// The check runs only when focus leaves the field, so a name is validated once per
				// field exit rather than on each keystroke.
				if (!hasFocus) {
					final String accountStr = et_login.getText().toString();
					LoginManager.getInstance().checkAccount(getActivity(), accountStr, new SDKCallback() {
						@Override
						public void onFinished(String info) {
							//注册成功后不再提示账号校验结果
							if (!isRegSuccess) {
								// The check is skipped after registration succeeds, because the
								// finished screen should not toast a late reply.
								parseAccountCheckResult(accountStr, info);
							}
						}

						@Override
						public void onFailure() {
						}
					});
				}
			}
		});

        // This must run after the fields are bound, because its callback writes into et_login and
        // et_login_pwd.
        requestAutoSetAccount();
	}

	/**
	 * 根据SDK模式调整UI
	 * 1.有无logo : logo/Float
	 *
	 * @param isShowLogo 是否显示logo
	 */
	private void adjustSDKLoginUIByType(boolean isShowLogo){
		//用户协议区域
        if(AccountManager.getInstance().isNoLogoAndFloatStyle()) {
        	layout_reg_register_service.setVisibility(View.INVISIBLE);
        } else {
        	layout_reg_register_service.setVisibility(View.VISIBLE);
        }

		//增加无Logo显示时的间距
		if(!isShowLogo){
			// The cast requires tv_reg_titles to sit inside a LinearLayout.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tv_reg_titles.getLayoutParams();
			lp.topMargin = ScreenUtils.dip2px(getActivity(), 20);
			lp.bottomMargin = ScreenUtils.dip2px(getActivity(), 20);
			tv_reg_titles.setLayoutParams(lp);
		}
	}

	private void parseAccountCheckResult(String accountStr, String info){
		try {
			Logger.i("parseAccountCheckResult() accountStr:" + accountStr + ",info:" + info);
			JSONObject resultObject = new JSONObject(info);
			int code = resultObject.optInt("code");
			String msg = resultObject.optString("msg", "");
			JSONObject dataObject = resultObject.optJSONObject("data");
			// A reply without "data" is not a phone number, so its message is still shown.
			int is_phone = dataObject == null ? 0 : dataObject.optInt("is_phone",0);
			// A phone number gets a hint, and it is stored in NormalLoginFragment.phoneNum for the
			// login screen. Any other reply toasts the server message, unless code is 2, which is
			// only logged.
			if(is_phone == 1){
				CommonUtils.showToast(SDKAppManager.getInstance().getContext(), "您输入的是手机号，请切换至手机登录");
				NormalLoginFragment.phoneNum = accountStr;
			}else{
				if(code != 2){
					CommonUtils.showToast(SDKAppManager.getInstance().getContext(), msg);
				}else{
					Logger.e("checkAccount fail: " + resultObject.toString());
				}
			}
		} catch (Exception e) {
			// A malformed reply is only printed, so the user sees no message.
			e.printStackTrace();
		}
	}

	private boolean isAutoSetAccount(String account){
		// For example, "tgzh8812" counts as generated, while "abc" or an empty name does not.
		return !TextUtils.isEmpty(account) && account.startsWith(PROFIX_AUTO_ACCOUNT);
	}

	@Override
	protected void cleanDone(String inputStr) {
		super.cleanDone(inputStr);
		// A generated name and its password are filled together, so clearing the name also clears
		// the password.
		if(isAutoSetAccount(inputStr)){
			//清空的时候，密码也跟着清空
			et_login_pwd.setText("");
		}
	}

	/**
	 * 输入框为空时自动设置用户名和密码
	 */
	private void requestAutoSetAccount(){
		// The request is made only when the field is empty, so a name the user already typed is
		// never replaced.
		if(et_login == null || TextUtils.isEmpty(et_login.getText().toString())){
			LoginManager.getInstance().getAutoSetAccount(getActivity(), new SDKCallback() {
				@Override
				public void onFinished(String info) {
					Logger.i("requestAutoSetAccount callback info:" + info);
					try {
						JSONObject obj = new JSONObject(info);
						final String account = obj.optString("account", "");
						// getActivity() is null once the user has left this screen.
						if(!TextUtils.isEmpty(account) && getActivity() != null){
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// Emptiness is checked again on the UI thread, because the
									// user may have typed while the request was pending.
									if(TextUtils.isEmpty(et_login.getText().toString())){
										// nextInt(900000) gives 0 to 899999, and adding 100000
										// always yields six digits. For example, 42 becomes the
										// password "tg100042".
										et_login.setText(account);
										//密码为前缀加6位随机数
										et_login_pwd.setText(PROFIX_AUTO_PWD + (new SecureRandom().nextInt(900000) + 100000));
									}
								}
							});
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure() {

				}
			});
		}
	}

	/**
	 * 设置用户协议的勾选状态
	 * @param checked	勾选状态
	 */
	private void setAgreementChecked(boolean checked){
		if(ckb_user_agreement != null){
			ckb_user_agreement.setChecked(checked);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// tv_go_back, iv_pwd_eye and isPwdDisplay come from the base class.
		if (v.equals(tv_go_back)) {
			loginPresenter.toMainView(getActivity());
		} else if (v.equals(btn_user_action)) {
			//注册
			execute();
		} else if (v.equals(tv_register_service)) {
			//展示用户协议
			AgreementManager.getInstance().showAgreementView(getActivity(), new SQAgreementDialog.DialogDismissCallback() {
				@Override
				public void onCancel() {}

				@Override
				public void onConform() {
					// Confirming only ticks the local box; AgreementManager's stored state is not
					// changed here.
					setAgreementChecked(true);
				}
			}, "");
		} else if (v.equals(tv_go_phone)) {
            String inputText = et_login.getText().toString();
            // Only input that SDKUtil accepts as a phone number is handed to PhoneInitFragment for
            // prefilling.
            if(SDKUtil.isPhoneNum(inputText)){
                PhoneInitFragment.show_phone = inputText;
            }
            // The login type must be set before switching, because both links open the login
            // fragment and the type decides what it shows.
            NormalLoginFragment.currentLoginType = NormalLoginFragment.LOGIN_TYPE_PHONE;
			SDKFragmentManager.getInstance().goFragmentView(this, SDKFragmentManager.TYPE_NORMAL_LOGIN);
		} else if (v.equals(tv_go_account)) {
            NormalLoginFragment.currentLoginType = NormalLoginFragment.LOGIN_TYPE_ACCOUNT;
            SDKFragmentManager.getInstance().goFragmentView(this, SDKFragmentManager.TYPE_NORMAL_LOGIN);
		} else if (v.equals(iv_pwd_eye)){
			// Each tap flips between shown and hidden password text.
			isPwdDisplay = !isPwdDisplay;
			changePwdDisplayState(et_login_pwd, isPwdDisplay);
		}
	}

	/**
	 * Checks run in order: name, password, agreement. Only the first failure shows a toast, and
	 * true is returned only when all three pass.
	 */
	private boolean checkInfo(String account, String pwd){

		boolean result = false;
		if(StringVerifyUtil.isEmpty(account)){
			SDKUtil.showToastById(getActivity(), ResourceMan.getStringId(getActivity(), SDKAppManager.getInstance().getResName("SDK_ACCOUNT_EMPTY")));
		}else if(StringVerifyUtil.isEmpty(pwd)){
			SDKUtil.showToastById(getActivity(), ResourceMan.getStringId(getActivity(), SDKAppManager.getInstance().getResName("SDK_PWD_EMPTY")));
		}else if(!ckb_user_agreement.isChecked()){
			SDKUtil.showToastById(getActivity(), ResourceMan.getStringId(getActivity(), SDKAppManager.getInstance().getResName("SDK_NOT_READ_USER_AGREEMENT")));
		} else {
			result = true;
		}

		return result;
	}

	private void execute(){
		final String account = et_login.getText().toString();
		final String pwd = et_login_pwd.getText().toString();
		if(checkInfo(account, pwd)){
			// The unused registration fields are passed as empty strings, and only the name and
			// password are sent.
			LoginManager.getInstance().register(getActivity(), account, "", "" , "", pwd, new SDKCallback() {
				@Override
				public void onFinished(String info) {
					// The flag is set before the screen closes, so a focus-check reply that
					// arrives late no longer toasts.
					isRegSuccess = true;
					getActivity().finish();

					// 自动账号提示
					if(isAutoSetAccount(account) && SDKAppManager.getInstance().getContext() != null){
						((Activity)(SDKAppManager.getInstance().getContext())).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The dialog is built on the SDK app context, because this
								// fragment's activity was just finished.
								AccountImageDialog imageDialog = new AccountImageDialog(SDKAppManager.getInstance().getContext());
								imageDialog.showDialog();
								imageDialog.setAccountInfo(account, pwd);
								imageDialog.setTipsState(AccountImageDialog.TIPS_STATE_AUTO_ACCOUNT);
							}
						});
					}
				}

				@Override
				public void onFailure() {
					// Clearing the flag lets account-check results show again after a failed
					// attempt.
					isRegSuccess = false;
				}
			});
		}
	}

}
