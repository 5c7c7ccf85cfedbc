// Stand-in for Tencent YSDK's UserLoginRet: one login record (flag 0 = logged in).
package com.tencent.ysdk.module.user;

public class UserLoginRet {
    public int flag;
    public int ret;
    public int platform;
    public String open_id = "";
    public String pf = "";
    public String pf_key = "";
    public String msg = "";
    // Filled by the YSDKApi stand-in; callers read them through the getters.
    public String payToken = "";
    public String accessToken = "";
    public String refreshToken = "";

    public String getPayToken() {
        return payToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
