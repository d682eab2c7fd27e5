/*
 * Stand-in for the ShanYan one-key sign-in SDK's listener
 * com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener: a result callback of OneKeyLoginManager
 * (see that stand-in for the codes).
 */
package com.chuanglan.shanyan_sdk.listener;

public interface OneKeyLoginListener {

    void getOneKeyLoginStatus(int code, String result);
}
