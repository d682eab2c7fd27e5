/*
 * Builds the key/value parameter map sent with the SDK's HTTP requests. The map is a HashMap whose
 * values come from the UserInformation singleton and its ad config Properties, with fixed defaults
 * when the Properties are null or lack a key. The Bundle constructor layers basic device fields,
 * user and tracking fields, the tj_h5tg summary, clientid and app ids, and then the caller's
 * Bundle entries, so a later put overwrites an earlier one with the same key. The JSON constructor
 * skips all defaults and copies only the parsed fields. buildRequestEntityForSend turns every
 * value into a String for sending, while toString renders the map as JSON.
 */
package com.lanrato.h5gamessdk.model;

import android.os.Bundle;

import com.gamesdk.baselibs.utils.Logger;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Values keep their original types, such as Integer or JSONObject, until buildRequestEntityForSend
 * turns them into Strings.
 */
public class HttpRequestEntity extends HashMap<String, Object> implements Serializable {
	public static final long serialVersionUID = 1L;
	public static final String PASSPORT = "passport";
	public static final String PASSWORD = "password";
	public static final String OTYPE = "otype";
	public static final String ST = "st";
	public static final String S = "s";
	public static final String EXT = "ext";
	public static final String FROM = "from";
	public static final String REFER = "referer";
	public static final String REFERER_PARAM = "referer_param";
	public static final String APP_PST = "app_pst";
	public static final String APP_ACCESS_TOKEN = "app_access_token";
	public static final String APP_REFRESH_TOKEN = "app_refresh_token";
	public static final String APP_EXPIRE_IN = "app_expire_in";
	public static final String APP_OPENID = "app_openid";
	
	public static final String LOGIN_ACCOUNT = "login_account" ;
	
	public static final String APPID = "appid";
	public static final String GAME_ID = "game_id";
	public static final String SUB_GAME_ID = "sub_game_id";
	public static final String TIMESTAMP = "timestamp";
	public static final String DEVICE_TOKEN = "device_token";
	public static final String DEVICE_ID = "device_id";
	public static final String DEVICE_ID_2 = "device_id2";
	public static final String DEVICE_TIME = "device_time";
	public static final String SAVE_STATE = "save_state";
	public static final String PHONE = "phone";
	public static final String CODE = "code";
	public static final String PHONE_ACCOUNT = "phone_account";
	public static final String PHONE_CODE = "phone_code";
	/**
	 * The constant name does not match its key: the key is "password1".
	 */
	public static final String COMFIRM_PASSWORD = "password1";
	public static final String GUEST_RPWD = "return";
	public static final String AJAX = "ajax";
	public static final String GAME_SERVER_ID = "game_server_id";
	public static final String IMG_CODE = "img_code";

	
	/**
	 * This key holds a pipe-joined summary of the PT code, the referer type and the device info,
	 * built in the Bundle constructor.
	 */
	public static final String NAME_TJ_H5 = "tj_h5tg";
	public static final String BID = "bid";
	public static final String TJ_WAY = "tj_way";
	public static final String LID = "lid";
	public static final String TJ_FROM = "tj_from";
	public static final String ADRTYPE = "adrtype";
	public static final String CALLBACK = "callback";

	/**
	 * These uppercase TJ_ keys are filled only by putUserParams, and most of them copy the ad
	 * config values also stored under DATA_ keys.
	 */
	public static final String TJ_GID = "TJ_GID";
	public static final String TJ_SGID = "TJ_SGID";
	public static final String TJ_GSID = "TJ_GSID";
	public static final String TJ_FPFM = "TJ_FPFM";
	public static final String TJ_REFR = "TJ_REFR";
	public static final String TJ_REFRP = "TJ_REFRP";
	public static final String TJ_ADP = "TJ_ADP";
	public static final String TJ_ADT = "TJ_ADT";
	public static final String TJ_BID = "TJ_BID";
	public static final String TJ_LID = "TJ_LID";
	public static final String TJ_EXT = "TJ_EXT";
	public static final String TJ_DVIO = "TJ_DVIO";
	public static final String CLIENTID = "clientid";

	/**
	 * Neither path nor fileName is a map entry, so neither appears in toString or
	 * buildRequestEntityForSend, and no constructor here sets them.
	 */
	public String path;
	public String fileName;
	
