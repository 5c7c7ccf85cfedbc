package com.teldetro.gamesdk.net.model;

/**
 * A login reply and the own-platform session (NofBaseInfo.gSessionObj); ret 1 is success, fcm "1"
 * means real-name verified.
 */
public class LoginReturn {
    private int ret;
    private String uname;
    private String sessionid;
    private String uid;
    private String fcm;

    public int getRet() {
        return ret;
    }

    public String getUname() {
        return uname;
    }

    public String getSessionid() {
        return sessionid;
    }

    public String getUid() {
        return uid;
    }

    public String getFcm() {
        return fcm;
    }

    public void setFcm(String fcm) {
        this.fcm = fcm;
    }
}
