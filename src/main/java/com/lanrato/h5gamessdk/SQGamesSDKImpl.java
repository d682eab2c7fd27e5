/*
 * Carries out the operations forwarded by SQGamesSDK. Each operation that takes a callback first
 * registers it in CallbackManager under a fixed numeric slot, then opens an activity, web view or
 * dialog, or calls a manager. Login and the user center branch on the token stored under
 * "app_pst". Payment builds a URL from the game's pay data plus stored account fields, hands it to
 * PayManager and keeps the extracted pay data in a static field. Lifecycle hooks show or hide the
 * float view and send launch and app-start reports.
 */
package com.lanrato.h5gamessdk;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.lanrato.h5gamessdk.activity.SDKLoginActivity;
import com.lanrato.h5gamessdk.callback.CallbackManager;
import com.lanrato.h5gamessdk.floatview.FloatViewManager;
import com.lanrato.h5gamessdk.manager.AccountManager;
import com.lanrato.h5gamessdk.manager.DataReportManager;
import com.lanrato.h5gamessdk.manager.GDTReportManager;
import com.lanrato.h5gamessdk.manager.InitConfigManager;
import com.lanrato.h5gamessdk.manager.LoginManager;
import com.lanrato.h5gamessdk.manager.PayManager;
import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.lanrato.h5gamessdk.manager.SDKTrackerManager;
import com.lanrato.h5gamessdk.manager.ThirdDataReportManager;
import com.lanrato.h5gamessdk.manager.UrlManager;
import com.lanrato.h5gamessdk.model.UserInformation;
import com.lanrato.h5gamessdk.view.ExitDialog;
import com.lanrato.h5gamessdk.view.LogoutDialog;
import com.gamesdk.baselibs.images.FileUtils;
import com.gamesdk.baselibs.notch.NotchScreenManager;
import com.gamesdk.baselibs.utils.ApplicationPrefUtils;
import com.gamesdk.baselibs.utils.CommonUtils;
import com.gamesdk.baselibs.utils.Logger;
import com.gamesdk.baselibs.utils.ResourceMan;
import com.gamesdk.baselibs.utils.SDKUtil;
import com.gamesdk.baselibs.utils.StringVerifyUtil;

import org.json.JSONObject;

public class SQGamesSDKImpl {

	public static final String TAG = SQGamesSDKImpl.class.getSimpleName();

	//当前支付数据
	protected static String payDataInfo;

