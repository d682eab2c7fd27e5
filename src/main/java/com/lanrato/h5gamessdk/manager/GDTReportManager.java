package com.lanrato.h5gamessdk.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.lanrato.h5gamessdk.IGameSDK;
import com.gamesdk.baselibs.utils.Logger;
import com.gamesdk.baselibs.utils.SDKUtil;

import java.util.Properties;

/**
 * 广点通行为数据上报。广告 SDK 本身不在本工程内：这里保留 game.cfg 的 GDT_ACTION_ID / GDT_SECRET_KEY
 * 开关判断，并把本应上报的行为写入日志。
 */
public class GDTReportManager {

    private static final String TAG = "GDTReportManager";

    private static GDTReportManager instance;

    private boolean isEnable = false;
    private String actionId = "";

    private GDTReportManager() {
    }

    public static GDTReportManager getInstance() {
        if (instance == null) {
            synchronized (GDTReportManager.class) {
                if (instance == null) {
                    instance = new GDTReportManager();
                }
            }
        }
        return instance;
    }

    /**
     * 读取广点通配置，两项都配置了才开启上报。
     */
    public void initInOnCreate(Activity activity) {
        Properties properties = SDKUtil.readPropertites(activity, IGameSDK.CONFIG_GAME_NAME);
        actionId = properties.getProperty(IGameSDK.CONFIG_KEY_GDT_ACTION_ID, "");
        String secretKey = properties.getProperty(IGameSDK.CONFIG_KEY_GDT_SECRET_KEY, "");
        isEnable = !TextUtils.isEmpty(actionId) && !TextUtils.isEmpty(secretKey);
        Logger.printLog(TAG, "GDT init, enable:" + isEnable + ",actionId:" + actionId);
    }

    public void reportAppStart(Activity activity) {
        logAction("START_APP", "");
    }

    public void reportGDTPayNumData() {
        logAction("PURCHASE", "count=1");
    }

    public void reportGDTPayData(String money) {
        logAction("PURCHASE", "money=" + money);
    }

    private void logAction(String action, String params) {
        if (!isEnable) {
            return;
        }
        Logger.printLog(TAG, "GDT action(" + actionId + "): " + action + " " + params);
    }
}
