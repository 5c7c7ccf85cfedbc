package com.teldetro.gamesdk.net.model;

/**
 * Reply of pay.php do=get_order: ret "1" with the order id and its extension.
 */
public class ThirdOrderIDBean {
    private String ret;
    private Data data;

    public String getRet() {
        return ret;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String orderID;
        private String ext;

        public String getOrderID() {
            return orderID;
        }

        public String getExt() {
            return ext;
        }
    }
}
