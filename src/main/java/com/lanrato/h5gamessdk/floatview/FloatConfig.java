/*
 * Holder for float-button menu switches whose fields are set only inside parse(). Each flag reads
 * an int field where only 1 means on, and the docking side is coerced so anything other than left
 * becomes right. A null object or a missing key keeps the default: every flag off and the side on
 * the right. The getters expose the parsed values to the menu and the float view.
 */
package com.lanrato.h5gamessdk.floatview;

import org.json.JSONObject;

/**
 * 浮标菜单配置，来自初始化时获取的包配置（InitConfigManager）。未获取到配置时各入口和红点都关闭，浮标靠右。
 */
public class FloatConfig {

    /** 浮标默认停靠边：1 左侧，2 右侧 */
    public static final int FLOAT_SIDE_LEFT = 1;
    public static final int FLOAT_SIDE_RIGHT = 2;

    private boolean floatShowShare;
    private boolean floatShowUserRedDot;
    private boolean floatShowGiftRedDot;
    private boolean floatShowNewsRedDot;
    private boolean floatShowActivity;
    private boolean floatShowActivityRedDot;
    private boolean floatShowBBS;
    private boolean floatShowBBSRedDot;
    private boolean floatShowWelfares;
    private boolean floatShowWelfaresRedDot;
    /**
     * Right is the default, so a config from the public constructor or from null JSON docks on the
     * right.
     */
    private int floatSide = FLOAT_SIDE_RIGHT;

    public FloatConfig() {
    }

    /**
     * 从包配置的"float"对象解析，缺少的项按关闭处理
     */
    public static FloatConfig parse(JSONObject floatObj) {
        FloatConfig config = new FloatConfig();
        if (floatObj != null) {
            // Only exactly 1 turns a flag on. 0, 2, a missing key or a non-numeric value all give
            // false.
            config.floatShowShare = floatObj.optInt("share", 0) == 1;
            config.floatShowUserRedDot = floatObj.optInt("user_red_dot", 0) == 1;
            config.floatShowGiftRedDot = floatObj.optInt("gift_red_dot", 0) == 1;
            config.floatShowNewsRedDot = floatObj.optInt("news_red_dot", 0) == 1;
            config.floatShowActivity = floatObj.optInt("activity", 0) == 1;
            config.floatShowActivityRedDot = floatObj.optInt("activity_red_dot", 0) == 1;
            config.floatShowBBS = floatObj.optInt("bbs", 0) == 1;
            config.floatShowBBSRedDot = floatObj.optInt("bbs_red_dot", 0) == 1;
            config.floatShowWelfares = floatObj.optInt("welfares", 0) == 1;
            config.floatShowWelfaresRedDot = floatObj.optInt("welfares_red_dot", 0) == 1;
            // Any side other than 1, such as 0 or 3, falls back to right, so floatSide is always
            // one of the two constants.
            config.floatSide = floatObj.optInt("side", FLOAT_SIDE_RIGHT) == FLOAT_SIDE_LEFT ? FLOAT_SIDE_LEFT : FLOAT_SIDE_RIGHT;
        }
        return config;
    }

    public boolean isFloatShowShare() {
        return floatShowShare;
    }

    public boolean isFloatShowUserRedDot() {
        return floatShowUserRedDot;
    }

    public boolean isFloatShowGiftRedDot() {
        return floatShowGiftRedDot;
    }

    public boolean isFloatShowNewsRedDot() {
        return floatShowNewsRedDot;
    }

    public boolean isFloatShowActivity() {
        return floatShowActivity;
    }

    public boolean isFloatShowActivityRedDot() {
        return floatShowActivityRedDot;
    }

    public boolean isFloatShowBBS() {
        return floatShowBBS;
    }

    public boolean isFloatShowBBSRedDot() {
        return floatShowBBSRedDot;
    }

    public boolean isFloatShowWelfares() {
        return floatShowWelfares;
    }

    public boolean isFloatShowWelfaresRedDot() {
        return floatShowWelfaresRedDot;
    }

    public int getFloatSide() {
        return floatSide;
    }
}
