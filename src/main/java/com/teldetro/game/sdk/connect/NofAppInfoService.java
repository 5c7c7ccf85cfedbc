/*
 * Gathers the app id, the agent id and the installed version name on the calling thread, then
 * calls SystemService.checkAppUpdate on a new thread and stores the returned info in NofSDK.
 * NofSDK's fcm, auth-dialog and exit-notice getters report nothing until that store has happened.
 */
package com.teldetro.game.sdk.connect;

import android.app.Activity;
import android.util.Log;

import com.teldetro.game.sdk.NofSDK;
import com.teldetro.gamesdk.base.CommonFunctionUtils;
import com.teldetro.gamesdk.net.service.SystemService;
import com.teldetro.gamesdk.net.status.NofBaseInfo;

/**
 * 后台获取应用信息（实名认证地址、是否弹认证框、是否提醒玩家下线），交给 NofSDK
 */
public class NofAppInfoService {

    private final Activity activity;

    public NofAppInfoService(Activity activity) {
        this.activity = activity;
    }

    public void getAppInfoThread() {
        final String appId = NofBaseInfo.gAppId;
        final String agentId = CommonFunctionUtils.getAgentId(activity);
        String version = "";
        try {
            // If the lookup fails, the version stays an empty string and the request still goes
            // out.
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Log.e("nof", "no version name: " + e);
        }
        // Copied to a final local because the anonymous Runnable can capture only final or
        // effectively final locals.
        final String versionName = version;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    NofSDK.getInstance().setAppInfo(SystemService.getInstance().checkAppUpdate(appId, versionName, agentId));
                } catch (Exception e) {
                    Log.e("nof", "get app info fail: " + e);
                }
            }
        }).start();
    }
}