	/**
	 * These lowercase keys repeat the ad-config values that putBasicParams also stores under
	 * DATA_ADPARAM and DATA_ADTYPE.
	 */
	public static final String AD_PARAM = "ad_param";
	public static final String AD_TYPE = "ad_type";
			
	
	/**
	 * The DATA_ keys are request keys, and several of them are also property names looked up in
	 * the ad config Properties.
	 */
	public static final String DATA_APPS = "APPS";
	public static final String DATA_DEVICEPLATE = "DEVICEFORM";
	public static final String DATA_IMEI = "IMEI";
	public static final String DATA_ANDROID_ID = "ANDROIDID";
	public static final String DATA_UE_ANDROID_ID = "UEANDROIDID";
	public static final String DATA_LANGUAGE = "LANGUAGE";
	public static final String DATA_MAC = "MAC";
	public static final String DATA_NETTYPE = "NET_TYPE";
	public static final String DATA_PACKAGE_NAME = "PACKAGE_NAME";
	public static final String DATA_OS_VERSION = "OS_VERSION";
	public static final String DATA_OAID = "OAID";
	public static final String DATA_PACKAGE_VERSION = "PACKAGE_VERSION";
	public static final String DATA_PHONE_BRAND = "PHONEBRAND";
	public static final String DATA_PHONE_MF = "PHONEMF";
	public static final String DATA_PHONE_MODEL = "PHONE_MODEL";
	public static final String DATA_PLATFORM = "PLAT_FORM";
	public static final String DATA_PTCODE = "PT_CODE";
	public static final String DATA_SCREENRESOL = "RESOLUTION";
	public static final String DATA_PUBLISH_PLATFORM = "PUBLISH_PLATFORM";
	public static final String DATA_THIRDPLATFORM = "THIRD_PLATFORM";
	public static final String DATA_REFERER = "REFERER";
	public static final String DATA_REFERER_PARAM = "REFERER_PARAM";
	public static final String DATA_REFERER_TYPE = "REFERER_TYPE";
	public static final String DATA_GAME_ID="GAME_ID";
	public static final String DATA_IDFA = "IDFA";
	public static final String DATA_SDK_VERSION= "SDK_VERSION";
	public static final String DATA_SUB_GAMEID="SUB_GAME_ID";
	public static final String DATA_IS_FIRST="IS_FIRSTLAUNCH";
	public static final String DATA_ACTIVATION_TIME="ACTIVATION_TIME";
	public static final String DATA_ACTIVATION_CODE = "ACTIVATION_CODE";
	public static final String DATA_DEVICE_CODE = "DEVICE_CODE";

	public static final String DATA_ADTYPE = "AD_TYPE";
	public static final String DATA_ADPARAM = "AD_PARAM";
	public static final String DATA_BROWSER = "BROWSER";
	public static final String DATA_ADBID = "BID";
	public static final String DATA_ADLID = "LID";
	public static final String DATA_LAUNCH_TIME = "LAUNCH_TIME";
	public static final String DATA_LAUNCH_GAME = "LAUNCH_GAME";
	public static final String DATA_ACTION = "ACTION";

	/**
	 * These three values are copied from the ad config by putBasicParams and default to "" when
	 * the config or the key is absent.
	 */
	public static final String SDK_IS_JRTT = "SDK_IS_JRTT";
	public static final String SDK_JRTT_APPID = "SDK_JRTT_APPID";
	public static final String SDK_JRTT_APPNAME = "SDK_JRTT_APPNAME";

	/**
	 * Adds only the basic device fields, with no TJ_ fields, appid, game_id or clientid.
	 */
	public HttpRequestEntity() {
		super();
		putBasicParams();
	}

	public HttpRequestEntity(Bundle requestBundle) {
		this(requestBundle, true);
	}

	/**
	 * The order matters: basic fields, user fields, tj_h5tg, clientid, appid and game_id are put
	 * first, and the Bundle entries last, so a Bundle key such as "ext" = "x" replaces the "" that
	 * putUserParams set.
	 */
	public HttpRequestEntity(Bundle requestBundle, boolean isNeedBasicParams) {
		super();
		if (isNeedBasicParams)
			putBasicParams();
		putUserParams();

		//拼接 tj_h5tg 参数
		String ptCode = UserInformation.getInstance().getAdConfigProperties().getProperty(DATA_PTCODE, "h5zy");
		String refererType = UserInformation.getInstance().getAdConfigProperties().getProperty(DATA_REFERER_TYPE, "h503");
		String h5tjStr = ptCode + "|" + refererType + "|" + new DeviceInfo().getDeviceInfo();
		Logger.d("h5tjStr:" + h5tjStr);

		put(CLIENTID,UserInformation.getInstance().getData_activation_code());
		put(NAME_TJ_H5, h5tjStr);

		put(APPID, UserInformation.getInstance().getAppid());
		// game_id takes getAppid(), the same value as appid, while TJ_GID and GAME_ID take
		// getData_game_id().
		put(GAME_ID, UserInformation.getInstance().getAppid());

		if (requestBundle != null) {
			Set<String> keys = requestBundle.keySet();
			for (String key : keys) {
				Object value = requestBundle.get(key);
				// The null test comes first because String.valueOf(null) is "null", not empty. A
				// null or "" value is stored as "", and any other value is stored as its original
				// object.
				if (value == null || String.valueOf(value).isEmpty()) {
					put(key, "");
				} else {
					put(key, value);
				}
			}
		}
	}
	
