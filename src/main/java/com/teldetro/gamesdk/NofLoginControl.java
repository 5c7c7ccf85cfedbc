package com.teldetro.gamesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.teldetro.gamesdk.base.CommonFunctionUtils;
import com.teldetro.gamesdk.dialog.NofLoginDialog;
import com.teldetro.gamesdk.extension.NofExtensionFunc;
import com.teldetro.gamesdk.net.context.ApplicationContext;
import com.teldetro.gamesdk.net.model.FastRegResult;
import com.teldetro.gamesdk.net.model.LoginInfo;
import com.teldetro.gamesdk.net.model.RegisterModel;
import com.teldetro.gamesdk.net.service.LoginService;
import com.teldetro.gamesdk.net.service.SystemService;
import com.teldetro.gamesdk.net.status.NofBaseInfo;
import com.teldetro.gamesdk.net.utilss.StringHelper;
import com.teldetro.gamesdk.statistics.util.Util;
import com.teldetro.gamesdk.utils.LoginInfoUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Own-platform account engine: the login dialog (one at a time), registration and quick
 * registration against the server, and the device id the requests send.
 */
public class NofLoginControl {

    private static NofLoginControl mInstance;
    private static NofLoginDialog mLoginDialog;
    private static Context mLoginContext;

    public static synchronized NofLoginControl getInstance() {
        if (mInstance == null) {
            mInstance = new NofLoginControl();
        }
        return mInstance;
    }

    /**
     * The login dialog for the saved accounts (newest first, may be null); while one is showing
     * over this activity that one is returned, so there is never a second.
     */
    public static NofLoginDialog createLoginDialog(Context context, List<LoginInfo> accounts, boolean unused) {
        if (mLoginDialog == null || !mLoginDialog.isShowing() || mLoginContext != context) {
            mLoginDialog = new NofLoginDialog(context, accounts);
            mLoginContext = context;
        }
        return mLoginDialog;
    }

    /** Shows the login dialog with the saved accounts, newest first. */
    public static void showLoginDialog(Context context) {
        List<LoginInfo> accounts = LoginInfoUtils.getLoginInfoFormSDCard();
        if (accounts != null) {
            Collections.reverse(accounts);
        }
        createLoginDialog(context, accounts, false).show();
    }

    void dismissLoginDialog() {
        if (mLoginDialog != null && mLoginDialog.isShowing()) {
            mLoginDialog.dismiss();
        }
        mLoginDialog = null;
        mLoginContext = null;
    }

    /**
     * Blocking. -92 registered, -93 unknown error, -94 bad format, -95 account exists, -99 network
     * error, -100 device forbidden (the server's ret is the failure code).
     */
    public int startRegister(Context context, String account, String pwd) {
        try {
            init(context);
            final RegisterModel model = new LoginService().register(account, pwd, requestParams(context));
            if (model.getRet() != 1) {
                return model.getRet();
            }
            // The plugins hear of it on the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    NofExtensionFunc.getInstance().onRegisterResult(model);
                }
            });
            return -92;
        } catch (Exception e) {
            Log.i("nof", "register request failed: " + e);
            return -99;
        }
    }

    /** Blocking; a random account the server has just created, or null on error. */
    public FastRegResult getRandomAccount(Context context) {
        try {
            return SystemService.getInstance().getRandomAccount(requestParams(context));
        } catch (Exception e) {
            Log.i("nof", "quick register failed: " + e);
            return null;
        }
    }

    private HashMap<String, String> requestParams(Context context) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("appid", NofBaseInfo.gAppId);
        params.put("agent_id", CommonFunctionUtils.getAgentId(context));
        params.put("placeid", CommonFunctionUtils.getSiteId(context));
        params.put("cplaceid", "");
        params.put("adid", "");
        params.put("server_id", "");
        return params;
    }

    /** Worker thread: makes sure the device id the requests send is known. */
    public void init(Context context) {
        ApplicationContext appContext = ApplicationContext.shareContext();
        if (StringHelper.isBlank(appContext.UDID) && context != null) {
            appContext.UDID = Util.getDeviceParams(context);
        }
    }

    public void destroy() {
        dismissLoginDialog();
    }
}
