/*
 * Wraps the account endpoints of one passport URL (login, phone login, registration, verification
 * codes, history accounts, binding, password reset and change, logout, game-login logging) as HTTP
 * POST calls. Each method takes the current time in milliseconds, signs it as an MD5 of an
 * appid-keyed string followed by that time, and builds a form body either through NofHttpParams
 * with device and network fields or from a printf-style template. The body goes through the
 * inherited callHttpRequestAndResponse, then transformsException, and is then mapped from JSON
 * into a model class via JsonUtility and ReflectionUtils.discoverType. Synchronous methods throw
 * to their caller, while phoneLogin, getLoginVerificationCode and sendMsgToLogin run on a new
 * thread and report to a Handler through Message.what codes. The class declares no fields and
 * reads its shared inputs from the static NofBaseInfo values, so those must be set before any
 * call.
 */
package com.teldetro.gamesdk.net.service;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.teldetro.game.sdk.NofSDK;
import com.teldetro.game.sdk.connect.NofConnectSDK;
import com.teldetro.gamesdk.NofLoginControl;
import com.teldetro.gamesdk.base.CommonFunctionUtils;
import com.teldetro.gamesdk.base.PhoneBaseInfoHelper;
import com.teldetro.gamesdk.net.context.ApplicationContext;
import com.teldetro.gamesdk.net.http.NofHttpParams;
import com.teldetro.gamesdk.net.model.CommenHttpResult;
import com.teldetro.gamesdk.net.model.EncryptType;
import com.teldetro.gamesdk.net.model.HistoryLoginResult;
import com.teldetro.gamesdk.net.model.LoginInfo;
import com.teldetro.gamesdk.net.model.LoginReturn;
import com.teldetro.gamesdk.net.model.RegisterModel;
import com.teldetro.gamesdk.net.net.HttpCallResult;
import com.teldetro.gamesdk.net.net.HttpUtility;
import com.teldetro.gamesdk.net.status.NofBaseInfo;
import com.teldetro.gamesdk.net.utilss.MD5;
import com.teldetro.gamesdk.net.utilss.StringHelper;
import com.teldetro.gamesdk.net.utilss.json.JsonUtility;
import com.teldetro.gamesdk.net.utilss.reflection.ReflectionUtils;
import com.teldetro.gamesdk.statistics.util.ToastUtils;

import java.util.HashMap;
import java.util.List;

/**
 * Declares no fields, so every call builds its own time, sign and body and instances carry no
 * state between requests.
 */
