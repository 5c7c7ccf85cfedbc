/*
 * A payment dialog fragment that lets the user pick between two methods and then submits the order
 * held in NofConnectSDK's pay params. initView loads those params first and fills in the price and
 * names. The pay button checks that the matching app is installed, swaps to a loading animation
 * and sends the order through PayService.pay. When the reply carries msg and orderid,
 * NofWebReActivity opens with the returned pay_url. When that activity returns, the order status
 * is queried and NofSDK.onResult gets 10 with pay success or 11 with pay fail. The dialog then
 * closes. Constants.TWPAYDIALOGSHOWING is shared with the rest of the SDK and is cleared on
 * dismiss and on view teardown.
 */
package com.teldetro.gamesdk.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldetro.game.sdk.NofPayParams;
import com.teldetro.game.sdk.NofSDK;
import com.teldetro.game.sdk.connect.NofConnectSDK;
import com.teldetro.gamesdk.activity.NofWebReActivity;
import com.teldetro.gamesdk.alipay.NofPayType;
import com.teldetro.gamesdk.base.CommonFunctionUtils;
import com.teldetro.gamesdk.net.http.NofHttpCallBack;
import com.teldetro.gamesdk.net.model.AlipayOrderResult;
import com.teldetro.gamesdk.net.model.NofOrderStatuBean;
import com.teldetro.gamesdk.net.service.PayService;
import com.teldetro.gamesdk.net.status.NofBaseInfo;
import com.teldetro.gamesdk.statistics.util.ToastUtils;
import com.teldetro.gamesdk.utils.Constants;
import com.teldetro.gamesdk.utils.NofUtils;

