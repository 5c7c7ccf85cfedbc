/*
 * Holds static device and app lookups: network type, local IPv4 address, version code, app name,
 * an install check, and the agent, site and corps ids read from application meta-data. Several of
 * them catch errors and return a neutral value (0, "" or "0") instead of throwing. The class keeps
 * no state.
 */
package com.teldetro.gamesdk.base;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.teldetro.gamesdk.utils.NofUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class CommonFunctionUtils {

    /**
     * 0 no network, 1 Wi-Fi, 2 mobile, 3 other.
     */
    @SuppressWarnings("deprecation")
    public static int getNetWorkType(Context context) {
        // A null ConnectivityManager or a missing permission throws into the catch, so the method
        // reports 0, the same as having no network.
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return 0;
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return 1;
            }
            // Example: an Ethernet connection is neither TYPE_WIFI nor TYPE_MOBILE, so it gives 3.
            return info.getType() == ConnectivityManager.TYPE_MOBILE ? 2 : 3;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * The first non-loopback IPv4 address, or "".
     */
    public static String getStringIPAdress(Context context) {
        try {
            // Interfaces and addresses are walked in the order the system lists them, so the first
            // IPv4 match wins. IPv6 and loopback addresses are skipped.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            android.util.Log.i("nof", "no ip address: " + e);
        }
        return "";
    }

    @SuppressWarnings("deprecation")
    public static int getAppVersionCode(Context context) {
        try {
            // A package that PackageManager cannot find, or any other error, yields 0 instead of
            // an exception.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Channel (agent) id: meta-data NOF_AGENT_ID, "0" when not set.
     */
    public static String getAgentId(Context context) {
        String id = NofUtils.getStringFromMateData(context, "NOF_AGENT_ID");
        // Null and empty meta-data both give "0", so the id is never empty. For example, an unset
        // NOF_AGENT_ID gives agent_id "0" in NofLoginControl's requests.
        return id == null || id.length() == 0 ? "0" : id;
    }

    /**
     * Sub-channel (site) id: meta-data NOF_SITE_ID, "0" when not set.
     */
    public static String getSiteId(Context context) {
        String id = NofUtils.getStringFromMateData(context, "NOF_SITE_ID");
        return id == null || id.length() == 0 ? "0" : id;
    }

    /**
     * WeChat pay corps id: meta-data NOF_CORPS_ID, "" when not set.
     */
    public static String getCorpsId(Context context) {
        String id = NofUtils.getStringFromMateData(context, "NOF_CORPS_ID");
        // Unlike the agent and site ids, an empty value is kept as "" and only null is replaced.
        return id == null ? "" : id;
    }

    public static String getAppName(Context context) {
        PackageManager pm = context.getPackageManager();
        // String.valueOf turns the label CharSequence into a String.
        return String.valueOf(context.getApplicationInfo().loadLabel(pm));
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Only NameNotFoundException is caught, so any other error propagates to the caller.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void cancelDialog(Dialog dialog) {
        // A null or already hidden dialog is ignored, so this can be called more than once.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
