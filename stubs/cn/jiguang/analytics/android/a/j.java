// Stand-in for Jiguang analytics' action types run by k: start of use, end of use, session start, session end.
package cn.jiguang.analytics.android.a;

final class j {
    static final int a = 1;
    static final int b = 2;
    static final int c = 3;
    static final int d = 4;
}
