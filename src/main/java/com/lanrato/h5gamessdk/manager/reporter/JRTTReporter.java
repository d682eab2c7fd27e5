/*
 * Forwards SDK events to the ByteDance AppLog SDK. init checks the app id, app name and channel
 * passed by the manager. If any of them is empty, it sets reporterType to NONE, and isReportData
 * then makes every later event return early. Otherwise it starts AppLog with the id and channel;
 * registration, purchase, role creation and level-up events then go through GameReportHelper or
 * AppLog.onEventV3, and setUniqueUid sets the AppLog user id.
 */
package com.lanrato.h5gamessdk.manager.reporter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;
import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.gamesdk.baselibs.utils.Logger;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 今日头条上报实现
 */
public class JRTTReporter extends BaseDataReporter {

    //今日头条 游戏角色创建/更新 事件
    private static final String KEY_JRTT_CREATE_GAMEROLE = "create_gamerole";    //角色创建埋点
    private static final String KEY_JRTT_UPDATE_LEVEL = "update_level";      //角色升级埋点

    /**
     * Starts as JRTT, so events sent before init are not blocked by isReportData.
     */
    private int reporterType = IDataReporter.REPORTER_JRTT;


    public JRTTReporter(Context context) {
        super(context);
    }

    @Override
    protected boolean isReportData() {
        return IDataReporter.REPORTER_JRTT == reporterType;
    }

    @Override
    public void init(Context context, HashMap params) {

        // The casts hold because the manager puts Strings; an unset app id arrives as "-1" and
        // passes the emptiness check.
        String appId = (String) params.get(IDataReporter.KEY_APP_ID);
        String appName = (String) params.get(IDataReporter.KEY_APP_NAME);
        String referer = (String) params.get(IDataReporter.KEY_APP_CHANNEL);

        if (TextUtils.isEmpty(appId)) {
            Logger.printErrorLog(TAG, "appId 为空，忽略数据上报");
            reporterType = IDataReporter.REPORTER_NONE;
        } else if (TextUtils.isEmpty(appName)) {
            Logger.printErrorLog(TAG, "appName 为空，忽略数据上报");
            reporterType = IDataReporter.REPORTER_NONE;
        } else if (TextUtils.isEmpty(referer)) {
            Logger.printErrorLog(TAG, "referer 为空，忽略数据上报");
            reporterType = IDataReporter.REPORTER_NONE;
        } else {
            Logger.i("jrtt init() --> appid:" + appId + ",appName:" + appName);

            // Falls back to SDKAppManager's context when the manager passes null.
            if (context == null) {
                context = SDKAppManager.getInstance().getContext();
            }
            Logger.i("TeaConfigBuilder --> context:" + context);
            //初始化SDK，设置appId和渠道
            final InitConfig config = new InitConfig(appId, referer);
            config.setUriConfig(0);
            AppLog.setEnableLog(false);

            config.setEnablePlay(true);
            AppLog.init(context, config);

            AppLog.setHeaderInfo(new HashMap<String, Object>());
        }
    }

    @Override
    public void reportRegEvent(HashMap params) {
        // The unboxing cast throws if the key is missing; the manager always puts it and catches
        // any exception.
        int accountType = (int) params.get(IDataReporter.KEY_ACCOUNT_TYPE);
        Logger.printLog(TAG, "jrtt Register:" + accountType);
        if (!isReportData() || accountType == 0) {
            Logger.printErrorLog(TAG, "reportRegister() jrtt ignore!,accountType:" + accountType);
            return;
        }
        Logger.d("jrtt reportRegister() --> accountType:" + accountType);

        // 3 reports "mobile"; any other non-zero type reports "account".
        if (accountType == 3) {     //手机号注册
            GameReportHelper.onEventRegister("mobile", true);
        } else {      //其它方式注册
            GameReportHelper.onEventRegister("account", true);
        }
    }

