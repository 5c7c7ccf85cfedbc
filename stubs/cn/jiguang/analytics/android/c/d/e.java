// Stand-in for Jiguang analytics' report gate: b() is true while reports are held back (until the stored
// "hold_until" time).
package cn.jiguang.analytics.android.c.d;

import android.content.Context;

public class e {
    public static boolean b(Context context, long time) {
        return time < cn.jiguang.analytics.android.c.b.a.a(context).b("hold_until", 0L);
    }
}
