package com.teldetro.game.sdk;

/**
 * 支付结果（NofSDKListener.onPayResult 的参数）
 */
public class NofPayResult {
}
