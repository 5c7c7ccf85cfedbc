package com.teldetro.gamesdk.net.model;

/**
 * Reply of game.php do=gamecode.
 */
public class GiftFragmentJBean {
    private int ret;
}
