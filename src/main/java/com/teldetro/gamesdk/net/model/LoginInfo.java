package com.teldetro.gamesdk.net.model;

/**
 * A saved or known account: name and password.
 */
public class LoginInfo {
    private String uname;
    private String pwd;

    public String getUname() {
        return uname;
    }

    public String getPwd() {
        return pwd;
    }
}
