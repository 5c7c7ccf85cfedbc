// Stand-in for Jiguang analytics' context snapshot: the app and the time a session starts or ends in.
package cn.jiguang.analytics.android.b;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class c {
    private String packageName;
    private long time;

    public void a(Context context) {
        packageName = context.getPackageName();
        time = System.currentTimeMillis();
    }

    JSONObject b() throws JSONException {
        return new JSONObject().put("package", packageName).put("time", time);
    }
}
