/*
 * Hands out the single shared platform object for both plugin types, creating it on first request.
 * An unknown type gives null. The platform is built with the context GameUSDK holds at that first
 * request and is then reused, so a later context change does not reach its constructor.
 */
package com.game.usdk;

import com.game.usdk.platform.Platform;
import com.game.usdk.platform.SQGamesPlatform;
import com.game.usdk.xutils.tools.log.LoggerU;

/**
 * 插件工厂：创建唯一的渠道平台对象(驱动 H5 SDK 的 SQGamesPlatform)，
 * 同一个对象既是用户插件(1)也是支付插件(2)。
 */
public class PluginFactory {

    public static final int PLUGIN_TYPE_USER = 1;
    public static final int PLUGIN_TYPE_PAY = 2;

    private static PluginFactory instance;

    private Platform platform;

    private PluginFactory() {
    }

    public static synchronized PluginFactory getInstance() {
        if (instance == null) {
            instance = new PluginFactory();
        }
        return instance;
    }

    /**
     * @param type 1 用户插件(IGameUserPluginApi)，2 支付插件(IGamePayPluginApi)
     * @return 平台对象；未知类型返回 null
     */
    public synchronized Object initPlugin(int type) {
        // Any type other than 1 or 2 is logged and answered with null.
        if (type != PLUGIN_TYPE_USER && type != PLUGIN_TYPE_PAY) {
            LoggerU.e("initPlugin, unknown plugin type:" + type);
            return null;
        }
        // Created once under the method lock; later calls of either type get the same instance.
        if (platform == null) {
            platform = new SQGamesPlatform(GameUSDK.getInstance().getContext());
        }
        return platform;
    }
}
