/*
 * Payment result: success, or a failure code with message.
 */
package com.game.usdk.listener;

/**
 * 支付回调
 */
public interface GameUPayListener {
    void paySuccess();

    void payFail(int code, String msg);
}
