/*
 * Passes commands between a JavaScript side and the hosting MainActivity. handleCall reads "cmd"
 * from an incoming JSON body, parses the "cxt" string for commands that carry data, and forwards
 * to a static wrapper that calls the activity. The instance methods ending in R, along with
 * onPause and onResume, build outgoing bodies with "cmd" and "cxt" and hand them to
 * JSBridge.app2js. Calls into the activity depend on the static mMainActivity, which only the
 * constructor sets, so until an instance exists those wrappers and handleCall return without
 * effect.
 */
package game;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkMgr {

	/**
	 * Shared by all the static wrappers; each new SdkMgr overwrites it, so the last activity
	 * passed in receives every later call.
	 */
	public static MainActivity mMainActivity = null;

	public SdkMgr(MainActivity ma) {
		mMainActivity = ma;
	}

	public static void login() {
		if (mMainActivity == null) {
			return;
		}
		mMainActivity.sdkLogin();

	}

	public static void logout() {
		if (mMainActivity == null) {
			return;
		}
		mMainActivity.sdkLogout();

	}

	public static void purchase(String jsonData) {
		if (mMainActivity == null) {
			return;
		}
		mMainActivity.purchase(jsonData);

	}

	public static void uploadData(String jsonData) {
		if (mMainActivity == null) {
			return;
		}
		mMainActivity.uploadData(jsonData);
	}

	public static void bindPhone() {
		if (mMainActivity == null) {
			return;
		}
		mMainActivity.bindPhone();
	}

	public static void extraData(String jsonData) {
		if (mMainActivity == null) {
			return;
		}
		mMainActivity.extraData(jsonData);
	}

	public static void getAppConfig() {
		if (mMainActivity == null) {
			return;
		}
		mMainActivity.getAppConfig();
	}

	public static void setClip(String content) {
		if (mMainActivity == null) {
			return;
		}
		mMainActivity.copy(content);
	}

	public static void openUrl(String url) {
		if (mMainActivity == null) {
			return;
		}
		mMainActivity.openUrl(url);
	}

	public static void showWebView(String url) {
		if (mMainActivity == null) {
			return;
		}
		mMainActivity.openWebView(url);
	}

	public static void closeWebView() {
		if (mMainActivity == null) {
			return;
		}
		mMainActivity.closeWebView();
	}

	/**
	 * Unknown cmd values match no branch and are ignored. A missing "cmd", "cxt" or inner field,
	 * or a "cxt" that is not valid JSON, throws JSONException; it is printed and the command is
	 * dropped with no reply.
	 */
	public static void handleCall(JSONObject body) {
		if (mMainActivity == null) {
			return;
		}

		try {
			String cmd = body.getString("cmd");

			if (cmd.equals("login")) {

				login();

			} else if (cmd.equals("changeAccount")) {

				logout();

			} else if (cmd.equals("pay")) {

				// "cxt" arrives as a JSON-encoded string rather than a nested object. Parsing and
				// re-serializing it means malformed text fails here and never reaches the
				// activity.
				String cxt = body.getString("cxt");
				JSONObject data = new JSONObject(cxt);
				purchase(data.toString());
			} else if (cmd.equals("bindPhone")) {
				bindPhone();
			} else if (cmd.equals("openBBS")) {
				mMainActivity.openBBS();
			} else if (cmd.equals("openGift")) {
				mMainActivity.openGift();
			} else if (cmd.equals("extraData")) {

				String cxt = body.getString("cxt");
				JSONObject data = new JSONObject(cxt);
				extraData(data.toString());

			} else if (cmd.equals("getAppConfig")) {
				getAppConfig();
			} else if (cmd.equals("setClip")) {
				// For example, a body {"cmd":"setClip","cxt":"{\"content\":\"abc\"}"} ends in
				// mMainActivity.copy("abc").
				String cxt = body.getString("cxt");
				JSONObject data = new JSONObject(cxt);
				setClip(data.getString("content"));

			} else if (cmd.equals("openUrl")) {
				String cxt = body.getString("cxt");
				JSONObject data = new JSONObject(cxt);
				openUrl(data.getString("url"));

			} else if (cmd.equals("closeWebView")) {

				closeWebView();
			} else if (cmd.equals("showWebView")) {
				String cxt = body.getString("cxt");
				JSONObject data = new JSONObject(cxt);
				showWebView(data.getString("url"));
			} else if (cmd.equals("creatRoleInfo")) {
				String cxt = body.getString("cxt");
				JSONObject data = new JSONObject(cxt);
				// The four role and server events share uploadData, so the added dataType is what
				// tells them apart. A dataType already present in cxt is overwritten.
				data.put("dataType", "creatRoleInfo");
				uploadData(data.toString());
			} else if (cmd.equals("submitRoleInfo")) {
				String cxt = body.getString("cxt");
				JSONObject data = new JSONObject(cxt);
				data.put("dataType", "submitRoleInfo");
				uploadData(data.toString());
			} else if (cmd.equals("upgradeRoleInfo")) {
				String cxt = body.getString("cxt");
				JSONObject data = new JSONObject(cxt);
				data.put("dataType", "upgradeRoleInfo");
				uploadData(data.toString());
			} else if (cmd.equals("selectServer")) {
				String cxt = body.getString("cxt");
				JSONObject data = new JSONObject(cxt);
				data.put("dataType", "selectServer");
				uploadData(data.toString());
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Replies under cmd "login", carrying the given result object as cxt.
	 */
	public void loginR(JSONObject res) {
		try {
			JSONObject body = new JSONObject();
			body.put("cxt", res);
			body.put("cmd", "login");
			JSBridge.app2js(body);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void logoutR() {
		try {
			JSONObject body = new JSONObject();
			// With org.json, putting a null value removes the key, so this body holds only "cmd".
			body.put("cxt", null);
			body.put("cmd", "pushSwitchAccount");
			JSBridge.app2js(body);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void bindPhoneR() {
		try {
			JSONObject body = new JSONObject();
			body.put("cxt", null);
			body.put("cmd", "bindPhone");
			JSBridge.app2js(body);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void AppConfigR(JSONObject res) {
		try {
			JSONObject body = new JSONObject();
			body.put("cxt", res);
			body.put("cmd", "getAppConfig");
			JSBridge.app2js(body);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void extraDataR(JSONObject res) {
		try {
			JSONObject body = new JSONObject();
			body.put("cxt", res);
			body.put("cmd", "extraData");
			JSBridge.app2js(body);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Unlike the wrappers above, onPause and onResume do not check mMainActivity; they rely only
	 * on JSBridge.
	 */
	public static void onPause() {
		try {
			JSONObject body = new JSONObject();
			body.put("cxt", null);
			body.put("cmd", "pushPause");
			JSBridge.app2js(body);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void onResume() {
		try {
			JSONObject body = new JSONObject();
			body.put("cxt", null);
			body.put("cmd", "pushResume");
			JSBridge.app2js(body);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
