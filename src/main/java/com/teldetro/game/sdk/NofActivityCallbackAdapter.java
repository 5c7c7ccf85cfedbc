/*
 * Implements every NofActivityCallback method with an empty body, so a plugin can extend it and
 * override only the events it needs. Because NofSDK.register drops an earlier callback of the same
 * class, each subclass appears at most once among the registered callbacks, however often it is
 * registered.
 */
package com.teldetro.game.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * 空实现，子类只覆盖需要的方法
 */
public class NofActivityCallbackAdapter implements NofActivityCallback {

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onNewIntent(Intent newIntent) {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }
}
