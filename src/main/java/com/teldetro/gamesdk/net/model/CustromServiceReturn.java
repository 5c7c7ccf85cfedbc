package com.teldetro.gamesdk.net.model;

/**
 * Customer-service reply of api/kf.php with the contact page; ret 1 is success.
 */
public class CustromServiceReturn {
    private int ret;
    private String phonenum;
    private String qq;
    private String contact_url;

    public int getRet() {
        return ret;
    }

    public String getPhonenum() {
        return phonenum;
    }

    public String getQq() {
        return qq;
    }

    public String getContact_url() {
        return contact_url;
    }
}
