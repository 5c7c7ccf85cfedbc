package com.teldetro.gamesdk;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;

import com.teldetro.game.sdk.NofSDK;
import com.teldetro.game.sdk.connect.NofConnectSDK;
import com.teldetro.gamesdk.net.status.NofBaseInfo;
import com.teldetro.gamesdk.statistics.util.Util;

/**
 * Facade of the own platform for the channels: login dialog, screen orientation and the
 * logged-in account.
 */
public class NofPlatform {

    private static NofPlatform mInstance;
    /** An ActivityInfo.SCREEN_ORIENTATION_* value; the SDK's own activities use it. */
    private int mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    public static synchronized NofPlatform getInstance() {
        if (mInstance == null) {
            mInstance = new NofPlatform();
        }
        return mInstance;
    }

    public void nofOnCreate(Bundle savedInstanceState) {
        Log.i("nof", "platform created, restored: " + (savedInstanceState != null));
    }

    /**
     * Shows the login dialog (while one is showing nothing more happens). With no own login under
     * way (a channel's fallback) a login there is checked by NofSDK as NofConnectSDK's own one is.
     */
    public void nofLogin(final Activity activity) {
        if (NofControlCenter.getInstance().getLoginListener() == null) {
            NofControlCenter.getInstance().setLoginListener(new NofCallBackListener.OnLoginProcessListener() {
                @Override
                public void finishLoginProcess(int code) {
                    if (code == 1) {
                        NofSDK.getInstance().onLoginResult(NofConnectSDK.getInstance().getTanwanLoginParam(
                                NofBaseInfo.gSessionObj.getUname(), NofBaseInfo.gSessionObj.getSessionid(),
                                Util.getDeviceParams(activity), NofConnectSDK.getInstance().getAgentId(),
                                NofConnectSDK.getInstance().getSiteId(), "1"));
                    }
                }

                @Override
                public void finishLogoutProcess(int code) {
                    NofSDK.getInstance().onLogout();
                }
            });
        }
        NofLoginControl.showLoginDialog(activity);
    }

    public void nofSetScreenOrientation(int orientation) {
        mScreenOrientation = orientation;
    }

    public int getScreenOrientation() {
        return mScreenOrientation;
    }

    /** The platform asks for no permission of its own. */
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Log.i("nof", "permissions result " + requestCode);
    }

    public String nofGetAccount(Activity activity) {
        return NofControlCenter.getInstance().getAccount(activity);
    }

    public String twGetUid() {
        return NofBaseInfo.gSessionObj == null ? "" : NofBaseInfo.gSessionObj.getUid();
    }
}