public class NofPayYybDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * The chosen method selects which install check, pay code and corps id the pay button uses.
     */
    public enum PayType {
        WEIXIN,
        ZHB
    }

    private ImageView tanwan_iv_close_dia;
    private RelativeLayout tanwan_ll_pay_main;
    private ImageView tanwan_pay_loading_ani;
    private LinearLayout tanwan_pay_loading_ani_layout;
    private TextView tanwan_tv_game_name, tanwan_tv_price, tanwan_tv_game_hint;
    private RelativeLayout tanwan_ll_wxpay, tanwan_ll_zfbpay;
    private ImageView tanwan_iv_pay_weixin_choose, tanwan_iv_pay_zfb_choose;
    /**
     * The default is WEIXIN, so tapping pay without touching a row takes that path. The choice
     * icons change only when a row is tapped.
     */
    private PayType mPayType = PayType.WEIXIN;
    private TextView tanwan_bt_pay_paybutton;
    /**
     * This is set on the first startAnimation call and then reused, so stopAnimation must not run
     * before startAnimation.
     */
    AnimationDrawable animationDrawable;
    private TextView tanwan_pay_loading_text;
    /**
     * 支付参数对象
     */
    private NofPayParams mPayParams;


    @Override
    public String getLayoutId() {
        return "jyw_dialog_pay_yyb";
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics dmDisplayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dmDisplayMetrics);
        if (getDialog() != null && getDialog().getWindow() != null) {
            if (dmDisplayMetrics.widthPixels > dmDisplayMetrics.heightPixels) {
                getDialog().getWindow().setLayout((int) (dmDisplayMetrics.widthPixels * 0.5), LinearLayout.LayoutParams.WRAP_CONTENT);
            } else {
                getDialog().getWindow().setLayout((int) (dmDisplayMetrics.widthPixels * 0.8), LinearLayout.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    @Override
    public void dismiss() {
        // Every call to this fragment's dismiss clears the shared showing flag after the dialog
        // closes.
        super.dismiss();
        Constants.TWPAYDIALOGSHOWING = false;
    }

    @Override
    public void initView(View view) {
        Constants.ISPAYCALLBACK = false;
        // Back reports code 33 with pay cancel and closes the dialog, Menu is consumed and
        // ignored, and any other key returns false so the default handling applies.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean handled = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    Log.i("tanwan", "onkeydown");
                    NofSDK.getInstance().onResult(33, "pay cancel");
                    dismiss();
                    handled = true;
                } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                    handled = true;
                }
                return handled;
            }
        });
        // Outside taps do not close the dialog. Closing goes through Back, the close icon or a pay
        // outcome.
        getDialog().setCanceledOnTouchOutside(false);
        // This must run before the fields below are filled, because the price and product text
        // read mPayParams.
        initData();
        tanwan_iv_close_dia = (ImageView) view.findViewById(NofUtils.addRInfo("id", "tanwan_iv_close_dia"));
        tanwan_iv_close_dia.setOnClickListener(this);
        tanwan_tv_game_name = (TextView) view.findViewById(NofUtils.addRInfo("id", "tanwan_tv_game_name"));
        tanwan_tv_price = (TextView) view.findViewById(NofUtils.addRInfo("id", "tanwan_tv_price"));
        tanwan_tv_game_hint = (TextView) view.findViewById(NofUtils.addRInfo("id", "tanwan_tv_game_hint"));
        tanwan_ll_wxpay = (RelativeLayout) view.findViewById(NofUtils.addRInfo("id", "tanwan_ll_wxpay"));
        tanwan_ll_wxpay.setOnClickListener(this);
        tanwan_ll_zfbpay = (RelativeLayout) view.findViewById(NofUtils.addRInfo("id", "tanwan_ll_zfbpay"));
        tanwan_ll_zfbpay.setOnClickListener(this);
        tanwan_iv_pay_weixin_choose = (ImageView) view.findViewById(NofUtils.addRInfo("id", "tanwan_iv_pay_weixin_choose"));
        tanwan_iv_pay_zfb_choose = (ImageView) view.findViewById(NofUtils.addRInfo("id", "tanwan_iv_pay_zfb_choose"));
        tanwan_bt_pay_paybutton = (TextView) view.findViewById(NofUtils.addRInfo("id", "tanwan_bt_pay_paybutton"));
        tanwan_bt_pay_paybutton.setOnClickListener(this);
        // The price is prefixed with a yuan sign, and the hint joins the product name and price
        // with an asterisk. For example, product Gems at price 6 shows Gems*6.
        tanwan_tv_price.setText("￥" + mPayParams.getPrice());
        tanwan_tv_game_name.setText(CommonFunctionUtils.getAppName(getActivity()));
        tanwan_tv_game_hint.setText(mPayParams.getProductName()
                + "*" + mPayParams.getPrice());

        tanwan_pay_loading_ani = (ImageView) view.findViewById(NofUtils.addRInfo("id", "tanwan_pay_loading_ani"));
        tanwan_ll_pay_main = (RelativeLayout) view.findViewById(NofUtils.addRInfo("id", "tanwan_ll_pay_main"));
        tanwan_pay_loading_ani_layout = (LinearLayout) view.findViewById(NofUtils.addRInfo("id", "tanwan_pay_loading_ani_layout"));
        tanwan_pay_loading_text = (TextView) view.findViewById(NofUtils.addRInfo("id", "tanwan_pay_loading_text"));
    }


    @Override
    public void onClick(View v) {
        // This is set on every click, including the close icon, and the close path's dismiss
        // clears it again right away.
        Constants.TWPAYDIALOGSHOWING = true;
        // The close icon dismisses first and then reports code 33, which is the reverse of the
        // Back handler's order.
        if (v == tanwan_iv_close_dia) {
            dismiss();
            NofSDK.getInstance().onResult(33, "pay cancel");
        } else if (v == tanwan_ll_wxpay) {
            // A row tap swaps the two choice icons, records the type and sets the loading text
            // that appears once paying starts.
            tanwan_iv_pay_weixin_choose.setImageResource(NofUtils.addRInfo("drawable", "jyw_pay_click"));
            tanwan_iv_pay_zfb_choose.setImageResource(NofUtils.addRInfo("drawable", "jyw_pay_unclick"));
            mPayType = PayType.WEIXIN;
            tanwan_pay_loading_text.setText("正在进入微信支付");
        } else if (v == tanwan_ll_zfbpay) {
            tanwan_iv_pay_zfb_choose.setImageResource(NofUtils.addRInfo("drawable", "jyw_pay_click"));
            tanwan_iv_pay_weixin_choose.setImageResource(NofUtils.addRInfo("drawable", "jyw_pay_unclick"));
            mPayType = PayType.ZHB;
            tanwan_pay_loading_text.setText("正在进入支付宝支付");
        } else if (v == tanwan_bt_pay_paybutton) {
            // Each branch first checks that the matching app package is installed. If it is not,
            // the branch only shows a toast and the dialog stays on the chooser.
            switch (mPayType) {
                case WEIXIN:
                    weChatPay();
                    break;
                case ZHB:
                    alipay();
                    break;
            }
        }
    }

    private void initData() {
        mPayParams = NofConnectSDK.getInstance().getPayParams();
    }

    private void weChatPay() {
        if (!CommonFunctionUtils.isAppInstalled(getActivity(), "com.tencent.mm")) {
            ToastUtils.toastShow(getActivity(), "您的手机没有安装微信");
        } else {
            webWxPay();
        }
    }

    private void alipay() {
        if (!CommonFunctionUtils.isAppInstalled(getActivity(), "com.eg.android.AlipayGphone")) {
            ToastUtils.toastShow(getActivity(), "您的手机没有安装支付宝");
        } else {
            webAlipay();
        }
    }


    /**
     * The main panel is hidden here and this class never shows it again, so once an order is sent
     * the dialog stays on the loading view until it is dismissed.
     */
    private void startAnimation() {
        tanwan_ll_pay_main.setVisibility(View.GONE);
        tanwan_pay_loading_ani_layout.setVisibility(View.VISIBLE);
        if (animationDrawable == null) {
            animationDrawable = (AnimationDrawable) tanwan_pay_loading_ani.getDrawable();
        }
        animationDrawable.start();
    }

    private void stopAnimation() {
        animationDrawable.stop();
    }

    /**
     * WEIXIN sends pay code wap_xw with the corps id from CommonFunctionUtils. ZHB sends
     * sdk_heepay_alipay with an empty corps id.
     */
    private void webWxPay() {
        startAnimation();
        pay(NofPayType.wechat, "wap_xw", CommonFunctionUtils.getCorpsId(getActivity()));
    }

    private void webAlipay() {
        startAnimation();
        pay(NofPayType.zhifubao, "sdk_heepay_alipay", "");
    }

    private void pay(final NofPayType payType, String payCode, String corpsId) {
        // The pay type is stored before the request goes out, so it is already set when either
        // callback runs, even on failure.
        NofConnectSDK.getInstance().setPayType(payType);
        // The order goes out with the app id, server id, price as a string, user name, agent id,
        // game order id, site id, pay code and corps id, in that order.
        PayService.getInstance().pay(
                NofBaseInfo.gAppId,
                mPayParams.getServerId(),
                String.valueOf(mPayParams.getPrice()),
                NofSDK.getInstance().getUToken().getUsername(),
                CommonFunctionUtils.getAgentId(getActivity()),
                mPayParams.getOrderID(),
                CommonFunctionUtils.getSiteId(getActivity()),
                payCode,
                corpsId,
                new NofHttpCallBack<AlipayOrderResult>() {
                    @Override
                    public void onSuccess(AlipayOrderResult result) {
                        // Closed with Back while the order was sent: the game already has 33.
                        if (!isAdded()) {
                            return;
                        }
                        // Both msg and orderid must be non-null for the order to count as
                        // accepted. Both branches then start NofWebReActivity with request code
                        // 1001 and differ only in the bg extra, wei or alipay.
                        if (result != null && result.getMsg() != null && result.getOrderid() != null) {
                            Intent mIntent = new Intent(getActivity(), NofWebReActivity.class);
                            switch (payType) {
                                case wechat:
                                    mIntent.putExtra("bg", "wei");
                                    mIntent.putExtra("pay_url", result.getPay_url());
                                    startActivityForResult(mIntent, 1001);
                                    break;
                                case zhifubao:
                                    mIntent.putExtra("bg", "alipay");
                                    mIntent.putExtra("pay_url", result.getPay_url());
                                    startActivityForResult(mIntent, 1001);
                                    break;
                            }
                        } else {
                            // On a rejected order the user sees a toast, the game gets code 11 and
                            // the dialog closes.
                            Toast.makeText(getActivity(), "提交数据失败，请重新下单", Toast.LENGTH_SHORT).show();
                            NofSDK.getInstance().onResult(11, "pay fail");
                            dismiss();
                        }
                    }

                    @Override
                    public void onFailure(Exception error) {
                        // As in onSuccess, a detached fragment skips everything. This toast uses
                        // NofBaseInfo.gContext rather than the activity.
                        if (!isAdded()) {
                            return;
                        }
                        ToastUtils.toastShow(NofBaseInfo.gContext, "提交数据失败，请重新下单");
                        NofSDK.getInstance().onResult(11, "pay fail");
                        dismiss();
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This runs for whatever request and result code arrive, and it never reads data. The
        // payment outcome comes from the server's order status instead.
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("tanwan","onActivityResult pay");
        // In this class the only path to the pay activity goes through startAnimation, so
        // animationDrawable is set by the time this runs.
        stopAnimation();
        // The order id is read again from NofConnectSDK here rather than from mPayParams.
        PayService.getInstance().checkPayOrder(
                NofConnectSDK.getInstance().getPayParams().getOrderID(),
                new NofHttpCallBack<NofOrderStatuBean>() {
                    @Override
                    public void onSuccess(NofOrderStatuBean result) {
                        super.onSuccess(result);
                        Log.i("nof","check pay order:" + result.toString());
                        // Only ret "1" with status "1" reports success; any other status or ret
                        // reports failure, and other ret values are also logged.
                        if("1".equals(result.getRet())){
                            if("1".equals(result.getStatus())){
                                NofSDK.getInstance().onResult(10, "pay success");
                            }else{
                                NofSDK.getInstance().onResult(11, "pay fail");
                            }
                        }else{
                            Log.e("nof","request check pay order fail:" + result.getError() + "," + result.getMsg());
                            NofSDK.getInstance().onResult(11, "pay fail");
                        }
                        // The dialog closes after the result is reported.
                        dismiss();
                    }

                    @Override
                    public void onFailure(Exception error) {
                        super.onFailure(error);
                        Log.i("nof","check pay order:" + error.toString());
                        // A failed status request is also reported as code 11, so the game sees it
                        // the same way as a declined payment.
                        NofSDK.getInstance().onResult(11, "pay fail");
                        dismiss();
                    }
                });
    }

    @Override
    public void onDestroyView() {
        // The flag is also cleared when the view is torn down without a dismiss call, for example
        // when the host activity is destroyed.
        super.onDestroyView();
        Constants.TWPAYDIALOGSHOWING = false;
    }
}
