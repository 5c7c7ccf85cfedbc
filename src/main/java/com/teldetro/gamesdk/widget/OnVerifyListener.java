package com.teldetro.gamesdk.widget;

/**
 * Listener for a verification result
 */

public interface OnVerifyListener {

    public void onResult(boolean verified);
}