	/**
	 * Builds the map from JSON text alone, with no basic or user fields. Invalid JSON throws
	 * inside the JSONObject constructor before any put, so the catch leaves the map empty.
	 */
	public HttpRequestEntity(String requestParams) {
		super();
		try {
			JSONObject json = new JSONObject(requestParams);
			// names() is null for an empty object, which gives an empty map.
			JSONArray names = json.names();
			for(int i=0; names != null && i< names.length(); i++){
			    String key = names.get(i).toString();
			    // opt keeps nested objects, arrays and JSONObject.NULL as they are, without
			    // turning them into Strings.
			    put(key, json.opt(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each field falls back to a fixed default when the Properties are null or lack the key:
	 * "h5sdk" for the platform, "h5_test" for the referer, "0" for the bid and "" for the rest.
	 * TJ_LID and LID default to "", while putBasicParams defaults DATA_ADLID to "0".
	 */
	private void putUserParams(){
		put(TJ_GID, UserInformation.getInstance().getData_game_id());
		put(TJ_SGID, UserInformation.getInstance().getData_c_game_id());
		put(TJ_GSID, "");
		Properties prop = UserInformation.getInstance().getAdConfigProperties();
		// The Properties are fetched once and reused, so every field below sees the same snapshot.
		put(TJ_FPFM, prop==null ? "h5sdk" : prop.getProperty(DATA_PLATFORM, "h5sdk"));
		put(TJ_REFR, prop==null ? "h5_test" : prop.getProperty(DATA_REFERER, "h5_test"));
		put(TJ_REFRP, prop==null ? "" : prop.getProperty(DATA_REFERER_PARAM, ""));
		put(TJ_ADP, prop==null ? "" : prop.getProperty(DATA_ADPARAM, ""));
		put(TJ_ADT, prop==null ? "" : prop.getProperty(DATA_ADTYPE, ""));
		put(TJ_BID, prop==null ? "0" : prop.getProperty(DATA_ADBID, "0"));
		put(TJ_LID, prop==null ? "" : prop.getProperty(DATA_ADLID, ""));
		put(AD_PARAM, prop==null ? "" : prop.getProperty(DATA_ADPARAM, ""));
		put(AD_TYPE, prop==null ? "" : prop.getProperty(DATA_ADTYPE, ""));
		put(BID, prop==null ? "0" : prop.getProperty(DATA_ADBID, "0"));
		put(LID, prop==null ? "" : prop.getProperty(DATA_ADLID, ""));
		
		put(SUB_GAME_ID, UserInformation.getInstance().getData_c_game_id());
		
		// EXT and GAME_SERVER_ID start as ""; a Bundle entry with the same key replaces them,
		// because Bundle entries are put last.
		put(EXT, "");
		put(GAME_SERVER_ID, "");
	}
	
	private void putBasicParams() {
		put(DATA_APPS, UserInformation.getInstance().getData_apps());
		put(DATA_DEVICEPLATE, UserInformation.getInstance().getData_deviceplate());	
		put(DATA_IMEI, UserInformation.getInstance().getData_imei());
		put(DATA_ANDROID_ID, UserInformation.getInstance().getData_androidid());
		put(DATA_UE_ANDROID_ID, UserInformation.getInstance().getData_ueandroidid());	
		put(DATA_LANGUAGE, UserInformation.getInstance().getData_language());
		put(DATA_MAC, UserInformation.getInstance().getData_mac());
		put(DATA_NETTYPE, UserInformation.getInstance().getData_nettype());
		put(DATA_PACKAGE_NAME, UserInformation.getInstance().getData_package_name());
		put(DATA_OS_VERSION, UserInformation.getInstance().getData_os_version());
		put(DATA_OAID, UserInformation.getInstance().getData_oaid());
		put(DATA_PACKAGE_VERSION, UserInformation.getInstance().getData_package_version());
		put(DATA_PHONE_BRAND, UserInformation.getInstance().getData_phone_brand());
		put(DATA_PHONE_MF, UserInformation.getInstance().getData_phone_manufacturer());
		put(DATA_PHONE_MODEL, UserInformation.getInstance().getData_phone_model());
        put(DATA_PUBLISH_PLATFORM, UserInformation.getInstance().getData_publish_platform());

        put(DATA_SDK_VERSION, UserInformation.getInstance().getData_sdk_version());
		put(DATA_GAME_ID, UserInformation.getInstance().getData_game_id());
		put(DATA_SUB_GAMEID, UserInformation.getInstance().getData_c_game_id());
		put(DATA_IS_FIRST, UserInformation.getInstance().getData_is_first());
		put(DATA_ACTIVATION_CODE, UserInformation.getInstance().getData_activation_code());
		put(DATA_DEVICE_CODE, UserInformation.getInstance().getData_device_code());
		put(DATA_ACTIVATION_TIME, UserInformation.getInstance().getData_activation_time());
		put(DATA_SCREENRESOL, UserInformation.getInstance().getData_screenresol());
		// Launch time is whole seconds as a String, so 1234567890 ms becomes "1234567".
		put(DATA_LAUNCH_TIME, (System.currentTimeMillis() / 1000) + "");
		put(DATA_LAUNCH_GAME, UserInformation.getInstance().getData_game_id());

		Properties prop = UserInformation.getInstance().getAdConfigProperties();
		put(DATA_PUBLISH_PLATFORM, prop==null ? "" : prop.getProperty(DATA_PUBLISH_PLATFORM, ""));
		put(DATA_THIRDPLATFORM, prop==null ? "" : prop.getProperty(DATA_THIRDPLATFORM, ""));
		put(DATA_PTCODE, prop==null ? "h5zy" : prop.getProperty(DATA_PTCODE, "h5zy"));
		put(DATA_BROWSER, prop==null ? "" : prop.getProperty(DATA_BROWSER, ""));
		put(DATA_PLATFORM, prop==null ? "h5sdk" : prop.getProperty(DATA_PLATFORM, "h5sdk"));
		put(DATA_REFERER_TYPE, prop==null ? "h503" : prop.getProperty(DATA_REFERER_TYPE, "h503"));
		put(DATA_REFERER, prop==null ? "h5_test" : prop.getProperty(DATA_REFERER, "h5_test"));
		put(DATA_REFERER_PARAM, prop==null ? "" : prop.getProperty(DATA_REFERER_PARAM, ""));
		put(DATA_ADPARAM, prop==null ? "" : prop.getProperty(DATA_ADPARAM, ""));
		put(DATA_ADTYPE, prop==null ? "" : prop.getProperty(DATA_ADTYPE, ""));
		put(DATA_ADBID, prop==null ? "0" : prop.getProperty(DATA_ADBID, "0"));
		put(DATA_ADLID, prop==null ? "0" : prop.getProperty(DATA_ADLID, "0"));
		// IDFA is always sent as an empty String.
		put(DATA_IDFA, "");

		put(SDK_IS_JRTT, prop==null ? "" : prop.getProperty(SDK_IS_JRTT, ""));
		put(SDK_JRTT_APPID, prop==null ? "" : prop.getProperty(SDK_JRTT_APPID, ""));
		put(SDK_JRTT_APPNAME, prop==null ? "" : prop.getProperty(SDK_JRTT_APPNAME, ""));

	}

	/**
	 * An empty map gives "{}". Otherwise each entry is put into a JSONObject, where a null value
	 * drops the key and a failing put, such as a NaN Double, is printed and skipped.
	 */
	@Override
	public String toString() {
		String showInfo;
		if (isEmpty()) {
			showInfo = "{}";
		} else {
			JSONObject json = new JSONObject();
			Set<Entry<String, Object>> set = entrySet();
			Iterator<Entry<String, Object>> iter = set.iterator();
			while (iter.hasNext()) {
				Entry<String, Object> entry = iter.next();
				String key = entry.getKey();
				Object val = entry.getValue();
				try {
					json.put(key, val);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			showInfo = json.toString();
		}
		return showInfo;
	}

	/**
	 * Returns a new map, so later changes to this entity do not reach it. String.valueOf turns
	 * Integer 5 into "5", and a null or JSONObject.NULL value into the text "null".
	 */
	public Map<String, String> buildRequestEntityForSend() {
		Map<String, String> map = new HashMap<String, String>();
		Set<Entry<String, Object>> set = entrySet();
		Iterator<Entry<String, Object>> iter = set.iterator();
		while (iter.hasNext()) {
			Entry<String, Object> entry = iter.next();
			String key = entry.getKey();
			Object val = entry.getValue();
			map.put(key, String.valueOf(val));
		}
		return map;
	}
}
