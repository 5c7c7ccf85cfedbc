// Stand-in for Tencent YSDK's YSDKApi (QQ/WeChat sign-in and Midas billing). Sign-in keeps one login
// record per platform (the same platform gets the same open id again) and tells the user listener on
// the main thread; QQ or WeChat must be installed. Recharge answers unpaid unless a test sets payer.
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.util.EnumMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiPredicate;

/**
 * Sign-in never switches to QQ or WeChat for authorization as the real YSDK does: login only
 * checks that the app is installed and makes random tokens. setBuglyListener, the lifecycle calls
 * and onActivityResult do nothing here, though the real YSDK needs onActivityResult to finish a QQ
 * or WeChat login.
 */
public class YSDKApi {

    /**
     * Billing answers unpaid. Only tests set a payer: it gets the open id and the coins of a recharge,
     * credits them where the game server reads balances, and returns true when paid.
     */
    public static BiPredicate<String, Integer> payer;

    private static final Map<ePlatform, UserLoginRet> records = new EnumMap<ePlatform, UserLoginRet>(ePlatform.class);
    private static ePlatform current = ePlatform.None;
    private static UserLoginRet launched;
    private static UserListener userListener;
    private static Context appContext;
    private static boolean autoLoginPending;

    public static void onCreate(Activity activity) {
        appContext = activity.getApplicationContext();
        // The automatic login of start-up reaches the user listener once one is set.
        autoLoginPending = true;
        if (userListener != null) {
            setUserListener(userListener);
        }
    }

    public static void setUserListener(UserListener listener) {
        userListener = listener;
        if (autoLoginPending && listener != null) {
            autoLoginPending = false;
            UserLoginRet ret = new UserLoginRet();
            getLoginRecord(ret);
            notifyLogin(ret);
        }
    }

    public static void setBuglyListener(BuglyListener listener) {
    }

    public static int getLoginRecord(UserLoginRet out) {
        UserLoginRet rec = current == ePlatform.None ? null : records.get(current);
        if (rec == null) {
            out.flag = 3100;
            out.ret = 1;
            out.platform = ePlatform.None.ordinal();
            out.msg = "no login record";
        } else {
            copy(rec, out);
        }
        return out.flag;
    }

    public static void login(ePlatform platform) {
        UserLoginRet ret = new UserLoginRet();
        ret.platform = platform.ordinal();
        String app = platform == ePlatform.WX ? "com.tencent.mm" : "com.tencent.mobileqq";
        if (!installed(app)) {
            ret.flag = platform == ePlatform.WX ? 2000 : 1004;
            ret.ret = 1;
            ret.msg = app + " not installed";
        } else {
            UserLoginRet old = records.get(platform);
            ret.open_id = old != null ? old.open_id : newId();
            ret.pf = platform == ePlatform.WX ? "desktop_m_wx" : "desktop_m_qq";
            ret.pf_key = newId();
            ret.accessToken = newId();
            ret.payToken = platform == ePlatform.QQ ? newId() : "";
            ret.refreshToken = platform == ePlatform.WX ? newId() : "";
            records.put(platform, ret);
            current = platform;
        }
        Log.i("nof", "ysdk stand-in login " + platform + " flag " + ret.flag);
        UserLoginRet copy = new UserLoginRet();
        copy(ret, copy);
        notifyLogin(copy);
    }

    public static void logout() {
        current = ePlatform.None;
        launched = null;
    }

    /** A wakeup from QQ/WeChat carries its account as extras "platform" (1 QQ, 2 WX) and "openid". */
    public static void handleIntent(Intent intent) {
        if (intent == null || userListener == null) {
            return;
        }
        ePlatform platform = ePlatform.getEnum(intent.getIntExtra("platform", 0));
        String openId = intent.getStringExtra("openid");
        if (platform == ePlatform.None || TextUtils.isEmpty(openId)) {
            return;
        }
        final WakeupRet ret = new WakeupRet();
        UserLoginRet local = current == ePlatform.None ? null : records.get(current);
        if (local == null) {
            ret.flag = 3301;
        } else if (local.platform == platform.ordinal() && openId.equals(local.open_id)) {
            ret.flag = 0;
        } else {
            launched = new UserLoginRet();
            launched.platform = platform.ordinal();
            launched.open_id = openId;
            launched.pf = local.pf;
            launched.pf_key = newId();
            launched.accessToken = newId();
            launched.payToken = platform == ePlatform.QQ ? newId() : "";
            launched.refreshToken = platform == ePlatform.WX ? newId() : "";
            ret.flag = 3303;
        }
        final UserListener listener = userListener;
        post(new Runnable() {
            public void run() {
                listener.OnWakeupNotify(ret);
            }
        });
    }

    /** true keeps the woken account, false the local one; false when there is nothing to choose. */
    public static boolean switchUser(boolean useLaunchUser) {
        if (launched == null) {
            return false;
        }
        if (useLaunchUser) {
            ePlatform platform = ePlatform.getEnum(launched.platform);
            records.put(platform, launched);
            current = platform;
            UserLoginRet copy = new UserLoginRet();
            copy(launched, copy);
            notifyLogin(copy);
        }
        launched = null;
        return current != ePlatform.None;
    }

    /**
     * Unlike the real call, which opens the Midas payment screen and waits for the user, this
     * posts its answer to the main thread at once and shows nothing.
     */
    public static void recharge(String zoneId, String saveValue, boolean isCanChange, byte[] appResData,
            String ysdkExtInfo, final PayListener listener) {
        final PayRet ret = new PayRet();
        int coins;
        try {
            coins = Integer.parseInt(saveValue);
        } catch (NumberFormatException e) {
            coins = 0;
        }
        if (current == ePlatform.None) {
            ret.ret = 1;
            ret.flag = 3100;
            ret.msg = "not logged in";
        } else if (coins <= 0 || TextUtils.isEmpty(zoneId) || appResData == null || appResData.length == 0) {
            ret.ret = 1;
            ret.flag = 4002;
            ret.msg = "bad recharge parameters";
        } else {
            boolean paid = payer != null && payer.test(records.get(current).open_id, coins);
            ret.payState = paid ? 0 : 2;
            ret.msg = (paid ? "paid " : "not paid ") + coins + " coins, order " + ysdkExtInfo;
        }
        Log.i("nof", "ysdk stand-in recharge " + ret);
        post(new Runnable() {
            public void run() {
                listener.OnPayNotify(ret);
            }
        });
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onRestart(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private static void notifyLogin(final UserLoginRet ret) {
        final UserListener listener = userListener;
        if (listener == null) {
            return;
        }
        post(new Runnable() {
            public void run() {
                listener.OnLoginNotify(ret);
            }
        });
    }

    private static boolean installed(String packageName) {
        if (appContext == null) {
            return false;
        }
        try {
            appContext.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static void copy(UserLoginRet from, UserLoginRet to) {
        to.flag = from.flag;
        to.ret = from.ret;
        to.platform = from.platform;
        to.open_id = from.open_id;
        to.pf = from.pf;
        to.pf_key = from.pf_key;
        to.msg = from.msg;
        to.payToken = from.payToken;
        to.accessToken = from.accessToken;
        to.refreshToken = from.refreshToken;
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
