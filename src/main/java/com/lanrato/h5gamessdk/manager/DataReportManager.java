/*
 * Sends game-role events to the SDK server, forwards the role and enter events to
 * ThirdDataReportManager, and runs a repeating online heartbeat once the player enters the game.
 * Every request body comes from roleParams, which adds the stored token and account, a timestamp
 * in seconds and an MD5 sign. Requests go out through report, which only logs the outcome. The
 * heartbeat runs on pingHandler: startPushPing saves roleInfo and arms pingTask, and each tick
 * posts an online-time report plus an anti-addiction push check. setGamePause and stopPushPing
 * control the heartbeat from outside.
 */
package com.lanrato.h5gamessdk.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.lanrato.h5gamessdk.Constant;
import com.lanrato.h5gamessdk.IGameSDK;
import com.lanrato.h5gamessdk.model.HttpRequestEntity;
import com.gamesdk.baselibs.network.DataCallback;
import com.gamesdk.baselibs.network.DoRequestUtils;
import com.gamesdk.baselibs.network.model.RequestModel;
import com.gamesdk.baselibs.utils.ApplicationPrefUtils;
import com.gamesdk.baselibs.utils.Logger;
import com.gamesdk.baselibs.utils.SDKUtil;

import java.security.MessageDigest;

import org.json.JSONObject;

/**
 * 游戏角色数据上报（选服、创角、进入游戏、自定义事件），以及进入游戏后的在线时长心跳。
 * 心跳每次同时询问防沉迷推送；游戏在后台时不计时。
 */
public class DataReportManager {

    private static final String TAG = "DataReportManager";

    /** 心跳间隔（秒）的默认值，game.cfg 的 SDK_CONFIG_PUSH_TIME_INTERVAL 可改 */
    private static final int DEFAULT_PING_SECONDS = 60;

    private static DataReportManager instance;

    private final Handler pingHandler = new Handler(Looper.getMainLooper());
    private Runnable pingTask;
    private Bundle roleInfo;
    private boolean isGamePause = false;

    private DataReportManager() {
    }

    public static DataReportManager getInstance() {
        if (instance == null) {
            synchronized (DataReportManager.class) {
                if (instance == null) {
                    instance = new DataReportManager();
                }
            }
        }
        return instance;
    }

    /**
     * 1001：进入服务器，1002：创建角色。
     */
    public void reportEnterGameServerData(Activity context, Bundle roleInfo, int type) {
        // Any type other than DATA_TYPE_CREATE_ROLE goes to the enter-server URL, not just the
        // enter-server type.
        String urlName = type == IGameSDK.DATA_TYPE_CREATE_ROLE ? "DATA_REPORT_CREATE_ROLE" : "DATA_REPORT_ENTER_GAME_SERVER";
        report(context, UrlManager.getInstance().getUrlByName(urlName), roleParams(context, roleInfo, type));
        ThirdDataReportManager.getInstance(context).reportGameData(type, roleInfo);
    }

    /**
     * 1000：进入游戏前，1003：进入游戏；进入游戏后开始在线时长心跳。
     */
    public void reportEnterGameData(Activity context, Bundle roleInfo, int type) {
        String urlName = type == IGameSDK.DATA_TYPE_PRE_ENTER_GAME ? "DATA_REPORT_PRE_ENTER_GAME_SERVER" : "DATA_REPORT_ENTER_GAME";
        report(context, UrlManager.getInstance().getUrlByName(urlName), roleParams(context, roleInfo, type));
        ThirdDataReportManager.getInstance(context).reportGameData(type, roleInfo);
        // Only the full enter-game type starts the heartbeat; the pre-enter report does not.
        if (type == IGameSDK.DATA_TYPE_ENTER_GAME) {
            startPushPing(context, roleInfo);
        }
    }

    /**
     * 3000：自定义事件，事件内容在 extData 中。
     */
    public void reportCustomEvent(Activity context, Bundle eventInfo) {
        HttpRequestEntity params = roleParams(context, eventInfo, IGameSDK.DATA_TYPE_CUSTOM_EVENT);
        // The event name comes from the EXTDATA key and defaults to empty. Custom events are not
        // forwarded to ThirdDataReportManager.
        params.put("event", eventInfo.getString(IGameSDK.EXTDATA, ""));
        report(context, UrlManager.getInstance().getUrlByName("URL_CUSTOM_EVENT_REPORT"), params);
    }

    public void setGamePause(boolean isPause) {
        // While paused, ticks keep rescheduling but skip the request, so background time is not
        // reported.
        isGamePause = isPause;
    }

