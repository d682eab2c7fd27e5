/*
 * A process-wide entry point that games call for init, login, payment, logout, exit, role
 * reporting and the web user center. Nearly every call is forwarded to one SQGamesSDKImpl kept in
 * a static field. Init, login and pay first store their Activity through setContext, which also
 * passes it to SDKAppManager, so getContext returns the last such Activity. Lifecycle callbacks
 * set whether the float view may show and whether data reporting is paused before delegating.
 * Permission results for two request codes are checked here against the stored context.
 */
package com.lanrato.h5gamessdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.h5gamessdk.floatview.FloatViewManager;
import com.lanrato.h5gamessdk.manager.AccountManager;
import com.lanrato.h5gamessdk.manager.ActivityResultManager;
import com.lanrato.h5gamessdk.manager.DataReportManager;
import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.lanrato.h5gamessdk.manager.ThirdDataReportManager;
import com.lanrato.h5gamessdk.manager.UrlManager;
import com.gamesdk.baselibs.utils.CommonUtils;
import com.gamesdk.baselibs.utils.Logger;
import com.gamesdk.baselibs.utils.PermissionManager;
import com.gamesdk.baselibs.utils.SDKUtil;

import java.util.Properties;

import wendu.dsbridge.DWebView;

public class SQGamesSDK implements IGameSDK{

	public static final String TAG = SQGamesSDK.class.getSimpleName();
	//单例模式声明变量
	private static SQGamesSDK instance;
	//上下文context：在资源文件读取和使用资源时需要，获取资源等
	private Context context;

	//SQGamesSDKImpl对象
	private static SQGamesSDKImpl h5gamessdkImpl;

	//DCL单例模式获取SQGamesSDK对象。
	public static SQGamesSDK getInstance() {
		// The outer check skips the lock once the instance exists; the inner check stops two
		// threads that both saw null from each building one.
		if(instance == null){
			synchronized (SQGamesSDK.class) {
				if(instance == null){
					instance = new SQGamesSDK();
				}
			}
		}

		return instance;
	}

	//单例模式初始化
	private SQGamesSDK(){
		// The static impl is assigned only here, so it is created once per SQGamesSDK instance,
		// which getInstance builds once.
		h5gamessdkImpl = new SQGamesSDKImpl();

	}

	/////////////////////////////////////// 设置sq SDK信息为单例模式调用 ///////////////////////////////////////
	//初始化SDK。
	public void sqSDKInit(Activity context,BaseGameSDKCallback callback) {
		// The context is stored before initSDKModel so the config is read with this same Activity;
		// a config failure is only logged, and sdkInit still runs.
		setContext(context);
		try {
			initSDKModel(this.context);
		} catch (Exception e) {
			Logger.e("initSDKModel failed, please check!");
			e.printStackTrace();
		}
		h5gamessdkImpl.sdkInit(context, callback);
	}

	private void initSDKModel(Context context){
		// Guest mode is on for any configured value other than empty or "0", so "1" and "yes" both
		// enable it.
		Properties properties = SDKUtil.readPropertites(context, IGameSDK.CONFIG_GAME_NAME);
		String hasGuestConfig = properties.getProperty(IGameSDK.CONFIG_KEY_SDK_CONFIG_LOGIN_GUEST, "0");
		Logger.d("parse hasGuestConfig:"+hasGuestConfig);
		AccountManager.getInstance().setGuestModel(!TextUtils.isEmpty(hasGuestConfig)  && !"0".equals(hasGuestConfig));

		String hasLogoConfig = properties.getProperty(IGameSDK.CONFIG_KEY_SDK_CONFIG_SDK_HASLOGO, "0");
		Logger.d("parse hasLogoConfig:"+hasLogoConfig);
		// A non-numeric value such as "abc" leaves statusLogo at 0, which turns logo mode off; "2"
		// turns it on; the no-logo-no-float style is set only when the number equals
		// SDK_UI_STYLE_NOLOGO_NOFLOAT.
		int statusLogo = 0;
		try{
			statusLogo = Integer.parseInt(hasLogoConfig);
		}catch (Exception e){
			e.printStackTrace();
		}

		AccountManager.getInstance().setLogoModel(!TextUtils.isEmpty(hasLogoConfig)  && statusLogo>0);
		AccountManager.getInstance().setNoLogoAndFloatStyle(statusLogo == IGameSDK.SDK_UI_STYLE_NOLOGO_NOFLOAT);
	}


	//登录SDK。
	public void sqSDKLogin(Activity context,BaseGameSDKCallback callback) {
		setContext(context);
		// A tap rejected by isFastClick does nothing, and the callback is never invoked.
		if(!SDKUtil.isFastClick()){   // 防连点
			h5gamessdkImpl.sdkLogin(context, callback);
		}
	}


	//SDK接口上报数据实现
	public void sqSDKReportRoleInfo(Activity context, Bundle bundleObj) {

		// Unlike login and pay, this call does not update the stored context.
		h5gamessdkImpl.sdkReportRoleInfo(context, bundleObj);
	}


	//游戏方法回调,监听登录界面点击操作顺序。
	public void sqSDKBackLoginViewListener(BaseGameSDKCallback callback) {

		h5gamessdkImpl.sdkBackLoginViewListener(callback);

	}


	//支付方法。
	public void sqSDKGamePay(Activity context, String payData,BaseGameSDKCallback callback) {
		setContext(context);
		if(!SDKUtil.isFastClick()) {   // 防连点
			h5gamessdkImpl.sdkGamePay(context, payData,callback);
		}
	}

