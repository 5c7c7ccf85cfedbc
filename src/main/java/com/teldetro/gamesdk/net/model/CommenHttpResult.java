package com.teldetro.gamesdk.net.model;

/**
 * The common {"ret":..,"error":..,"msg":..} reply; ret 1 is success, error the failure code. A
 * verification-code reply also carries the code's session id.
 */
public class CommenHttpResult {
    private int ret;
    private int error;
    private String msg;
    private String sessionid;

    public int getRet() {
        return ret;
    }

    public int getError() {
        return error;
    }

    public String getMsg() {
        return msg;
    }

    public String getSessionid() {
        return sessionid;
    }
}
