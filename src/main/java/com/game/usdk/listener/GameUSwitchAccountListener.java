/*
 * Tells the game that the SDK itself logged the account out.
 */
package com.game.usdk.listener;

/**
 * 切换帐号回调：SDK 内部(悬浮窗、防沉迷弹窗、页面)注销帐号后通知游戏
 */
public interface GameUSwitchAccountListener {
    void logoutSuccess();

    void logoutFail(int code, String errMsg);
}
