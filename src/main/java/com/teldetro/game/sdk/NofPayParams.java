/*
 * Plain holder that the game fills through setters before a payment request. Fields that are never
 * set stay null and numbers stay 0, so a consumer has to cope with a null order id or a price of
 * 0. In QueryReqTask only the price is read, and it is multiplied by a ratio to get the coin
 * amount.
 */
package com.teldetro.game.sdk;

/**
 * 支付参数，由游戏填写
 */
public class NofPayParams {

    /**
     * ExampleActivity.pay does not set orderID, so it stays null unless other code fills it.
     */
    private String orderID;
    private String extension;
    private String serverId;
    private String roleName;
    /**
     * The price is a whole number; QueryReqTask multiplies it by its ratio, so price 6 at ratio 10
     * needs 60 coins.
     */
    private int price;
    private int buyNum;
    private String productId;
    private String productName;
    private String productDesc;

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getBuyNum() {
        return buyNum;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }
}
