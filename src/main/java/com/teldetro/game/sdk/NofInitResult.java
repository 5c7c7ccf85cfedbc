package com.teldetro.game.sdk;

/**
 * 初始化结果（NofSDKListener.onInitResult 的参数）
 */
public class NofInitResult {
}
