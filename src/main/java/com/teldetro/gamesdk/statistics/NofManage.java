/*
 * Reports the device's details to the server once per install, then activates the extension
 * plugin. activateGame checks a stored flag, gathers the device values on the calling thread, and
 * uploads them on a new thread. The flag is saved and the plugin is activated only after the
 * upload returns without throwing, so a failed upload is retried on the next call.
 */
package com.teldetro.gamesdk.statistics;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.teldetro.game.sdk.NofSDK;
import com.teldetro.gamesdk.base.CommonFunctionUtils;
import com.teldetro.gamesdk.base.PhoneBaseInfoHelper;
import com.teldetro.gamesdk.extension.NofExtensionFunc;
import com.teldetro.gamesdk.net.service.SystemService;
import com.teldetro.gamesdk.statistics.util.Util;
import com.teldetro.gamesdk.utils.NofUtils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;

/**
 * 激活统计：每次安装只上报一次设备信息，成功后激活扩展插件
 */
public class NofManage {

    /**
     * Preference key of the stored flag; once it is true, activateGame returns at once.
     */
    private static final String KEY_ACTIVATED = "nof_game_activated";
    private static NofManage instance;

    private NofManage() {
    }

    public static NofManage getInstance() {
        if (instance == null) {
            instance = new NofManage();
        }
        return instance;
    }

    public void activateGame(Activity activity) {
        // The thread keeps only the application context, so it does not hold on to the activity
        // while the upload runs.
        final Context ctx = activity.getApplicationContext();
        if (NofUtils.getStringKeyForBoolValue(ctx, KEY_ACTIVATED)) {
            return;
        }
        // Device values are read on the calling thread before the thread starts, so the background
        // thread never touches the activity.
        final HashMap<String, String> params = deviceInfo(activity);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A blocking call, which is why it runs on its own thread; the returned code
                    // is only logged.
                    int ret = SystemService.getInstance().uploadBaseInfo(params, "");
                    Log.i("nof", "activate upload: " + ret);
                    // Saved for any ret that comes back without an exception; an exception skips
                    // this step and the activation, leaving the flag unset.
                    NofUtils.setSharePreferences(ctx, KEY_ACTIVATED, true);
                    // The plugin is activated on the main thread, after the flag has been saved.
                    NofSDK.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            NofExtensionFunc.getInstance().activate();
                        }
                    });
                } catch (Exception e) {
                    Log.e("nof", "activate upload fail: " + e);
                }
            }
        }).start();
    }

    private static HashMap<String, String> deviceInfo(Activity activity) {
        HashMap<String, String> params = new HashMap<String, String>();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memory);
        params.put("imei", PhoneBaseInfoHelper.getIMEI(activity));
        params.put("agent_id", CommonFunctionUtils.getAgentId(activity));
        params.put("networkType", CommonFunctionUtils.getNetWorkType(activity) + "");
        params.put("cpuHz", cpuMaxFreq());
        params.put("cpuCores", Runtime.getRuntime().availableProcessors() + "");
        params.put("totalMemory", memory.totalMem + "");
        params.put("ipAdress", CommonFunctionUtils.getStringIPAdress(activity));
        params.put("androidVersion", Build.VERSION.RELEASE);
        params.put("placeid", CommonFunctionUtils.getSiteId(activity));
        // Always the fixed value "0".
        params.put("cplaceid", "0");
        params.put("adid", Util.getDeviceParams(activity));
        return params;
    }

    /**
     * CPU 最高频率（kHz），读不到时为空
     */
    private static String cpuMaxFreq() {
        try {
            // Only cpu0's maximum is read; a missing file throws here and gives "".
            BufferedReader reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
            try {
                String line = reader.readLine();
                return line == null ? "" : line.trim();
            } finally {
                // The inner finally closes the reader even when readLine throws, and the outer
                // catch turns that error into "".
                reader.close();
            }
        } catch (Exception e) {
            return "";
        }
    }
}
