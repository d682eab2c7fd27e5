/*
 * Contract between ThirdDataReportManager and the analytics reporters. It defines the reporter
 * type codes compared with the SDK_IS_JRTT config value, and the keys of the HashMap parameters
 * the manager fills for init and for each event.
 */
package com.lanrato.h5gamessdk.manager.reporter;

import android.content.Context;

import java.util.HashMap;

/**
 * 数据上报接口
 */
public interface IDataReporter {

    /**
     * The manager creates reporters only for codes 1 and 2; code 3 has no branch there.
     */
    int REPORTER_NONE = 0;
    int REPORTER_JRTT = 1;
    int REPORTER_UC = 2;
    int REPORTER_BAIDU = 3;


    String KEY_DATA_TYPE = "data_type";
    String KEY_ROLE_INFO = "role_info";
    String KEY_ACCOUNT_TYPE = "account_type";
    String KEY_MONEY = "money";
    String KEY_LOGIN_ACCOUNT = "login_account";
    String KEY_PAY_DEBUG_FLAG = "pay_debug_flag";

    String KEY_APP_ID = "app_id";
    String KEY_APP_NAME = "app_name";
    String KEY_APP_CHANNEL = "app_channel";

    /**
     * Uses a raw HashMap: init receives String values, while event maps mix Integer, String and
     * Bundle values.
     */
    void init(Context context, HashMap params);

    void onResume();

    void onPause();

    void onLaunchApp();

    void onExitApp();

    void setUniqueUid(String uniqueUid);

    void reportRegEvent(HashMap params);

    void reportRoleCreateEvent(HashMap params);

    void reportRoleUpdateEvent(HashMap params);

    void reportPayEvent(HashMap params);

    void reportCustomEvent(HashMap params);


}
