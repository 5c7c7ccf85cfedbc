/*
 * Routes the channel's user calls (init, login, logout and exit) to the BaseSDK subclass that the
 * plugin configuration names for type 1, and looks up that class by name on every call. TanwanPay
 * uses the same getChannel with type 2. Each call that finds no channel does nothing.
 * submitExtraData passes nothing to the channel.
 */
package com.teldetro.game.sdk.plugin;

import android.util.Log;

import com.bridezo.sdk.BaseSDK;
import com.teldetro.game.sdk.NofPluginFactory;
import com.teldetro.game.sdk.NofSDKParams;
import com.teldetro.game.sdk.NofUserExtraData;

/**
 * 渠道用户插件：插件配置类型 1 指定的 BaseSDK 子类
 */
public class TanwanUser {

    private static final int PLUGIN_TYPE_USER = 1;
    private static TanwanUser instance;
    private boolean inited = false;

    private TanwanUser() {
    }

    public static TanwanUser getInstance() {
        if (instance == null) {
            instance = new TanwanUser();
        }
        return instance;
    }

    /**
     * 渠道类只有静态 getInstance()（JywSDK 的构造是私有的），所以用户和支付插件配置同一个类时拿到的是同一个实例
     */
    static BaseSDK getChannel(int type) {
        String name = NofPluginFactory.getInstance().getPluginName(type);
        if (name == null) {
            Log.e("nof", "no channel plugin of type " + type);
            return null;
        }
        try {
            // Calls the named class's public static no-argument getInstance() with a null
            // receiver. A missing class or method, an exception inside it, or a result that is not
            // a BaseSDK (ClassCastException) is caught below and becomes null.
            return (BaseSDK) Class.forName(name).getMethod("getInstance").invoke(null);
        } catch (Exception e) {
            Log.e("nof", "load channel " + name + " fail: " + e);
            return null;
        }
    }

    /**
     * 渠道只初始化一次
     */
    public void init(NofSDKParams params) {
        BaseSDK channel = getChannel(PLUGIN_TYPE_USER);
        // inited is set only after a channel was found, so a call made while the class cannot be
        // loaded does not stop a later init from reaching the channel.
        if (!inited && channel != null) {
            inited = true;
            channel.initSDK(params);
        }
    }

    public void login() {
        BaseSDK channel = getChannel(PLUGIN_TYPE_USER);
        if (channel != null) {
            channel.loginSDK();
        }
    }

    public void logout() {
        BaseSDK channel = getChannel(PLUGIN_TYPE_USER);
        if (channel != null) {
            channel.logoutSDK();
        }
    }

    public void exit() {
        BaseSDK channel = getChannel(PLUGIN_TYPE_USER);
        if (channel != null) {
            channel.exit();
        }
    }

    /**
     * 渠道不接收角色数据，只记录
     */
    public void submitExtraData(NofUserExtraData extraData) {
        Log.i("nof", "submitExtraData type " + extraData.getDataType() + ", role " + extraData.getRoleName());
    }
}
