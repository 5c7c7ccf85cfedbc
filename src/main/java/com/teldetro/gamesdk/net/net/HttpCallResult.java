package com.teldetro.gamesdk.net.net;

/**
 * The outcome of one request: the body (null on failure), the HTTP status and the failure, if any.
 */
public class HttpCallResult {
    public String result;
    public int statusCode;
    public Exception exception;

    @Override
    public String toString() {
        return "HttpCallResult{statusCode=" + statusCode + ", result=" + result
                + ", exception=" + exception + "}";
    }
}
