/*
 * Token verification request; construction fills game_id from GameUSDK's app id, client_id and the
 * package name, leaving puid, pdata, ptoken and pid for the caller to set.
 */
package com.game.usdk.model;

import android.content.Context;

import com.game.usdk.GameUSDK;

/**
 * 登录校验请求(act_login)。以 fastjson 转成参数表提交，公有字段即参数名。
 */
public class GameUReqOfVerifyToken {
    public String puid;
    public String pdata;
    public String ptoken;
    public String pid;
    public String game_id;
    public String client_id;
    public String package_name;

    public GameUReqOfVerifyToken(Context context) {
        this.game_id = GameUSDK.getInstance().getAppId();
        this.client_id = GameUSDK.getInstance().getClientId();
        this.package_name = context.getPackageName();
    }
}
