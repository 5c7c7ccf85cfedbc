/*
 * Keeps ret with no getter and exposes only the list of gifts. Each entry holds hd, a title and a
 * content text.
 */
package com.teldetro.gamesdk.net.model;

import java.util.List;

/**
 * Reply of game.php do=gamecode: the gifts of the game.
 */
public class GiftFragmentJBean {
    private int ret;
    private List<Datas> data;

    public List<Datas> getData() {
        return data;
    }

    /**
     * The nested entry is static, so the JSON mapping can create it without an outer instance.
     */
    public static class Datas {
        private String hd;
        private String title;
        private String content;

        public String getHd() {
            return hd;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }
    }
}