public class LoginService extends BaseService {
    /**
     * Signs, posts and parses a username/password login. Any failure from the request,
     * transformsException or JSON mapping propagates as an exception to the caller.
     */
    public LoginReturn login(String username, String password,
                             EncryptType passwordEncryptType, String appid) throws Exception {

        // The password type defaults to 1 (plain) and is raised to 2 only by the length check
        // below.
        int pwdType = 1;
        // The same millisecond value feeds the sign and is also sent as both "time" and
        // "login_time", so all three agree within one request.
        long time = System.currentTimeMillis();

        // Example: appid "5" and time 1234 give MD5 input "SIGN_KEY_HEAD#5#SIGN_KEY_TAIL1234". A
        // different appid or time changes the sign.
        String sign = MD5.getMD5String(String.format("SIGN_KEY_HEAD#%s#SIGN_KEY_TAIL", appid)
                + time);
        // A 32-character password is taken to be an MD5 hex digest already, so "type" becomes 2.
        // For example, "secret" (6 characters) stays type 1, while any 32-character string becomes
        // type 2, whatever its content.
        if (password.length() == 32) {// md5 密码
            pwdType = 2;
        }

        String params;
        // Collects key/value pairs that getParamString later turns into the POST body, instead of
        // a hand-written template like the shorter calls below.
        NofHttpParams nofHttpParams = new NofHttpParams();
        nofHttpParams.put("sign", sign);
        nofHttpParams.put("time", time + "");
        nofHttpParams.put("do", "login");
        nofHttpParams.put("uname", username);
        nofHttpParams.put("pwd", password);
        nofHttpParams.put("type", pwdType + "");
        nofHttpParams.put("appid", appid);
        // The device id comes from the inherited encryptUDID, so the server receives that value
        // rather than the raw UDID.
        nofHttpParams.put("uuid", encryptUDID());
        nofHttpParams.put("game_id", NofBaseInfo.gAppId);
        nofHttpParams.put("login_time", time + "");
        // Agent and site ids are read from the NofConnectSDK singleton, which must already be set
        // up when login runs.
        nofHttpParams.put("agent_id", NofConnectSDK.getInstance().getAgentId());
        nofHttpParams.put("site_id", NofConnectSDK.getInstance().getSiteId());
        nofHttpParams.put("os", "android");
        // The device fields are read through NofBaseInfo.gContext, so that context must be set
        // before this call.
        nofHttpParams.put("imei", PhoneBaseInfoHelper.getIMEI(NofBaseInfo.gContext));
        nofHttpParams.put("model", Build.MODEL); //设备型号
        nofHttpParams.put("device_brand", Build.BRAND); //设备品牌
        nofHttpParams.put("system_version", "Android " + Build.VERSION.RELEASE); // 系统版本
        // The network type is appended to "" so that a numeric result is sent as its decimal text.
        nofHttpParams.put("mnos", CommonFunctionUtils.getNetWorkType(NofBaseInfo.gContext) + ""); // 网络类型
        nofHttpParams.put("ip", CommonFunctionUtils.getStringIPAdress(NofBaseInfo.gContext)); // ip
        nofHttpParams.put("sdk_version_code", NofSDK.getInstance().getSDKVersionCode()); //sdk version code
        nofHttpParams.put("app_version_code", CommonFunctionUtils.getAppVersionCode(NofBaseInfo.gContext) + ""); // app version code
        nofHttpParams.put("mtype", NofBaseInfo.gChannelId);
        // The body is serialized only here, after every field has been added. Anything put after
        // this line would not be sent.
        params = nofHttpParams.getParamString();
        // Every method in this class posts to this same endpoint with "utf8", and the "do" field
        // selects the operation.
        HttpCallResult callResult = callHttpRequestAndResponse(
                "https://www.sdk-passport.example/user/sdk_passport.php", "utf8", params,
                HttpUtility.HttpMethod.POST);
        // Runs on the raw call result before any parsing, so JSON mapping happens only for results
        // this step lets through.
        transformsException(callResult);
        // Maps the response body into a LoginReturn, and that object is returned as is.
        LoginReturn result = (LoginReturn) JsonUtility
                .createStrongObjectFromJSON(
                        ReflectionUtils
                                .discoverType(LoginReturn.class),
                        callResult.result);
        return result;
    }

