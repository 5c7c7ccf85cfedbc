package com.teldetro.gamesdk.net.model;

/**
 * Reply of game.php do=gamelist.
 */
public class DownLoadFragmentJBean {
    private int ret;
}
