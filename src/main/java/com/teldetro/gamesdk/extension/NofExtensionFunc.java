/*
 * Forwards SDK lifecycle events (app create, activation, registration, login, order, payment,
 * resume and pause) to two optional plugins, gdtSDK and ttSDK, and adds login-time behaviour: a
 * real-name auth dialog, a play-duration timer, a push alias and extra steps for channel "56". A
 * lazily created singleton holds the plugin instances, the dialog and the timer state. onAppCreate
 * has to run first to load the plugins; until it succeeds both fields stay null and every
 * forwarding method skips them. onAuthResult starts the timer and onLogout cancels it; the timer
 * fires on its own thread and posts to handler, which shows the duration dialog.
 */
package com.teldetro.gamesdk.extension;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.teldetro.game.sdk.NofPayParams;
import com.teldetro.game.sdk.NofPluginFactory;
import com.teldetro.game.sdk.NofSDK;
import com.teldetro.game.sdk.connect.NofConnectSDK;
import com.teldetro.game.sdk.plugin.TanwanAnalytics;
import com.teldetro.game.sdk.plugin.TanwanPush;
import com.teldetro.game.sdk.verify.NofUToken;
import com.teldetro.gamesdk.NofControlCenter;
import com.teldetro.gamesdk.alipay.NofPayType;
import com.teldetro.gamesdk.dialog.AuthDialog;
import com.teldetro.gamesdk.dialog.NofGameDurationDialog;
import com.teldetro.gamesdk.dialog.NofYYBNoticeDialog;
import com.teldetro.gamesdk.net.http.NofHttpCallBack;
import com.teldetro.gamesdk.net.model.RegisterModel;
import com.teldetro.gamesdk.net.model.ThirdOrderIDBean;
import com.teldetro.gamesdk.net.model.YYBSwitcher;
import com.teldetro.gamesdk.net.service.SystemService;
import com.teldetro.gamesdk.net.status.NofBaseInfo;
import com.teldetro.gamesdk.personcenter.fragment.NofPersonCenterFrgmentHomePage;
import com.teldetro.gamesdk.plugin.NofGDT;
import com.teldetro.gamesdk.plugin.NofToutiao;
import com.teldetro.gamesdk.statistics.util.ToastUtils;
import com.teldetro.gamesdk.statistics.util.Util;
import com.teldetro.gamesdk.utils.DBGDTUserInfo;
import com.teldetro.gamesdk.utils.LoginInfoUtils;
import com.teldetro.gamesdk.widget.NofChangeCenterView;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 扩展功能
 * app create: 初始化广点通sdk
 * activate: 激活广点通sdk
 */
public class NofExtensionFunc {
    /**
     * Set while an auth request is in flight so repeated taps on the dialog button do not start a
     * second request; onPostExecute clears it.
     */
    private boolean isChanging = false;
    private AuthDialog authDialog = null;
    private AsyncTask<Void, String, String> mAsyncTask = null;
    /**
     * Plugin type codes asked of NofPluginFactory, both to check support and to get the class name
     * to load.
     */
    private static final int PLUGIN_TYPE_GDT = 8;
    private static final int PLUGIN_TYPE_TOUTIAO = 7;

    private static NofExtensionFunc instance;
    private NofGDT gdtSDK;
    private NofToutiao ttSDK;

    private Timer timer;
    private TimerTask timerTask;
    /**
     * Token from the most recent showFcmDialog call; the dialog's background request reads its
     * username, so a reused dialog submits for the latest login.
     */
    private NofUToken fcmToken;

    private NofExtensionFunc() {

    }

    /**
     * Creates the shared instance on first call; all plugin, dialog and timer state lives on this
     * one object.
     */
    public static NofExtensionFunc getInstance() {
        if (instance == null) {
            instance = new NofExtensionFunc();
        }
        return instance;
    }

