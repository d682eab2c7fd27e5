/*
 * Sends the one-time activation report. init skips the request when a stored flag says it already
 * succeeded; otherwise it posts to the URL registered as FIRST_REPORT. On a reply with code 1 it
 * stores the flag and clears UserInformation's first-launch marker. The singleton keeps whichever
 * Context the latest getInstance call passed.
 */
package com.lanrato.h5gamessdk.manager;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.h5gamessdk.model.HttpRequestEntity;
import com.lanrato.h5gamessdk.model.UserInformation;
import com.gamesdk.baselibs.network.DataCallback;
import com.gamesdk.baselibs.network.DoRequestUtils;
import com.gamesdk.baselibs.network.model.RequestModel;
import com.gamesdk.baselibs.utils.ApplicationPrefUtils;
import com.gamesdk.baselibs.utils.Logger;

import org.json.JSONObject;

/**
 * 激活上报：每次安装只上报一次（上报成功后本地记下，之后不再上报）
 */
public class SDKTrackerManager {

    public static final String TAG = "SDKTrackerManager";

    private static SDKTrackerManager instance;

    private Context context;

    private SDKTrackerManager(Context context) {
        this.context = context;
    }

    public static synchronized SDKTrackerManager getInstance(Context context) {
        if (instance == null) {
            instance = new SDKTrackerManager(context);
        }
        // Replaced on every call, so init uses the Context from the most recent getInstance, not
        // the first one.
        instance.context = context;
        return instance;
    }

    public void init() {
        if (ApplicationPrefUtils.getBoolean(context, UserInformation.KEY_ACTIVATION_REPORTED, false)) {
            Logger.printLog(TAG, "activation already reported");
            return;
        }
        // Captured as a final local so the async callback keeps the Context current at request
        // time, even if getInstance swaps the field before the reply arrives.
        final Context ctx = context;
        String url = UrlManager.getInstance().getUrlByName("FIRST_REPORT");
        DoRequestUtils.doRequest(ctx, new DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                // Any other code, a missing code field (optInt gives 0), or a network error leaves
                // the flag unset, so the next init sends the report again.
                if (result.optInt("code") == 1) {
                    Logger.printLog(TAG, "activation report success");
                    ApplicationPrefUtils.getAccountPreferences(ctx).edit()
                            .putBoolean(UserInformation.KEY_ACTIVATION_REPORTED, true).apply();
                    UserInformation.getInstance().setData_is_first("0");
                } else {
                    Logger.printErrorLog(TAG, "activation report fail: " + result.optString("msg"));
                }
            }

            @Override
            public void callbackError(String error) {
                Logger.printErrorLog(TAG, "activation report error: " + error);
            }
        }, new RequestModel(url, ctx, new HttpRequestEntity((Bundle) null).buildRequestEntityForSend(), false));
    }
}
