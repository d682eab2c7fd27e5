package com.lanrato.h5gamessdk;

import android.os.Bundle;

/**
 * SDK对外回调：初始化、登录、注销、支付、退出等结果都经由此接口返回给调用方。
 */
public interface BaseGameSDKCallback {

    /**
     * @param code   成功码，如10000
     * @param bundle 结果数据（登录时含 uid、login_account、token）
     */
    void onSuccess(int code, Bundle bundle);

    /**
     * @param code 失败码，如-10003（未登录）
     * @param msg  失败说明
     */
    void onFailure(int code, String msg);
}
