/*
 * Writes analytics events, registrations and logins to the Android log under the tag "nof", and
 * nothing more. One lazily created instance is shared through getInstance(). The Context each
 * method takes is not used, and the success flag only appears in the log text.
 */
package com.teldetro.game.sdk.plugin;

import android.content.Context;
import android.util.Log;

/**
 * 统计：项目里没有统计服务，只记录事件
 */
public class TanwanAnalytics {

    private static TanwanAnalytics instance;

    private TanwanAnalytics() {
    }

    public static TanwanAnalytics getInstance() {
        if (instance == null) {
            instance = new TanwanAnalytics();
        }
        return instance;
    }

    public void onEvent(Context context, String eventId) {
        Log.i("nof", "analytics event " + eventId);
    }

    public void registerEvent(Context context, String method, boolean success) {
        Log.i("nof", "analytics register " + method + " " + success);
    }

    public void loginEvent(Context context, String method, boolean success) {
        Log.i("nof", "analytics login " + method + " " + success);
    }
}
