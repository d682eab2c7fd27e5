/*
 * Forwards app-start and purchase events to the GDTAction SDK, gated by isEnable. isEnable is set
 * only by initInOnCreate, so before that call every report method returns without touching the
 * SDK.
 */
package com.lanrato.h5gamessdk.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.lanrato.h5gamessdk.IGameSDK;
import com.gamesdk.baselibs.utils.Logger;
import com.gamesdk.baselibs.utils.SDKUtil;
import com.qq.gdt.action.ActionParamKey;
import com.qq.gdt.action.ActionType;
import com.qq.gdt.action.GDTAction;

import java.util.Properties;

import org.json.JSONObject;

/**
 * 广点通行为数据上报：game.cfg 的 GDT_ACTION_ID / GDT_SECRET_KEY 都配置了才初始化广点通 SDK 并上报启动、付费次数与付费金额。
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
        // A value made only of spaces counts as set, because TextUtils.isEmpty checks length only.
        isEnable = !TextUtils.isEmpty(actionId) && !TextUtils.isEmpty(secretKey);
        Logger.printLog(TAG, "GDT init, enable:" + isEnable + ",actionId:" + actionId);
        if (isEnable) {
            GDTAction.init(activity, actionId, secretKey);
        }
    }

    public void reportAppStart(Activity activity) {
        if (isEnable) {
            GDTAction.logAction(ActionType.START_APP);
        }
    }

    public void reportGDTPayNumData() {
        if (isEnable) {
            // Logs a purchase with no value, which only counts the payment; reportGDTPayData logs
            // the amount separately.
            GDTAction.logAction(ActionType.PURCHASE);
        }
    }

    /**
     * 付费金额（元）以分上报；金额不是数字时不上报。
     */
    public void reportGDTPayData(String money) {
        if (!isEnable) {
            return;
        }
        try {
            JSONObject param = new JSONObject();
            // Converts yuan to fen with rounding. For example, "0.57" gives 56.99999999999999
            // after multiplying, which rounds to 57, while a cast would give 56.
            param.put(ActionParamKey.VALUE, Math.round(Double.parseDouble(money) * 100));
            GDTAction.logAction(ActionType.PURCHASE, param);
        } catch (Exception e) {
            Logger.printErrorLog(TAG, "GDT purchase not reported, money:" + money);
        }
    }
}
