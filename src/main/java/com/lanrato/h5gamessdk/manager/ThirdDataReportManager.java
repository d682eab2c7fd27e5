/*
 * Sends SDK lifecycle, registration, role and purchase events to one third-party analytics
 * reporter, chosen from the ad config. init(Application) must run first. It reads the referrer and
 * the SDK_IS_JRTT, SDK_JRTT_APPID and SDK_JRTT_APPNAME properties, and it creates a UCGISMReporter
 * when the type is 2. init(Activity) creates a JRTTReporter when the type is 1, so it relies on
 * the type parsed earlier. Each report method does nothing while no reporter exists, and it
 * catches exceptions so that reporting failures do not reach the caller.
 */
package com.lanrato.h5gamessdk.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.h5gamessdk.IGameSDK;
import com.lanrato.h5gamessdk.manager.reporter.BaseDataReporter;
import com.lanrato.h5gamessdk.manager.reporter.IDataReporter;
import com.lanrato.h5gamessdk.manager.reporter.JRTTReporter;
import com.lanrato.h5gamessdk.manager.reporter.UCGISMReporter;
import com.lanrato.h5gamessdk.model.UserInformation;
import com.gamesdk.baselibs.utils.Logger;

import java.util.HashMap;
import java.util.Properties;

/**
 * 第三方数据上报控制类
 */
public class ThirdDataReportManager {

    public static final String TAG = "ThirdDataReporter";
    /**
     * Lazily created singleton without locking; the context from the first getInstance call is
     * kept, and later arguments are ignored unless setContext is called.
     */
    private static ThirdDataReportManager instance;

    /**
     * Stays REPORTER_NONE when the referer is empty or the properties are null, and falls back to
     * it when parsing fails, which disables both init paths.
     */
    private int reporterType = IDataReporter.REPORTER_NONE;       //数据上报类型，参见 UserInformation.getInstance().getAdConfigProperties().getProperty("SDK_IS_JRTT")
    /**
     * Stays -1 when SDK_JRTT_APPID is missing or not all digits, and realInit then sends the text
     * "-1".
     */
    private int appId = -1;            //今日头条对应的appId，根据 SDK_JRTT_APPID 配置而来
    private String appName;            //今日头条对应的appName，根据 SDK_JRTT_APPNAME 配置而来
    private String referer;             //推广渠道，根据 UserInformation.getInstance().getData_referer() 获取而来

    private Context context;
    private BaseDataReporter reporter;

    private ThirdDataReportManager(Context context) {
        setContext(context);
    }

