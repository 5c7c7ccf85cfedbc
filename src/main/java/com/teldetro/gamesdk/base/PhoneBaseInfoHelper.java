package com.teldetro.gamesdk.base;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneBaseInfoHelper {

    /**
     * The IMEI, or "" when it cannot be read (no permission, no phone, Android 10+).
     */
    @SuppressWarnings("deprecation")
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }
}