    public void stopPushPing() {
        if (pingTask != null) {
            pingHandler.removeCallbacks(pingTask);
            pingTask = null;
        }
    }

    private void startPushPing(Context context, Bundle roleInfo) {
        this.roleInfo = roleInfo;
        // Cancelling first stops a second enter-game report from leaving two loops running at
        // once.
        stopPushPing();
        final long intervalMs = readPingSeconds(context) * 1000L;
        pingTask = new Runnable() {
            @Override
            public void run() {
                if (!isGamePause) {
                    // online_time is the interval length, for example 60 with the default. It is
                    // sent on each tick rather than as a running total.
                    ping(intervalMs / 1000);
                }
                // The task reposts itself every interval whether or not the game is paused, so it
                // runs until stopPushPing. The first tick fires one interval after start, not
                // immediately.
                pingHandler.postDelayed(this, intervalMs);
            }
        };
        pingHandler.postDelayed(pingTask, intervalMs);
    }

    private void ping(long onlineSeconds) {
        // Uses the SDK's current context rather than the one given at start, and skips the tick
        // when none is set.
        Context context = SDKAppManager.getInstance().getContext();
        if (context == null) {
            return;
        }
        // data_type 0 marks the heartbeat; roleInfo is the Bundle saved by the last startPushPing.
        HttpRequestEntity params = roleParams(context, roleInfo, 0);
        params.put("online_time", String.valueOf(onlineSeconds));
        report(context, UrlManager.getInstance().getUrlByName("URL_TIME_ONLINE_INIT"), params);
        AntiAddictionManager.getInstance().antiAddictionPush(context);
    }

    private int readPingSeconds(Context context) {
        try {
            int seconds = Integer.parseInt(SDKUtil.readPropertites(context, IGameSDK.CONFIG_GAME_NAME)
                    .getProperty(IGameSDK.CONFIG_KEY_SDK_CONFIG_PUSH_TIME_INTERVAL, "" + DEFAULT_PING_SECONDS).trim());
            // Zero or negative values, unparsable text and any exception while reading the config
            // all fall back to 60.
            return seconds > 0 ? seconds : DEFAULT_PING_SECONDS;
        } catch (Exception e) {
            return DEFAULT_PING_SECONDS;
        }
    }

    private HttpRequestEntity roleParams(Context context, Bundle info, int type) {
        Bundle bundle = new Bundle();
        String loginAccount = ApplicationPrefUtils.getString(context, "login_account", "");
        // Unix time in seconds; the same string goes into both the time field and the sign input.
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        bundle.putString("token", ApplicationPrefUtils.getString(context, "app_pst", ""));
        bundle.putString("login_account", loginAccount);
        bundle.putString("data_type", String.valueOf(type));
        // A null info sends only token, account, type, time and sign, without any server or role
        // fields.
        if (info != null) {
            bundle.putString("sid", valueOf(info, IGameSDK.SERVERID));
            bundle.putString("sname", valueOf(info, IGameSDK.SERVERNAME));
            bundle.putString("actor_id", valueOf(info, IGameSDK.ROLEID));
            bundle.putString("actor_name", valueOf(info, IGameSDK.ROLENAME));
            bundle.putString("actor_level", valueOf(info, IGameSDK.ROLELEVEL));
            bundle.putString("vip_level", valueOf(info, IGameSDK.VIPLEVEL));
            bundle.putString("balance", valueOf(info, IGameSDK.BALANCE));
        }
        bundle.putString("time", time);
        // The sign is the MD5 hex of the login account, then the time, then the constant key,
        // joined with no separator.
        bundle.putString("sign", md5(loginAccount + time + Constant.DATE_REPORT_KEY));
        return new HttpRequestEntity(bundle);
    }

    private static String valueOf(Bundle bundle, String key) {
        Object value = bundle.get(key);
        // Any stored type is converted with String.valueOf, so an int level of 5 becomes "5";
        // absent keys become empty strings.
        return value == null ? "" : String.valueOf(value);
    }

    private void report(Context context, final String url, HttpRequestEntity params) {
        DoRequestUtils.doRequest(context, new DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject data) {
                Logger.printLog(TAG, "report " + url + " -> " + data);
            }

            @Override
            public void callbackError(String error) {
                Logger.printErrorLog(TAG, "report " + url + " error:" + error);
            }
        }, new RequestModel(url, context, params.buildRequestEntityForSend(), false));
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                // Each byte is masked to 0..255 and written as two lowercase hex digits, which
                // gives 32 characters for the 16-byte digest.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
