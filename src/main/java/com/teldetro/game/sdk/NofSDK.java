/*
 * A central singleton that the game's Application and Activity feed and that channel code reports
 * back through. loadConfig runs from attachBaseContext, onAppCreate and init, so the developer
 * params and the plugin table exist before any plugin runs. init then stores the game Activity
 * that getContext hands to plugin code such as QueryReqTask. Results go to every NofSDKListener
 * and lifecycle events to every NofActivityCallback, both held in copy-on-write lists where a new
 * registration replaces one of the same class. Login verification posts the channel extension to
 * the check-token endpoint and stores the parsed NofUToken before the listeners see it.
 */
package com.teldetro.game.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.teldetro.game.sdk.plugin.TanwanUser;
import com.teldetro.game.sdk.verify.NofUToken;
import com.teldetro.gamesdk.extension.NofExtensionFunc;
import com.teldetro.gamesdk.net.http.NofHttpCallBack;
import com.teldetro.gamesdk.net.http.NofHttpClient;
import com.teldetro.gamesdk.net.http.NofHttpParams;
import com.teldetro.gamesdk.net.model.TwNewAppVersionInfo;
import com.teldetro.gamesdk.net.status.NofBaseInfo;
import com.teldetro.gamesdk.net.utilss.MD5;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * SDK 中心：保存 Application、渠道参数、游戏 Activity 和登录验证结果，把渠道结果分发给所有监听。
 * 游戏的 Application 须调用 onAppAttachBaseContext 和 onAppCreate。
 */
public class NofSDK {

    private static final String SDK_VERSION_CODE = "1";
    private static final String CHECK_TOKEN_URL = "https://www.sdkhost.example/user/sdk_passport.php";

    private static NofSDK instance;

    /**
     * Set in onAppCreate; until then it is null, and so is getApplication.
     */
    public Application application;
    /**
     * Built from the developer properties asset on the first loadConfig and never replaced; a
     * missing asset gives empty params whose getters return null, 0 or false.
     */
    public NofSDKParams developInfo;

    private Activity context;
    private NofUToken uToken;
    /**
     * volatile because NofAppInfoService writes it from its own thread while other threads read
     * it; each getter copies it to a local so one call works on one object.
     */
    private volatile TwNewAppVersionInfo appInfo;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<NofSDKListener> listeners = new CopyOnWriteArrayList<NofSDKListener>();
    private final List<NofActivityCallback> activityCallbacks = new CopyOnWriteArrayList<NofActivityCallback>();

    private NofSDK() {
    }

    public static NofSDK getInstance() {
        if (instance == null) {
            instance = new NofSDK();
        }
        return instance;
    }

    /**
     * Only loads config from the base context; the Application is stored later, in onAppCreate.
     */
    public void onAppAttachBaseContext(Application app, Context base) {
        loadConfig(base);
    }

    /**
     * 插件配置须在扩展功能加载插件前读好
     */
    public void onAppCreate(Application app) {
        application = app;
        loadConfig(app);
        NofExtensionFunc.getInstance().onAppCreate(app);
    }

    /**
     * After the first call developInfo and the plugin table are reused, so the three call sites
     * cost one asset read each.
     */
    private void loadConfig(Context ctx) {
        if (developInfo == null) {
            developInfo = new NofSDKParams(NofSDKParams.readAssets(ctx, "nof_developer_config.properties"));
        }
        NofPluginFactory.getInstance().loadPluginInfo(ctx);
    }

    /**
     * 保存游戏 Activity 后初始化渠道（渠道初始化要用 getContext()）
     */
    public void init(Activity activity) {
        context = activity;
        loadConfig(activity);
        TanwanUser.getInstance().init(developInfo);
    }

    public Activity getContext() {
        return context;
    }

    public Application getApplication() {
        return application;
    }

    public String getSDKVersionCode() {
        return SDK_VERSION_CODE;
    }

    /**
     * Runs inline when already on the main looper, so a caller on the UI thread has the work done
     * before this returns; otherwise it is queued on the main handler and runs later.
     */
    public void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * 同一个类的监听再次注册时替换旧的（每次 initSDK 都会注册），避免结果重复上报
     */
    private static <T> void register(List<T> list, T item) {
        // Iterating a CopyOnWriteArrayList walks a snapshot, so removing inside the loop does not
        // throw. Classes are compared exactly: each anonymous class is its own class, so repeated
        // registrations from the same expression replace each other, while a subclass and its
        // parent both stay.
        for (T old : list) {
            if (old.getClass() == item.getClass()) {
                list.remove(old);
            }
        }
        list.add(item);
    }

    public void setSDKListener(NofSDKListener listener) {
        register(listeners, listener);
    }

    public void setActivityCallback(NofActivityCallback callback) {
        register(activityCallbacks, callback);
    }

    /**
     * QueryReqTask sends code 11 with "pay fail" here when the balance query fails.
     */
    public void onResult(int code, String msg) {
        Log.i("nof", "onResult " + code + " " + msg);
        for (NofSDKListener listener : listeners) {
            listener.onResult(code, msg);
        }
    }

    public void onLogout() {
        for (NofSDKListener listener : listeners) {
            listener.onLogout();
        }
    }