    @Override
    public void reportPayEvent(HashMap params) {

        if (!isReportData()) {
            Logger.w("reportPurchase() jrtt ignore! gameDataType:");
            return;
        }

        // Keeps 1 when parsing fails; otherwise money "6.99" becomes 6.
        int iMoney = 1;
        try {
//            localDebugFlag:是否是本地上报标记，1：本地上报，此时是模拟充值数据的，不是真实数据；0：正常上报
            int localDebugFlag = params.containsKey(IDataReporter.KEY_PAY_DEBUG_FLAG) ? (int) params.get(IDataReporter.KEY_PAY_DEBUG_FLAG) : 0;
            // Only flag 1 continues; a flag of 0, which reportPurchase(String) always sends,
            // returns here and nothing is reported.
            if (localDebugFlag != 1)
                return;

            float money = params.containsKey(IDataReporter.KEY_MONEY) ? Float.parseFloat((String) params.get(IDataReporter.KEY_MONEY)) : 0;
            iMoney = (int) money;
        } catch (Exception ignored) {
        }

        //上报付费事件，金额固定为1
        try {
            // iMoney appears only in this log line.
            Logger.i("reportPayEvent, money:" + iMoney);
            GameReportHelper.onEventPurchase(null, null, null, 1,
                    null, "¥", true, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reportRoleCreateEvent(HashMap params) {
        if (!isReportData()) {
            Logger.w("reportRoleCreateEvent() jrtt ignore! gameDataType:" + params);
            return;
        }
        // A missing Bundle becomes null, which reportGameData logs and ignores.
        Bundle args = params.containsKey(IDataReporter.KEY_ROLE_INFO) ? (Bundle) params.get(IDataReporter.KEY_ROLE_INFO) : null;
        reportGameData(KEY_JRTT_CREATE_GAMEROLE, args);
    }


    @Override
    public void reportRoleUpdateEvent(HashMap params) {
        if (!isReportData()) {
            Logger.w("reportRoleUpdateEvent() jrtt ignore! gameDataType:" + params);
            return;
        }
        Bundle args = params.containsKey(IDataReporter.KEY_ROLE_INFO) ? (Bundle) params.get(IDataReporter.KEY_ROLE_INFO) : null;
        reportGameData(KEY_JRTT_UPDATE_LEVEL, args);
    }

    private void reportGameData(String gameDataType, Bundle roleInfo) {
        if (roleInfo == null) {
            Logger.w("reportGameData() jrtt ignore! roleInfo is NULL!");
            return;
        }
        try {
//            JRTT版参数；
//            注意，这里参数的名字（gamerole_name。。。)，是头条公用 的，不需要改成UC对应的roleId,roleName....
            JSONObject uploadParam = new JSONObject();
            // Bundle.getString returns null for a missing or non-String value, and JSONObject.put
            // with null drops the key; for level, "" + null sends the text "null", for example
            // when roleLevel is stored as an int.
            uploadParam.put("gamerole_id", roleInfo.getString("roleId"));//角色ID
            uploadParam.put("gamerole_name", roleInfo.getString("roleName"));//角色名
            uploadParam.put("server_id", roleInfo.getString("serverId"));//区服ID
            uploadParam.put("server_name", roleInfo.getString("serverName"));//区服名称
            uploadParam.put("level", "" + roleInfo.getString("roleLevel"));//等级

            Logger.printLog(TAG, "jrtt reportGameData() --> uploadParam:" + uploadParam.toString());

            AppLog.onEventV3(gameDataType, uploadParam);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // onResume and onPause only log and do not call AppLog.
        if (!isReportData()) {
            Logger.w("onResume() jrtt ignore!");
            return;
        }
        Logger.i("jrtt onResume()! context:" + context);
        if (context != null) {
            Logger.i("jrtt report onResume event! " + context);
        }
    }

    @Override
    public void onPause() {
        if (!isReportData()) {
            Logger.w("onPause() jrtt ignore!");
            return;
        }
        Logger.i("jrtt onPause()! context:" + context);
        if (context != null) {
            Logger.i("jrtt report onPause event! " + context);
        }
    }

    @Override
    public void setUniqueUid(String uniqueUid) {
        if (!isReportData()) {
            Logger.w("setUniqueUid() jrtt ignore!");
            return;
        }
        Logger.d("jrtt setUniqueUid() --> " + uniqueUid);
        // Skipped when init cleared reporterType; otherwise AppLog attaches this id to later
        // events.
        AppLog.setUserUniqueID(uniqueUid);
    }

    @Override
    public void reportCustomEvent(HashMap params) {
    }


}
