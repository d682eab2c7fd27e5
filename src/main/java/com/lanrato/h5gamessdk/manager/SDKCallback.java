package com.lanrato.h5gamessdk.manager;

/**
 * SDK内部请求的结果回调（登录、注册、验证码等）。
 */
public interface SDKCallback {

    /**
     * 请求完成；参数的含义由各请求约定（服务端数据或错误码），调用处自行解析
     */
    void onFinished(String result);

    /**
     * 请求失败（服务端报错或网络异常），提示已由发起方展示
     */
    void onFailure();
}