    /**
     * Runs the phone-code login on a new thread and reports through handler: what 10030 with a
     * LoginReturn in obj on success, or what -10000 on any exception. The method itself returns as
     * soon as the thread starts.
     */
    public void phoneLogin(final String code, final String sessionid,
                           final String agentid, final String siteid, final Handler handler) {
        // The Message is obtained on the calling thread and filled in on the worker thread. Since
        // it is sent only once, in finally, only the worker thread touches it after start.
        final Message message = handler.obtainMessage();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    // NofLoginControl is initialised on the worker thread before the request, with
                    // the same global context that the device fields use.
                    NofLoginControl.getInstance().init(NofBaseInfo.gContext);
                    String appid = NofBaseInfo.gAppId;
                    long time = System.currentTimeMillis();
                    // The time and sign are taken inside the thread, so they reflect when the
                    // thread runs rather than when phoneLogin was called.
                    String sign = MD5.getMD5String(String.format("SIGN_KEY_HEAD#%s#SIGN_KEY_TAIL", appid)
                            + time);
                    String params;
                    NofHttpParams nofHttpParams = new NofHttpParams();
                    nofHttpParams.put("sign", sign);
                    nofHttpParams.put("time", time + "");
                    nofHttpParams.put("do", "check_login_phone_code");
                    nofHttpParams.put("code", code);
                    nofHttpParams.put("appid", appid);
                    // The caller's session id is sent under the key "phpsessid", and the
                    // verification code goes in "code" above.
                    nofHttpParams.put("phpsessid", sessionid);
                    nofHttpParams.put("agent_id", agentid);
                    nofHttpParams.put("placeid", siteid);
                    nofHttpParams.put("uuid", encryptUDID());
                    nofHttpParams.put("game_id", NofBaseInfo.gAppId);
                    nofHttpParams.put("login_time", time + "");
                    nofHttpParams.put("agent_id", NofConnectSDK.getInstance().getAgentId());
                    nofHttpParams.put("site_id", NofConnectSDK.getInstance().getSiteId());
                    nofHttpParams.put("os", "android");
                    nofHttpParams.put("imei", PhoneBaseInfoHelper.getIMEI(NofBaseInfo.gContext));
                    nofHttpParams.put("model", Build.MODEL); //设备型号
                    nofHttpParams.put("device_brand", Build.BRAND); //设备品牌
                    nofHttpParams.put("system_version", "Android " + Build.VERSION.RELEASE); // 系统版本
                    nofHttpParams.put("mnos", CommonFunctionUtils.getNetWorkType(NofBaseInfo.gContext) + ""); // 网络类型
                    nofHttpParams.put("ip", CommonFunctionUtils.getStringIPAdress(NofBaseInfo.gContext)); // ip
                    nofHttpParams.put("sdk_version_code", NofSDK.getInstance().getSDKVersionCode()); //sdk version code
                    nofHttpParams.put("app_version_code", CommonFunctionUtils.getAppVersionCode(NofBaseInfo.gContext) + ""); // app version code
                    nofHttpParams.put("mtype", NofBaseInfo.gChannelId);
                    params = nofHttpParams.getParamString();
                    HttpCallResult result = callHttpRequestAndResponse(
                            "https://www.sdk-passport.example/user/sdk_passport.php", "utf8", params,
                            HttpUtility.HttpMethod.POST);
                    // Logs the whole HttpCallResult via toString before it is checked.
                    Log.i("nof", "phoneLogin result : " + result.toString());

                    transformsException(result);
                    LoginReturn loginReturn = (LoginReturn) JsonUtility
                            .createStrongObjectFromJSON(ReflectionUtils
                                    .discoverType(LoginReturn.class), result.result);
                    // On success the handler receives the parsed LoginReturn in obj and what
                    // 10030.
                    message.obj = loginReturn;
                    message.what = 10030;
                } catch (Exception e) {
                    e.printStackTrace();
                    // On any exception obj stays unset and what becomes -10000, so the handler
                    // must check what before reading obj.
                    message.what = -10000;
                } finally {
                    // Sending in finally means exactly one message reaches the handler per call,
                    // whether the call succeeded or failed.
                    handler.sendMessage(message);
                }
            }
        });
        thread.start();
    }

    /**
     * Posts a "loginlog" record for a user and server. It returns 1 when the server's ret is 1,
     * otherwise the server's error code.
     */
    public int uploadGameInfo(String userName, String appid, String serverId)
            throws Exception {
        long time = System.currentTimeMillis();
        String sign = MD5.getMD5String(String.format("SIGN_KEY_HEAD#%s#SIGN_KEY_TAIL", appid)
                + time);
        // Only userName passes through NofHttpParams.encode, while appid and serverId are inserted
        // as given. Those two values must therefore contain no '&' or '=' or they would split into
        // extra fields.
        String params = "sign=%s&time=%s&do=loginlog&uname=%s&appid=%s&server_id=%s&os=android";
        // The long time is formatted by %s as its plain decimal digits, matching the text that was
        // appended to the sign input.
        params = String.format(params, sign, time, NofHttpParams.encode(userName), appid, serverId);

        HttpCallResult result = callHttpRequestAndResponse(
                "https://www.sdk-passport.example/user/sdk_passport.php", "utf8", params,
                HttpUtility.HttpMethod.POST);
        transformsException(result);
        // Example: a body parsed as ret 1 makes the method return 1, while ret 0 with error 1005
        // makes it return 1005.
        CommenHttpResult httpResult = (CommenHttpResult) JsonUtility.createStrongObjectFromJSON(
                ReflectionUtils.discoverType(CommenHttpResult.class),
                result.result);
        // 成功，返回1
        return httpResult.getRet() == 1 ? httpResult.getRet() : httpResult.getError();
    }

    /**
     * Registers a username/password account. The appid, agent, place and server values come from
     * parasMap, and the parsed RegisterModel is returned.
     */
    public RegisterModel register(String username, String password,
                                  HashMap<String, String> parasMap) throws Exception {
        long time = System.currentTimeMillis();
        // The appid is looked up in parasMap. If the key is absent, get returns null and
        // String.format writes the text "null" into the signed string.
        String sign = MD5.getMD5String(String.format("SIGN_KEY_HEAD#%s#SIGN_KEY_TAIL", parasMap.get("appid"))
                + time);
        String params;
        NofHttpParams nofHttpParams = new NofHttpParams();
        nofHttpParams.put("sign", sign);
        nofHttpParams.put("time", time + "");
        nofHttpParams.put("do", "reg");
        nofHttpParams.put("uname", username);
        nofHttpParams.put("pwd", password);
        // HashMap.get returns null for any missing key. How a null value ends up in the body is
        // decided by NofHttpParams.
        nofHttpParams.put("agent_id", parasMap.get("agent_id"));
        nofHttpParams.put("placeid", parasMap.get("placeid"));
        nofHttpParams.put("cplaceid", parasMap.get("cplaceid"));
        nofHttpParams.put("adid", parasMap.get("adid"));
        nofHttpParams.put("appid", parasMap.get("appid"));
        nofHttpParams.put("server_id", parasMap.get("server_id"));
        nofHttpParams.put("uuid", encryptUDID());
        nofHttpParams.put("reg_type", "1");
        // The username is sent twice, once as "uname" and once as "user_name".
        nofHttpParams.put("user_name", username);
        nofHttpParams.put("reg_time", time + "");
        nofHttpParams.put("game_id", NofBaseInfo.gAppId);
        nofHttpParams.put("site_id", NofConnectSDK.getInstance().getSiteId());
        nofHttpParams.put("reg_type", "3");
        nofHttpParams.put("os", "android");
        nofHttpParams.put("imei", PhoneBaseInfoHelper.getIMEI(NofBaseInfo.gContext));
        nofHttpParams.put("model", Build.MODEL); //设备型号
        nofHttpParams.put("device_brand", Build.BRAND); //设备品牌
        nofHttpParams.put("system_version", "Android " + Build.VERSION.RELEASE); // 系统版本
        nofHttpParams.put("mnos", CommonFunctionUtils.getNetWorkType(NofBaseInfo.gContext) + ""); // 网络类型
        nofHttpParams.put("ip", CommonFunctionUtils.getStringIPAdress(NofBaseInfo.gContext)); // ip
        nofHttpParams.put("sdk_version_code", NofSDK.getInstance().getSDKVersionCode()); //sdk version code
        nofHttpParams.put("app_version_code", CommonFunctionUtils.getAppVersionCode(NofBaseInfo.gContext) + ""); // app version code
        nofHttpParams.put("mtype", NofBaseInfo.gChannelId);
        params = nofHttpParams.getParamString();
        HttpCallResult result = callHttpRequestAndResponse(
                "https://www.sdk-passport.example/user/sdk_passport.php", "utf8", params,
                HttpUtility.HttpMethod.POST);

        transformsException(result);
        // Logs the raw response body before it is mapped.
        Log.i("nof", "result.result : " + result.result);
        // Maps the body into a RegisterModel, and that model is returned unchanged to the caller.
        RegisterModel registerReturn = (RegisterModel) JsonUtility
                .createStrongObjectFromJSON(ReflectionUtils
                        .discoverType(RegisterModel.class), result.result);

        return registerReturn;
    }

    /**
     * Requests a registration SMS code for phone. It returns the whole parsed CommenHttpResult, so
     * the caller reads ret and msg itself.
     */
    public CommenHttpResult getRegisterVerificationCode(String appid,
                                                        String phone) throws Exception {
        long time = System.currentTimeMillis();
        String sign = MD5.getMD5String(String.format("SIGN_KEY_HEAD#%s#SIGN_KEY_TAIL", appid)
                + time);
        // The phone and appid are inserted without encoding, and the uuid comes from encryptUDID.
        String params = "sign=%s&time=%s&do=get_reg_phone_code&os=android&phone=%s&appid=%s&uuid=%s";
        params = String.format(params, sign, time, phone, appid, encryptUDID());

        HttpCallResult result = callHttpRequestAndResponse(
                "https://www.sdk-passport.example/user/sdk_passport.php", "utf8", params,
                HttpUtility.HttpMethod.POST);
        transformsException(result);
        CommenHttpResult httpResult = (CommenHttpResult) JsonUtility.createStrongObjectFromJSON(
                ReflectionUtils.discoverType(CommenHttpResult.class),
                result.result);
        // Logs the server message before returning the full result object.
        Log.i("sdkregister", httpResult.getMsg());
        return httpResult;

    }

    /**
     * Asks the server to send a login code to phone on a new thread. The handler then gets what
     * 10029 with a CommenHttpResult in obj, or what -10000.
     */
    public void getLoginVerificationCode(final String phone, final Handler handler) {
        final String appid = NofBaseInfo.gAppId;
        // The time and sign are fixed here on the calling thread, before the thread starts, unlike
        // phoneLogin which computes them inside its thread.
        final long time = System.currentTimeMillis();
        String sign = MD5.getMD5String(String.format("SIGN_KEY_HEAD#%s#SIGN_KEY_TAIL", appid)
                + time);
        final String parameter = "sign=%s&time=%s&do=get_login_phone_code&os=android&phone=%s&appid=%s";
        // The body is formatted once on the calling thread, and the worker only posts it.
        final String format = String.format(parameter, sign, time, phone, appid);

        Log.i("nof", "getPhoneVerificationCode() parameter : " + format);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // This Message is obtained on the worker thread, unlike phoneLogin where it is
                // obtained on the calling thread.
                Message msg = handler.obtainMessage();
                HttpCallResult result = callHttpRequestAndResponse(
                        "https://www.sdk-passport.example/user/sdk_passport.php", "utf8", format,
                        HttpUtility.HttpMethod.POST);

                Log.i("nof", "result.result : " + result.result);

                try {
                    // Checking and parsing sit inside the try, so an exception from either one
                    // leads to the failure branch.
                    transformsException(result);
                    CommenHttpResult commenHttpResult = (CommenHttpResult) JsonUtility
                            .createStrongObjectFromJSON(ReflectionUtils
                                            .discoverType(CommenHttpResult.class),
                                    result.result);
                    // On success the handler receives the parsed result in obj and what 10029.
                    msg.obj = commenHttpResult;
                    msg.what = 10029;
                } catch (Exception e) {
                    ((Activity) NofBaseInfo.gContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The toast is posted through runOnUiThread because this code runs on
                            // a worker thread. NofBaseInfo.gContext has to be an Activity for the
                            // cast above it to succeed.
                            ToastUtils.toastShow(NofBaseInfo.gContext, "发送验证码失败，请检查网络");
                        }
                    });
                    // On failure, what -10000 is set and obj stays empty.
                    msg.what = -10000;
                    e.printStackTrace();
                } finally {
                    // Sending in finally delivers one message per call once the request has
                    // returned.
                    handler.sendMessage(msg);
                }
            }
        });
        thread.start();
    }

    /**
     * Fetches the accounts the server links to this device. It returns null when the response is
     * missing or too short to hold data.
     */
    public List<LoginInfo> getHistoryAccount(String appid,
                                             HashMap<String, String> parasMap, String platformType)
            throws Exception {
        // A blank UDID stops the call with an IllegalArgumentException before any sign or request
        // is made.
        if (StringHelper.isBlank(ApplicationContext.shareContext().UDID)) {
            throw new IllegalArgumentException("设备id不能为空");
        }
        long time = System.currentTimeMillis();
        String sign = MD5.getMD5String(String.format("SIGN_KEY_HEAD#%s#SIGN_KEY_TAIL", appid)
                + time);
        String params = "";

        // The appid "17" selects the "autogetuuid" request, which also carries the agent, place,
        // ad and server values from parasMap. Any other appid sends "getuuid" with only uuid,
        // appid and mtype. A null appid throws a NullPointerException here.
        if (appid.equals("17")) {
            String s = "sign=%s&time=%s&do=autogetuuid&os=android&agent_id=%s&placeid=%s&cplaceid=%s&adid=%s&server_id=%s&reg_type=1&uuid=%s&appid=%s&mtype=%s";
            params = String.format(s, sign, time, parasMap.get("agent_id"),
                    parasMap.get("placeid"), parasMap.get("cplaceid"),
                    parasMap.get("adid"), parasMap.get("server_id"), encryptUDID(),
                    appid, platformType);
        } else {
            // Here parasMap is not read at all, so callers may pass one without these keys.
            String s = "sign=%s&time=%s&do=getuuid&os=android&uuid=%s&appid=%s&mtype=%s";
            params = String.format(s, sign, time, encryptUDID(), appid, platformType);
        }
        HttpCallResult result = callHttpRequestAndResponse(
                "https://www.sdk-passport.example/user/sdk_passport.php", "utf8",
                params, HttpUtility.HttpMethod.POST);

        transformsException(result);
        List<LoginInfo> infos = null;
        // Responses under 10 characters are not parsed. For example, a 2-character body such as
        // "[]" skips mapping and the method returns null.
        if (result.result != null && result.result.length() >= 10) {
            HistoryLoginResult historyResult = (HistoryLoginResult) JsonUtility
                    .createStrongObjectFromJSON(
                            ReflectionUtils
                                    .discoverType(HistoryLoginResult.class),
                            result.result);
            // Returns the data list held inside the parsed HistoryLoginResult.
            infos = historyResult.getData();
        }

        // The result is null when the parse was skipped. Otherwise it is whatever getData held.
        return infos;
    }

    /**
     * Binds an email to an account. The response body must be a plain integer, which is returned
     * as is.
     */
    public int bindMail(String username, String password, String email)
            throws Exception {
        long time = System.currentTimeMillis();
        String sign = MD5.getMD5String("SIGN_KEY_HEAD#%s#SIGN_KEY_TAIL"
                + time);
        String params = "sign=%s&time=%s&do=bindemail&uname=%s&pwd=%s&email=%s";
        // The username, password and email are all encoded before they are inserted into the
        // template.
        params = String.format(params, sign, time, NofHttpParams.encode(username), NofHttpParams.encode(password),
                NofHttpParams.encode(email));
        HttpCallResult result = callHttpRequestAndResponse(
                "https://www.sdk-passport.example/user/sdk_passport.php", "utf8", params,
                HttpUtility.HttpMethod.POST);

        transformsException(result);
        // Example: a body of "1" returns 1. A non-numeric body, such as a JSON object, throws a
        // NumberFormatException to the caller.
        return Integer.parseInt(result.result);
    }

    /**
     * Requests a phone-binding code for a user under a session. It returns 1 when ret is 1,
     * otherwise the server's error code.
     */
    public int bindPhoneCode(String username, String appid, String phone,
                             String sessionid) throws Exception {
        long time = System.currentTimeMillis();
        String sign = MD5.getMD5String(String.format("SIGN_KEY_HEAD#%s#SIGN_KEY_TAIL", appid)
                + time);
        // Only the username is encoded. The phone, appid and session id go in as given.
        String params = "sign=%s&time=%s&do=bind_phone_code&os=android&uname=%s&phone=%s&appid=%s&phpsessid=%s";
        String formatString = String.format(params, sign, time, NofHttpParams.encode(username), phone,
                appid, sessionid);

        HttpCallResult result = callHttpRequestAndResponse(
                "https://www.sdk-passport.example/user/sdk_passport.php", "utf8", formatString,
                HttpUtility.HttpMethod.POST);
        Log.i("nof", "result.result : " + result.result);

        // Maps the body into a CommenHttpResult, whose ret and error decide the return value
        // below.
        CommenHttpResult verificationCodeReturn = (CommenHttpResult) JsonUtility
                .createStrongObjectFromJSON(
                        ReflectionUtils
                                .discoverType(CommenHttpResult.class),
                        result.result);

        // 成功，返回1
        return verificationCodeReturn.getRet() == 1 ? verificationCodeReturn
                .getRet() : verificationCodeReturn.getError();
    }

    /**
     * Submits a phone-binding code under a session, returning 1 when ret is 1 and the error code
     * otherwise.
     */
    public int bindPhone(String appid, String code, String sessionid)
            throws Exception {
        long time = System.currentTimeMillis();
        String sign = MD5.getMD5String(String.format("SIGN_KEY_HEAD#%s#SIGN_KEY_TAIL", appid)
                + time);
        String params = "sign=%s&time=%s&do=bind_phone&os=android&code=%s&appid=%s&phpsessid=%s";
        params = String.format(params, sign, time, code, appid, sessionid);
        HttpCallResult result = callHttpRequestAndResponse(
                "https://www.sdk-passport.example/user/sdk_passport.php", "utf8", params,
                HttpUtility.HttpMethod.POST);

        transformsException(result);
        CommenHttpResult httpResult = (CommenHttpResult) JsonUtility.createStrongObjectFromJSON(
                ReflectionUtils.discoverType(CommenHttpResult.class),
                result.result);
        // 成功，返回1
        return httpResult.getRet() == 1 ? httpResult.getRet() : httpResult
                .getError();
    }

    /**
     * Sets a new password for a user under a reset session, returning 1 when ret is 1 and the
     * error code otherwise.
     */
    public int findPassword(String username, String newpwd, String appid,
                            String sessionid) throws Exception {
        long time = System.currentTimeMillis();
        String sign = MD5.getMD5String(String.format("SIGN_KEY_HEAD#%s#SIGN_KEY_TAIL", appid)
                + time);

        String params = "sign=%s&time=%s&do=getpwd_mobile_reset&uname=%s&newpwd=%s&appid=%s&os=android&phpsessid=%s";
        // The username and new password are encoded, while appid and sessionid are inserted raw.
        params = String.format(params, sign, time, NofHttpParams.encode(username), NofHttpParams.encode(newpwd),
                appid, sessionid);

        HttpCallResult result = callHttpRequestAndResponse(
                "https://www.sdk-passport.example/user/sdk_passport.php", "utf8", params,
                HttpUtility.HttpMethod.POST);

        transformsException(result);
        CommenHttpResult httpResult = (CommenHttpResult) JsonUtility.createStrongObjectFromJSON(
                ReflectionUtils.discoverType(CommenHttpResult.class),
                result.result);
        // 成功，返回1
        return httpResult.getRet() == 1 ? httpResult.getRet() : httpResult
                .getError();
    }

    /**
     * Asks for a password-reset code sent to phone for username. It returns the whole parsed
     * result, including msg, for the caller to inspect.
     */
    public CommenHttpResult findPasswordCode(String username, String phone,
                                             String appid) throws Exception {
        long time = System.currentTimeMillis();
        String sign = MD5.getMD5String(String.format("SIGN_KEY_HEAD#%s#SIGN_KEY_TAIL", appid)
                + time);

        String params = "sign=%s&time=%s&do=getpwd_mobile_code&uname=%s&phone=%s&appid=%s&os=android";
        String format = String.format(params, sign, time, NofHttpParams.encode(username), phone, appid);
        // Logs the full formatted body, including the phone number and sign.
        Log.i("passport", "findPasswordCode parameter = " + format);

        HttpCallResult result = callHttpRequestAndResponse(
                "https://www.sdk-passport.example/user/sdk_passport.php", "utf8", format,
                HttpUtility.HttpMethod.POST);
        // Logs the whole HttpCallResult before transformsException runs.
        Log.i("passport", "findPasswordCode result = " + result.toString());

        transformsException(result);
        CommenHttpResult httpResult = (CommenHttpResult) JsonUtility.createStrongObjectFromJSON(
                ReflectionUtils.discoverType(CommenHttpResult.class),
                result.result);
        return httpResult;
    }

    /**
     * Checks a reset code for a user under a session, returning 1 when ret is 1 and the error code
     * otherwise.
     */
    public int findPasswordCodeCheck(String username, String code,
                                     String appid, String sessionid) throws Exception {
        long time = System.currentTimeMillis();
        String sign = MD5.getMD5String(String.format("SIGN_KEY_HEAD#%s#SIGN_KEY_TAIL", appid)
                + time);
        String params = "sign=%s&time=%s&do=getpwd_mobile_check&uname=%s&code=%s&appid=%s&os=android&phpsessid=%s";
        params = String.format(params, sign, time, NofHttpParams.encode(username), code, appid, sessionid);

        HttpCallResult result = callHttpRequestAndResponse(
                "https://www.sdk-passport.example/user/sdk_passport.php", "utf8", params,
                HttpUtility.HttpMethod.POST);

        transformsException(result);
        CommenHttpResult httpResult = (CommenHttpResult) JsonUtility.createStrongObjectFromJSON(
                ReflectionUtils.discoverType(CommenHttpResult.class),
                result.result);
        // 成功，返回1
        return httpResult.getRet() == 1 ? httpResult.getRet() : httpResult
                .getError();
    }

    /**
     * Posts an "unlogin" request for appid. Unlike the other int methods, it returns ret as is,
     * even when ret is not 1.
     */
    public int logout(String appid) throws Exception {
        long time = System.currentTimeMillis();
        String sign = MD5.getMD5String(String.format("SIGN_KEY_HEAD#%s#SIGN_KEY_TAIL", appid)
                + time);
        String params = "sign=%s&time=%s&do=unlogin&&appid=%s&os=android";
        params = String.format(params, sign, time, appid);
        HttpCallResult result = callHttpRequestAndResponse(
                "https://www.sdk-passport.example/user/sdk_passport.php", "utf8", params,
                HttpUtility.HttpMethod.POST);

        transformsException(result);
        CommenHttpResult httpResult = (CommenHttpResult) JsonUtility.createStrongObjectFromJSON(
                ReflectionUtils.discoverType(CommenHttpResult.class),
                result.result);

        return httpResult.getRet();
    }

    /**
     * Changes a password given the old and new values under a session, returning 1 when ret is 1
     * and the error code otherwise.
     */
    public int changePassword(String username, String password,
                              String newPassword, String appid, String sessionid) throws Exception {
        long time = System.currentTimeMillis();
        String sign = MD5.getMD5String(String.format("SIGN_KEY_HEAD#%s#SIGN_KEY_TAIL", appid)
                + time);
        String params = "sign=%s&time=%s&do=password&os=android&uname=%s&pwd=%s&newpwd=%s&appid=%s&phpsessid=%s";
        // The username, old password and new password are encoded. The appid and sessionid are
        // not.
        params = String.format(params, sign, time, NofHttpParams.encode(username), NofHttpParams.encode(password),
                NofHttpParams.encode(newPassword), appid, sessionid);
        HttpCallResult result = callHttpRequestAndResponse(
                "https://www.sdk-passport.example/user/sdk_passport.php", "utf8", params,
                HttpUtility.HttpMethod.POST);

        transformsException(result);
        CommenHttpResult httpResult = (CommenHttpResult) JsonUtility.createStrongObjectFromJSON(
                ReflectionUtils.discoverType(CommenHttpResult.class),
                result.result);
        // 成功，返回1
        return httpResult.getRet() == 1 ? httpResult.getRet() : httpResult
                .getError();
    }

    /**
     * Registers through a phone code under a session and returns the parsed RegisterModel.
     */
    public RegisterModel registerByPhone(String appid, String phpsessid,
                                         String pwd, String code) throws Exception {
        // 加密生成 sign
        long time = System.currentTimeMillis();
        String sign = MD5.getMD5String(String.format("SIGN_KEY_HEAD#%s#SIGN_KEY_TAIL", appid)
                + time);
        String params = "sign=%s&time=%s&do=reg_phone&os=android&uuid=%s&pwd=%s&code=%s&phpsessid=%s&appid=%s";
        // Only pwd is encoded, and code, phpsessid and appid go in unchanged.
        params = String.format(params, sign, time, encryptUDID(), NofHttpParams.encode(pwd), code,
                phpsessid, appid);
        HttpCallResult result = callHttpRequestAndResponse(
                "https://www.sdk-passport.example/user/sdk_passport.php", "utf8", params,
                HttpUtility.HttpMethod.POST);

        transformsException(result);
        RegisterModel model = (RegisterModel) JsonUtility.createStrongObjectFromJSON(
                ReflectionUtils.discoverType(RegisterModel.class),
                result.result);

        return model;
    }

    /**
     * Posts a message-based login on a new thread. The handler gets what 10028 with a LoginReturn
     * in obj, or what -10000 on any exception.
     */
    public void sendMsgToLogin(final String msg,
                               final String agentid, final String siteid, final Handler handler) {
        // The time and sign are computed on the calling thread, so they belong to the moment of
        // the call.
        final long time = System.currentTimeMillis();
        final String parameter = "sign=%s&time=%s&do=reg_msg&os=android&appid=%s&msg=%s&agent_id=%s&placeid=%s&uuid=%s";
        final String appid = NofBaseInfo.gAppId;
        final String sign = MD5.getMD5String(String.format("SIGN_KEY_HEAD#%s#SIGN_KEY_TAIL", appid)
                + time);

        // The Message is obtained on the caller's thread and filled in by the worker.
        final Message message = handler.obtainMessage();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // NofLoginControl is initialised on the worker thread before the request, as
                    // in phoneLogin.
                    NofLoginControl.getInstance().init(NofBaseInfo.gContext);
                    // The body is formatted inside the thread, so encryptUDID runs on the worker
                    // thread.
                    String format = String.format(parameter, sign, time, appid, msg, agentid, siteid,
                            encryptUDID());
                    Log.i("nof", "sendMsgToRegister() parameter : " + format);

                    HttpCallResult result = callHttpRequestAndResponse(
                            "https://www.sdk-passport.example/user/sdk_passport.php", "utf8",
                            format, HttpUtility.HttpMethod.POST);

                    Log.i("nof", "sendMsgToRegister() result.result : " + result.result);

                    // Maps the body into a LoginReturn inside the try, so a body that cannot be
                    // mapped leads to what -10000.
                    LoginReturn returnModel = (LoginReturn) JsonUtility
                            .createStrongObjectFromJSON(ReflectionUtils
                                    .discoverType(LoginReturn.class), result.result);

                    transformsException(result);
                    // On success the handler receives the LoginReturn in obj and what 10028.
                    message.obj = returnModel;
                    message.what = 10028;
                } catch (Exception e) {
                    e.printStackTrace();
                    // On failure what becomes -10000, obj is left unset, and the stack trace is
                    // printed.
                    message.what = -10000;
                }
                // This call sits after the try/catch, so both the success and failure paths send
                // exactly one message.
                handler.sendMessage(message);
            }
        });
        thread.start();
    }

}