    public void onExitResult(boolean isExit) {
        for (NofSDKListener listener : listeners) {
            listener.onExitResult(isExit);
        }
    }

    /**
     * 把渠道登录得到的 extension 交服务器验证（后台线程），结果在主线程交给所有监听；失败时 token 的 suc 为 false
     */
    public void onLoginResult(final String extension) {
        // The time is in seconds, and the same value goes into both the time field and the sign,
        // so the server can recompute the MD5.
        long time = System.currentTimeMillis() / 1000;
        NofHttpParams params = new NofHttpParams();
        params.put("do", "check_token");
        params.put("appid", NofBaseInfo.gAppId);
        params.put("mtype", NofBaseInfo.gChannelId);
        params.put("extension", extension);
        params.put("time", time + "");
        params.put("sign", MD5.getMD5String(NofBaseInfo.gAppId + time + NofBaseInfo.gChannelId));
        NofHttpClient.getInstance().post(CHECK_TOKEN_URL, params, new NofHttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                onAuthResult(parseToken(extension, result));
            }

            @Override
            public void onFailure(Exception e) {
                Log.e("nof", "check token fail: " + e);
                // On a network failure the empty string fails JSON parsing, so listeners still get
                // a token, one that parseToken never marked as successful.
                onAuthResult(parseToken(extension, ""));
            }
        });
    }

    private static NofUToken parseToken(String extension, String result) {
        NofUToken token = new NofUToken();
        token.setExtension(extension);
        try {
            JSONObject json = new JSONObject(result);
            // Only ret equal to 1 fills the token; optInt gives 0 when ret is absent, so a reply
            // without ret is treated as refused.
            if (json.optInt("ret") == 1) {
                token.setSuc(true);
                token.setUserID(json.optInt("userID"));
                token.setSdkUserID(json.optString("sdkUserID"));
                token.setUsername(json.optString("username"));
                token.setSdkUsername(json.optString("sdkUsername"));
                token.setToken(json.optString("token"));
                token.setIsNew(json.optInt("isNew"));
                token.setFcm(json.optString("fcm"));
            } else {
                Log.e("nof", "check token refused: " + result);
            }
        } catch (Exception e) {
            Log.e("nof", "check token reply unreadable: " + result);
        }
        return token;
    }

    private void onAuthResult(NofUToken token) {
        // Stored before the listeners run, so a listener calling getUToken sees the new token.
        uToken = token;
        for (NofSDKListener listener : listeners) {
            listener.onAuthResult(token);
        }
    }

    /**
     * 当前登录验证结果，登录前为 null；登出时调用方直接清空它的字段
     */
    public NofUToken getUToken() {
        return uToken;
    }

    /**
     * 应用信息（NofAppInfoService 获取）
     */
    public void setAppInfo(TwNewAppVersionInfo info) {
        appInfo = info;
    }

    /**
     * 实名认证只针对自有平台会话，没有会话时为 null
     */
    public String getFcmUrl() {
        TwNewAppVersionInfo info = appInfo;
        if (info == null || TextUtils.isEmpty(info.getFcm_url()) || NofBaseInfo.gSessionObj == null) {
            return null;
        }
        return info.getFcm_url();
    }

    public boolean needShowAuthDialog() {
        TwNewAppVersionInfo info = appInfo;
        // With the literal first, a null is_fcm gives false instead of an exception; any value
        // other than "1" also gives false.
        return info != null && "1".equals(info.getIs_fcm());
    }

    public boolean needNoticePlayerToExit() {
        TwNewAppVersionInfo info = appInfo;
        return info != null && "1".equals(info.getNotice_exit());
    }

    public void onCreate(Bundle savedInstanceState) {
        for (NofActivityCallback callback : activityCallbacks) {
            callback.onCreate(savedInstanceState);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (NofActivityCallback callback : activityCallbacks) {
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onStart() {
        for (NofActivityCallback callback : activityCallbacks) {
            callback.onStart();
        }
    }

    /**
     * Registered callbacks hear pause before NofExtensionFunc does, and onResume keeps the same
     * order.
     */
    public void onPause() {
        for (NofActivityCallback callback : activityCallbacks) {
            callback.onPause();
        }
        NofExtensionFunc.getInstance().onPause();
    }

    public void onResume() {
        for (NofActivityCallback callback : activityCallbacks) {
            callback.onResume();
        }
        NofExtensionFunc.getInstance().onResume();
    }

    public void onNewIntent(Intent newIntent) {
        for (NofActivityCallback callback : activityCallbacks) {
            callback.onNewIntent(newIntent);
        }
    }

    public void onStop() {
        for (NofActivityCallback callback : activityCallbacks) {
            callback.onStop();
        }
    }

    public void onDestroy() {
        for (NofActivityCallback callback : activityCallbacks) {
            callback.onDestroy();
        }
    }

    public void onRestart() {
        for (NofActivityCallback callback : activityCallbacks) {
            callback.onRestart();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (NofActivityCallback callback : activityCallbacks) {
            callback.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (NofActivityCallback callback : activityCallbacks) {
            callback.onConfigurationChanged(newConfig);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        for (NofActivityCallback callback : activityCallbacks) {
            callback.onSaveInstanceState(outState);
        }
    }
}
