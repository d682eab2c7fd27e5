/*
 * Holds the platform type and channel id read from game.cfg, and copies them into request
 * parameter maps.
 */
package com.game.usdk.model;

import com.game.usdk.manager.DataReportManager;

import java.util.HashMap;

/**
 * 渠道信息：pt_type 为平台类型，channel_id 为包的渠道号，均来自 assets/game.cfg
 */
public class GameUChannel {
    public String pt_type = "";
    public String channel_id = "";

    /**
     * 向请求参数表补上当前渠道字段
     */
    public static void wrapperChannelData(HashMap<String, String> params) {
        // A null map is ignored. Any existing pt_type or channel_id entries are overwritten.
        if (params == null) {
            return;
        }
        GameUChannel channel = DataReportManager.getInstance().getGameChannel();
        params.put("pt_type", channel.pt_type);
        params.put("channel_id", channel.channel_id);
    }
}
