/*
 * Stand-in for the ShanYan one-key sign-in SDK's listener
 * com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener: a result callback of OneKeyLoginManager
 * (see that stand-in for the codes).
 */
package com.chuanglan.shanyan_sdk.listener;

public interface OpenLoginAuthListener {

    void getOpenLoginAuthStatus(int code, String result);
}
