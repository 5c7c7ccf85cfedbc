/*
 * Asks a new user to accept the user and privacy agreements before going on. Tapping the agreement
 * link opens a NofWebDialog, which is built once and then reused. The confirm button goes ahead
 * only when the checkbox is ticked: it dismisses the dialog and then calls the listener's
 * onUserAgree. Otherwise it leaves the dialog open and shows a toast. Back or an outside tap can
 * also close the dialog, and that path does not call the listener.
 */
package com.teldetro.gamesdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.teldetro.gamesdk.statistics.util.ToastUtils;
import com.teldetro.gamesdk.utils.NofUtils;

public class NofNewUserAgreementNoticeDialog extends Dialog {

    /**
     * The confirm path dereferences this with no null check, so callers must pass a listener.
     */
    private OnUserAgreeFcmListener listener;

    private CheckBox checkBox;
    private TextView tvUserAgreement;
    private NofWebDialog mWebDialog;

    public NofNewUserAgreementNoticeDialog(final Context context,
                                           OnUserAgreeFcmListener listener) {
        super(context);
        this.listener = listener;
        init(context);
    }

    private void init(final Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(NofUtils.addRInfo("layout", "jyw_fcm_update_notice_dialog"));

        checkBox = (CheckBox) findViewById(NofUtils.addRInfo("id", "jyw_cb_auth_title"));
        tvUserAgreement = (TextView) findViewById(NofUtils.addRInfo("id", "jyw_tv_auth_link"));
        tvUserAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap builds the web dialog and keeps it in mWebDialog, so later taps
                // show the same instance with whatever state it kept.
                if (mWebDialog == null) {
                    mWebDialog = new NofWebDialog(context);
                }
                mWebDialog.show();
            }
        });

        findViewById(NofUtils.addRInfo("id", "nof_btn_sure_fcm_update")).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With the box unticked the dialog stays open, and the toast asks the user
                        // to read and agree to the user and privacy agreements.
                        if (checkBox.isChecked()) {
                            NofNewUserAgreementNoticeDialog.this.dismiss();
                            listener.onUserAgree();
                        } else {
                            ToastUtils.toastShow(context, "请阅读并同意用户协议与隐私协议");
                        }
                    }
                }
        );

        DisplayMetrics dm = context.getResources().getDisplayMetrics();//得到宽高
        int displayWidth = dm.widthPixels;
        int displayHeight = dm.heightPixels;
        android.view.WindowManager.LayoutParams p = getWindow().getAttributes();
        // Landscape uses half the screen width, and portrait or square uses 85%. For example, a
        // 1080 px wide portrait screen gives 918 px.
        if (displayWidth > displayHeight) {
            p.width = (int) (displayWidth * 0.5);
        } else {
            p.width = (int) (displayWidth * 0.85);
        }
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setAttributes(p);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Unlike the confirm button, these cancel paths close the dialog without calling
        // onUserAgree.
        this.setCanceledOnTouchOutside(true);
        this.setCancelable(true);
    }

    public interface OnUserAgreeFcmListener {
        void onUserAgree();
    }
}
