/*
 * Forwards the SDK's register, pay, role, launch and exit events to GismSDK. init reads the app
 * id, app name and channel from the params map and is the only place GismSDK.init is called. If
 * any of those values is empty, or the context is not an Application, reporterType becomes
 * REPORTER_NONE, and isReportData() then blocks the register and pay events. Role, launch and exit
 * events are sent without that check. Pay events are sent at most once per login account, tracked
 * by a persisted boolean flag.
 */
package com.lanrato.h5gamessdk.manager.reporter;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.gamesdk.baselibs.utils.DBUtil;
import com.gamesdk.baselibs.utils.Logger;
import com.gism.sdk.GismConfig;
import com.gism.sdk.GismEventBuilder;
import com.gism.sdk.GismSDK;
import com.gism.sdk.callback.onOaidGetCallback;

import java.util.HashMap;

public class UCGISMReporter extends BaseDataReporter {
    private static final String SP_FILE_DATA_REPORT="SP_FILE_DATA_REPORT";
    private static final String KEY_PAY_REPORTED="KEY_PAY_REPORTED";


    /**
     * Stays REPORTER_UC (report) unless init() finds missing config or a non-Application context and
     * sets it to REPORTER_NONE, which silences the register and pay paths through isReportData().
     */
    private int reporterType = IDataReporter.REPORTER_UC; // 2 为要上报否则忽略


    public UCGISMReporter(Context context) {
        super(context);
    }

    /**
     * True only while reporterType is still REPORTER_UC, meaning init found all three values and
     * an Application context.
     */
    @Override
    protected boolean isReportData() {
        return IDataReporter.REPORTER_UC == reporterType;
    }

    @Override
    public void init(Context context, HashMap params) {
        // The three checks run in order and the first empty value wins, so only that value's error
        // is logged, even when several are missing.
        String appId = (String) params.get(IDataReporter.KEY_APP_ID);
        String appName = (String) params.get(IDataReporter.KEY_APP_NAME);
        String referer = (String) params.get(IDataReporter.KEY_APP_CHANNEL);

        if(TextUtils.isEmpty(appId)){
            reporterType = IDataReporter.REPORTER_NONE;
            Logger.printErrorLog(TAG,"appId 为空，忽略数据上报");
        }else if(TextUtils.isEmpty(appName)){
            reporterType = IDataReporter.REPORTER_NONE;
            Logger.printErrorLog(TAG,"appName 为空，忽略数据上报");
        }else if(TextUtils.isEmpty(referer)){
            reporterType = IDataReporter.REPORTER_NONE;
            Logger.printErrorLog(TAG,"referer 为空，忽略数据上报");
        }else {
            Logger.i("UCGISMReporter init() --> appid:" + appId + ",appName:" + appName);
            // GismConfig.newBuilder takes an Application, so a plain Activity context turns
            // reporting off here instead of being cast.
            if(context instanceof Application){
                GismConfig gismConfig = GismConfig.newBuilder((Application) context)
                        .appID(appId)
                        .appName(appName)
                        .appChannel(referer)
                        .build();
                GismSDK.init(gismConfig);
            }else {
                reporterType = IDataReporter.REPORTER_NONE;
                Logger.printErrorLog(TAG,"context is NOT Applicaiton! 忽略数据上报");
            }
        }
    }

    @Override
    public void reportRegEvent(HashMap params) {
        // An accountType of 0 means the event is not reported, and the else branch only logs it.
        int accountType = (Integer)params.get(IDataReporter.KEY_ACCOUNT_TYPE);
        Logger.printLog(TAG,"UCGISMReporter reportRegEvent:"+accountType);
        if(isReportData() && accountType!=0){
            String regTypeStr;
            // Code 3 maps to "mobile" and every other non-zero code to "account"; for example, 3
            // gives "mobile" and 1 gives "account".
            if(accountType==3){
                regTypeStr = "mobile";
            }else{
                regTypeStr = "account";
            }
            Logger.d("UCGISMReporter reportRegEvent --> regTypeStr:"+regTypeStr);
            GismSDK.onEvent(GismEventBuilder.onRegisterEvent()
                    .isRegisterSuccess(true)
                    .registerType(regTypeStr)
                    .build());
        }else{
            Logger.printErrorLog(TAG,"reportRegister() ucgism ignore!,accountType:"+accountType);
        }
    }

