/*
 * Sends a pay request to the channel SDK that the plugin configuration names for type 2, found
 * through TanwanUser.getChannel on every call.
 */
package com.teldetro.game.sdk.plugin;

import com.bridezo.sdk.BaseSDK;
import com.teldetro.game.sdk.NofPayParams;

/**
 * 渠道支付插件：插件配置类型 2 指定的 BaseSDK 子类
 */
public class TanwanPay {

    private static final int PLUGIN_TYPE_PAY = 2;
    private static TanwanPay instance;

    private TanwanPay() {
    }

    public static TanwanPay getInstance() {
        if (instance == null) {
            instance = new TanwanPay();
        }
        return instance;
    }

    public void pay(NofPayParams params) {
        BaseSDK channel = TanwanUser.getChannel(PLUGIN_TYPE_PAY);
        // When no class is configured or it cannot be loaded, the request is dropped; getChannel
        // has already logged why.
        if (channel != null) {
            channel.paySDK(params);
        }
    }
}
