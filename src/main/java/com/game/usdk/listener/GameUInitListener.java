/*
 * Result of SDK initialization: success, or a failure code with message.
 */
package com.game.usdk.listener;

/**
 * 初始化回调
 */
public interface GameUInitListener {
    void initSuccess();

    void initFail(int code, String msg);
}
