/*
 * Every field is a String, so callers compare ret and status with "1" rather than a number.
 * toString prints all four fields for logging.
 */
package com.teldetro.gamesdk.net.model;

/**
 * Reply of pay.php do=check_order: ret "1" when the query worked, status "1" when paid.
 */
public class NofOrderStatuBean {
    /**
     * A reply missing this field leaves it null.
     */
    private String ret;
    private String status;
    private String error;
    private String msg;

    public String getRet() {
        return ret;
    }

    public String getStatus() {
        return status;
    }

    public String getError() {
        return error;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "NofOrderStatuBean{ret=" + ret + ", status=" + status + ", error=" + error + ", msg=" + msg + "}";
    }
}
