package com.teldetro.gamesdk.net.status;

import android.content.Context;

import com.teldetro.gamesdk.net.model.LoginReturn;

/**
 * Global SDK state: the app settings (set by NofControlCenter.inital), the game's activity, the
 * own-platform session and the customer-service contacts.
 */
public class NofBaseInfo {
    public static String gAppId;
    public static String gAppKey;
    public static String gChannelId;
    public static Context gContext;
    public static LoginReturn gSessionObj;
    public static String mPhone;
    public static String mQQ;
}
