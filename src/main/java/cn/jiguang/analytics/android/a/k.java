/*
 * Carries one session action (a type code, a context, a session id and its creation time) and
 * applies it to the shared `i` instance `a_4` when run on some executor. `run()` picks the branch
 * by comparing the type with `j.a`, `j.b`, `j.c` and `j.d`. The `j.c` branch installs a session
 * into `a_4.c_3`. The `j.d` branch closes that same session only if its id and `c()` value still
 * match, then hands it to `a_4.b_3` and may report. The `a_4` fields `f`, `b_3` and `c_3` are read
 * and written here, so the order in which these tasks run decides which session a close sees.
 */
package cn.jiguang.analytics.android.a;

import android.content.Context;

import cn.jiguang.api.JCoreInterface;
import cn.jiguang.api.SdkType;

final class k implements Runnable {
    static final String[] z;

    static {
        z = new String[] {
                decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
        };
    }

    final i a_4;
    
    private int b_3;
    private Context c;
    private String d;
    private long e_3;
    
    public k(i manager, int actionType, Context context, String sessionId) {
        this.a_4 = manager;
        
        // The time is taken at construction, not in `run()`, so the `j.d` branch's report check
        // uses when the action was created even if the task runs later.
        this.e_3 = System.currentTimeMillis();
        this.b_3 = actionType;
        this.c = context;
        this.d = sessionId;
        
        // Falls back to the application context of `manager.d_3`; if both are null, `run()` only
        // logs and does nothing else.
        if (this.c == null && manager.d_3 != null) {
            this.c = manager.d_3.getApplicationContext();
        }
    }
    
    @Override
    public final void run() {
        if (c == null) {
            cn.jiguang.analytics.android.c.a.b.d(z[4], z[1]);
        } else if (b_3 == j.a) {
            a(c);
        } else if (b_3 == j.b) {
            a();
        } else if (b_3 == j.c) {
            Context curContext = c;
            String curSessionId = d;
            
            // While `a_4.f` is false, the `j.a` handling runs first, so the refresh in
            // `a(Context)` happens before the session is looked up.
            if (!a_4.f) {
                a(curContext);
            }
            
            if (a_4.c_3 != null) {
                curSessionId.equals(a_4.c_3.b());
            }
            
            // The session for the id comes from `i`'s accessor; when it returns null, `a_4.c_3`
            // keeps its previous value and nothing is logged.
            cn.jiguang.analytics.android.b.d session = i.access$2900(a_4, curSessionId);
            
            cn.jiguang.analytics.android.b.c sessionContext = new cn.jiguang.analytics.android.b.c();
            sessionContext.a(curContext);
            if(session != null){
                session.a(sessionContext);
                a_4.c_3 = session;
                
                cn.jiguang.analytics.android.c.a.b.a(z[4], z[6] + a_4.c_3.a().toString());
            }
        } else if (b_3 == j.d) {
            Context curContext = c;
            String curSessionId = d;
            long curEndTime = e_3;
            
            if (!a_4.f) {
                a();
            }
            
            // Three guards each log and skip the close: no current session, a current session with
            // a different id, or a `c()` value that differs from `a_4.b_3.c()`.
            if (a_4.c_3 == null) {
                cn.jiguang.analytics.android.c.a.b.c(z[4], z[3] + curSessionId);
            } else if (!a_4.c_3.b().equals(curSessionId)) {
                cn.jiguang.analytics.android.c.a.b.c(z[4], z[3] + curSessionId);
            } else if (a_4.c_3.c() != a_4.b_3.c()) {
                cn.jiguang.analytics.android.c.a.b.c(z[4], z[5]);
            } else {
                // The end time stamped on the session is the time of running, while `curEndTime`
                // (creation time) is used only for the report check below.
                a_4.c_3.b(System.currentTimeMillis());
                cn.jiguang.analytics.android.b.c sessionContext = new cn.jiguang.analytics.android.b.c();
                sessionContext.a(curContext);
                a_4.c_3.b(sessionContext);
                cn.jiguang.analytics.android.c.a.b.a(z[4], z[2] + a_4.c_3.a().toString());
                
                a_4.b_3.a(a_4.c_3);
                a_4.d();
                
                m result = f.a(4369);
                
                // Reports only when `f.a(4369)` gives null or a non-positive `a()`, and `e.b`
                // returns false for the creation time.
                if ((result == null || result.a() <= 0) && !cn.jiguang.analytics.android.c.d.e.b(curContext, curEndTime)) {
                    JCoreInterface.reportHttpData(curContext, a_4.a(), SdkType.JANALYTICS.name());
                }
            }
        }
    }
    
    /**
     * Does nothing when `a_4.b_3` is null.
     */
    private void a() {
        if (a_4.b_3 != null) {
            i.access$3300(a_4);
            a_4.d();
        }
    }
    
    private void a(Context context) {
        long lastActiveTime = cn.jiguang.analytics.android.c.b.a.a(context).b(z[0], 0L);
        // A stored value of 0 (the default when nothing is stored) never triggers `b(context)` by
        // elapsed time; it then runs only when `a_4.b_3` is null.
        if ((lastActiveTime != 0L && System.currentTimeMillis() - lastActiveTime >= cn.jiguang.analytics.android.e.e) || (a_4.b_3 == null)) {
            a_4.b(context);
        }
        // These three calls run every time, whether or not `b(context)` ran; `n.b().c()` queues
        // message 1 only on its first call per `n` instance.
        i.access$3200(a_4);
        n.b().c();
        f.a(4369, false);
    }

    // 按位置循环异或还原混淆的字符串
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        int length = chars.length;
        int index = 0;
        while (index < length) {
            int key;
            // The key repeats every five characters, so index 5 uses the same key as index 0; XOR
            // with the same key restores the input.
            switch (index % 5) {
                case 0:
                    key = 24;
                    break;

                case 1:
                    key = 7;
                    break;

                case 2:
                    key = 120;
                    break;

                case 3:
                    key = 127;
                    break;

                default:
                    key = 'a';
                    break;
            }
            chars[index] = (char) (key ^ chars[index]);
            index++;
        }
        return new String(chars).intern();
    }
}
