/*
 * Holds only a phone number and a QQ contact; no ret field exists here.
 */
package com.teldetro.gamesdk.net.model;

/**
 * Customer-service contacts from api/kf.php.
 */
public class CustomService {
    private String phonenum;
    private String qq;

    public String getPhonenum() {
        return phonenum;
    }

    public String getQq() {
        return qq;
    }
}
