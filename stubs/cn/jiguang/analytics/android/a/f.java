// Stand-in for Jiguang analytics' report scheduler: scheduled reports by id.
package cn.jiguang.analytics.android.a;

import java.util.HashMap;
import java.util.Map;

final class f {
    private static final Map<Integer, m> scheduled = new HashMap<Integer, m>();

    static synchronized m a(int id) {
        return scheduled.get(id);
    }

    /** on schedules report id one session timeout from now; off drops it. */
    static synchronized void a(int id, boolean on) {
        if (on) {
            scheduled.put(id, new m(System.currentTimeMillis() + cn.jiguang.analytics.android.e.e));
        } else {
            scheduled.remove(id);
        }
    }
}
