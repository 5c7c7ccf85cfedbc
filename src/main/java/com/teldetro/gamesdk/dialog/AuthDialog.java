/*
 * Shows the real-name form and hands the trimmed name and ID number to the listener on every tap
 * of submit. The dialog never checks the input or closes itself, and the user cannot cancel it.
 */
package com.teldetro.gamesdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.teldetro.gamesdk.utils.NofUtils;

/**
 * 实名认证对话框：姓名与身份证号，提交后交给回调；由调用方在认证成功后关闭。
 */
public class AuthDialog extends Dialog {

    public interface onAuthSuccess {
        void onAuthButtonClick(String name, String idNumber);
    }

    public AuthDialog(Context context, final onAuthSuccess listener) {
        super(context);
        // This must come before setContentView; Android throws if the feature is requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(NofUtils.addRInfo("layout", "jyw_auth_dialog"));
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // If an id looked up here is missing from the layout, findViewById returns null and the
        // click setup throws.
        final EditText name = (EditText) findViewById(NofUtils.addRInfo("id", "jyw_auth_name"));
        final EditText idNumber = (EditText) findViewById(NofUtils.addRInfo("id", "jyw_auth_id_number"));
        findViewById(NofUtils.addRInfo("id", "jyw_auth_submit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read when the button is tapped, so each tap sends the current
                // values. Empty fields arrive as "".
                listener.onAuthButtonClick(name.getText().toString().trim(), idNumber.getText().toString().trim());
            }
        });
    }
}