    @Override
    public void reportPayEvent(HashMap params) {
        // Nothing is logged, read or stored when reporting is off, so no pay flag is written for
        // that account.
        if(!isReportData()){
            return;
        }
        try {
            int iMoney = 0;
            String account = "";
            Context sdkContext = SDKAppManager.getInstance().getContext();
            try {
                float money = 0;
                if(params.containsKey(IDataReporter.KEY_MONEY)){
                    // The money arrives as a String, and the cast below truncates it, so "6.99"
                    // becomes 6; a parse or cast failure sets iMoney to 1.
                    money = Float.parseFloat((String)params.get(IDataReporter.KEY_MONEY));
                }
                if(params.containsKey(IDataReporter.KEY_LOGIN_ACCOUNT)){
                    account = (String)params.get(IDataReporter.KEY_LOGIN_ACCOUNT);
                }
                iMoney = (int)money;
            } catch (Exception e) {
                e.printStackTrace();
                // 若转钱发生异常，则充值成功的钱强制置为一元
                iMoney = 1;
            }
            Logger.i("UCGISMReporter reportPayEvent, money:" + iMoney+", account:"+account);
            //判断这个account是不是上报过
            boolean isReported = DBUtil.getBoolean(sdkContext,SP_FILE_DATA_REPORT,KEY_PAY_REPORTED+"_"+account);
            if(isReported){
                Logger.w("UCGISMReporter pay event isReported, ignore! ");
                return;
            }
            /**
             * ucgism 充值上报金额固定为1
             */
            GismSDK.onEvent(GismEventBuilder.onPayEvent()
                    .contentNum(1)
                    .isPaySuccess(true)
                    .payAmount(1f)
                    .build());
            //标识玩家充值事件已经上报
            DBUtil.setBoolean(sdkContext,SP_FILE_DATA_REPORT,KEY_PAY_REPORTED+"_"+account,true);
        }catch (Exception e){
            // Failures from the SDK context, storage or event are printed and swallowed, so the
            // caller never sees an exception from this method.
            e.printStackTrace();
        }

    }

    @Override
    public void reportRoleCreateEvent(HashMap params) {
        // Unlike register and pay, this event is not gated by isReportData(), so it is sent even
        // after init turned reporting off.
        Logger.i("UCGISMReporter reportRoleCreateEvent()");
        GismSDK.onEvent(GismEventBuilder.onRoleEVent().build());
    }

    @Override
    public void reportRoleUpdateEvent(HashMap params) {
        Bundle roleInfo = null;
        if(params.containsKey(IDataReporter.KEY_ROLE_INFO)){
            roleInfo = (Bundle)params.get(IDataReporter.KEY_ROLE_INFO);
        }
        // With no role Bundle under KEY_ROLE_INFO, no upgrade event is sent.
        if(roleInfo==null) return;
        int level = 0;
        try{
            // A missing "roleLevel" reads as "0", and non-numeric text leaves level at 0; for
            // example, "12" gives 12 and "abc" gives 0.
            level = Integer.parseInt(roleInfo.getString("roleLevel","0"));
        }catch (Exception e){

        }
        Logger.i("UCGISMReporter reportRoleUpdateEvent()，level:"+level);
        GismSDK.onEvent(GismEventBuilder.onUpgradeEvent().level(level).build());
    }

    @Override
    public void reportCustomEvent(HashMap params) {

    }

    @Override
    public void onExitApp() {
        // The base class handling runs before GismSDK is told the app is exiting.
        super.onExitApp();
        Logger.i("UCGISMReporter onExitApp()");
        GismSDK.onExitApp();
    }

    @Override
    public void onLaunchApp() {
        super.onLaunchApp();
        Logger.i("UCGISMReporter onLaunchApp()");
        GismSDK.onLaunchApp();
        // The OAID callback only logs the value and stores nothing in this class.
        GismSDK.getOaid(new onOaidGetCallback() {
            @Override
            public void onOaidGet(String oaid) {
                Logger.i("UCGISMReporter onOaidGet:"+oaid);
            }
        });
    }
}
