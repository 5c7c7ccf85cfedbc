/*
 * Connects a game Activity to the NofSDK core and to the plugin classes for initialization, login,
 * payment, role data, real-name verification, exit, logout and lifecycle forwarding. initSDK
 * checks runtime permissions and then runs init either at once or from onRequestPermissionsResult.
 * init installs a listener that turns NofSDK's numeric result codes into NofSDKCallBack calls,
 * reads game metadata and asks the server which login platform to use. Login, logout and role data
 * then branch on mLoginPlatformFlag. Payment is a chain of requests: order id, then pay platform,
 * then own payment, a dialog or plugin pay. The singleton keeps the Activity, flags and callback
 * between calls, so initSDK must run first.
 */
package com.teldetro.game.sdk.connect;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.teldetro.game.sdk.NofInitResult;
import com.teldetro.game.sdk.NofPayParams;
import com.teldetro.game.sdk.NofPayResult;
import com.teldetro.game.sdk.NofSDK;
import com.teldetro.game.sdk.NofSDKListener;
import com.teldetro.game.sdk.NofUserExtraData;
import com.teldetro.game.sdk.plugin.TanwanAnalytics;
import com.teldetro.game.sdk.plugin.TanwanPay;
import com.teldetro.game.sdk.plugin.TanwanUser;
import com.teldetro.game.sdk.utils.NOFHttpUtils;
import com.teldetro.game.sdk.verify.NofUToken;
import com.teldetro.gamesdk.NofCallBackListener;
import com.teldetro.gamesdk.NofControlCenter;
import com.teldetro.gamesdk.NofLoginControl;
import com.teldetro.gamesdk.NofPlatform;
import com.teldetro.gamesdk.alipay.NofPayType;
import com.teldetro.gamesdk.base.CommonFunctionUtils;
import com.teldetro.gamesdk.base.NofAppInfo;
import com.teldetro.gamesdk.dialog.NofLoginDialog;
import com.teldetro.gamesdk.dialog.NofPayYybDialog;
import com.teldetro.gamesdk.extension.NofExtensionFunc;
import com.teldetro.gamesdk.floatView.NofFloatView;
import com.teldetro.gamesdk.gamenotice.NofShowGameNotice;
import com.teldetro.gamesdk.net.http.NofHttpCallBack;
import com.teldetro.gamesdk.net.model.LoginInfo;
import com.teldetro.gamesdk.net.model.ThirdOrderIDBean;
import com.teldetro.gamesdk.net.service.PayService;
import com.teldetro.gamesdk.net.service.SystemService;
import com.teldetro.gamesdk.net.status.NofBaseInfo;
import com.teldetro.gamesdk.personcenter.fragment.NofPersonCenterFrgmentHomePage;
import com.teldetro.gamesdk.statistics.NofManage;
import com.teldetro.gamesdk.statistics.util.ToastUtils;
import com.teldetro.gamesdk.statistics.util.Util;
import com.teldetro.gamesdk.utils.LoginInfoUtils;
import com.teldetro.gamesdk.widget.NofChangeCenterView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * @description :SDK 登录、注销、支付、角色信息提交、生命周期
 */

public class NofConnectSDK {

    /**
     * mAgentId and mSiteId stay null until setGameInfo runs inside init. They are sent with the
     * login-type request and packed into the own-platform login parameters, and they are exposed
     * through getAgentId and getSiteId.
     */
    private String mAgentId;//渠道
    private String mSiteId;//子渠道

    /**
     * 支付最大金额
     */
    private final int mMaxPrice = 10000;
    /**
     * The login-type and pay-type server answers are compared against these strings. "-1" marks a
     * failed lookup, "0" the channel's own path and "1" the SDK's own path.
     */
    private final String FAILPLATFORM = "-1";
    private final String THIRDPLATFORM = "0";//渠道本身提供登录或者支付
    private final String TWPLATFORM = "1";//自有平台接入登录或者支付
    /**
     * Both flags start at THIRDPLATFORM. Until getLoginType succeeds, sdkLogout, submitExtendData
     * and isSupportExit therefore take the third-platform branch. mPayPlatformFlag changes only
     * when getChargePlatformFlag gets an answer other than "-1".
     */
    private String mLoginPlatformFlag = THIRDPLATFORM;
    private String mPayPlatformFlag = THIRDPLATFORM;
    /**
     * Device parameters read once in setGameInfo. They are sent as "uuid" in the own-platform
     * login JSON, while getThirdPayParam reads the device parameters again itself.
     */
    private String mDeviceId;

