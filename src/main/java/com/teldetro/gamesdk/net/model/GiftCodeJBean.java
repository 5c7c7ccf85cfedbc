package com.teldetro.gamesdk.net.model;

/**
 * Reply of game.php do=get_gamecode: ret 1 with the gift's code, else the server's message.
 */
public class GiftCodeJBean {
    private int ret;
    private String code;
    private String msg;

    public int getRet() {
        return ret;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
