// Stand-in for Jiguang analytics' data provider: a() gives its data (a JSONObject or a JSONArray of them).
package cn.jiguang.analytics.android.a;

public abstract class b {
    public abstract Object a();
}
