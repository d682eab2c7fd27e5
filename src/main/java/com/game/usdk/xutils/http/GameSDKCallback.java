package com.game.usdk.xutils.http;

/**
 * 不关心错误回复 data 的回调：onError 只给 code 与 msg
 */
public abstract class GameSDKCallback extends GameUSDKCallback {

    public abstract void onError(int code, String msg);

    /**
     * final, so error data is always dropped before the subclass's onError(code, msg) is called.
     */
    @Override
    public final void onError(int code, String msg, String data) {
        onError(code, msg);
    }
}
