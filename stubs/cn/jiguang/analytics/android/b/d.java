// Stand-in for Jiguang analytics' session record. A page session belongs to a use of the app (c() is that
// use's id); the record of a use of the app also keeps its ended sessions.
package cn.jiguang.analytics.android.b;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class d {
    private final String id;
    private final long launch;
    private final long start = System.currentTimeMillis();
    private long end;
    private c startContext;
    private c endContext;
    private final List<d> ended = new ArrayList<d>();

    public d(String id, long launch) {
        this.id = id;
        this.launch = launch;
    }

    public String b() {
        return id;
    }

    public long c() {
        return launch;
    }

    public void a(c context) {
        startContext = context;
    }

    public void b(long endTime) {
        end = endTime;
    }

    public void b(c context) {
        endContext = context;
    }

    public void a(d session) {
        ended.add(session);
    }

    /** The ended sessions as JSON. */
    public JSONArray d() {
        JSONArray list = new JSONArray();
        for (d session : ended) {
            list.put(session.a());
        }
        return list;
    }

    public void e() {
        ended.clear();
    }

    public Object a() {
        JSONObject json = new JSONObject();
        try {
            json.put("session_id", id).put("launch", launch).put("start", start);
            if (startContext != null) {
                json.put("start_context", startContext.b());
            }
            if (end > 0) {
                json.put("end", end).put("duration", end - start);
            }
            if (endContext != null) {
                json.put("end_context", endContext.b());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
