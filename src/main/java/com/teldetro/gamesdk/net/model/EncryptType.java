package com.teldetro.gamesdk.net.model;

/**
 * How a password is sent; LoginService.login tells them apart by length (32 = MD5).
 */
public enum EncryptType {
    PLAIN, MD5
}
