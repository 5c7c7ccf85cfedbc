/*
 * Lists the game Activity lifecycle events that NofSDK relays: each NofSDK method of the same name
 * loops over the registered callbacks and calls this one with the same arguments. A callback
 * receives nothing until it is passed to setActivityCallback.
 */
package com.teldetro.game.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * 游戏 Activity 生命周期回调，NofSDK 转发给所有注册的回调
 */
public interface NofActivityCallback {

    void onCreate(Bundle savedInstanceState);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onStart();

    void onPause();

    void onResume();

    void onNewIntent(Intent newIntent);

    void onStop();

    void onDestroy();

    void onRestart();

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onConfigurationChanged(Configuration newConfig);

    void onSaveInstanceState(Bundle outState);
}
