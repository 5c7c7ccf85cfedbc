// Stand-in for Jiguang analytics' settings: e is the session timeout in milliseconds.
package cn.jiguang.analytics.android;

public class e {
    public static long e = 30 * 1000L;
}
