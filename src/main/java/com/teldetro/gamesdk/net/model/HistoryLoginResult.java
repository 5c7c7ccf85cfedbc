package com.teldetro.gamesdk.net.model;

import java.util.List;

/**
 * The accounts the server knows for this device (do=getuuid).
 */
public class HistoryLoginResult {
    private List<LoginInfo> data;

    public List<LoginInfo> getData() {
        return data;
    }
}
