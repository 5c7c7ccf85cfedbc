// Stand-in for Jiguang analytics' session manager: keeps the current use of the app (b_3) with its
// ended sessions and the open session (c_3).
package cn.jiguang.analytics.android.a;

import android.content.Context;

import org.json.JSONArray;

public final class i {
    Context d_3;
    boolean f;
    cn.jiguang.analytics.android.b.d c_3;
    cn.jiguang.analytics.android.b.d b_3;

    public i(Context context) {
        d_3 = context == null ? null : context.getApplicationContext();
    }

    /** Takes the ended sessions for a report. */
    synchronized JSONArray a() {
        JSONArray sessions = b_3 == null ? new JSONArray() : b_3.d();
        if (b_3 != null) {
            b_3.e();
        }
        return sessions;
    }

    /** Starts a new use of the app. */
    void b(Context context) {
        long now = System.currentTimeMillis();
        b_3 = new cn.jiguang.analytics.android.b.d(String.valueOf(now), now);
        c_3 = null;
        if (d_3 == null) {
            d_3 = context.getApplicationContext();
        }
    }

    /** Saves the time of the last activity under the key that k reads. */
    void d() {
        if (d_3 != null) {
            cn.jiguang.analytics.android.c.b.a.a(d_3).a(k.z[0], System.currentTimeMillis());
        }
    }

    static cn.jiguang.analytics.android.b.d access$2900(i manager, String sessionId) {
        if (manager.b_3 == null || sessionId == null) {
            return null;
        }
        return new cn.jiguang.analytics.android.b.d(sessionId, manager.b_3.c());
    }

    static void access$3200(i manager) {
        manager.f = true;
    }

    static void access$3300(i manager) {
        manager.b_3.b(System.currentTimeMillis());
        manager.f = false;
    }
}
