/*
 * Robolectric tests that run k tasks directly on the calling thread against a fresh i for each
 * test, then inspect JCoreInterface.reports or the manager's b_3 field. The cases are j.c then j.d
 * with the same id, j.d with a different id, and j.a, j.b, then j.a again after a pause longer
 * than e.e.
 */
package cn.jiguang.analytics.android.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.jiguang.api.JCoreInterface;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsSessionTest {
    private Context context;
    private i manager;

    @Before
    public void setUp() {
        JCoreInterface.reports.clear();
        context = RuntimeEnvironment.getApplication();
        manager = new i(context);
    }

    @Test
    public void startedThenEndedSessionIsReportedOnce() throws Exception {
        // run() is called directly rather than scheduled, so any report already exists when the
        // next line checks.
        new k(manager, j.c, context, "s1").run();
        assertTrue(JCoreInterface.reports.isEmpty());

        new k(manager, j.d, context, "s1").run();

        assertEquals(1, JCoreInterface.reports.size());
        JSONArray sessions = (JSONArray) JCoreInterface.reports.get(0)[0];
        assertEquals(1, sessions.length());
        assertEquals("s1", sessions.getJSONObject(0).getString("session_id"));
        assertTrue(sessions.getJSONObject(0).has("end"));
        assertEquals("JANALYTICS", JCoreInterface.reports.get(0)[1]);
    }

    @Test
    public void aNewUseStartsAfterAPauseLongerThanTheTimeout() throws Exception {
        new k(manager, j.a, context, null).run();
        new k(manager, j.b, context, null).run();
        Object firstUse = manager.b_3;
        // e.e is static: it is lowered to 50 here and restored in finally, so later tests see the
        // saved value even if this one fails.
        long timeout = cn.jiguang.analytics.android.e.e;
        cn.jiguang.analytics.android.e.e = 50;
        try {
            // Sleeping 100 makes the gap between calls twice the lowered value of 50.
            Thread.sleep(100);
            new k(manager, j.a, context, null).run();
        } finally {
            cn.jiguang.analytics.android.e.e = timeout;
        }
        // assertNotSame checks identity, so b_3 must be a new object and not merely an equal one.
        assertNotSame(firstUse, manager.b_3);
    }

    @Test
    public void endingAnotherSessionReportsNothing() {
        new k(manager, j.c, context, "s1").run();
        new k(manager, j.d, context, "s2").run();
        assertTrue(JCoreInterface.reports.isEmpty());
    }
}
