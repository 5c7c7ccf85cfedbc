/*
 * Reports app activation, app start, registration, order and purchase events to GDTAction, but
 * only when the app's metadata holds both NOF_GDT_ID and NOF_GDT_KEY. init must run first, because
 * until it sets isLog every other method does nothing. Orders and purchases share logBean:
 * setOrder clears it, asks PayService whether this order may be uploaded and, on a yes, logs
 * COMPLETE_ORDER and keeps the reply, which setPurchase then reads for the reported value and
 * clears.
 */
package com.teldetro.gamesdk.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.teldetro.game.sdk.NofSDK;
import com.teldetro.game.sdk.connect.NofConnectSDK;
import com.teldetro.gamesdk.net.http.NofHttpCallBack;
import com.teldetro.gamesdk.net.model.LogSwitcher;
import com.teldetro.gamesdk.net.service.PayService;
import com.teldetro.gamesdk.net.status.NofBaseInfo;
import com.teldetro.gamesdk.statistics.util.Util;
import com.qq.gdt.action.GDTAction;

import org.json.JSONException;
import org.json.JSONObject;

public class GDTLogUtils {

    /**
     * Set only by init; false means tracking is off and every report is skipped.
     */
    private static boolean isLog = false;
    /**
     * Reply from the last setOrder lookup that allowed upload; null when no order is pending or
     * its purchase has already been handled.
     */
    private static LogSwitcher logBean = null;

    public static void init(Context context){
        String appId = NofUtils.getStringFromMateData(context,"NOF_GDT_ID");
        String appKey = NofUtils.getStringFromMateData(context,"NOF_GDT_KEY");
        isLog = !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey);
        if(isLog){
            // The first two characters of the metadata value are dropped before init, so a
            // 10-character value passes on its last 8.
            appId = appId.substring(2);
            Log.i("nof","GDTLogUtils:"+appId);
            GDTAction.init(context, appId, appKey);
            Log.i("nof","GDTLogUtils init");
        }
    }

	public static void activate(){
        if(isLog){
            Log.i("nof","GDTLogUtils activate");
            JSONObject actionParam = new JSONObject();
            try {
                // Here outer_action_id carries the device parameters, not an order id.
                actionParam.put("outer_action_id", Util.getDeviceParams(NofSDK.getInstance().getContext()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            GDTAction.logAction("ACTIVATE_APP", actionParam);
        }
    }

    public static void onResume() {
        if(isLog){
            GDTAction.logAction("START_APP");
            Log.i("nof","GDTLogUtils onResume");
        }
    }

    public static void setRegister() {
        if(isLog){
            JSONObject actionParam = new JSONObject();
            try {
                actionParam.put("outer_action_id",Util.getDeviceParams(NofSDK.getInstance().getContext()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            GDTAction.logAction("REGISTER",actionParam);
            Log.i("nof","GDTLogUtils setRegister");
        }
    }

    /**
     * Needs an earlier setOrder whose reply allowed upload; otherwise logBean is null and nothing
     * is sent. The reported value is the money from that reply, not currency_amount, which is only
     * logged.
     */
    public static void setPurchase(final int currency_amount,final String orderId) {
        if(isLog && logBean != null){
            if(logBean.isUpload()){
                JSONObject actionParam_purchase = new JSONObject();
                try {
                    actionParam_purchase.put("value", Integer.valueOf(logBean.getData().getMoney()));
                    actionParam_purchase.put("outer_action_id", orderId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                GDTAction.logAction("PURCHASE", actionParam_purchase);
                Log.i("nof","GDTLogUtils setPurchase:"+currency_amount);
            }
            // Cleared whenever a reply was present, uploaded or not, so one setOrder reply serves
            // at most one purchase.
            logBean = null;
        }
    }

    public static void setOrder(final int currency_amount, final String orderId) {
        // Cleared before the request so a purchase cannot be matched to an earlier order's reply
        // while this one is pending.
        logBean = null;
        if(isLog){
            PayService payService = PayService.getInstance();
            payService.isGDTUploadPayInfo(
                    NofSDK.getInstance().getUToken().getUsername(),
                    NofBaseInfo.gAppId,
                    ""+currency_amount,
                    NofConnectSDK.getInstance().getAgentId(),
                    NofConnectSDK.getInstance().getSiteId(),
                    NofBaseInfo.gChannelId,
                    orderId,
                    new NofHttpCallBack<LogSwitcher>() {
                @Override
                public void onSuccess(LogSwitcher result) {
                    // logBean is set only when upload is allowed, so a refused order leaves
                    // setPurchase with nothing to report.
                    if(result.isUpload()){
                        logBean = result;
                        JSONObject actionParam = new JSONObject();
                        try {
                            actionParam.put("outer_action_id", orderId);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        GDTAction.logAction("COMPLETE_ORDER", actionParam);
                        Log.i("nof","GDTLogUtils setOrder:"+currency_amount);
                    }
                }
            });
        }
    }
}
