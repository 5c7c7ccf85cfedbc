// Stand-in for Jiguang analytics' stored settings (shared preferences "jiguang_analytics").
package cn.jiguang.analytics.android.c.b;

import android.content.Context;
import android.content.SharedPreferences;

public class a {
    private final SharedPreferences prefs;

    private a(Context context) {
        prefs = context.getSharedPreferences("jiguang_analytics", Context.MODE_PRIVATE);
    }

    public static a a(Context context) {
        return new a(context);
    }

    public long b(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void a(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }
}
