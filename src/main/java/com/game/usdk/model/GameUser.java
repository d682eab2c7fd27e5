/*
 * Holds the verified user's uid, token, puid and uname; GameUSDKRealNameDialog reads uid and token
 * from the instance GameUSDK returns and sends an empty string for any null.
 */
package com.game.usdk.model;

/**
 * 经SDK服务器校验后的游戏用户。未登录时各字段为空。
 */
public class GameUser {
    private String uid;
    private String token;
    private String puid;
    private String uname;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }
}
