/*
 * Gives the SDK layer two helpers over the net package: reading an int meta-data value, and a
 * blocking UTF-8 GET that builds its query string from a map.
 */
package com.teldetro.game.sdk.utils;

import android.content.Context;

import com.teldetro.gamesdk.net.http.NofHttpParams;
import com.teldetro.gamesdk.net.net.HttpCallResult;
import com.teldetro.gamesdk.net.net.HttpUtility;
import com.teldetro.gamesdk.utils.NofUtils;

import java.io.IOException;
import java.util.Map;

public class NOFHttpUtils {

    /**
     * application 的 int meta-data，没有时为 0
     */
    public static int getIntFromMateData(Context context, String key) {
        return NofUtils.getIntFromMateData(context, key);
    }

    /**
     * GET url?参数，返回响应内容；请求失败时抛出异常
     */
    public static String httpGet(String url, Map<String, String> params) throws IOException {
        NofHttpParams query = new NofHttpParams();
        // A null map sends the request with no query parameters.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                query.put(entry.getKey(), entry.getValue());
            }
        }
        HttpCallResult result = HttpUtility.request(url, "utf-8", query.getParamString(), HttpUtility.HttpMethod.GET);
        // HttpUtility reports a failure as a null result. Throwing IOException here, with
        // result.exception as the cause, keeps a null body from reaching callers.
        if (result.result == null) {
            throw new IOException("GET " + url + " failed", result.exception);
        }
        return result.result;
    }
}
