// Stand-in for Jiguang analytics' checks: a() tells a missing or empty value.
package cn.jiguang.analytics.android.c.d;

import org.json.JSONArray;
import org.json.JSONObject;

public class b {
    public static boolean a(Object value) {
        return value == null || value == JSONObject.NULL
                || (value instanceof JSONObject && ((JSONObject) value).length() == 0)
                || (value instanceof JSONArray && ((JSONArray) value).length() == 0)
                || (value instanceof String && ((String) value).length() == 0);
    }
}
