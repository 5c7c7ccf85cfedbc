/*
 * Wraps a Properties set read from an assets file and offers trimmed string, int and boolean
 * lookups on it. readAssets never returns null: an IOException such as a missing file is logged,
 * and an empty or partly loaded set comes back.
 */
package com.teldetro.game.sdk;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 渠道参数（assets/nof_developer_config.properties）
 */
public class NofSDKParams {

    private final Properties props;

    public NofSDKParams(Properties props) {
        this.props = props;
    }

    /**
     * 读取 assets 下的 properties 文件，读不到时返回空集合
     */
    public static Properties readAssets(Context context, String fileName) {
        Properties props = new Properties();
        InputStream in = null;
        try {
            in = context.getAssets().open(fileName);
            // Decoded as UTF-8 through a Reader, because Properties.load on a raw stream reads
            // ISO-8859-1 and would garble non-ASCII values.
            props.load(new InputStreamReader(in, "UTF-8"));
        } catch (IOException e) {
            Log.e("nof", "read " + fileName + " fail: " + e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return props;
    }

    public String getString(String key) {
        String value = props.getProperty(key);
        return value == null ? null : value.trim();
    }

    /**
     * 没有或不是数字时为 0
     */
    public int getInt(String key) {
        try {
            // A missing key passes null to parseInt, which throws NumberFormatException, so absent
            // and non-numeric values both give 0; trimming in getString lets " 42 " parse as 42.
            return Integer.parseInt(getString(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean getBoolean(String key) {
        // Only "true" in any letter case gives true; a missing key, "1" or "yes" give false.
        return Boolean.parseBoolean(getString(key));
    }
}
