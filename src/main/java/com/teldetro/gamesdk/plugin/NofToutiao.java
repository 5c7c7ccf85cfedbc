package com.teldetro.gamesdk.plugin;

/**
 * Plugin hooks for app lifecycle, user id, registration, order and purchase events.
 */
public interface NofToutiao {

    public void onApplicationCreate();

    public void onResume();

    public void onPause();

    public void setUserUniqueID(String user);

    /**
     * isDevelop separates development from production, as in setOrder.
     */
    public void setRegister(String method, boolean isDevelop);

    /**
     * orderTransactionId 订单id，
     * channelType 渠道支付种类
     * currencyType 货币类型
     * amount 这笔订单的金额
     * isDevelop 当前是开发环境还是生产环境
     * eventCount 这部分是对录入的事件进行的计数统计
     */
    public void setOrder(String orderTransactionId, String channelType, String currencyType, int amount, boolean isDevelop, int eventCount);

    /**
     * paymentType = 支付类型 , goodsId = 商品ID ， goodsName = 商品名
     * channelType = 支付渠道 ，
     * currencyType = 货币类型
     * amount = 金额 , isSuccess = 是否支付成功 , eventCount = 这部分是对录入的事件进行的计数统计
     */
    public void setPurchase(String paymentType, String goodsId, String goodsName, int amount, String currencyType, String channelType, boolean isSuccess, int eventCount);

}
