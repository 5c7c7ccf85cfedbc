package com.teldetro.gamesdk.net.model;

/**
 * Reply of game.php do=get_gamecode.
 */
public class GiftCodeJBean {
    private int ret;
}
