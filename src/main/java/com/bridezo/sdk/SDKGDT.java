/*
 * Reports game lifecycle and payment events to the GDTAction library as named actions.
 * `onApplicationCreate` initialises the library from two application meta-data values. `active`,
 * `onResume` and `setRegister` log one action each. Purchases need two steps: `setOrder` stores
 * the order id and asks `PayService` whether this payment should be uploaded. A positive answer
 * stores the `LogSwitcher` and logs `COMPLETE_ORDER`; a later `setPurchase` logs `PURCHASE` and
 * clears both fields. `setRetain` uses a per-user database row to log next-day retention.
 */
package com.bridezo.sdk;

import android.text.TextUtils;
import android.util.Log;

import com.teldetro.game.sdk.NofSDK;
import com.teldetro.game.sdk.connect.NofConnectSDK;
import com.teldetro.gamesdk.net.http.NofHttpCallBack;
import com.teldetro.gamesdk.net.model.LogSwitcher;
import com.teldetro.gamesdk.net.service.PayService;
import com.teldetro.gamesdk.net.status.NofBaseInfo;
import com.teldetro.gamesdk.plugin.NofGDT;
import com.teldetro.gamesdk.statistics.util.Util;
import com.teldetro.gamesdk.utils.DBGDTUserInfo;
import com.teldetro.gamesdk.utils.NofUtils;
import com.qq.gdt.action.GDTAction;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKGDT implements NofGDT {

    @Override
    public void onApplicationCreate() {
      //初始化广点通
        String gdtAppId= NofUtils.getStringFromMateData(NofSDK.getInstance().getApplication(),"");
        String gdtSecretKey= NofUtils.getStringFromMateData(NofSDK.getInstance().getApplication(),"");
        if(!TextUtils.isEmpty(gdtAppId)&&!TextUtils.isEmpty(gdtSecretKey)){
            // Drops the first two characters, for example `"ab1234"` becomes `"1234"`; a value
            // shorter than two characters throws `StringIndexOutOfBoundsException`.
            gdtAppId=gdtAppId.substring(2);
            Log.i("",gdtAppId);
            GDTAction.init(NofSDK.getInstance().getApplication(), gdtAppId, gdtSecretKey);
            Log.i("","");
        }
    }

    @Override
    public void active() {
        JSONObject actionParam = new JSONObject();
        try {
            actionParam.put("outer_action_id", Util.getDeviceParams(NofSDK.getInstance().getContext()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GDTAction.logAction("ACTIVATE_APP", actionParam);
        Log.i("","gdt active");
    }

    @Override
    public void onResume() {
        JSONObject actionParam = new JSONObject();
        try {
            // The stay length is always sent as 1, whatever the real time spent.
            actionParam.put("length_of_stay", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GDTAction.logAction("START_APP", actionParam);
        Log.i("","gdt onresume");
    }

    @Override
    public void setRegister() {
        JSONObject actionParam = new JSONObject();
        try {
            actionParam.put("outer_action_id", Util.getDeviceParams(NofSDK.getInstance().getContext()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GDTAction.logAction("REGISTER", actionParam);
        Log.i("","gdt setRegister");
    }

    /**
     * Shared between the `setOrder` callback, which fills them, and `setPurchase`, which reads and
     * clears them.
     */
    private String orderId= null;
    private LogSwitcher logBean = null;
    @Override
    public void setPurchase() {

        // Without a stored `LogSwitcher` (no callback yet, or upload refused), nothing is logged
        // and `orderId` is left as it is.
        if (null == logBean) {
            return;
        }

        if (logBean.isUpload()) {
            JSONObject actionParam = new JSONObject();
            try {
                actionParam.put("value", Integer.valueOf(logBean.getData().getMoney()));
                actionParam.put("outer_action_id", orderId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            GDTAction.logAction("PURCHASE", actionParam);
            Log.i("","gdt setPurchase:"+logBean.getData().getMoney());
        }

        // Both fields are cleared even when nothing was uploaded, so each order produces at most
        // one `PURCHASE` event.
        logBean = null;
        orderId = null;
    }

    @Override
    public void setOrder(int currency_amount,String orderId) {
        this.orderId=orderId;
        // Clearing first stops a `LogSwitcher` left from an earlier order from being used if this
        // order's callback never arrives.
        logBean = null;
        PayService.getInstance().isGDTUploadPayInfo(NofSDK.getInstance().getUToken().getUsername(),NofBaseInfo.gAppId,
                currency_amount+"",NofConnectSDK.getInstance().getAgentId(),
                NofConnectSDK.getInstance().getSiteId(),NofBaseInfo.gChannelId,
                orderId,new NofHttpCallBack<LogSwitcher>() {
                    @Override
                    public void onSuccess(final LogSwitcher logSwitcher) {

                        // `orderId` here is the method parameter captured by the callback, not the
                        // field, so a newer `setOrder` cannot change the id logged for this order.
                        if (logSwitcher.isUpload()) {
                            logBean = logSwitcher;

                            JSONObject actionParam = new JSONObject();
                            try {
                                actionParam.put("outer_action_id", orderId);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            GDTAction.logAction("COMPLETE_ORDER", actionParam);
                            Log.i("","gdt setOrder:"+orderId);
                        }
                    }
                });
    }

    @Override
    public void setRetain(String user) {
        DBGDTUserInfo.UserBean userBean = DBGDTUserInfo.getInstance(NofBaseInfo.gContext).query(user);
        // A user's first call only inserts the row; retention can be logged on a later call.
        if(userBean==null){
            Log.i("","gdt insert user to db");
            DBGDTUserInfo.getInstance(NofBaseInfo.gContext).insert(user);
        }else{
            Log.i("","" +userBean.toString());
            if(!userBean.isHasUpload()){
                try {
                    String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                    long daysToday = new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime();
                    long daysRegister =new SimpleDateFormat("yyyy-MM-dd").parse(userBean.getRegisertDate()).getTime();
                    // Both times are cut to midnight by the format and parse steps, and the
                    // difference is rounded to whole days. Rounding keeps a 23- or 25-hour day
                    // (about 0.96 or 1.04) counted as 1. A registration date not in `yyyy-MM-dd`
                    // throws `ParseException`, which is printed, and no event is logged.
                    if(Math.round((daysToday-daysRegister)/(24*60*60*1000.0))==1){
                        GDTAction.logAction("RETAIN_NEXT_DAY");
                        // The row is updated only after the event is logged, and the `isHasUpload`
                        // check above skips users already marked.
                        DBGDTUserInfo.getInstance(NofBaseInfo.gContext).update(user);
                        Log.i("","gdt upload info");
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