    public static ThirdDataReportManager getInstance(Context context) {
        if (instance == null) {
            instance = new ThirdDataReportManager(context);
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
        // Also overwrites the static context shared by every BaseDataReporter, so reporters see
        // the latest context set here.
        BaseDataReporter.context = context;
    }

    /**
     * 读取广告配置，设置数据上报类型，appId等配置参数；
     */
    private void parseDataReportConfig() {
        referer = UserInformation.getInstance().getData_referer();

        // Returns before the properties are read, so reporterType keeps its previous value
        // (REPORTER_NONE on the first call).
        if (TextUtils.isEmpty(referer)) {
            Logger.printErrorLog(TAG, "parseDataReportConfig(), referer为空，忽略数据上报");
            return;
        }
        try {
            Properties adConfigProperties = UserInformation.getInstance().getAdConfigProperties();
            if (adConfigProperties != null) {
                // 渠道上报类型。1：JRTT，2：UCGISM
                reporterType = Integer.parseInt(adConfigProperties.getProperty("SDK_IS_JRTT", "0"));
                String appIdSetting = adConfigProperties.getProperty("SDK_JRTT_APPID", "");
                appName = adConfigProperties.getProperty("SDK_JRTT_APPNAME", "");
                // isDigitsOnly does not bound the length: "99999999999" passes but overflows
                // parseInt, and that exception also resets reporterType to REPORTER_NONE.
                if (!TextUtils.isEmpty(appIdSetting) && TextUtils.isDigitsOnly(appIdSetting))
                    appId = Integer.parseInt(appIdSetting);

                Logger.printLog(TAG, "第三方数据上报，reporterType：" + reporterType + " ,appId：" + appId
                        + ",appName:" + appName + ",referer:" + referer);
            }
        } catch (Exception e) {
            reporterType = IDataReporter.REPORTER_NONE;
            e.printStackTrace();
        }
    }

    public void init(Activity activity) {
        Logger.printLog(TAG, "init reporterType jrtt");
        if (activity == null)
            return;
        // Only the JRTT type is handled here, so this depends on init(Application) having already
        // parsed the config.
        if (reporterType == IDataReporter.REPORTER_JRTT) {
            // The reporter is created once; calling init again reuses it but runs realInit again.
            if (reporter == null) {
                reporter = new JRTTReporter(activity);
            }
            realInit(activity);
        }
    }

    public void init(Application application) {
        parseDataReportConfig();

        Logger.printLog(TAG, "init reporterType uc");
        if (reporterType == IDataReporter.REPORTER_UC) {
            if (reporter == null) {
                reporter = new UCGISMReporter(application);
            }
            realInit(application);
        }
    }

    private void realInit(Context context) {
        if (reporter != null) {
            try {
                HashMap<String, String> params = new HashMap<>();
                // String concatenation turns a null field into the text "null", so the reporter
                // never receives null values.
                params.put(IDataReporter.KEY_APP_ID, appId + "");
                params.put(IDataReporter.KEY_APP_NAME, appName + "");
                params.put(IDataReporter.KEY_APP_CHANNEL, referer + "");

                reporter.init(context, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onResume() {
        if (reporter != null) reporter.onResume();
    }

    public void onPause() {
        if (reporter != null) reporter.onPause();
    }


    public void setUniqueUid(String uniqueUid) {
        if (reporter != null) reporter.setUniqueUid(uniqueUid);
    }

    /**
     * accountType is boxed as an Integer; JRTTReporter skips 0 and treats 3 as a mobile
     * registration.
     */
    public void reportRegister(int accountType) {
        Logger.printLog(TAG, "reportRegister:" + accountType);
        if (reporter != null) {
            try {
                HashMap<String, Object> params = new HashMap<>();
                params.put(IDataReporter.KEY_ACCOUNT_TYPE, accountType);

                reporter.reportRegEvent(params);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void reportGameData(int dataType, Bundle roleInfo) {
        if (reporter != null) {
            try {
                HashMap<String, Object> params = new HashMap<>();
                params.put(IDataReporter.KEY_DATA_TYPE, dataType);
                params.put(IDataReporter.KEY_ROLE_INFO, roleInfo);

                // 1002：角色创建，1004：角色更新
                if (dataType == IGameSDK.DATA_TYPE_CREATE_ROLE) {
                    reporter.reportRoleCreateEvent(params);
                } else if (dataType == IGameSDK.DATA_TYPE_ROLE_UPDATE) {
                    reporter.reportRoleUpdateEvent(params);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when a reporter exists and nothing threw; if getmUser() returns null, the
     * NullPointerException is caught and the method returns false.
     */
    public boolean reportPurchase(boolean isLocalDebug, String money) {
        if (reporter != null) {
            try {
                //localDebugFlag:是否是本地上报标记
                HashMap<String, Object> params = new HashMap<>();
                params.put(IDataReporter.KEY_MONEY, money);
                params.put(IDataReporter.KEY_LOGIN_ACCOUNT, UserInformation.getInstance().getmUser().getLogin_account());

                // Stored as Integer 1 or 0; JRTTReporter reads it back with an int cast.
                params.put(IDataReporter.KEY_PAY_DEBUG_FLAG, isLocalDebug ? 1 : 0);        //1表示本地模拟数据上报

                reporter.reportPayEvent(params);

                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public boolean reportPurchase(String money) {
        return reportPurchase(false, money);
    }

    public void reportLaunch() {
        if (reporter != null) {
            try {
                reporter.onLaunchApp();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void reportExit() {
        if (reporter != null) {
            try {
                reporter.onExitApp();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
