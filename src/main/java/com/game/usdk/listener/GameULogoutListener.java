/*
 * Logout result: success, or a failure code with message.
 */
package com.game.usdk.listener;

/**
 * 注销回调
 */
public interface GameULogoutListener {
    void logoutSuccess();

    void logoutFail(int code, String errMsg);
}