    /**
     * Static and overwritten by every initSDK call, so the latest listener receives all results.
     * onRequestPermissionsResult also reuses it when it calls init after the permission grant.
     */
    private static NofSDKCallBack mSDKCallBack;
    private static NofConnectSDK mInstance;

    /**
     * Set by sdkPay before the order request. It is cleared when that request fails, when it
     * returns a ret other than "1", or when the pay-type request answers. While it is true, sdkPay
     * only shows a toast.
     */
    private boolean isGetOreder = false;
    /**
     * True once the login-type request returns anything other than null or "-1". While it is
     * false, sdkLogin requests the type again instead of logging in.
     */
    private boolean isGetLoginType = false;
    /**
     * Set when sdkLogin is called before the login type is known. The next successful login-type
     * answer calls sdkLogin once and then clears it.
     */
    private boolean isLoginAfter = false;
    /**
     * Params of the most recent sdkPay call, stored before the order request. On a successful
     * order the order id and extension are written into this same object.
     */
    private NofPayParams mPayParams;
    private NofPayType mPayType;
    /**
     * Stored by initSDK for the later permission callback and for the keep-screen-on flag in
     * onPause and onResume. It is null until initSDK runs.
     */
    private Activity activity;
    private Bundle savedInstanceState;

    /**
     * Copied from setFcm's arguments so the background task can read them. A second setFcm during
     * a running request overwrites these fields but starts no new request.
     */
    private String realName;
    private String idCard;
    /**
     * Order id and extension from the last order response with ret "1". They are copied into the
     * pay params before the pay-type request.
     */
    private String orderid = "";
    private String ext = "";

    /**
     * Non-null only while the order-request progress dialog is open. A second showProgressDialog
     * call does nothing while one is shown.
     */
    private ProgressDialog loadingDialog = null;

    public NofPayParams getPayParams() {
        return this.mPayParams;
    }

    public void setPayType(NofPayType payType) {
        this.mPayType = payType;
    }

    public NofPayType getmPayType() {
        return this.mPayType;
    }

    public static NofConnectSDK getInstance() {

        // The instance is created lazily on the first call, and the check and assignment are not
        // synchronized.
        if (null == mInstance) {
            mInstance = new NofConnectSDK();
        }
        return mInstance;
    }

    /**
     * @description 动态申请权限的请求码
     */
    private static final int REQUEST_PERMISSION = 1915;

