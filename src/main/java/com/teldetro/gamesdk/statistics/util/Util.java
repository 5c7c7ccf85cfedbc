/*
 * Statistics helpers. The meta-data reads hand off to NofUtils. The device id is ANDROID_ID when
 * the system gives one, or else a random id stored once in the SDK preferences and reused. The
 * phone check matches a digit pattern.
 */
package com.teldetro.gamesdk.statistics.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.teldetro.gamesdk.utils.NofUtils;

import java.util.UUID;

public class Util {

    public static int getIntFromMateData(Context context, String key) {
        return NofUtils.getIntFromMateData(context, key);
    }

    public static String getStringFromMateData(Context context, String key) {
        return NofUtils.getStringFromMateData(context, key);
    }

    /**
     * A stable device id: ANDROID_ID, else a random id made once and kept in the SDK preferences.
     */
    public static synchronized String getDeviceParams(Context context) {
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            android.util.Log.i("nof", "no android id: " + e);
        }
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        // Being synchronized stops two first callers from each generating and storing a different
        // random id.
        SharedPreferences sp = NofUtils.getPreferences(context);
        id = sp.getString("nof_device_id", null);
        if (TextUtils.isEmpty(id)) {
            // With the dashes removed, the fallback id is 32 hex characters.
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("nof_device_id", id).apply();
        }
        return id;
    }

    /**
     * An 11-digit mobile number starting with 1.
     */
    public static boolean isPhone(String s) {
        // matches() needs the whole string to fit, so only '1' followed by exactly ten digits
        // passes; 12 digits or a leading '+86' fail.
        return s != null && s.matches("1\\d{10}");
    }
}
