/*
 * Result of a feature page: success code, or failure code with message.
 */
package com.game.usdk.listener;

/**
 * 功能页面(绑定手机等)回调
 */
public interface GameUGoPageListener {
    void performSuccess(int code);

    void performFail(int code, String errMsg);
}