	//界面方式完全退出SDK
	public void sqSDKExit(Activity activity, BaseGameSDKCallback callback) {
		h5gamessdkImpl.exit(activity, callback);
	}


	//注销方法
	public void sqSDKLogout(Activity activity,BaseGameSDKCallback callback) {
		h5gamessdkImpl.sdkLogout(activity, callback);

	}


	//打开用户中心
	public void sqOpenUserCenter(Activity activity,int type){
		h5gamessdkImpl.sdkOpenUserCenter(activity, type);

	}


	/**
	 * 加载网页url
	 * @param act
	 * @param url 网页链接
	 * @param title 标题string，无值传""
	 * @param extraInfo  额外参数
	 */
	public void sqLoadUrl(Activity act, String url, String title, Bundle extraInfo){
		UrlManager.getInstance().startWebView(act, url, title, extraInfo);
	}


	/**
	 * 进行手机绑定的回调接口
	 */
	public void sqBindPhone(Activity act,BaseGameSDKCallback callback){
		h5gamessdkImpl.sqBindPhone(act, callback);

	}


	/////////////////////////////////////// 生命周期管理 ///////////////////////////////////////
	@Override
	public void onCreate(Activity activity) {
		h5gamessdkImpl.onCreate(activity);
	}

	@Override
	public void onStart(Activity activity) {
		Logger.i("sdk onStart ~");
		h5gamessdkImpl.onStart(activity);
	}

	@Override
	public void onRestart(Activity activity) {
		Logger.i("sdk onRestart ~");
		h5gamessdkImpl.onRestart(activity);
	}

	@Override
	public void onResume(Activity activity) {
		Logger.i("sdk onResume ~");
		// Showing must be allowed before the impl's onResume, which displays the float view.
		FloatViewManager.getInstance().setCanShowFloat(true);
		h5gamessdkImpl.onResume(activity);

		ThirdDataReportManager.getInstance(activity).onResume();
		DataReportManager.getInstance().setGamePause(false);
	}

	@Override
	public void onPause(Activity activity) {
		Logger.i("sdk onPause ~");
		// Showing is disallowed before the impl's onPause hides the float view, and reporting is
		// marked as paused.
		FloatViewManager.getInstance().setCanShowFloat(false);
		h5gamessdkImpl.onPause(activity);

		ThirdDataReportManager.getInstance(activity).onPause();
		DataReportManager.getInstance().setGamePause(true);
	}

	@Override
	public void onStop(Activity activity) {
		Logger.i("sdk onStop ~");
		FloatViewManager.getInstance().setCanShowFloat(false);
		h5gamessdkImpl.onStop(activity);
	}

	@Override
	public void onDestroy(Activity activity) {
		FloatViewManager.getInstance().setCanShowFloat(false);
		Logger.i("sdk onDestroy ~");
		h5gamessdkImpl.onDestroy(activity);
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		Logger.i("sdk onActivityResult ~");
		// Results go only to ActivityResultManager; the impl is not called.
		ActivityResultManager.getInstance().process(requestCode,resultCode,data);
	}

	@Override
	public void onNewIntent(Intent intent) {
		Logger.i("sdk onNewIntent ~");
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults){
		Logger.i("sdk onRequestPermissionsResult,requestCode:"+requestCode);
		// The stored context is cast to Activity, so setContext must have received an Activity
		// before a result arrives; code 10304 checks only the storage permission.
		if(requestCode == 10304){
			if(PermissionManager.getInstance((Activity)getContext()).lacksPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
				CommonUtils.showToast(getContext(), "请开启手机存储权限后重试");
				DWebView.onReceiveNullValue();
			}else{
				PermissionManager.getInstance((Activity) getContext()).noticePermissionChanged(requestCode);
			}
		}else if(requestCode == 10303){
			if(PermissionManager.getInstance((Activity)getContext()).lacksPermission(Manifest.permission.CAMERA)
					|| PermissionManager.getInstance((Activity)getContext()).lacksPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
				// When both camera and storage are missing, only the camera toast shows because
				// the storage check is an else-if; in either case DWebView is told that no value
				// is coming.
				if(PermissionManager.getInstance((Activity)getContext()).lacksPermission(Manifest.permission.CAMERA)){
					CommonUtils.showToast(getContext(), "请开启相机权限后重试");
				}else if(PermissionManager.getInstance((Activity)getContext()).lacksPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
					CommonUtils.showToast(getContext(), "请开启手机存储权限后重试");
				}
				DWebView.onReceiveNullValue();
			}else{
				PermissionManager.getInstance((Activity) getContext()).noticePermissionChanged(requestCode);
			}
		}

	}


	/////////////////////////////////////// 设置context ///////////////////////////////////////
	public void setContext(Context context){
		this.context = context;

		// SDKAppManager keeps its own reference, which SQGamesSDKImpl reads during payment.
		SDKAppManager.getInstance().setContext(context);
	}

	public Context getContext(){
		return this.context ;
	}
	
	
	
	
	///////////////////////////////////////  显示和隐藏第三方浮标  ///////////////////////////////////////
	//显示第三方浮标
	public void displayFloatView(Activity activity){
		h5gamessdkImpl.displayFloatView(activity);
	}

	//隐藏第三方浮标
	public void hideFloatView(Activity activity){
		h5gamessdkImpl.hideFloatView(activity);
	}

    
}
