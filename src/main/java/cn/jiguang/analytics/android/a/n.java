/*
 * Runs a single instance that gathers data from registered providers (subclasses of `b`) and
 * reports it in one batch. Providers are kept in `e_3` keyed by class name, so each class counts
 * once. The constructor starts a `HandlerThread` and binds handler `o` to its looper. `c()`,
 * `d()`, `e()` and `f()` only post, delay or cancel messages 1 and 2 on that handler.
 * `access$2700` builds one `JSONArray` from every provider's `a()` result and sends it through
 * `JCoreInterface.reportHttpData`. It needs `a(Context)` to have set the context first, otherwise
 * it only logs.
 */
package cn.jiguang.analytics.android.a;

import android.content.Context;
import android.os.HandlerThread;

import cn.jiguang.api.JCoreInterface;
import cn.jiguang.api.SdkType;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public final class n extends b {
    static final String[] z;

    static {
        z = new String[] { decode(""), decode(""), decode("") };
    }

    /**
     * Created lazily by `b()` and kept for the process lifetime.
     */
    private static n c;
    private o f;
    /**
     * Becomes true after the first non-null context is stored, so later contexts are ignored.
     */
    private AtomicBoolean b_3;
    Context a;
    HashMap<String, b> e_3;
    /**
     * Starts true and is cleared by the first `c()`, which makes `c()` post at most once per
     * instance.
     */
    AtomicBoolean d;
    
    private n() {
        this.b_3 = new AtomicBoolean(false);
        this.d = new AtomicBoolean(true);
        this.e_3 = new HashMap<>();
        
        // The thread must be started before `getLooper()`, otherwise the handler would have no
        // running looper.
        HandlerThread thread = new HandlerThread(z[0]);
        thread.start();
        this.f = new o(this, thread.getLooper());
    }
    
    public static n b() {
        if (c == null) {
            c = new n();
        }
        return c;
    }
    
    /**
     * 设置上下文
     */
    public final void a(Context context) {
        // Only the application context is kept, so no activity is held; the first non-null caller
        // wins.
        if (context != null && !b_3.get()) {
            a = context.getApplicationContext();
            b_3.set(true);
        }
    }
    
    /**
     * 注册数据提供者
     */
    public final void a(b provider) {
        // A second provider of an already registered class is ignored, and the first instance
        // stays.
        if (provider != null && e_3.get(provider.getClass().getName()) == null) {
            e_3.put(provider.getClass().getName(), provider);
        }
    }
    
    @Override
    public final Object a() {
        return null;
    }
    
    /**
     * 仅在首次调用时发送消息1
     */
    public final void c() {
        if (d.get()) {
            d.set(false);
            f.obtainMessage(1).sendToTarget();
        }
    }
    
    /**
     * 发送消息1
     */
    public final void d() {
        f.obtainMessage(1).sendToTarget();
    }
    
    /**
     * 移除待处理的消息2
     */
    public final void e() {
        if (f.hasMessages(2)) {
            f.removeMessages(2);
        }
    }
    
    /**
     * 2s后发送消息2（尚未排队时）
     */
    public final void f() {
        // Repeated calls within the 2000 ms window do not push the delay back; only the first
        // pending message 2 counts.
        if (!f.hasMessages(2)) {
            f.sendEmptyMessageDelayed(2, 2000);
        }
    }
    
    /**
     * 合并数据
     */
    static void a(b provider, JSONArray jsonArray) {
        // An array result is flattened: for example, `[{x},{y}]` adds two entries, while a single
        // object adds one. Each element is cast to `JSONObject`. Any exception is swallowed, so
        // entries appended before the failure stay in `jsonArray`, and the caller continues with
        // the next provider.
        if (provider != null) {
            try {
                Object obj = provider.a();
                if (!cn.jiguang.analytics.android.c.d.b.a(obj)) {
                    if (obj instanceof JSONArray) { // 数组
                        JSONArray lengthTemp = (JSONArray) obj;
                        for (int i = 0; i < lengthTemp.length(); i++) {
                            JSONObject object = (JSONObject) lengthTemp.get(i);
                            if (!cn.jiguang.analytics.android.c.d.b.a(object)) {
                                jsonArray.put(object);
                            }
                        }
                    } else {
                        jsonArray.put(obj);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * 汇总所有数据提供者的数据并上报
     */
    static void access$2700(n target) {
        if (target.a == null) {
            cn.jiguang.analytics.android.c.a.b.c(z[1], z[2]);
        } else if (!cn.jiguang.analytics.android.c.d.e.b(target.a, System.currentTimeMillis())) {
            JSONArray jsonArray = new JSONArray();
            for (b provider : target.e_3.values()) {
                a(provider, jsonArray);
            }
            JCoreInterface.reportHttpData(target.a, jsonArray, SdkType.JANALYTICS.name());
        }
    }

    // 按位置循环异或还原混淆的字符串
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        int length = chars.length;
        int index = 0;
        while (index < length) {
            int key;
            // Same five-position repeating XOR as in `k`, but with its own key set, so strings
            // from one class cannot be decoded with the other's keys.
            switch (index % 5) {
                case 0:
                    key = ':';
                    break;

                case 1:
                    key = ' ';
                    break;

                case 2:
                    key = '_';
                    break;

                case 3:
                    key = 26;
                    break;

                default:
                    key = '$';
                    break;
            }
            chars[index] = (char) (key ^ chars[index]);
            index++;
        }
        return new String(chars).intern();
    }
}