    /**
     * @param activity
     * @param savedInstanceState
     * @description SDK初始化
     */
    public void initSDK(Activity activity, final Bundle savedInstanceState, final NofSDKCallBack listener) {
        // Stored before the permission check because, if a permission is missing, init runs later
        // from onRequestPermissionsResult and reads these fields.
        this.activity = activity;
        this.savedInstanceState = savedInstanceState;
        mSDKCallBack = listener;
        // Both checks only log and show a toast; initialization continues either way.
        if (NofSDK.getInstance().application == null) {
            Log.e("nof", "don't have onAppCreate");
            Toast.makeText(activity, "请在application类接入onAppCreate方法并在manifest.xml中注册application", Toast.LENGTH_SHORT).show();
        }
        if (NofSDK.getInstance().developInfo == null) {
            Log.e("nof", "don't have onAppAttachBaseContext");
            Toast.makeText(activity, "请在application类接入onAppAttachBaseContext方法并在manifest.xml中注册application", Toast.LENGTH_SHORT).show();
        }

        // If either permission is missing, both are requested together with REQUEST_PERMISSION and
        // init waits for the result. Only when both are already granted does init run immediately.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // 请求权限
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_PERMISSION
            );
        } else {
            //已获取权限，直接初始化
            init(activity, savedInstanceState, listener);
        }

    }

    /**
     * The listener is set before NofSDK.init so that results reported from then on reach
     * mSDKCallBack. setGameInfo fills mAgentId and mSiteId before getLoginType sends them. The
     * login type arrives asynchronously, so a sdkLogin call can come first and is then deferred.
     */
    private void init(final Activity activity, final Bundle savedInstanceState, final NofSDKCallBack listener) {
        Log.i("nof", "application is already");
        setCallBackListener(activity);
        NofSDK.getInstance().init(activity);
        setGameInfo(activity);
        new NofAppInfoService(activity).getAppInfoThread();
        getLoginType(activity);
        NofPlatform.getInstance().nofOnCreate(savedInstanceState);
        // Read once during init. isSupportExit reads this list, so sdkExit needs init to have
        // completed.
        supportMethods = getSupportMethods(activity);
    }

    /**
     * @param activity
     * @description 游戏信息设置给SDK
     */
    private void setGameInfo(Activity activity) {
        NofAppInfo appInfo = new NofAppInfo();
        appInfo.setCtx(activity);
        appInfo.setAppId(Util.getIntFromMateData(activity, "NOF_GAME_ID") + "");
        appInfo.setAppKey(Util.getStringFromMateData(activity, "NOF_APP_KEY"));
        // A metadata channel id of 0 is replaced by 67; any other value is used unchanged. The
        // helper is called a second time to fetch the value.
        appInfo.setChannelId((NOFHttpUtils.getIntFromMateData(activity, "NOF_CHANNELID") == 0 ? 67 : NOFHttpUtils.getIntFromMateData(activity, "NOF_CHANNELID")) + "");
        NofControlCenter.getInstance().inital(appInfo);
        NofManage.getInstance().activateGame(activity);
        mAgentId = CommonFunctionUtils.getAgentId(activity);
        mSiteId = CommonFunctionUtils.getSiteId(activity);
        mDeviceId = Util.getDeviceParams(activity);
    }

    /**
     * @description 获取登录方式
     */
    private void getLoginType(final Activity activity) {
        // A null result shows a network toast and leaves isGetLoginType unchanged, and "-1" clears
        // it. "1" selects TWPLATFORM and reports init success. Any other value selects
        // THIRDPLATFORM. Only the last two cases resume a pending login.
        PayService.getInstance().getLoginPlatformFlag(NOFHttpUtils.getIntFromMateData(activity, "NOF_GAME_ID") + "", NofBaseInfo.gChannelId, mAgentId, mSiteId, new NofHttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                if (null == result) {
                    ToastUtils.toastShow(activity, "网络异常");
                    return;
                } else if (result.equals(FAILPLATFORM)) {
                    isGetLoginType = false;
                } else {
                    isGetLoginType = true;
                    Log.i("nof", "isGetLoginType : " + isGetLoginType);
                    if (result.equals(TWPLATFORM)) {
                        mLoginPlatformFlag = TWPLATFORM;
                        // Code 1 reaches the game as onInitResult(1) through the listener. For
                        // THIRDPLATFORM nothing in this method reports init.
                        NofSDK.getInstance().onResult(1, "init success");
                    } else {
                        mLoginPlatformFlag = THIRDPLATFORM;
                    }
                    // 登录方式获取前已请求过登录，获取后继续登录
                    if (isLoginAfter) {
                        sdkLogin(activity);
                        isLoginAfter = false;
                    }
                }
            }

            // A failure leaves isGetLoginType as it was, and isLoginAfter too. The next sdkLogin
            // call requests the type again.
            @Override
            public void onFailure(Exception e) {
                super.onFailure(e);
                ToastUtils.toastShow(activity, e.getMessage());
            }
        });
    }


    /**
     * 自有登录框列表
     */
    private void showLoginDialog() {
        Log.i("nof", "login fail, showLoginDialog");
        // Saved accounts from storage are reversed before going to the dialog. A null list is
        // passed through as is.
        List<LoginInfo> loginInfos = LoginInfoUtils.getLoginInfoFormSDCard();
        if (loginInfos != null) {
            Collections.reverse(loginInfos);
        }
        NofLoginDialog dialog = NofLoginControl.createLoginDialog(NofSDK.getInstance().getContext(), loginInfos, false);
        // The dialog can be cancelled only for channel "0"; on any other channel it cannot be
        // dismissed by cancelling.
        dialog.setCancelable("0".equals(NofBaseInfo.gChannelId));
        dialog.show();
    }

    /**
     * @description SDK回调监听设置
     */
    private void setCallBackListener(final Activity activity) {
        // Routes NofSDK result codes to the game. Codes 1 and 2 report init success and failure.
        // Codes 10, 11 and 33 report pay success, failure and cancel, and 8 reports logout. Code 4
        // is only logged, and 27 and 28 do nothing. Code 5 opens the own login dialog for channels
        // "67" and "1". Login tokens arrive separately through onAuthResult.
        NofSDK.getInstance().setSDKListener(new NofSDKListener() {
            @Override
            public void onResult(int code, String msg) {

                switch (code) {
                    case 1:
                        mSDKCallBack.onInitResult(1);
                        Log.i("nof", "onResult:init success");
                        break;
                    case 2:
                        mSDKCallBack.onInitResult(2);
                        Log.i("nof", "onResult:init fail");
                        break;
                    case 4:
                        Log.i("nof", "onResult:login success");
                        break;
                    case 5:
                        Log.i("nof", "onResult:login fail");
                        if ("67".equals(NofBaseInfo.gChannelId) || "1".equals(NofBaseInfo.gChannelId)) {
                            showLoginDialog();
                        }
                        break;
                    case 10:
                        Log.i("nof", "onResult:pay success");
                        mSDKCallBack.onPayResult(10);
                        // The extension helper also receives success and failure, but a cancel
                        // (33) is not passed to it.
                        NofExtensionFunc.getInstance().onPayResult(true);
                        break;
                    case 11:
                        Log.i("nof", "onResult:pay fail");
                        mSDKCallBack.onPayResult(11);
                        NofExtensionFunc.getInstance().onPayResult(false);
                        break;
                    case 33:
                        Log.i("nof", "onResult:pay cancel");
                        mSDKCallBack.onPayResult(33);
                        break;
                    case 8:
                        mSDKCallBack.onLogoutResult(8);
                        NofExtensionFunc.getInstance().onLogout();
                        break;
                    case 27:
                        //实名制设置成功
                        break;
                    case 28:
                        //实名制设置失败
                        break;
                    default:
                        Log.i("nof", "code :" + code);
                        break;
                }
            }

            @Override
            public void onInitResult(NofInitResult initResult) {
            }

            @Override
            public void onLogout() {
                Log.i("nof", "logout sdk inner");
                // Reports the same code 8 as onResult(8), but without notifying NofExtensionFunc.
                mSDKCallBack.onLogoutResult(8);
            }

            @Override
            public void onExitResult(boolean isExit) {
                mSDKCallBack.onExit(isExit);
            }

            @Override
            public void onPayResult(final NofPayResult payResult) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onAuthResult(NofUToken authResult) {
                // On success the token's fcm value is copied from the session, or set to "1" when
                // no session exists, before the token goes to the game. A failure is only logged.
                // NofExtensionFunc gets the token in both cases.
                if (authResult.isSuc()) {
                    Log.i("nof", "base get Token success !");
                    authResult.setFcm(NofBaseInfo.gSessionObj == null ? "1" : NofBaseInfo.gSessionObj.getFcm());
                    mSDKCallBack.onLoginResult(authResult);
                } else {
                    Log.i("915", "get Token fail !");
                }
                NofExtensionFunc.getInstance().onAuthResult(authResult);
            }
        });
    }

    /**
     * @param activity
     * @description 登录
     */
    public void sdkLogin(final Activity activity) {

        // Until the login type is known, login is deferred. The type is requested again, and
        // getLoginType's success handler calls sdkLogin.
        if (!isGetLoginType) {
            Log.i("nof", "get login type fail");
            isLoginAfter = true;
            getLoginType(activity);
            return;
        }

        // THIRDPLATFORM hands login to the plugin's user class. Otherwise the SDK's notice and
        // login flow is shown, and its codes are mapped below.
        if (mLoginPlatformFlag.equals(THIRDPLATFORM)) {
            Log.i("nof", "TanwanUser.getInstance().login()");

            TanwanUser.getInstance().login();
        } else {
            NofShowGameNotice.getInstance().show(activity, new NofCallBackListener.OnLoginProcessListener() {
                @Override
                public void finishLoginProcess(int code) {
                    switch (code) {
                        case 1:
                            // Code 1 reads the session object, so that object is expected to be
                            // set at this point. Its name and session id, plus the device, agent
                            // and site ids and flag "1", become the JSON passed to
                            // NofSDK.onLoginResult.
                            String loginArg = getTanwanLoginParam(NofBaseInfo.gSessionObj.getUname(), NofBaseInfo.gSessionObj.getSessionid(), mDeviceId, mAgentId, mSiteId, "1");
                            NofSDK.getInstance().onLoginResult(loginArg);
                            break;
                        // Code -5 also shows a wrong-account-or-password toast. Both -5 and -100
                        // report code 5, which the listener turns into the login dialog on
                        // channels "67" and "1". Other codes do nothing.
                        case -5:
                            Log.i("nof", "login fail,finishLoginProcess code:" + code);
                            ToastUtils.toastShow(NofBaseInfo.gContext, "账号或密码错误，请检查后重试");
                            NofSDK.getInstance().onResult(5, "login failed");
                            break;
                        case -100:
                            NofSDK.getInstance().onResult(5, "login failed");
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void finishLogoutProcess(int code) {
                    Log.e("915", "finishLogoutProcess");

                    // Resets each field of the cached token and then reports logout. Unlike
                    // sdkLogout, this path does not clear NofBaseInfo.gSessionObj.
                    if (NofSDK.getInstance().getUToken() != null) {
                        NofSDK.getInstance().getUToken().setExtension(null);
                        NofSDK.getInstance().getUToken().setSdkUserID(null);
                        NofSDK.getInstance().getUToken().setSdkUsername(null);
                        NofSDK.getInstance().getUToken().setSuc(false);
                        NofSDK.getInstance().getUToken().setToken(null);
                        NofSDK.getInstance().getUToken().setUserID(0);
                        NofSDK.getInstance().getUToken().setUsername(null);
                    }
                    NofSDK.getInstance().onLogout();
                }
            });
        }
    }

    /**
     * @param userName
     * @param sessionId
     * @param deviceid
     * @param agentId
     * @param siteId
     * @param tanwanFlag
     * @return
     * @description SDK所需登录参数
     */
    public String getTanwanLoginParam(String userName, String sessionId, String deviceid, String agentId, String siteId,
                                       String tanwanFlag) {
        // Every argument becomes one string field. For example, userName "u1" and flag "1" give
        // "openid":"u1" and "platflag":"1". A null argument leaves its key out, because
        // JSONObject.put removes the mapping for null.
        JSONObject ext = new JSONObject();
        try {
            ext.put("openid", userName);
            ext.put("sessionid", sessionId);
            ext.put("uuid", deviceid);
            ext.put("agent_id", agentId);
            ext.put("site_id", siteId);
            ext.put("platflag", tanwanFlag);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ext.toString();
    }

    /**
     * @param activity
     * @param params
     * @description 支付接口
     */
    public void sdkPay(Activity activity, NofPayParams params) {
        // Only one order request can be in flight. The flag is set before the request and cleared
        // by getOrderId or getChargePlatformFlag.
        if (!isGetOreder) {
            isGetOreder = true;
            getOrderId(activity, params);
        } else {
            ToastUtils.toastShow(activity, "订单获取中，请勿重复下单");
        }
    }

    public String getAgentId() {
        return mAgentId;
    }

    public String getSiteId() {
        return mSiteId;
    }

    /**
     * @param activity
     * @param params
     * @return
     * @description 渠道订单获取参数
     */
    private String getThirdPayParam(Activity activity, NofPayParams params) {
        JSONObject ext = new JSONObject();
        try {
            // Reads the logged-in token directly, so a payment needs a completed login. "money"
            // and "ext" are built by string concatenation, so a null extension is sent as "null".
            ext.put("openid", NofSDK.getInstance().getUToken().getSdkUserID());
            ext.put("uuid", Util.getDeviceParams(activity));
            ext.put("userID", NofSDK.getInstance().getUToken().getUserID());
            ext.put("roleName", params.getRoleName());
            ext.put("serverID", params.getServerId());
            ext.put("money", params.getPrice() + "");
            ext.put("ext", params.getExtension() + "");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ext.toString();
    }

    /**
     * @param activity
     * @param params
     * @description 渠道请求订单号接口
     */
    private void getOrderId(final Activity activity, final NofPayParams params) {
        // Stored before the order request so that getPayParams returns this order while it is
        // fetched (NofExtensionFunc.setOrder reads it for either outcome), chosen or shown.
        mPayParams = params;
        PayService.getInstance().getThirdOrderId(NofBaseInfo.gAppId,
                NofBaseInfo.gAppKey,
                NofBaseInfo.gChannelId,
                getThirdPayParam(activity, params),
                new NofHttpCallBack<ThirdOrderIDBean>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        showProgressDialog(activity, "正在获取订单号，请稍后...");
                    }

                    @Override
                    public void onSuccess(ThirdOrderIDBean result) {
                        super.onSuccess(result);
                        hideProgressDialog();
                        // "1".equals keeps a null ret on the failure branch. On success, the order
                        // id and extension are written into params and the pay-type request
                        // follows, with isGetOreder still set.
                        if ("1".equals(result.getRet())) {
                            orderid = result.getData().getOrderID();
                            ext = result.getData().getExt();
                            params.setOrderID(orderid);
                            params.setExtension(ext);
                            getChargePlatformFlag(activity, params);
                        } else {
                            Toast.makeText(activity, "获取订单号失败！", Toast.LENGTH_SHORT).show();
                            isGetOreder = false;
                        }
                        // Runs for both ret outcomes, as does the analytics event. A network
                        // failure in onFailure triggers neither.
                        NofExtensionFunc.getInstance().setOrder(result);
                        String eventName = "1".equals(result.getRet()) ? "jyw_getorder_success" : "jyw_getorder_fail";
                        TanwanAnalytics.getInstance().onEvent(activity, eventName);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        super.onFailure(e);
                        hideProgressDialog();
                        Toast.makeText(activity, "获取订单号失败！", Toast.LENGTH_SHORT).show();
                        isGetOreder = false;
                    }
                });
    }


    /**
     * @param activity
     * @param params
     * @description 获取支付方式
     */
    private void getChargePlatformFlag(final Activity activity, final NofPayParams params) {
        // The agent and site ids are read again from CommonFunctionUtils here, not taken from the
        // cached fields, and the token's username is sent along.
        PayService.getInstance().getChargePlatformFlag(
                NofBaseInfo.gAppId,
                NofBaseInfo.gChannelId,
                NofSDK.getInstance().getUToken().getUsername(),
                CommonFunctionUtils.getAgentId(activity),
                CommonFunctionUtils.getSiteId(activity),
                new NofHttpCallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        // Released as soon as the pay type arrives, before any payment screen
                        // opens, whichever branch runs next.
                        isGetOreder = false;
                        Log.i("nof", "sumitpay " + result);
                        if (FAILPLATFORM.equals(result)) {
                            ToastUtils.toastShow(activity, "网络异常，请检查网络后重试！");
                        } else {
                            // The answer is stored even when the price check below then rejects
                            // the payment, so isNofPayPlatform reflects the last answer.
                            mPayPlatformFlag = result;
                            // The price is checked only after an order id exists. For example,
                            // 10001 shows the too-large toast and stops, while 10000 proceeds.
                            if (params.getPrice() > mMaxPrice) {
                                Toast.makeText(activity, "充值金额过大，请重新选择",
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                // "1" selects own payment. Channel "56" shows the NofPayYybDialog,
                                // and other channels call doPay. Any other non-"-1" answer sends
                                // params, now carrying the order id, to the plugin's pay.
                                if ("1".equals(result)) {
                                    if ("56".equals(NofBaseInfo.gChannelId)) {
                                        NofPayYybDialog twPayYybDialog = new NofPayYybDialog();
                                        twPayYybDialog.show(activity.getFragmentManager(), "twPayYybDialog");
                                    } else {
                                        doPay(activity);
                                    }
                                } else {
                                    Log.i("nof", "t pay : ");
                                    TanwanPay.getInstance().pay(params);
                                }
                            }
                        }

                    }

                    @Override
                    public void onFailure(Exception e) {
                        super.onFailure(e);
                        isGetOreder = false;
                        ToastUtils.toastShow(activity, "网络异常，请检查网络后重试！");

                    }
                }
        );
    }


    /**
     * @param activity
     * @description 调起自有支付界面
     */
    private void doPay(Activity activity) {

        // Result code 0 is reported as onResult(10) and any other code as 11. The listener
        // forwards both to the game and to NofExtensionFunc.
        NofControlCenter.getInstance().pay(activity, new NofCallBackListener.OnPayProcessListener() {
            @Override
            public void finishPayProcess(int code) {
                switch (code) {
                    case 0:
                        NofSDK.getInstance().onResult(10, "pay success");
                        break;
                    default:
                        NofSDK.getInstance().onResult(11, "pay fail");
                        break;
                }
            }
        });

    }


    private void showProgressDialog(Activity context, String message) {
        if (loadingDialog == null) {

            // Not cancelable by back or outside touch, so only hideProgressDialog closes it once
            // the order request ends.
            loadingDialog = new ProgressDialog(context);
            loadingDialog.setIndeterminate(true);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setMessage(message);
            loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                }
            });

            loadingDialog.show();
        }
    }

    private void hideProgressDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Reset to null so the next showProgressDialog builds a fresh dialog for its activity.
            loadingDialog = null;
        }
    }

    /**
     * 提交角色扩展信息
     */
    public void submitExtendData(final Activity activity, NofUserExtraData extraData) {

        if (extraData.getRoleLevel() != null) {
            try {
                Integer.valueOf(extraData.getRoleLevel()).intValue();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        Log.i("nof", "submitExtendData type:2");
        // Data type 2 also sends the role-creation analytics event. Types 1 to 5 are otherwise
        // only logged below.
        if (2 == extraData.getDataType()) {
            TanwanAnalytics.getInstance().onEvent(activity, "jyw_create_role");
        }

        // Only the THIRDPLATFORM path passes the data to the plugin's user class. The server
        // upload at the end happens for every call.
        if (mLoginPlatformFlag.equals(THIRDPLATFORM)) {
            TanwanUser.getInstance().submitExtraData(extraData);
        }
        switch (extraData.getDataType()) {
            case 1:
                Log.i("nof", "proxy");
                break;
            case 2:
                Log.i("nof", "create role");
                break;
            case 3:
                Log.i("nof", "enter game");
                break;
            case 4:
                Log.i("nof", "leavel up");
                break;
            case 5:
                Log.i("nof", "exit");
                break;
        }

        Log.i("nof", "createroletime : " + extraData.getRoleCreateTime());
        SystemService.getInstance().upDataToServer(extraData);
    }


    /**
     * description 实名认证接口
     */
    private boolean isChanging = false;

    public void setFcm(final Activity activity, String name, String cardNo) {
        Log.i("nof", "setFcm");
        // Without a session the call only shows a toast. The fields below are then left untouched
        // and no request is made.
        if (NofBaseInfo.gSessionObj == null) {
            ToastUtils.toastShow(activity, "未登录");
            return;
        }
        realName = name;
        idCard = cardNo;

        // Only one verification request runs at a time; onPostExecute clears isChanging.
        if (!isChanging) {
            isChanging = true;
            NofControlCenter.getInstance().setContinue(true);
            new AsyncTask<Void, String, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    // Runs off the main thread and reads realName and idCard at that moment, so a
                    // later setFcm call can change what is sent.
                    return SystemService.getInstance().fcm(
                            NofBaseInfo.gAppId,
                            realName,
                            idCard);
                }

                @Override
                protected void onPostExecute(String result) {
                    isChanging = false;
                    try {
                        // A null or malformed response falls to the catch and is only printed, so
                        // no code 27 or 28 is reported in that case.
                        JSONObject obj = new JSONObject(result);
                        int ret = obj.getInt("ret");
                        // For ret 1, the session and token are marked "1", the center view goes
                        // back, the home page refreshes, and code 27 is reported. For ret -100,
                        // code 28 is reported. Any other ret reports nothing.
                        if (ret == 1) {
                            NofBaseInfo.gSessionObj.setFcm("1");
                            NofSDK.getInstance().getUToken().setFcm("1");
                            NofChangeCenterView.back(NofBaseInfo.gContext);
                            NofPersonCenterFrgmentHomePage.getInstance().setFcmStuta();
                            NofSDK.getInstance().onResult(27, obj.optString("msg"));
                            Log.i("nof", "setFcm success!");
                        } else if (ret == -100) {
                            NofSDK.getInstance().onResult(28, obj.optString("msg"));
                            Log.i("nof", "setFcm fail! " + ret);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    super.onPostExecute(result);
                }

                @Override
                protected void onCancelled() {
                    Log.i("oncancelled", "onCancelled");

                    super.onCancelled();
                }

            }.execute();
        }

    }


    /**
     * 退出
     *
     * @param activity
     */
    public void sdkExit(Activity activity) {
        Log.i("nof", "exit");
        // The channel's exit is used only for THIRDPLATFORM when supportMethods lists "exit".
        // Otherwise exit is confirmed at once with true.
        if (isSupportExit()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TanwanUser.getInstance().exit();
                }
            });
        } else {
            NofSDK.getInstance().onExitResult(true);
        }

    }


    /**
     * 注销登录
     *
     * @param activity
     */
    public void sdkLogout(final Activity activity) {
        Log.i("nof", "logout");
        // THIRDPLATFORM delegates to the plugin. The own platform, on the UI thread, removes the
        // float view, clears the token and session, and reports code 8, which the listener
        // forwards as onLogoutResult(8).
        if (mLoginPlatformFlag.equals(THIRDPLATFORM)) {
            TanwanUser.getInstance().logout();
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    NofFloatView.getInstance().onDestroyFloatView();

                    if (NofSDK.getInstance().getUToken() != null) {
                        NofSDK.getInstance().getUToken().setExtension(null);
                        NofSDK.getInstance().getUToken().setSdkUserID(null);
                        NofSDK.getInstance().getUToken().setSdkUsername(null);
                        NofSDK.getInstance().getUToken().setSuc(false);
                        NofSDK.getInstance().getUToken().setToken(null);
                        NofSDK.getInstance().getUToken().setUserID(0);
                        NofSDK.getInstance().getUToken().setUsername(null);
                        // The session is cleared only when a token exists; code 8 is reported
                        // either way.
                        NofBaseInfo.gSessionObj = null;
                        Log.i("nof", "logout game inner");
                    }
                    NofSDK.getInstance().onResult(8, "logout success");
                }
            });
        }
    }

    /**
     * 判断是不是自有平台的
     *
     * @return true 自有 false 第三方平台
     */
    public boolean isNofPlatform() {
        // Depends only on the channel id ("0" or "67"), not on the login type fetched from the
        // server.
        return "0".equals(NofBaseInfo.gChannelId) || "67".equals(NofBaseInfo.gChannelId);
    }

    /**
     * 是否使用自有支付
     *
     * @return
     */
    public boolean isNofPayPlatform() {
        // True only after the last pay-type answer was "1".
        return TWPLATFORM.equals(mPayPlatformFlag);
    }

    private List<String> supportMethods;

    /**
     * 渠道是否支持退出
     *
     * @return
     */
    private boolean isSupportExit() {
        // Needs init to have filled supportMethods, and is false for TWPLATFORM whatever the asset
        // lists.
        return mLoginPlatformFlag.equals(THIRDPLATFORM) && supportMethods.contains("exit");
    }

    /**
     * 获取渠道是否支持对应方法
     *
     * @param context 上下文
     *
     * @return 支持的方法集合
     */
    private List<String> getSupportMethods(Context context) {
        // Each line of the asset becomes one entry, with no trimming, so a line reading " exit"
        // does not match "exit". If reading fails, the fixed list login, logout and exit is used
        // instead.
        List<String> methods = new ArrayList<>();
        InputStreamReader inputStreamReader = null;
        BufferedReader reader = null;
        try {
            inputStreamReader = new InputStreamReader(context.getAssets().open("nof_methods.ini"));
            reader = new BufferedReader(inputStreamReader);
            String line;
            while ((line = reader.readLine()) != null) {
                methods.add(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            methods = Arrays.asList("login", "logout", "exit");
        } finally {
            // Closing the reader also closes the InputStreamReader, and closing that again has no
            // effect.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return methods;

    }


    /**
     * SDK回调渠道的监听器
     */
    public interface NofSDKCallBack {
        /**
         * Receives 1 for success or 2 for failure through the listener.
         */
        void onInitResult(int result);

        /**
         * Receives 10 for success, 11 for failure or 33 for cancel.
         */
        void onPayResult(int result);

        /**
         * Receives 8 from onResult(8) and from the listener's onLogout.
         */
        void onLogoutResult(int result);

        void onExit(boolean isExit);

        /**
         * Called only with a successful token whose fcm value has already been set.
         */
        void onLoginResult(NofUToken uToken);
    }

    public void onCreate(Bundle savedInstanceState) {
        NofSDK.getInstance().onCreate(savedInstanceState);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        NofSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void onStart() {
        NofSDK.getInstance().onStart();
    }

    public void onPause() {
        // Uses the activity stored by initSDK, so onPause and onResume need initSDK to have run.
        // The screen is kept on only while the game is resumed.
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        NofSDK.getInstance().onPause();
    }

    public void onResume() {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        NofSDK.getInstance().onResume();
    }

    public void onNewIntent(Intent newIntent) {
        NofSDK.getInstance().onNewIntent(newIntent);
    }

    public void onStop() {
        NofSDK.getInstance().onStop();
    }

    /**
     * Destroys NofSDK first, then the float view, login control and control center.
     */
    public void onDestroy() {
        NofSDK.getInstance().onDestroy();
        NofFloatView.getInstance().onDestroyFloatView();
        NofLoginControl.getInstance().destroy();
        NofControlCenter.getInstance().destroy();
    }

    public void onRestart() {
        NofSDK.getInstance().onRestart();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Index 0 and 1 follow the order of the request: READ_PHONE_STATE, then
        // WRITE_EXTERNAL_STORAGE. Denying either, or an interrupted request with empty results,
        // closes the activity. Every request code is still forwarded to NofSDK below.
        if (requestCode == REQUEST_PERMISSION) {
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                //权限申请成功，初始化
                init(activity, savedInstanceState, mSDKCallBack);
            } else {
                ToastUtils.toastShow(activity, "请允许游戏运行所必需的权限");
                activity.finish();
            }
        }
        // Runs for every request code, including REQUEST_PERMISSION after the branch above.
        NofSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        NofSDK.getInstance().onConfigurationChanged(newConfig);
    }

    public void onSaveInstanceState(Bundle outState) {
        NofSDK.getInstance().onSaveInstanceState(outState);
    }


}
