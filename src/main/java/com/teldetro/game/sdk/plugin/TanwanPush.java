/*
 * Writes each push alias to the Android log under the tag "nof"; no push service is contacted.
 */
package com.teldetro.game.sdk.plugin;

import android.util.Log;

/**
 * 推送：项目里没有推送服务，只记录别名
 */
public class TanwanPush {

    private static TanwanPush instance;

    private TanwanPush() {
    }

    public static TanwanPush getInstance() {
        if (instance == null) {
            instance = new TanwanPush();
        }
        return instance;
    }

    public void addAlias(String alias) {
        Log.i("nof", "push alias " + alias);
    }
}
