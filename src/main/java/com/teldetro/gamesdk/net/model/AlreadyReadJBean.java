/*
 * Has no getters, so ret and msg are only ever read through toString.
 */
package com.teldetro.gamesdk.net.model;

/**
 * Reply of game.php do=notice_read.
 */
public class AlreadyReadJBean {
    private int ret;
    private String msg;

    @Override
    public String toString() {
        return "AlreadyReadJBean{ret=" + ret + ", msg=" + msg + "}";
    }
}
