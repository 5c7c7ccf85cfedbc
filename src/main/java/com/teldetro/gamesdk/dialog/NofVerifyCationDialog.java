/*
 * Dialog that makes the user pass a verification. Style 1 inflates a layout with a tap
 * verification view, a refresh button and a prompt, and each challenge takes four consecutive
 * characters from a fixed pool for the user to tap in order; any other style shows a sliding
 * verification view. Each view reports to its own inner listener, which dismisses the dialog on
 * success and forwards the result to the listener set through setVerifyListener. Window width is a
 * share of the screen width chosen by orientation and style.
 */
package com.teldetro.gamesdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.teldetro.gamesdk.utils.NofUtils;
import com.teldetro.gamesdk.widget.NofSlidingVerificationView;
import com.teldetro.gamesdk.widget.NofTapVerificationView;
import com.teldetro.gamesdk.widget.OnVerifyListener;

import java.util.Random;

public class NofVerifyCationDialog extends Dialog {
    private OnVerifyListener listener;
    private Button btnRefresh;
    private TextView tvVerifyCode;
    private NofTapVerificationView nofTapVerificationView;
    /**
     * Only 1 is distinguished; any other value selects the sliding view.
     */
    private int style;

    public NofVerifyCationDialog(Context context, int style) {
        super(context);
        // Must be assigned before init, which reads it to pick the content.
        this.style = style;
        init(context);
    }

    private void init(Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Built for every style, but used as content only when style is not 1.
        NofSlidingVerificationView nofSlidingVerifyCationView = new NofSlidingVerificationView(context);
        nofSlidingVerifyCationView.setVerifyListener(new OnVerifyListener() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    dismiss();
                }
                // The outer listener stays null until setVerifyListener is called, so earlier
                // results only dismiss or refresh locally.
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        });
        if (style == 1) {
            setContentView(NofUtils.addRInfo("layout", "jyw_dialog_register_verify"));
            nofTapVerificationView = (NofTapVerificationView) findViewById(NofUtils.addRInfo("id", "nof_tap_verify_view"));
            btnRefresh = (Button) findViewById(NofUtils.addRInfo("id", "nof_refresh_verify"));
            tvVerifyCode = (TextView) findViewById(NofUtils.addRInfo("id", "nof_verify_text"));
            setVerifyText();
            nofTapVerificationView.setVerifyListener(new OnVerifyListener() {
                @Override
                public void onResult(boolean result) {
                    if (result) {
                        dismiss();
                    } else {
                        // A failed tap sequence gets a new four-character prompt.
                        setVerifyText();
                    }
                    if (listener != null) {
                        listener.onResult(result);
                    }
                }
            });
            btnRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setVerifyText();
                    // reDrew follows setVerifyText so the view draws the new characters.
                    nofTapVerificationView.reDrew();
                }
            });
        } else {
            setContentView(nofSlidingVerifyCationView);
        }

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Width over height counts as landscape. E.g. a 2400x1080 landscape screen gives 960 px
        // for style 1 and 1200 px otherwise; a portrait screen 1080 wide gives 756 or 972.
        if (width > height) {
            if (style == 1) {
                params.width = (int) (width * 0.4);
            } else {
                params.width = (int) (width * 0.5);
            }
        } else {
            if (style == 1) {
                params.width = (int) (width * 0.7);
            } else {
                params.width = (int) (width * 0.9);
            }

        }
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setAttributes(params);
        // Transparent window background, so only the content's own drawing shows.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
    }

    private void setVerifyText() {
        String strVerifyPool = "\u609b\u918d\u8e9e\u7a02\u6019\u6076\u74dc\u6cb1\u72d6\u72ec\u6cd7\u8581\u81e7\u9f89\u9f83\u814c\u5484\u5704\u782d\u9741\u9488\u5949\u9955\u7023\u572d\u5176\u7f5a\u7acb\u8f6d\u7284\u65f6\u5b53\u6c14\u89ce\u9f2f\u7ef5\u9876\u5a1c\u65ee\u9190\u800b\u5b51\u8621\u5a09\u704c\u74de\u81e2\u81ec\u5f0a\u8885\u9f99\u4e3a\u5476\u8004\u8315\u884c\u8e3d\u89ca\u89d2\u65ef\u867a\u8e40\u992e\u6c86\u6d95\u4f11\u965f\u83a0\u8f69\u6ec2\u56f9\u4e0d\u5a77\u5426\u9f98\u55df";
        Random random = new Random();
        // The bound is length minus 3, so startIndex + 4 never passes the end; the pool must hold
        // at least 4 characters or nextInt throws.
        int startIndex = random.nextInt(strVerifyPool.length() - 4 + 1);
        String strVerify = strVerifyPool.substring(startIndex, startIndex + 4);
        nofTapVerificationView.setVerifyText(strVerify);
        // The same four characters go to the view and to the red prompt, so the prompt always
        // matches the expected taps.
        tvVerifyCode.setText(Html.fromHtml("请依次点击 <font color=\"#FF0000\"><b>" + strVerify + "</b></font>"));
    }

    public void setVerifyListener(OnVerifyListener listener) {
        this.listener = listener;
    }
}
