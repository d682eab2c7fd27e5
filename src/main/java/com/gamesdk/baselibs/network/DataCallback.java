package com.gamesdk.baselibs.network;

/**
 * 网络请求结果回调，在主线程调用。
 */
public abstract class DataCallback<T> {

    /** 请求成功，data 为服务端返回的数据 */
    public abstract void callbackSuccess(T data);

    /** 网络错误或返回数据无法解析 */
    public abstract void callbackError(String error);
}
