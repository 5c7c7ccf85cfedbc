package com.teldetro.gamesdk.net.model;

/**
 * The common {"ret":..,"error":..,"msg":..} reply; ret 1 is success, error the failure code.
 */
public class CommenHttpResult {
    private int ret;
    private int error;
    private String msg;

    public int getRet() {
        return ret;
    }

    public int getError() {
        return error;
    }

    public String getMsg() {
        return msg;
    }
}
