/*
 * Wraps the message list; ret has no getter and appears only in toString. Each entry holds an id,
 * content, author, a create_time string and a read flag.
 */
package com.teldetro.gamesdk.net.model;

import java.util.List;

/**
 * The player's messages from game.php do=notice.
 */
public class MsgFragmentJBean {
    private int ret;
    private List<Datas> data;

    public List<Datas> getData() {
        return data;
    }

    @Override
    public String toString() {
        // Prints the message count rather than the messages, with a null list counted as 0.
        return "MsgFragmentJBean{ret=" + ret + ", data=" + (data == null ? 0 : data.size()) + "}";
    }

    /**
     * The nested entry is static, so the JSON mapping can create it without an outer instance.
     */
    public static class Datas {
        private String id;
        private String content;
        private String author;
        private String create_time;
        private int read;

        public String getId() {
            return id;
        }

        public String getContent() {
            return content;
        }

        public String getAuthor() {
            return author;
        }

        public String getCreate_time() {
            return create_time;
        }

        /**
         * 0 unread, 1 read.
         */
        public int getRead() {
            return read;
        }
    }
}
