/*
 * Keeps the saved account list in two places: a file written by addAccount and removeAccount, and
 * a copy in the account SharedPreferences. accountList2Json writes that copy on every
 * serialization. Reading prefers the file and falls back to the preference copy when the file is
 * empty. At construction the preference copy is merged into the file when the two differ.
 * Passwords pass through ZipString when written and read. The singleton also holds the SDK mode
 * flags (guest, logo, no-logo float style) that screens read, and static helpers expose the
 * account preferences as strings or as a Bundle.
 */
package com.lanrato.h5gamessdk.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.gamessdk.modules.login.ThirdLoginManager;
import com.lanrato.h5gamessdk.model.Account;
import com.gamesdk.baselibs.images.FileUtils;
import com.gamesdk.baselibs.utils.ApplicationPrefUtils;
import com.gamesdk.baselibs.utils.Logger;
import com.gamesdk.baselibs.utils.ZipString;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountManager {

	/**
	 * The file name under which FileUtils stores the JSON list; NAME_ACCOUNT_SP_KEY holds the same
	 * JSON in preferences.
	 */
	private static final String NAME_ACCOUNT_FILE = "37sdk.info";
	private static final String NAME_ACCOUNT_SP_KEY = "sq_sp_accounts";
	
	private static AccountManager instance;
	
	/**
	 * These defaults hold until setGuestModel, setLogoModel and setNoLogoAndFloatStyle are called.
	 */
	private boolean isGuestSDK = true;
	private boolean isShowLogo = false;
	private boolean isNoLogoAndFloatStyle = false;
	
	/**
	 * The merge runs in the constructor, so the first getInstance needs SDKAppManager's context
	 * set, and that context is cast to Activity.
	 */
	private AccountManager(){
		initAccount();
	}
	
	public static AccountManager getInstance(){
		if(instance == null){
			synchronized (AccountManager.class) {
				if(instance == null){
					instance = new AccountManager();
				}
			}
		}
		return instance;
	}
	
	public boolean isGuestModel(){
		Logger.i("SDK is Guest model: " +isGuestSDK);
		return isGuestSDK;
	}
	
	public void setGuestModel(boolean hasGuest) {
		Logger.d("set SDK model,has guest: " + hasGuest);
		isGuestSDK = hasGuest;
	}
	
	public void setLogoModel(boolean isShowLogo){
		Logger.d("set SDK model,has logo: " + isShowLogo);
		this.isShowLogo = isShowLogo;
		// The logo flag is mirrored into ThirdLoginManager so third-party login screens follow the
		// same mode.
		ThirdLoginManager.getInstance().setIsShowLogo(isShowLogo);
	}
	
	public boolean isShowLogo(){
		Logger.i("SDK isShowLogo: " +isShowLogo);
		return isShowLogo;
	}
	
	public boolean isNoLogoAndFloatStyle(){
		return isNoLogoAndFloatStyle;
	}
	
	public void setNoLogoAndFloatStyle(boolean isNoLogoAndFloatStyle){
		this.isNoLogoAndFloatStyle = isNoLogoAndFloatStyle;
	}

	private void initAccount(){
		//初始化时，检测是否有异账号，如果有异账号，合并
		try{
			Logger.i("[AccountManager] 检测账号是否需要合并");
			String accountJson = FileUtils.readFile((Activity) (SDKAppManager.getInstance().getContext()), NAME_ACCOUNT_FILE);
			String accountJson_from_sp = getAccountPreferences(SDKAppManager.getInstance().getContext()).getString(NAME_ACCOUNT_SP_KEY, "");
			// Merging happens only when the preference copy is non-empty and its text differs from
			// the file's text.
			if(!TextUtils.isEmpty(accountJson_from_sp) && !accountJson.equals(accountJson_from_sp)){
				//sp中的账号与文件中的不一致，需要合并
				Logger.i("[AccountManager] 检测到异账号，合并处理中");
				List<Account> accountListFromSP = parseAccountJson2List(accountJson_from_sp);
				for(Account spAccount : accountListFromSP){
					// addAccount replaces entries with the same name, so accounts from preferences
					// overwrite same-named file entries and add the rest.
					addAccount(SDKAppManager.getInstance().getContext(), spAccount);
				}
			}
		}catch(Exception e){
			Logger.e("[AccountManager] 检测到异账号，合并异常！！！ 请注意检查log");
			e.printStackTrace();
		}
	}

	public void addAccount(Context context, Account account) {
		if (account != null) {
			List<Account> accounts = getAccountsList(context);
			// Names are compared exactly, and entries with an empty name are never matched.
			for (int i = 0; i < accounts.size(); i++) {//如果存在就删除
				if (!TextUtils.isEmpty(accounts.get(i).getName())
						&& accounts.get(i).getName().equals(account.getName())) {
					accounts.remove(i);
				}
			}
			// The new account goes at the end, so the most recently added account is last in the
			// list.
			accounts.add(account);
			// Serializing also refreshes the preference copy, which keeps the two stores in step.
			String accountInfo = accountList2Json(context, accounts);
			try {
				FileUtils.saveFile((Activity) (SDKAppManager.getInstance().getContext()), NAME_ACCOUNT_FILE, accountInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void removeAccount(Context context, Account account) {
		if (account != null) {
			List<Account> accounts = getAccountsList(context);
			for (int i = 0; i < accounts.size(); i++) {//如果存在就删除
				if (!TextUtils.isEmpty(accounts.get(i).getName())
						&& accounts.get(i).getName().equals(account.getName())) {
					Logger.i("removeAccount: "+accounts.get(i).getName());
					accounts.remove(i);
				}
			}
			// The file and the preference copy are rewritten even when no entry matched.
			String accountInfo = accountList2Json(context, accounts);
			try {
				FileUtils.saveFile((Activity) (SDKAppManager.getInstance().getContext()), NAME_ACCOUNT_FILE, accountInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
	}

	public List<Account> getAccountsList(Context context){
		List<Account> accounts = null;
		try{
			String accountJson = FileUtils.readFile(context, NAME_ACCOUNT_FILE);
			//文件中没有账号时，使用sp中保存的账号备份
			String accountJson_from_sp = getAccountPreferences(context).getString(NAME_ACCOUNT_SP_KEY, "");
			// An empty file means no saved accounts there, so the preference backup is used
			// instead.
			if(TextUtils.isEmpty(accountJson)){
				accountJson = accountJson_from_sp;
			}
			accounts = parseAccountJson2List(accountJson);
		}catch(Exception e){
			e.printStackTrace();
			Logger.e("getAccountsList exception!");
		}
		// The result is null if reading throws, and an empty list when there is simply nothing
		// stored.
		return accounts;
	}

	private List<Account> parseAccountJson2List(String accountJson){
		List<Account> accounts = new ArrayList<>();
		if (!TextUtils.isEmpty(accountJson)) {
			try {
				JSONObject obj = new JSONObject(accountJson);
				JSONArray accountJsonArray = obj.optJSONArray("accounts");
				if (accountJsonArray != null && accountJsonArray.length() > 0) {
					for (int i = 0; i < accountJsonArray.length(); i++) {
						// Each element of "accounts" must be a JSON object, or the rest of the
						// list is dropped and only the entries parsed so far are kept.
						JSONObject accountJsonObj = (JSONObject) accountJsonArray.get(i);
						String name = accountJsonObj.optString("name", "");
						String pwd = accountJsonObj.optString("pwd", "");
						// The stored "pwd" text is turned back into the password through
						// ZipString.zipString2Json.
						Account account = new Account(name, ZipString.zipString2Json(pwd));
						accounts.add(account);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return accounts;
	}

	public String accountList2Json(Context context, List<Account> accountList) {
		// If building the JSON fails, this empty string is still written to preferences and
		// returned.
		String accounts_json = "";
		try {
			JSONObject accounts_jsonobj = new JSONObject();
			JSONArray accounts = new JSONArray();
			for (int i = 0; i < accountList.size(); i++) {
				JSONObject account_jsonObj = new JSONObject();
				String name = accountList.get(i).getName();
				String pwd = ZipString.json2ZipString(accountList.get(i).getPwd());
				
				account_jsonObj.put("name", name);
				account_jsonObj.put("pwd", pwd);
				
				accounts.put(account_jsonObj);
			}	
			accounts_jsonobj.put("accounts", accounts);
			accounts_json = accounts_jsonobj.toString(); 
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		//顺便将此压缩字符串存到sp中
		SharedPreferences.Editor editor = getAccountPreferences(context).edit();
		editor.putString(NAME_ACCOUNT_SP_KEY, accounts_json);
		// apply writes asynchronously; commit, used before Gingerbread, writes synchronously.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			editor.apply();
		}else {
			editor.commit();
		}

		return accounts_json;
	}

	public static void setAccountInfo(Context context, String key, String value) {
		SharedPreferences sp = getAccountPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
	    editor.putString(key, value);
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
	       editor.apply();
	    }else {
	       editor.commit();
	    }
	}
	
	private static SharedPreferences getAccountPreferences(Context context){
		return ApplicationPrefUtils.getAccountPreferences(context);
	}
	
	public static String getAccountInfo(Context context, String key, String defaultValue) {
	    return getAccountPreferences(context).getString(key, defaultValue);
	}
	
	public static Bundle getAccountBundle(Context context){
		SharedPreferences sp = getAccountPreferences(context);
        Map<String, ?> content = sp.getAll();
        Bundle accountBundle = new Bundle();	
        for (Map.Entry<String, ?> entry : content.entrySet()) {
        	// Every value is stored as text through String.valueOf, so a boolean true becomes
        	// "true".
        	accountBundle.putString(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return accountBundle;
	}

}
