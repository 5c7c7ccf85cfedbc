// Stand-in for Jiguang analytics' logger: a debug, c warning, d error.
package cn.jiguang.analytics.android.c.a;

import android.util.Log;

public class b {
    public static void a(String tag, String msg) {
        Log.d("nof", tag + " " + msg);
    }

    public static void c(String tag, String msg) {
        Log.w("nof", tag + " " + msg);
    }

    public static void d(String tag, String msg) {
        Log.e("nof", tag + " " + msg);
    }
}