	public void sdkInit(Activity activity, BaseGameSDKCallback callback) {
		// Code 10000 reaches the callback right after tracker setup and before the remaining
		// managers initialise, so the game continues while they are still starting.
		CallbackManager.getInstance().setCallback(1, callback);
		try {
			// A failure to read device info is swallowed so that init continues.
			UserInformation.getInstance().initCellPhoneInfo(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
		SDKTrackerManager.getInstance(activity).init();

		callback.onSuccess(10000, new Bundle());
		InitConfigManager.getInstance().init(activity);
		// The tracker is initialised twice, once with the Application and once with the Activity.
		ThirdDataReportManager.getInstance(activity).init(activity.getApplication());
		ThirdDataReportManager.getInstance(activity).init(activity);
		PayManager.getInstance().init(activity);
		GDTReportManager.getInstance().initInOnCreate(activity);
		LoginManager.getInstance().checkGuest(activity,null);
		try{
			NotchScreenManager.getInstance(activity).initCheckNotchScreen(activity);
		}catch (Exception e){
			e.printStackTrace();
		}
	}


	public void sdkLogin(Activity context,BaseGameSDKCallback callback) {
		CallbackManager.getInstance().setCallback(2,callback);
		// Both branches open SDKLoginActivity; a non-empty stored token adds hasLogin=true and the
		// stored display name from SHOW_ACCOUNT.
		String token = ApplicationPrefUtils.getString(context,"app_pst","");
		if(StringVerifyUtil.isEmpty(token)){
			Intent intent = new Intent(context,SDKLoginActivity.class);
			context.startActivity(intent);
		} else{
			String userName = ApplicationPrefUtils.getString(context,"SHOW_ACCOUNT","");
			Intent intent = new Intent(context,SDKLoginActivity.class);
			intent.putExtra("hasLogin",true);
			intent.putExtra("userName",userName);
			context.startActivity(intent);
		}


	}


	public void sdkBackLoginViewListener(BaseGameSDKCallback callback) {
		CallbackManager.getInstance().setCallback(6, callback);
	}


	public void sdkGamePay( Activity context, String payData,BaseGameSDKCallback callback) {
		CallbackManager.getInstance().setCallback(5, callback);
		payDataInfo = payData;
		//判断payData的格式，如果是Json格式，则解析paydata。如果是单纯字符串格式，则直接传给paydata全局变量。
		try {
			JSONObject jsonObject = new JSONObject(payData);
			payDataInfo = jsonObject.optString("paydata", payData);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Logger.i(TAG, "---------sqSDKGamePay------------");

		String loginAccount = ApplicationPrefUtils.getString(context, "login_account","");
		String token = ApplicationPrefUtils.getString(context, "app_pst","");
		String versionInfo = IGameSDK.SDK_VERSION;
		String gameId = UserInformation.getInstance().getAppid();

		// payDataInfo is URL-encoded here; the remaining fields go through Uri.Builder, which
		// encodes them.
		String payUrl = UrlManager.getInstance().getUrlOfPay() + "?payData=" + Uri.encode(payDataInfo);

		// The remaining fields are appended after payData, giving for example
		// ...?payData=abc%3D&user_token=...&login_account=...&version_name=...&game_id=...
		Uri.Builder uriBuilder = Uri.parse(payUrl).buildUpon();
		uriBuilder.appendQueryParameter("user_token", token);
		uriBuilder.appendQueryParameter("login_account", loginAccount);
		uriBuilder.appendQueryParameter("version_name", versionInfo);
		uriBuilder.appendQueryParameter("game_id", gameId);

		// The flag is "1" when logo mode is on (set from config in SQGamesSDK.initSDKModel) and
		// "2" otherwise.
		if(AccountManager.getInstance().isShowLogo()){
			uriBuilder.appendQueryParameter(UrlManager.NAME_IS_SQ, "1");
		}else{
			uriBuilder.appendQueryParameter(UrlManager.NAME_IS_SQ, "2");
		}

		payUrl = uriBuilder.toString();

		// "distribute" is read from the original payData, not from payDataInfo; non-JSON input
		// leaves it empty.
		String distPayData = "";
		try {
			JSONObject jsonObject = new JSONObject(payData);
			distPayData = jsonObject.optString("distribute");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The distribute data and the URL are stored on PayManager before goPay starts the
		// payment.
		PayManager.getInstance().setDistributePayData(distPayData);
		PayManager.getInstance().setPayUrl(payUrl);
		PayManager.getInstance().goPay(payUrl);

		// When jrtt_simulate_file.cfg reads exactly "1", payDataInfo is Base64-decoded as JSON and
		// its money value is sent as a purchase report, with a toast on success. Any read or parse
		// error is swallowed, so payment is unaffected. The file is read through the context
		// SDKAppManager holds, cast to Activity.
		String jrttSimuLate = "";
		try{
			jrttSimuLate = FileUtils.readFile((Activity)SDKAppManager.getInstance().getContext(),"jrtt_simulate_file.cfg");
			Logger.i("JRTTSM, jrttSimuLate:"+jrttSimuLate);
			if(jrttSimuLate.equals("1")){
				String s = new String(Base64.decode(payDataInfo.getBytes(), Base64.NO_WRAP));
				JSONObject jsonObject = new JSONObject(s);
				String money = jsonObject.optString("money");

				boolean success = ThirdDataReportManager.getInstance(context).reportPurchase(true,money);
				if(success){
					Toast.makeText(context, "成功发送今日头条充值模拟数据！", Toast.LENGTH_LONG).show();
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		//支付时按需弹出实名认证
		InitConfigManager.getInstance().showRealNameAuthDialog(false,null);

	}

	public void sdkReportRoleInfo(Activity context, Bundle bundleObj) {
		if(bundleObj == null)
			return;
		// A Bundle without DATATYPE yields 0, and types outside the listed constants are ignored;
		// the custom-event check is a separate if, so it is tested even after an earlier branch
		// ran.
		int type = bundleObj.getInt(IGameSDK.DATATYPE);
		Logger.i("sdkReportRoleInfo(), type:"+type);
		if(type == IGameSDK.DATA_TYPE_SERVER_INFO || type == IGameSDK.DATA_TYPE_CREATE_ROLE){
			DataReportManager.getInstance().reportEnterGameServerData(context,bundleObj,type);
		}else if(type == IGameSDK.DATA_TYPE_ENTER_GAME || type == IGameSDK.DATA_TYPE_PRE_ENTER_GAME){
			DataReportManager.getInstance().reportEnterGameData(context,bundleObj,type);
		}
		if(type == IGameSDK.DATA_TYPE_CUSTOM_EVENT){
			DataReportManager.getInstance().reportCustomEvent(context,bundleObj);
		}

	}

	public void sdkLogout(Activity activity, BaseGameSDKCallback callback) {
		// This public overload never shows the confirm dialog.
		sdkLogout(activity,false,callback);
	}

	public void sdkLogout(final Activity activity, boolean showConfirmDialog, final  BaseGameSDKCallback callback) {

		CallbackManager.getInstance().setCallback(4,callback);

		// Cancelling the dialog reports -10005; confirming, or skipping the dialog, goes through
		// sdkRealLogout.
		if(showConfirmDialog){
			LogoutDialog dialog = new LogoutDialog(activity, new LogoutDialog.Callback() {
				@Override
				public void onConfirm() {
					sdkRealLogout(activity,callback);
				}

				@Override
				public void onCancel() {
					callback.onFailure(-10005,"logout cancel!");
				}
			});
			dialog.show();
		}else{
			sdkRealLogout(activity,callback);
		}
	}


	private void sdkRealLogout(Activity activity, BaseGameSDKCallback callback){
		Logger.i("sdkLogout , onConfirm ~");
		// 移除账号浮标
		FloatViewManager.getInstance().destroyFloatView();

		if(UserInformation.getInstance().isLogin()) {
			// The login flag is cleared before LoginManager.logout receives the callback; when no
			// user is logged in, the callback gets -10003 with the localised SDK_NOT_LOGIN text.
			UserInformation.getInstance().setLogin(false);
			LoginManager.getInstance().logout(activity,callback);

		}else{
			callback.onFailure(-10003,activity.getString(ResourceMan.getStringId(activity, SDKAppManager.getInstance().getResName("SDK_NOT_LOGIN"))));
		}
	}

	public void sdkOpenUserCenter(Activity activity,int type){
		String token = ApplicationPrefUtils.getString(activity, "app_pst","");
		// Without a stored token nothing opens; only a toast shows.
		if(TextUtils.isEmpty(token)){
			CommonUtils.showToast(activity,"请先登录");
			return;
		}
		String url = UrlManager.getInstance().getFloatViewURL(activity,type);
		UrlManager.getInstance().startWebView(activity,url,"",new Bundle());
	}

	public void sqBindPhone(final Activity act,BaseGameSDKCallback callback){
		CallbackManager.getInstance().setCallback(7, callback);

		String url = UrlManager.getInstance().getFloatViewURL(act, IGameSDK.USER_CENTER_TYPE_USER);
		// The user-center URL is extended with &userPage=bindPhone so that the bind-phone page
		// opens in the web view; slot 7 keeps the callback.
		url = url+"&userPage=bindPhone";

		UrlManager.getInstance().startWebView(act,url,"绑定手机",new Bundle());
	}

	public void onCreate(Activity activity) {
		Logger.i("sq onCreate() ~");
		//上报启动事件
		ThirdDataReportManager.getInstance(activity).reportLaunch();
	}

	public void onStart(Activity activity) {
	}

	public void onRestart(Activity activity) {

	}

	public void onResume(Activity activity) {
		// SQGamesSDK.onResume calls this after allowing the float view; onPause hides it again.
		displayFloatView(activity);
		GDTReportManager.getInstance().reportAppStart(activity);
	}

	public void onPause(Activity activity) {
		hideFloatView(activity);
	}

	public void onStop(Activity activity) {

	}

	public void onDestroy(Activity activity) {
		//数据上报
		DataReportManager.getInstance().stopPushPing();
		FloatViewManager.getInstance().destroyFloatView();
	}

	/**
	 * Synchronized on this instance, so show and hide never run at the same time through it.
	 */
	public synchronized void displayFloatView(Activity activity) {
		FloatViewManager.getInstance().showFloatView(activity);
	}

	public synchronized void hideFloatView(Activity activity) {
		FloatViewManager.getInstance().hideFloatView();
	}

	public void exit(final Activity activity, BaseGameSDKCallback callback) {

		// A null or non-running activity gets no dialog, and the callback is not called.
		if(activity==null || !SDKUtil.isActivityRunning(activity)){
			return;
		}

		ExitDialog exitDialog = new ExitDialog(activity, new ExitDialog.Callback() {
			@Override
			public void onConfirm() {
				// 数据埋点
				ThirdDataReportManager.getInstance(activity).reportExit();
				// Only confirming reports the exit and calls onSuccess with 0; cancelling invokes
				// no callback.
				callback.onSuccess(0,new Bundle());
			}

			@Override
			public void onCancel() {

			}
		});
		exitDialog.show();
	}

	

}
