package com.teldetro.gamesdk.net.model;

/**
 * A random account and password from do=fastreg.
 */
public class FastRegResult {
    private String uname;
    private String pwd;

    public String getUname() {
        return uname;
    }

    public String getPwd() {
        return pwd;
    }
}
