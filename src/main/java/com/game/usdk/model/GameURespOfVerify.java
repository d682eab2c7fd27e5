/*
 * Holds the verification reply: app_pst and pdata through getter and setter pairs, and a nested
 * UserInfo whose uid, puid and login_account are plain public fields with no accessors.
 */
package com.game.usdk.model;

/**
 * 登录校验(act_login)返回的 data：app_pst 为 SDK 下发给游戏的 token，
 * pdata 为扩展数据，userinfo 为 SDK 用户。
 */
public class GameURespOfVerify {
    private String app_pst;
    private String pdata;
    private UserInfo userinfo;

    public String getApp_pst() {
        return app_pst;
    }

    public void setApp_pst(String app_pst) {
        this.app_pst = app_pst;
    }

    public String getPdata() {
        return pdata;
    }

    public void setPdata(String pdata) {
        this.pdata = pdata;
    }

    public UserInfo getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(UserInfo userinfo) {
        this.userinfo = userinfo;
    }

    public static class UserInfo {
        public String uid;
        public String puid;
        public String login_account;
    }
}
