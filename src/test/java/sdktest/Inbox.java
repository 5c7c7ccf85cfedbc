package sdktest;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** A main-looper Handler for the services' replies: keeps each message it gets, in order. */
public final class Inbox extends Handler {
    private final List<Message> received = new ArrayList<Message>();

    public Inbox() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        received.add(Message.obtain(msg));
    }

    /** Waits for the next message, checks its what and returns its obj. */
    public Object await(int what) {
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !received.isEmpty();
            }
        }, 20000);
        Message msg = received.remove(0);
        assertEquals(what, msg.what);
        return msg.obj;
    }
}
