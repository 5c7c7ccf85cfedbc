/*
 * A lazily created singleton that reads the plugin properties asset once and answers which class
 * name is configured for a numeric plugin type. loadPluginInfo has to run before any lookup, or
 * getPluginName returns null for every type; NofSDK.loadConfig calls it from attach, onAppCreate
 * and init.
 */
package com.teldetro.game.sdk;

import android.content.Context;

import java.util.Properties;

/**
 * 插件配置（assets/nof_plugin_config.properties）：插件类型 -> 类名。
 * 1 渠道用户，2 渠道支付，7 头条，8 广点通
 */
public class NofPluginFactory {

    private static NofPluginFactory instance;
    private Properties plugins;

    private NofPluginFactory() {
    }

    public static NofPluginFactory getInstance() {
        if (instance == null) {
            instance = new NofPluginFactory();
        }
        return instance;
    }

    /**
     * 只读一次；NofSDK 在 onAppAttachBaseContext / init 时调用
     */
    public void loadPluginInfo(Context context) {
        // Later calls keep the first result, even an empty set from a missing asset.
        if (plugins == null) {
            plugins = NofSDKParams.readAssets(context, "nof_plugin_config.properties");
        }
    }

    public boolean isSupportPlugin(int type) {
        return getPluginName(type) != null;
    }

    public String getPluginName(int type) {
        if (plugins == null) {
            return null;
        }
        String name = plugins.getProperty(String.valueOf(type));
        // Blank or missing values count as unconfigured, so isSupportPlugin is false for them;
        // surrounding spaces are trimmed.
        return name == null || name.trim().isEmpty() ? null : name.trim();
    }
}
