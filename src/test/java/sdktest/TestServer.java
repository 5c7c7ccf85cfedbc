package sdktest;

import android.os.Looper;

import java.util.concurrent.Callable;

import sdkserver.SdkServer;

import static org.robolectric.Shadows.shadowOf;

/** Points the JVM's HTTP proxy at the SDK server stand-in and waits for async work under Robolectric. */
public final class TestServer {
    private static String oldHost, oldPort;
    private static boolean set;

    private TestServer() {
    }

    public static synchronized SdkServer use() {
        SdkServer server = SdkServer.start();
        if (!set) {
            oldHost = System.getProperty("http.proxyHost");
            oldPort = System.getProperty("http.proxyPort");
            set = true;
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        return server;
    }

    public static synchronized void release() {
        if (set) {
            restore("http.proxyHost", oldHost);
            restore("http.proxyPort", oldPort);
            set = false;
        }
    }

    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    public static void idleUntil(Callable<Boolean> cond, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(cond.call())) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not met within " + timeoutMs + " ms");
                }
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
