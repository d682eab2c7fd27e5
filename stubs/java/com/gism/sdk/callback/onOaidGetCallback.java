/*
 * Stand-in for the UC GISM ad-attribution SDK's com.gism.sdk.callback.onOaidGetCallback: the
 * answer of GismSDK.getOaid.
 */
package com.gism.sdk.callback;

public interface onOaidGetCallback {

    void onOaidGet(String oaid);
}
