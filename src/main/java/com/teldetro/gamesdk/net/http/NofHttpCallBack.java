package com.teldetro.gamesdk.net.http;

/**
 * Callback of NofHttpClient; all methods run on the main thread: onStart first, then exactly one of
 * onSuccess and onFailure. T = String gets the trimmed body, any other T the JSON body mapped onto it.
 */
public abstract class NofHttpCallBack<T> {

    public void onStart() {
    }

    public void onSuccess(T result) {
    }

    public void onFailure(Exception e) {
    }
}
