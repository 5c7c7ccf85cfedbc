/*
 * Builds signed form parameters for the state and pay endpoints and posts them asynchronously
 * through the shared NofHttpClient, which hands each reply to the caller's typed callback. Every
 * call starts from signed(), which adds do, appid, mtype, time and sign, and then adds its own
 * fields. Most calls use the channel id as the signing key; get_order uses the app key. pay reads
 * the channel id from NofBaseInfo, and checkPayOrder reads both the app id and the channel id from
 * it, so NofBaseInfo has to be filled before either runs.
 */
package com.teldetro.gamesdk.net.service;

import com.teldetro.gamesdk.net.http.NofHttpCallBack;
import com.teldetro.gamesdk.net.http.NofHttpClient;
import com.teldetro.gamesdk.net.http.NofHttpParams;
import com.teldetro.gamesdk.net.model.AlipayOrderResult;
import com.teldetro.gamesdk.net.model.LogSwitcher;
import com.teldetro.gamesdk.net.model.NofOrderStatuBean;
import com.teldetro.gamesdk.net.model.ThirdOrderIDBean;
import com.teldetro.gamesdk.net.status.NofBaseInfo;
import com.teldetro.gamesdk.net.utilss.MD5;

/**
 * Login/pay switches and order calls, all asynchronous form POSTs through NofHttpClient; time is in
 * seconds and sign = MD5(appid + time + mtype) (get_order: MD5(appid + time + appKey)).
 */
public class PayService {

    private static final String STATE_URL = "https://www.sdkhost.example/user/state.php";
    private static final String PAY_URL = "https://www.sdkhost.example/user/pay.php";
    /**
     * Created lazily in getInstance; the class keeps no other state, so a single shared instance
     * serves all callers.
     */
    private static PayService instance;

    public static synchronized PayService getInstance() {
        if (instance == null) {
            instance = new PayService();
        }
        return instance;
    }

    /**
     * Example: appId "100", time 500 and signKey "7" give sign = MD5("1005007"). The same time
     * value is sent as "time", so the server can rebuild the sign from the fields it receives.
     */
    private NofHttpParams signed(String action, String appId, String channelId, String signKey) {
        // Integer division drops the milliseconds, so "time" and the value hashed into sign are
        // the same whole number of seconds.
        long time = System.currentTimeMillis() / 1000;
        NofHttpParams params = new NofHttpParams();
        params.put("do", action);
        params.put("appid", appId);
        params.put("mtype", channelId);
        params.put("time", time + "");
        params.put("sign", MD5.getMD5String(appId + time + signKey));
        return params;
    }

    /**
     * Reply text: "1" own platform, "-1" failure, other (e.g. "0") third-party login.
     */
    public void getLoginPlatformFlag(String gameId, String channelId, String agentId, String siteId,
                                     NofHttpCallBack<String> callBack) {
        // The channel id is sent as mtype and is also the signing key, so the key is appended to
        // the signature a second time.
        NofHttpParams params = signed("login_type", gameId, channelId, channelId);
        params.put("agent_id", agentId);
        params.put("site_id", siteId);
        NofHttpClient.getInstance().post(STATE_URL, params, callBack);
    }

    public void getThirdOrderId(String appId, String appKey, String channelId, String extJson,
                                NofHttpCallBack<ThirdOrderIDBean> callBack) {
        // The app key is used only inside the MD5 and is never put into the posted fields.
        NofHttpParams params = signed("get_order", appId, channelId, appKey);
        params.put("ext", extJson);
        NofHttpClient.getInstance().post(PAY_URL, params, callBack);
    }

    /**
     * Reply text: "1" own pay, "-1" failure, other channel pay.
     */
    public void getChargePlatformFlag(String appId, String channelId, String username, String agentId,
                                      String siteId, NofHttpCallBack<String> callBack) {
        NofHttpParams params = signed("pay_type", appId, channelId, channelId);
        params.put("uname", username);
        params.put("agent_id", agentId);
        params.put("site_id", siteId);
        NofHttpClient.getInstance().post(STATE_URL, params, callBack);
    }

    public void pay(String appId, String serverId, String price, String username, String agentId,
                    String orderId, String siteId, String payCode, String corpsId,
                    NofHttpCallBack<AlipayOrderResult> callBack) {
        // Only the channel comes from NofBaseInfo here; the app id is still taken from the caller.
        NofHttpParams params = signed("pay", appId, NofBaseInfo.gChannelId, NofBaseInfo.gChannelId);
        params.put("server_id", serverId);
        params.put("money", price);
        params.put("uname", username);
        params.put("agent_id", agentId);
        params.put("order_id", orderId);
        params.put("site_id", siteId);
        params.put("pay_code", payCode);
        params.put("corps_id", corpsId);
        NofHttpClient.getInstance().post(PAY_URL, params, callBack);
    }

    public void checkPayOrder(String orderId, NofHttpCallBack<NofOrderStatuBean> callBack) {
        // Both ids come from NofBaseInfo, so calling this before they are set sends null values
        // and signs over the text "null".
        NofHttpParams params = signed("check_order", NofBaseInfo.gAppId, NofBaseInfo.gChannelId,
                NofBaseInfo.gChannelId);
        params.put("order_id", orderId);
        NofHttpClient.getInstance().post(PAY_URL, params, callBack);
    }

    public void isGDTUploadPayInfo(String username, String appId, String amount, String agentId, String siteId,
                                   String channelId, String orderId, NofHttpCallBack<LogSwitcher> callBack) {
        // Posts to the state endpoint rather than the pay endpoint, and the reply is parsed as a
        // LogSwitcher.
        NofHttpParams params = signed("gdt_pay", appId, channelId, channelId);
        params.put("uname", username);
        params.put("money", amount);
        params.put("agent_id", agentId);
        params.put("site_id", siteId);
        params.put("order_id", orderId);
        NofHttpClient.getInstance().post(STATE_URL, params, callBack);
    }
}
