package com.teldetro.gamesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.teldetro.game.sdk.NofSDK;
import com.teldetro.gamesdk.net.status.NofBaseInfo;

/**
 * Resource ids by name, the SDK's one preferences file, and the manifest meta-data.
 */
public class NofUtils {

    private static final String PREFS = "nof_sdk";

    /**
     * The id of resource type/name (e.g. "layout", "jyw_pay"), found with the game's activity or,
     * before it is known, the application; 0 when none is known.
     */
    public static int addRInfo(String type, String name) {
        Context context = NofBaseInfo.gContext != null ? NofBaseInfo.gContext : NofSDK.getInstance().application;
        if (context == null) {
            Log.i("nof", "addRInfo without a context: " + type + "/" + name);
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setSharePreferences(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static void setSharePreferences(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getStringKeyForBoolValue(Context context, String key) {
        return getPreferences(context).getBoolean(key, false);
    }

    /**
     * 0 when not stored.
     */
    public static int getIntKeyForValue(Context context, String key) {
        return getPreferences(context).getInt(key, 0);
    }

    /**
     * The application meta-data value as text; null when missing (or the key is empty).
     */
    public static String getStringFromMateData(Context context, String key) {
        Object value = readMetaData(context, key);
        return value == null ? null : String.valueOf(value);
    }

    /**
     * The application meta-data value as a number; 0 when missing or not a number.
     */
    public static int getIntFromMateData(Context context, String key) {
        Object value = readMetaData(context, key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value == null ? 0 : Integer.parseInt(String.valueOf(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Object readMetaData(Context context, String key) {
        if (context == null || key == null || key.length() == 0) {
            return null;
        }
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null ? null : metaData.get(key);
        } catch (Exception e) {
            Log.i("nof", "meta-data " + key + " unreadable: " + e);
            return null;
        }
    }
}
