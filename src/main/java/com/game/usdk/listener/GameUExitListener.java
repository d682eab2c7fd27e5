/*
 * Called once the plugin has finished its exit handling.
 */
package com.game.usdk.listener;

/**
 * 退出游戏回调
 */
public interface GameUExitListener {
    void exitSuccess();
}
