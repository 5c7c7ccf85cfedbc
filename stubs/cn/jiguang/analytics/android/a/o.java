// Stand-in for Jiguang analytics' report handler: messages 1 (now) and 2 (delayed) report n's data.
package cn.jiguang.analytics.android.a;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class o extends Handler {
    private final n owner;

    o(n owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1 || msg.what == 2) {
            n.access$2700(owner);
        }
    }
}
