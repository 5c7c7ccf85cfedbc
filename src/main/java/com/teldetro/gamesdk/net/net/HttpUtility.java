/*
 * Sends one GET or POST with fixed timeouts and turns every outcome into an HttpCallResult, so
 * callers such as BaseService check its fields instead of catching exceptions. The charset chosen
 * at the start both encodes a POST body and decodes the reply. A non-2xx status is thrown inside
 * the try, so it takes the same catch path as connection errors. The connection is disconnected in
 * finally on every path.
 */
package com.teldetro.gamesdk.net.net;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * Plain HttpURLConnection requests; never throws, the outcome is kept in the HttpCallResult.
 */
public class HttpUtility {

    /**
     * Its name() is passed unchanged to setRequestMethod, so each constant must be a valid HTTP
     * method name.
     */
    public enum HttpMethod {
        GET, POST
    }

    /**
     * POST sends params as the form body; GET appends "?" + params when params is not empty.
     * result is the body decoded in charset, or null when the request failed (then exception is set).
     */
    public static HttpCallResult request(String url, String charset, String params, HttpMethod method) {
        HttpCallResult callResult = new HttpCallResult();
        HttpURLConnection conn = null;
        try {
            // A null charset falls back to UTF-8; an unknown charset name throws here, and that
            // exception is kept in the result.
            Charset cs = Charset.forName(charset == null ? "utf-8" : charset);
            boolean hasParams = params != null && params.length() > 0;
            String target = (method == HttpMethod.GET && hasParams) ? url + "?" + params : url;
            conn = (HttpURLConnection) new URL(target).openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(15 * 1000);
            conn.setUseCaches(false);
            conn.setRequestMethod(method.name());
            if (method == HttpMethod.POST) {
                // The body is encoded before its length is set, because fixed-length streaming
                // needs the exact byte count; an empty or null params posts zero bytes.
                byte[] body = hasParams ? params.getBytes(cs) : new byte[0];
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + cs.name());
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            // Reading the response code sends the request, so for POST the body must already be
            // written and closed.
            callResult.statusCode = conn.getResponseCode();
            // statusCode is stored before this check, so a 404 reply leaves statusCode 404, a null
            // result and an IOException.
            if (callResult.statusCode < 200 || callResult.statusCode > 299) {
                throw new IOException("HTTP " + callResult.statusCode + " from " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[2048];
            int len;
            while ((len = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, len);
            }
            in.close();
            callResult.result = new String(bytes.toByteArray(), cs);
        } catch (Exception e) {
            Log.i("nof", "request failed: " + url + " " + e);
            // Cleared explicitly, so a failure while reading never leaves a partial body in
            // result.
            callResult.result = null;
            callResult.exception = e;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return callResult;
    }
}
