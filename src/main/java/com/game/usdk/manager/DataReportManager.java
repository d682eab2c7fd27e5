/*
 * Builds form parameters for three kinds of report (device activation, tracked events and role
 * data) and posts each with HttpTask. Every report starts from baseParams: app id, pid, client id,
 * the current GUID and the time in Unix seconds. Results are only logged, with no retry.
 * GameUSDK.setGameUser writes GUID, and getGameChannel reads the channel keys from game.cfg for
 * GameUChannel.
 */
package com.game.usdk.manager;

import android.content.Context;

import com.game.usdk.GameUSDK;
import com.game.usdk.model.GameUChannel;
import com.game.usdk.model.GameUDeviceInfo;
import com.game.usdk.model.GameUGameData;
import com.game.usdk.model.TrackEventEnum;
import com.game.usdk.platform.Platform;
import com.game.usdk.xutils.http.GameSDKCallback;
import com.game.usdk.xutils.http.HttpTask;
import com.game.usdk.xutils.tools.log.LoggerU;

import java.util.HashMap;

/**
 * 统一SDK数据上报：设备激活、采集事件、游戏角色数据，均提交到SDK数据服务器
 */
public class DataReportManager {

    public static final String URL_REPORT_DEVICE = "https://data-report.example/index.php?c=usdk-report&a=device";
    public static final String URL_REPORT_EVENT = "https://data-report.example/index.php?c=usdk-report&a=event";
    public static final String URL_REPORT_ROLE = "https://data-report.example/index.php?c=usdk-report&a=role";

    /** game.cfg 中渠道信息的键 */
    public static final String CFG_PT_TYPE = "USDK_PT_TYPE";
    public static final String CFG_CHANNEL_ID = "USDK_CHANNEL_ID";

    private static DataReportManager instance;

    /**
     * 当前登录用户的 uid，随上报提交；未登录或注销后为空
     */
    public String GUID = "";

    private DataReportManager() {
    }

    public static synchronized DataReportManager getInstance() {
        if (instance == null) {
            instance = new DataReportManager();
        }
        return instance;
    }

    /**
     * 激活上报：设备信息
     */
    public void reportDeviceInfo(Context context) {
        // Without a context nothing is sent.
        if (context == null) {
            return;
        }
        HashMap<String, String> params = baseParams();
        // A single JSON text field produced by GameUDeviceInfo.
        params.put("device_info", new GameUDeviceInfo(context).getDeviceInfo());
        post(context, URL_REPORT_DEVICE, params);
    }

    /**
     * 采集事件上报
     *
     * @param ext 事件附带的 JSON 文本，可为空
     */
    public void reportEvent(TrackEventEnum event, String ext) {
        if (event == null) {
            return;
        }
        // 渠道自己采集登录过程时(isIgnoreReportEvent)，不再重复上报渠道登录的几个事件
        if (Platform.isIgnoreReportEvent && (event == TrackEventEnum.SDK_INVOKE_LOGIN
                || event == TrackEventEnum.SDK_LOGIN_SUCCESS || event == TrackEventEnum.SDK_LOGIN_FAIL)) {
            return;
        }
        // Uses GameUSDK's context, not a parameter. Before onCreate or init the event is dropped
        // and only logged.
        Context context = GameUSDK.getInstance().getContext();
        if (context == null) {
            LoggerU.e("reportEvent skipped, no context: " + event);
            return;
        }
        HashMap<String, String> params = baseParams();
        params.put("event", event.name());
        params.put("ext", ext == null ? "" : ext);
        post(context, URL_REPORT_EVENT, params);
    }

    /**
     * 游戏角色数据上报(1000..1004)
     */
    public void reportGameData(Context context, GameUGameData gameData) {
        if (context == null || gameData == null) {
            return;
        }
        HashMap<String, String> params = baseParams();
        // Numeric fields are sent as decimal strings, so unset ints send "0". Null strings pass
        // through str and are sent as "".
        params.put("data_type", String.valueOf(gameData.getDataType()));
        params.put("server_id", str(gameData.getZoneId()));
        params.put("server_name", str(gameData.getZoneName()));
        params.put("role_id", str(gameData.getRoleId()));
        params.put("role_name", str(gameData.getRoleName()));
        params.put("role_level", String.valueOf(gameData.getRoleLevel()));
        params.put("party_name", str(gameData.getPartyName()));
        params.put("vip_level", str(gameData.getVipLevel()));
        params.put("balance", String.valueOf(gameData.getBalance()));
        params.put("power", String.valueOf(gameData.getPower()));
        params.put("role_ctime", str(gameData.getRoleCTime()));
        params.put("role_level_mtime", str(gameData.getRoleLevelMTime()));
        post(context, URL_REPORT_ROLE, params);
    }

    /**
     * 当前包的渠道信息(读 game.cfg)
     */
    public GameUChannel getGameChannel() {
        // Missing keys give "", because getConfig never returns null.
        GameUChannel channel = new GameUChannel();
        channel.pt_type = GameUSDK.getInstance().getConfig(CFG_PT_TYPE);
        channel.channel_id = GameUSDK.getInstance().getConfig(CFG_CHANNEL_ID);
        return channel;
    }

    private HashMap<String, String> baseParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("game_id", GameUSDK.getInstance().getAppId());
        params.put("pid", GameUSDK.getInstance().getInterceptorPid());
        params.put("client_id", GameUSDK.getInstance().getClientId());
        params.put("guid", GUID == null ? "" : GUID);
        // Whole seconds; for example 12345678 ms becomes "12345".
        params.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        return params;
    }

    /**
     * Turns null into "" so no parameter value is null.
     */
    private static String str(String s) {
        return s == null ? "" : s;
    }

    private void post(Context context, final String url, HashMap<String, String> params) {
        // Reports are sent without waiting; url is final so the callbacks can log it.
        new HttpTask(context).post(url, params, new GameSDKCallback() {
            @Override
            public void onSuccess(String data, String tag) {
                LoggerU.d("report ok: " + url);
            }

            @Override
            public void onError(int code, String msg) {
                LoggerU.e("report error: " + url + ", code:" + code + ", msg:" + msg);
            }

            @Override
            public void onNetError(String msg) {
                LoggerU.e("report net error: " + url + ", " + msg);
            }
        });
    }
}
