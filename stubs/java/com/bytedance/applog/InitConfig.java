/*
 * Stand-in for the ByteDance (JRTT) ad-attribution SDK's com.bytedance.applog.InitConfig: the
 * settings given to AppLog.init, kept as given.
 */
package com.bytedance.applog;

public class InitConfig {

    private final String mAppId;
    private final String mChannel;
    private int mUriConfig;
    private boolean mEnablePlay;

    public InitConfig(String appId, String channel) {
        mAppId = appId;
        mChannel = channel;
    }

    public void setUriConfig(int uriConfig) {
        mUriConfig = uriConfig;
    }

    public void setEnablePlay(boolean enablePlay) {
        mEnablePlay = enablePlay;
    }

    @Override
    public String toString() {
        return "InitConfig{appId=" + mAppId + ", channel=" + mChannel + ", uriConfig=" + mUriConfig
                + ", enablePlay=" + mEnablePlay + "}";
    }
}
