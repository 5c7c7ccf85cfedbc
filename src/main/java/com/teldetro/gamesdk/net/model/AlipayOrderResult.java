package com.teldetro.gamesdk.net.model;

/**
 * Reply of pay.php do=pay: the message, the order id and the page that takes the payment.
 */
public class AlipayOrderResult {
    private String msg;
    private String orderid;
    private String pay_url;

    public String getMsg() {
        return msg;
    }

    public String getOrderid() {
        return orderid;
    }

    public String getPay_url() {
        return pay_url;
    }
}
