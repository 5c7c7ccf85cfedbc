package com.teldetro.gamesdk.net.model;

/**
 * A registration reply; ret 1 is success, otherwise the failure code.
 */
public class RegisterModel {
    private int ret;
    private String uname;

    public int getRet() {
        return ret;
    }

    public String getUname() {
        return uname;
    }
}
