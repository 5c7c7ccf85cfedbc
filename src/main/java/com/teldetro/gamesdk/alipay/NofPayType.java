package com.teldetro.gamesdk.alipay;

/**
 * The pay method chosen in the own pay screen.
 */
public enum NofPayType {
    wechat,
    zhifubao
}
