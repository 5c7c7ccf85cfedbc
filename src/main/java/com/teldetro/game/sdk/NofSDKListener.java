/*
 * NofSDK calls these on each registered listener; registering another listener of the same class
 * replaces the first one.
 */
package com.teldetro.game.sdk;

import com.teldetro.game.sdk.verify.NofUToken;

/**
 * SDK 回调监听，NofSDK 把每个结果发给所有注册的监听
 */
public interface NofSDKListener {

    void onResult(int code, String msg);

    void onInitResult(NofInitResult initResult);

    void onLogout();

    void onExitResult(boolean isExit);

    void onPayResult(NofPayResult payResult);

    void onAuthResult(NofUToken authResult);
}