    public void onAppCreate(Application application) {
        Log.i("nof", "extension --onAppCreate--");

        // 初始化广点通
        if (NofPluginFactory.getInstance().isSupportPlugin(PLUGIN_TYPE_GDT)) {
            try {
                Log.i("nof", "load gdt plugin");
                // The class name comes from the factory and is created through its no-arg
                // constructor; on a missing or non-instantiable class the exception is only
                // printed and gdtSDK stays null, so later calls skip this plugin.
                gdtSDK = (NofGDT) Class.forName(NofPluginFactory.getInstance().getPluginName(PLUGIN_TYPE_GDT)).newInstance();
                gdtSDK.onApplicationCreate();
                Log.i("nof", "gdt plugin init success");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        if (NofPluginFactory.getInstance().isSupportPlugin(PLUGIN_TYPE_TOUTIAO)) {
            try {
                Log.i("nof", "load tt plugin");
                // Loaded the same way as the first plugin; a failure leaves ttSDK null without
                // affecting gdtSDK.
                ttSDK = (NofToutiao) Class.forName(NofPluginFactory.getInstance().getPluginName(PLUGIN_TYPE_TOUTIAO)).newInstance();
                ttSDK.onApplicationCreate();
                Log.i("nof", "tt plugin init success");
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public void activate() {
        Log.i("nof", "extension --activate--");
        // 激活广点通
        if (gdtSDK != null) {
            gdtSDK.active();
        }
    }

    public void onRegisterResult(RegisterModel result) {
        Log.i("nof", "extension --onRegisterResult--");

        // A null result is the path onAuthResult takes for a new account on channel "56": gdtSDK
        // stores the username of the current UToken and ttSDK is told of a "phone" registration.
        if (result == null) {
            if (gdtSDK != null) {
                gdtSDK.setRegister();
                // 广点通特有逻辑
                DBGDTUserInfo.getInstance(NofSDK
                        .getInstance()
                        .getContext()).insert(NofSDK
                        .getInstance()
                        .getUToken()
                        .getSdkUsername());
            }

            if (ttSDK != null) {
                ttSDK.setRegister("phone", true);
            }

        } else {
            // For a server result only ret 1 counts; any other ret reports nothing to either
            // plugin.
            if (result.getRet() == 1) {
                if (gdtSDK != null) {
                    gdtSDK.setRegister();
                    // 广点通特有逻辑
                    DBGDTUserInfo.getInstance(NofSDK
                            .getInstance()
                            .getContext()).insert(result.getUname());
                }
                if (ttSDK != null) {
                    // The success flag is always true here because the enclosing check already
                    // required ret 1.
                    ttSDK.setRegister("account", result.getRet() == 1);
                }
            }
        }
    }

    /**
     * result must be non-null, since isSuc() is read first; the login analytics event at the end
     * is sent for failed logins too.
     */
    public void onAuthResult(NofUToken result) {
        // 认证成功后操作
        if (result.isSuc()) {
            // 需要实名认证且尚未认证时展示认证框
            if (NofSDK.getInstance().getFcmUrl() != null && !"1".equals(NofBaseInfo.gSessionObj.getFcm())) {
                if (NofSDK.getInstance().needShowAuthDialog()) {
                    showFcmDialog(result);
                }
            }
            // 游戏公告开启时长计算
            if (NofSDK.getInstance().needNoticePlayerToExit()) {
                startCountGameDuration();
            }
            // 头条特有逻辑
            if (ttSDK != null) {
                ttSDK.setUserUniqueID(result.getSdkUserID());
            }
            // 广点通次日留存（本地注册表）
            if (gdtSDK != null) {
                gdtSDK.setRetain(result.getSdkUsername());
            }

            // 推送添加别名
            TanwanPush.getInstance().addAlias("" + result.getUserID());

            //应用宝
            if ("56".equals(NofBaseInfo.gChannelId)) {

                //写入登录帐号
                if (null != result.getSdkUserID()) {
                    // Stores the last 10 characters of the SDK user ID (all of a shorter one).
                    LoginInfoUtils.addLoginInfoToSDCard(NofSDK
                            .getInstance()
                            .getContext(), result.getUsername(), result
                                .getSdkUserID()
                                .substring(Math.max(0, result.getSdkUserID().length() -
                                        10)), true);

                    //判断是否是新账号
                    Log.i("nof", "ysdk is new account:" + result.getIsNew());
                    // A new account (isNew 1) is reported through onRegisterResult(null), which
                    // takes the username from the current UToken rather than from result.
                    if (result.getIsNew() == 1) {
                        NofExtensionFunc
                                .getInstance()
                                .onRegisterResult(null);
                    }
                }

                //判断是否展示应用宝平台下载提示
                SystemService
                        .getInstance()
                        .isShowDownloadDialog(result.getUsername(), NofBaseInfo.gAppId, "56", new NofHttpCallBack<YYBSwitcher>() {
                            @Override
                            public void onSuccess(
                                    YYBSwitcher switcher) {
                                super.onSuccess(switcher);
                                // Only a switcher ret of "1" shows the notice dialog with the
                                // server's message and URL; any other value does nothing.
                                if ("1".equals(switcher.getRet())) {
                                    Log.d("nof", "show download dialog");
                                    Log.d("nof", switcher.toString());
                                    new NofYYBNoticeDialog(NofSDK
                                            .getInstance()
                                            .getContext(), switcher
                                            .getMsg(), switcher.getUrl()).show();
                                }
                            }
                        });
            }
        }
        /*渠道登录业务埋点*/
        String loginWay = Util.isPhone(result.getSdkUsername()) ? "phone" : "account";
        TanwanAnalytics.getInstance().loginEvent(NofBaseInfo.gContext, loginWay, result.isSuc());
    }

    /**
     * Uses the same needNoticePlayerToExit check as onAuthResult, so the timer is cancelled under
     * the condition that started it.
     */
    public void onLogout() {
        // 游戏公告开启时长计算
        if (NofSDK.getInstance().needNoticePlayerToExit()) {
            cancelCountGameDuration();
        }
    }

    public void setOrder(ThirdOrderIDBean result) {
        Log.i("nof", "extension --setOrder--");
        // Order details come from the current pay params, not from result; gdtSDK gets price and
        // order id whatever the server returned, while ttSDK receives ret "1" as its success flag.
        NofPayParams params = NofConnectSDK.getInstance().getPayParams();
        if (gdtSDK != null) {
            gdtSDK.setOrder(params.getPrice(), params.getOrderID());
        }

        if (ttSDK != null) {
            ttSDK.setOrder(params.getProductDesc(), params.getProductName(), params.getProductId(), params.getBuyNum(), "1".equals(result.getRet()), params.getPrice());
        }
    }

    public void onPayResult(boolean ret) {
        Log.i("nof", "extension --onPayResult--");
        // gdtSDK hears only of successful payments; ttSDK is told of both outcomes, but only when
        // a pay type is known.
        if (ret && gdtSDK != null) {
            gdtSDK.setPurchase();

        }

        if (ttSDK != null) {

            NofPayParams payParams = NofConnectSDK.getInstance().getPayParams();
            NofPayType payType = NofConnectSDK.getInstance().getmPayType();
            if (payType != null) {
                ttSDK.setPurchase(payParams.getProductDesc(), payParams.getProductName(), payParams.getProductId(), payParams.getBuyNum(), payType.toString(), "", ret, payParams.getPrice());
            }
        }
    }

    public void onResume() {
        Log.i("nof", "extension --onResume--");

        if (gdtSDK != null) {
            gdtSDK.onResume();
        }

        if (ttSDK != null) {
            ttSDK.onResume();
        }
    }

    public void onPause() {
        Log.i("nof", "extension --onPause--");


        // Only ttSDK receives pause; gdtSDK has resume forwarded but no pause.
        if (ttSDK != null) {
            ttSDK.onPause();
        }
    }

    /**
     * The dialog is built once and reused; its callback uses the token of the latest call.
     */
    private void showFcmDialog(final NofUToken result) {
        // Assigned before the null check so that an already built dialog uses this token in its
        // callback.
        fcmToken = result;
        if (authDialog == null) {
            authDialog = new AuthDialog(NofBaseInfo.gContext, new AuthDialog.onAuthSuccess() {
                @Override
                public void onAuthButtonClick(final String name, final String number) {
                    if (!isChanging) {
                        isChanging = true;
                        NofControlCenter.getInstance().setContinue(true);
                        mAsyncTask = new AsyncTask<Void, String, String>() {
                            @Override
                            protected String doInBackground(Void... params) {
                                // Runs off the main thread and returns the raw response string,
                                // parsed in onPostExecute.
                                return SystemService.getInstance().fcmTemp(NofBaseInfo.gAppId, name, number, fcmToken.getUsername());
                            }

                            @Override
                            protected void onPostExecute(String result) {
                                // Cleared first so the user can retry after any outcome, including
                                // a parse failure.
                                isChanging = false;
                                JSONObject obj;
                                try {
                                    obj = new JSONObject(result);
                                    int ret = obj.getInt("ret");
                                    // ret 1 closes the dialog and marks fcm "1" on both the
                                    // session and the token; ret -100 only shows the server
                                    // message and leaves the dialog open; any other ret does
                                    // nothing visible.
                                    if (ret == 1) {
                                        ToastUtils.toastShow(NofBaseInfo.gContext, obj.optString("msg"));
                                        authDialog.dismiss();
                                        NofBaseInfo.gSessionObj.setFcm("1");
                                        // Auth 时 替换原有账号上的fcm是否已认证，否则不在展示该页面。
                                        NofSDK.getInstance().getUToken().setFcm("1");
                                        NofChangeCenterView.back(NofBaseInfo.gContext);
                                        NofPersonCenterFrgmentHomePage.getInstance().setFcmStuta();
                                    } else if (ret == -100) {
                                        Toast.makeText(NofBaseInfo.gContext, obj.optString("msg"), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ToastUtils.toastShow(NofBaseInfo.gContext, "网络异常，请检查网络后重试！");
                                }
                                super.onPostExecute(result);
                            }

                            @Override
                            protected void onCancelled() {
                                Log.i("oncancelled", "onCancelled");
                                super.onCancelled();
                            }
                        };
                        mAsyncTask.execute();
                    }
                }
            });
        }
        authDialog.show();

    }

    /**
     * The no-arg Handler binds to the Looper of the thread that creates this instance; every
     * message, whatever its content, shows a new duration dialog.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            NofGameDurationDialog durationDialog = new NofGameDurationDialog(NofSDK
                    .getInstance()
                    .getContext());
            durationDialog.show();

        }
    };

    // 倒计时方法
    private void startCountGameDuration() {
        Log.i("nof", "startCountGameDuration");
        // A new Timer is built on each start, since a cancelled Timer cannot schedule again; a
        // running one (login again without logout) is cancelled first.
        cancelCountGameDuration();
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                Log.i("nof", "you have played for a long time.");
                // use Handler to communicate  with UI Thread
                handler.sendEmptyMessage(0);
            }
        };

        // show notice when play time is greater than 8 hours
        timer.schedule(timerTask, 1000 * 60 * 60 * 8);
    }

    // 取消倒计时
    private void cancelCountGameDuration() {
        Log.i("nof", "cancelCountGameDuration");
        // Both references are nulled after cancelling, so a second cancel, as from logout after
        // re-login, is a no-op.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }
}
