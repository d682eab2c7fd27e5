/*
 * Stand-in for the ShanYan one-key sign-in SDK's listener
 * com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener: a result callback of OneKeyLoginManager
 * (see that stand-in for the codes).
 */
package com.chuanglan.shanyan_sdk.listener;

public interface GetPhoneInfoListener {

    void getPhoneInfoStatus(int code, String result);
}
