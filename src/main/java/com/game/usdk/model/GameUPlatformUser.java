/*
 * Carries the platform login result; SQGamesPlatform fills puid from the H5 uid, puname from
 * login_account and ptoken from token, sets pdata to an empty string, and passes the object to
 * loginVerifyToken.
 */
package com.game.usdk.model;

/**
 * 渠道(H5 SDK)登录成功后返回的用户，交给 SDK 服务器校验 token
 */
public class GameUPlatformUser {
    private String puid;
    private String puname;
    private String ptoken;
    private String pdata;

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getPuname() {
        return puname;
    }

    public void setPuname(String puname) {
        this.puname = puname;
    }

    public String getPtoken() {
        return ptoken;
    }

    public void setPtoken(String ptoken) {
        this.ptoken = ptoken;
    }

    public String getPdata() {
        return pdata;
    }

    public void setPdata(String pdata) {
        this.pdata = pdata;
    }
}
