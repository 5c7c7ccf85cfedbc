/*
 * Keeps ret with no getter and exposes only the list of games. Each entry holds a name, an info
 * text and a download url.
 */
package com.teldetro.gamesdk.net.model;

import java.util.List;

/**
 * Reply of game.php do=gamelist: the games offered for download.
 */
public class DownLoadFragmentJBean {
    private int ret;
    private List<Datas> data;

    public List<Datas> getData() {
        return data;
    }

    /**
     * The nested entry is static, so the JSON mapping can create it without an outer instance.
     */
    public static class Datas {
        private String name;
        private String info;
        private String url;

        public String getName() {
            return name;
        }

        public String getInfo() {
            return info;
        }

        public String getUrl() {
            return url;
        }
    }
}
