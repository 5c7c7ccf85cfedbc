package sdktest;

import android.os.Looper;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;

import sdkserver.SdkServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Points the JVM's HTTP and HTTPS proxies at the SDK server stand-in, trusts its certificate, and waits
 * for async work under Robolectric.
 */
public final class TestServer {
    /**
     * Only these four properties are saved and restored; unreachable() changes two of them.
     */
    private static final String[] PROXY = {"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"};
    /**
     * old[i] holds PROXY[i]'s earlier value, or null where it was unset.
     */
    private static final String[] old = new String[PROXY.length];
    /**
     * True from the first use() until release(), so a second use() does not overwrite the saved
     * values with this class's own settings.
     */
    private static boolean set;

    private TestServer() {
    }

    public static synchronized SdkServer use() {
        SdkServer server = SdkServer.start();
        if (!set) {
            for (int i = 0; i < PROXY.length; i++) {
                old[i] = System.getProperty(PROXY[i]);
            }
            set = true;
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        // Plain HTTP goes to the server's main port and HTTPS to its separate tunnel port.
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getTunnelPort()));
        // Replaced process-wide; release() does not put the previous factory back.
        HttpsURLConnection.setDefaultSSLSocketFactory(server.tls.getSocketFactory());
        return server;
    }

    /** Points both proxies at a closed port, so every SDK request fails to connect; use() undoes it. */
    public static synchronized void unreachable() throws IOException {
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
    }

    public static synchronized void release() {
        if (set) {
            for (int i = 0; i < PROXY.length; i++) {
                restore(PROXY[i], old[i]);
            }
            set = false;
        }
    }

    private static void restore(String key, String value) {
        // A null saved value means the property was unset, so it is cleared rather than set to a
        // value.
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    public static void idleUntil(Callable<Boolean> cond, long timeoutMs) {
        // With timeoutMs 20000 the deadline is 20 s from now; the condition is still checked once
        // after idling, even when the deadline has already passed.
        long end = System.currentTimeMillis() + timeoutMs;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                // A null from the condition counts as not met.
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
