package com.game.usdk.xutils.http;

/**
 * HttpTask 回调(在主线程执行)。
 * onSuccess：服务器 code 为 0，data 为回复中 data 的文本；
 * onError：服务器给出非 0 的 code，附 msg 与 data 的文本；
 * onNetError：网络失败、HTTP 非 200 或回复不是约定的 JSON。
 */
public abstract class GameUSDKCallback {

    /**
     * tag is the request URL, as HttpTask passes it.
     */
    public abstract void onSuccess(String data, String tag);

    /**
     * data is null when the reply has no data key.
     */
    public abstract void onError(int code, String msg, String data);

    public abstract void onNetError(String msg);
}
