package com.teldetro.gamesdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.teldetro.gamesdk.base.NofAppInfo;
import com.teldetro.gamesdk.dialog.NofPayYybDialog;
import com.teldetro.gamesdk.dialog.NofRegisterThread;
import com.teldetro.gamesdk.floatView.NofFloatView;
import com.teldetro.gamesdk.net.model.EncryptType;
import com.teldetro.gamesdk.net.model.LoginReturn;
import com.teldetro.gamesdk.net.service.LoginService;
import com.teldetro.gamesdk.net.status.NofBaseInfo;
import com.teldetro.gamesdk.utils.LoginInfoUtils;

/**
 * Core of the SDK's own platform: app settings, the account login (from the login dialog and
 * after a registration) and the own pay screen.
 */
public class NofControlCenter {

    private static NofControlCenter mInstance;

    /** False once the user closed the flow; an automatic login after registration is then skipped. */
    private boolean isContinue = true;
    /** Progress dialog (not yet shown) for the next login. */
    private Dialog mDialog;
    /** The game's pending login listener, set by NofShowGameNotice.show. */
    private NofCallBackListener.OnLoginProcessListener mLoginListener;

    public static synchronized NofControlCenter getInstance() {
        if (mInstance == null) {
            mInstance = new NofControlCenter();
        }
        return mInstance;
    }

    /** Sets the app settings at once: callers read NofBaseInfo right after. */
    public void inital(NofAppInfo appInfo) {
        NofBaseInfo.gAppId = appInfo.getAppId();
        NofBaseInfo.gAppKey = appInfo.getAppKey();
        NofBaseInfo.gChannelId = appInfo.getChannelId();
        NofBaseInfo.gContext = appInfo.getCtx();
    }

    /**
     * Shows the own pay screen for NofConnectSDK's current pay params; the screen reports the
     * outcome itself through NofSDK.onResult (10, 11 or 33), so the listener is not called again.
     */
    public void pay(Activity activity, NofCallBackListener.OnPayProcessListener listener) {
        new NofPayYybDialog().show(activity.getFragmentManager(), "twPayYybDialog");
    }

    public void setContinue(boolean isContinue) {
        this.isContinue = isContinue;
    }

    public boolean isContinue() {
        return isContinue;
    }

    public void setmDialog(Dialog dialog) {
        mDialog = dialog;
    }

    public void setLoginListener(NofCallBackListener.OnLoginProcessListener listener) {
        mLoginListener = listener;
    }

    public NofCallBackListener.OnLoginProcessListener getLoginListener() {
        return mLoginListener;
    }

    /** Logs in with a just registered account; the registration is over once the login ends. */
    public void registerSuccess(Context context, String account, String password, boolean autoLogin) {
        login(context, account, password);
    }

    /**
     * LoginService.login off the main thread. Success: session set, account saved, float view
     * shown, login dialog closed, finishLoginProcess(1). A refused login gives -5, a failed
     * request -100.
     */
    public void login(final Context context, final String account, final String password) {
        final Dialog progress = mDialog;
        mDialog = null;
        if (progress != null) {
            progress.show();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                LoginReturn result = null;
                try {
                    NofLoginControl.getInstance().init(context);
                    result = new LoginService().login(account, password, EncryptType.PLAIN, NofBaseInfo.gAppId);
                } catch (Exception e) {
                    Log.i("nof", "login request failed: " + e);
                }
                final LoginReturn reply = result;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (progress != null) {
                            progress.dismiss();
                        }
                        NofRegisterThread.setIsRegistering(false);
                        finishLogin(context, account, password, reply);
                    }
                });
            }
        }).start();
    }

    private void finishLogin(Context context, String account, String password, LoginReturn reply) {
        int code;
        if (reply == null) {
            code = -100;
        } else if (reply.getRet() != 1 || reply.getSessionid() == null) {
            code = -5;
        } else {
            code = 1;
            NofBaseInfo.gSessionObj = reply;
            LoginInfoUtils.addLoginInfoToSDCard(context, account, password, true);
            NofLoginControl.getInstance().dismissLoginDialog();
            if (context instanceof Activity) {
                NofFloatView.getInstance().showFloatView((Activity) context);
            }
        }
        Log.i("nof", "own login finished: " + code);
        if (mLoginListener != null) {
            mLoginListener.finishLoginProcess(code);
        }
    }

    public String getAccount(Context context) {
        return NofBaseInfo.gSessionObj == null ? "" : NofBaseInfo.gSessionObj.getUname();
    }

    public void destroy() {
        mDialog = null;
        mLoginListener = null;
    }
}
