package com.teldetro.gamesdk.net.model;

/**
 * Reply of state.php do=gdt_pay: whether to report the purchase, and its amount.
 */
public class LogSwitcher {
    private boolean upload;
    private Data data;

    public boolean isUpload() {
        return upload;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private int money;

        public int getMoney() {
            return money;
        }
    }
}
