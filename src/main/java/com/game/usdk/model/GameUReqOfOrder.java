/*
 * Parameter holder for an order request; construction fills only client_id, taken from GameUSDK,
 * and package_name, taken from the given context.
 */
package com.game.usdk.model;

import android.content.Context;

import com.game.usdk.GameUSDK;

/**
 * 下单请求(create_order)。以 fastjson 转成参数表提交，公有字段即参数名。
 */
public class GameUReqOfOrder {
    public String uid;
    public String appid;
    public String game_id;
    public String order_no;
    public int money;
    public int game_coin;
    public String product_id;
    public String subject;
    public String actor_id;
    public String actor_name;
    public String sid;
    public String sname;
    public String ext;
    public String pdata;
    public String time;
    public String sign;
    public String device_info;
    public String login_account;
    public String pt_type;
    public String pdata_ext;
    public String pid;
    public String ap_ext;
    public String client_id;
    public String package_name;

    /**
     * All other String fields start null, and money and game_coin start at 0, until the caller
     * sets them before the request is built.
     */
    public GameUReqOfOrder(Context context) {
        this.client_id = GameUSDK.getInstance().getClientId();
        this.package_name = context.getPackageName();
    }
}
