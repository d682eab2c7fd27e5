/*
 * Collects brand, model, OS version, Android id, the value from CommonUtils.getDeviceId, the
 * client id and the screen size into one JSON object and returns its text.
 */
package com.game.usdk.model;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.alibaba.fastjson.JSONObject;
import com.game.usdk.GameUSDK;
import com.game.usdk.xutils.tools.utils.CommonUtils;

/**
 * 设备信息，下单与激活上报时以 JSON 文本提交
 */
public class GameUDeviceInfo {
    /**
     * Used for the content resolver and the display metrics.
     */
    private final Context context;

    public GameUDeviceInfo(Context context) {
        this.context = context;
    }

    public String getDeviceInfo() {
        JSONObject obj = new JSONObject();
        obj.put("brand", Build.BRAND);
        obj.put("model", Build.MODEL);
        obj.put("os", "android");
        obj.put("os_version", CommonUtils.getOSVersion());
        obj.put("android_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        obj.put("imei", CommonUtils.getDeviceId(context));
        // The same id GameUSDK stores; it is "" if GameUSDK has no context yet.
        obj.put("client_id", GameUSDK.getInstance().getClientId());
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Current display pixels as width x height, for example 1080 and 2340 give "1080x2340";
        // the values follow the metrics at call time.
        obj.put("screen", dm.widthPixels + "x" + dm.heightPixels);
        return obj.toJSONString();
    }
}
