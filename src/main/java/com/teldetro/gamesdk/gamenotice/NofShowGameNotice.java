/*
 * Sets the login listener, fetches the game notice on a new thread, then moves back to the main
 * thread to show the UI. A usable notice is shown in an AlertDialog, and dismissing it opens the
 * login dialog. Without one, the login dialog opens at once. Either way the login dialog opens
 * exactly once per show call.
 */
package com.teldetro.gamesdk.gamenotice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.teldetro.gamesdk.NofCallBackListener;
import com.teldetro.gamesdk.NofControlCenter;
import com.teldetro.gamesdk.NofLoginControl;
import com.teldetro.gamesdk.net.model.ShowPopImgData;
import com.teldetro.gamesdk.net.service.SystemService;
import com.teldetro.gamesdk.net.status.NofBaseInfo;
import com.teldetro.gamesdk.statistics.util.Util;

/**
 * Entry to the own login: the server's game notice first (when it has one), then the login
 * dialog. The listener gets the login result.
 */
public class NofShowGameNotice {

    private static NofShowGameNotice mInstance;

    public static synchronized NofShowGameNotice getInstance() {
        if (mInstance == null) {
            mInstance = new NofShowGameNotice();
        }
        return mInstance;
    }

    public void show(final Activity activity, NofCallBackListener.OnLoginProcessListener listener) {
        // Set before the notice request starts, so the listener is in place whichever path reaches
        // the login dialog.
        NofControlCenter.getInstance().setLoginListener(listener);
        // The network request runs off the main thread, and a new thread is started on every call.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ShowPopImgData notice = null;
                try {
                    notice = SystemService.getInstance().getShowPopImgData(NofBaseInfo.gAppId,
                            Util.getDeviceParams(activity));
                } catch (Exception e) {
                    Log.i("nof", "no game notice: " + e);
                }
                final ShowPopImgData data = notice;
                // Dialogs must be created on the UI thread, so both outcomes are posted to the
                // main looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // A null reply, a ret other than 1 or empty content all skip the notice.
                        if (data == null || data.getRet() != 1 || TextUtils.isEmpty(data.getContent())) {
                            NofLoginControl.showLoginDialog(activity);
                            return;
                        }
                        AlertDialog dialog = new AlertDialog.Builder(activity)
                                .setTitle(data.getTitle())
                                .setMessage(data.getContent())
                                .setPositiveButton("确定", null)
                                .create();
                        // Uses the dismiss listener rather than the button, so closing the notice
                        // any way still leads to the login dialog.
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface d) {
                                NofLoginControl.showLoginDialog(activity);
                            }
                        });
                        dialog.show();
                    }
                });
            }
        }).start();
    }
}
