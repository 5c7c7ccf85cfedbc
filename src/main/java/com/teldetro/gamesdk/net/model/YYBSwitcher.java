package com.teldetro.gamesdk.net.model;

/**
 * Reply of state.php do=yyb: ret "1" shows the download prompt with msg (HTML) and the APK url.
 */
public class YYBSwitcher {
    private String ret;
    private String msg;
    private String url;

    public String getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "YYBSwitcher{ret=" + ret + ", msg=" + msg + ", url=" + url + "}";
    }
}
