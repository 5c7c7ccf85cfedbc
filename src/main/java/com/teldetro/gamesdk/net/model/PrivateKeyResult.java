/*
 * Carries one key string; no other field is read.
 */
package com.teldetro.gamesdk.net.model;

/**
 * Reply of do=getprivkey.
 */
public class PrivateKeyResult {
    private String pri_k2;

    public String getPri_k2() {
        return pri_k2;
    }
}
