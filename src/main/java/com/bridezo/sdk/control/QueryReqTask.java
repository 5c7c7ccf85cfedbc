/*
 * Runs the balance query off the main thread and decides on the main thread what to do with the
 * reply. onPreExecute may show a progress dialog, doInBackground keeps the order and zone ids from
 * its arguments and calls YSDK.reqCharge, and onPostExecute hides the dialog and parses the JSON
 * reply. From that reply it either charges at once, starts a top-up for the shortfall or reports
 * code 11 to NofSDK.
 */
package com.bridezo.sdk.control;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.teldetro.game.sdk.NofPayParams;
import com.teldetro.game.sdk.NofSDK;
import com.teldetro.gamesdk.utils.NofUtils;
import com.tencent.ysdk.api.YSDKApi;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

/**
 * Asks queryUrl for the player's YSDK coin balance through YSDK.reqCharge. When the
 * balance covers price * ratio the order is charged as after a paid recharge; otherwise the missing
 * coins are bought with YSDKApi.recharge, whose result goes to a YSDKCallback.
 */
public class QueryReqTask extends AsyncTask<String, Void, String> {

    private final boolean showTip;
    private final int ratio;
    private final NofPayParams payData;
    private final Boolean fixedPay;
    private final String coinIconName;
    private String orderID;
    private String zoneId;

    public QueryReqTask(boolean showTip, String serverId, String payUrl, int chargeReqType, int queryReqType,
            String queryUrl, String openId, String openKey, String pf, String pfKey, String payToken,
            String accessToken, int ratio, NofPayParams payData, boolean multiServers, Boolean fixedPay,
            String coinIconName) {
        this.showTip = showTip;
        this.ratio = ratio;
        this.payData = payData;
        this.fixedPay = fixedPay;
        this.coinIconName = coinIconName;
    }

    @Override
    protected void onPreExecute() {
        if (showTip) {
            YSDK.getInstance().showProgressDialog(NofSDK.getInstance().getContext(), "正在处理,请稍候...");
        }
    }

    @Override
    protected String doInBackground(String... args) {
        // execute needs at least three strings: the amount as a decimal integer, the order id and
        // the zone id; a non-numeric amount makes Integer.valueOf throw. AsyncTask runs
        // onPostExecute after this returns, so it sees both fields set.
        orderID = args[1];
        zoneId = args[2];
        return YSDK.getInstance().reqCharge(Integer.valueOf(args[0]), orderID, zoneId);
    }

    @Override
    protected void onPostExecute(String result) {
        if (showTip) {
            YSDK.getInstance().hideProgressDialog(NofSDK.getInstance().getContext());
        }
        try {
            JSONObject json = new JSONObject(result);
            // Any reply that is not JSON with state 1, an unparsable one included, falls through
            // to onResult(11, "pay fail").
            if (json.getInt("state") == 1) {
                // need is counted in coins: price 6 at ratio 10 needs 60, so a balance of 45 leads
                // to a recharge of 15, and a balance of 60 or more charges directly.
                int need = payData.getPrice() * ratio;
                int balance = json.optInt("balance");
                if (balance >= need) {
                    YSDK.getInstance().chargeWhenPaySuccess();
                } else {
                    // The boolean passed is true unless fixedPay is exactly Boolean.TRUE, so a
                    // null fixedPay counts as false.
                    YSDKApi.recharge(zoneId, String.valueOf(need - balance), !Boolean.TRUE.equals(fixedPay),
                            coinIcon(), orderID, new YSDKCallback());
                }
                // Returning here keeps a handled state-1 reply from also being reported as a
                // failure.
                return;
            }
        } catch (Exception e) {
            Log.e("nof", "query failed: " + result);
        }
        NofSDK.getInstance().onResult(11, "pay fail");
    }

    /** The coin icon as PNG bytes, as YSDK's recharge screen wants it; null when it is not found. */
    private byte[] coinIcon() {
        // addRInfo is asked only when a name is set; an id of 0 means no drawable, so no icon is
        // sent.
        int id = TextUtils.isEmpty(coinIconName) ? 0 : NofUtils.addRInfo("drawable", coinIconName);
        if (id == 0) {
            return null;
        }
        Activity context = NofSDK.getInstance().getContext();
        Drawable icon = context.getResources().getDrawable(id);
        // A drawable without an intrinsic size reports -1 for that side, and 64 pixels is used
        // instead.
        int width = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : 64;
        int height = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : 64;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, width, height);
        icon.draw(new Canvas(bitmap));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the bytes.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
