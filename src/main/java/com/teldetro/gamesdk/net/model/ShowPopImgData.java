package com.teldetro.gamesdk.net.model;

/**
 * The game notice of game.php do=news; ret 1 when there is one.
 */
public class ShowPopImgData {
    private int ret;
    private String title;
    private String content;

    public int getRet() {
        return ret;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
