package com.teldetro.gamesdk.net.model;

/**
 * Reply of do=update: the key that encrypts the device id, and the real-name (fcm) settings.
 */
public class TwNewAppVersionInfo {
    private String key;
    private String fcm_url;
    private String is_fcm;
    private String notice_exit;

    public String getKey() {
        return key;
    }

    /**
     * The real-name page; null when the server gives none.
     */
    public String getFcm_url() {
        return fcm_url;
    }

    /**
     * "1" when the real-name dialog is to be shown after login.
     */
    public String getIs_fcm() {
        return is_fcm;
    }

    /**
     * "1" when players are told to stop after long play.
     */
    public String getNotice_exit() {
        return notice_exit;
    }
}
