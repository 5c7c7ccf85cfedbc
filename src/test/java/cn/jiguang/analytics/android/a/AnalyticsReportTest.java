/*
 * Robolectric tests of report collection through n.b(), checked by reading the static
 * JCoreInterface.reports list. One test registers three providers and expects a single merged
 * report. The other sets d, calls c twice and then d, and expects the second c to add nothing.
 */
package cn.jiguang.analytics.android.a;

import static org.junit.Assert.assertEquals;

import cn.jiguang.api.JCoreInterface;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdktest.TestServer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsReportTest {

    static class ListProvider extends b {
        @Override
        public Object a() {
            try {
                // This list holds three values, one of them an empty object; together with
                // OneProvider, the values carrying e are 1, 2 and 3.
                return new JSONArray().put(new JSONObject().put("e", 1)).put(new JSONObject())
                        .put(new JSONObject().put("e", 2));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static class OneProvider extends b {
        @Override
        public Object a() {
            try {
                return new JSONObject().put("e", 3);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static class EmptyProvider extends b {
        @Override
        public Object a() {
            return null;
        }
    }

    @Before
    public void setUp() {
        // The reports list is static, so it is cleared before each test to count from zero.
        JCoreInterface.reports.clear();
        n.b().a(RuntimeEnvironment.getApplication());
    }

    private static void waitForReports(final int count) {
        TestServer.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Using >= lets surplus reports end the wait too; the exact counts are asserted
                // afterwards.
                return JCoreInterface.reports.size() >= count;
            }
        }, 20000);
    }

    @Test
    public void providersAreCollectedIntoOneReport() throws Exception {
        n.b().a(new ListProvider());
        n.b().a(new OneProvider());
        n.b().a(new EmptyProvider());

        n.b().d();
        waitForReports(1);

        JSONArray data = (JSONArray) JCoreInterface.reports.get(0)[0];
        // Expects three entries summing to 1+2+3=6. getInt would throw on the empty object, so
        // neither it nor EmptyProvider's null may appear.
        assertEquals(3, data.length());
        int sum = 0;
        for (int x = 0; x < data.length(); x++) {
            sum += data.getJSONObject(x).getInt("e");
        }
        assertEquals(6, sum);
    }

    @Test
    public void cSendsOnlyTheFirstTime() throws Exception {
        n.b().d.set(true);
        n.b().c();
        waitForReports(1);

        n.b().c();
        n.b().d();
        waitForReports(2);
        // The pause gives a late report from the second c() time to arrive, so the size check of 2
        // would catch it.
        Thread.sleep(200);
        assertEquals(2, JCoreInterface.reports.size());
    }
}
