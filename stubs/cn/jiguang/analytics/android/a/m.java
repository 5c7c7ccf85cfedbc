// Stand-in for Jiguang analytics' scheduled report: a() is the time left until it runs, in ms.
package cn.jiguang.analytics.android.a;

final class m {
    private final long due;

    m(long due) {
        this.due = due;
    }

    long a() {
        return due - System.currentTimeMillis();
    }
}
