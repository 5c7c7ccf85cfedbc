package com.teldetro.gamesdk.log;

/**
 * The SDK's log: android.util.Log behind one switch.
 */
public class Log {

    public static boolean DEBUG = true;

    public static void i(String tag, String msg) {
        if (DEBUG) {
            android.util.Log.i(tag, msg);
        }
    }
}
