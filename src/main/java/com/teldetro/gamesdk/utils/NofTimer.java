package com.teldetro.gamesdk.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Runs a callback once on the main thread after a delay, unless the activity is finishing by then.
 */
public class NofTimer {

    public interface Timerfinish {
        void onfinish();
    }

    public static void setTimer(final Activity activity, long delayMillis, final Timerfinish finish) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    finish.onfinish();
                }
            }
        }, delayMillis);
    }
}
