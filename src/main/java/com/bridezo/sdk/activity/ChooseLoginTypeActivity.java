/*
 * Shows a two-button layout looked up by name through NofUtils.addRInfo and wires each button to
 * start a YSDK login of its type and then close this screen.
 */
package com.bridezo.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.bridezo.sdk.control.YSDK;
import com.teldetro.gamesdk.utils.NofUtils;

/**
 * YSDK login picker: QQ or WeChat, then the activity closes and YSDK reports the login.
 */
public class ChooseLoginTypeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(NofUtils.addRInfo("layout", "jyw_choose_login_type"));
        choose("jyw_login_qq", YSDK.LOGIN_TYPE_QQ);
        choose("jyw_login_wx", YSDK.LOGIN_TYPE_WX);
    }

    /**
     * The final loginType is captured by the listener, so each button keeps its own type.
     */
    private void choose(String buttonId, final int loginType) {
        findViewById(NofUtils.addRInfo("id", buttonId)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YSDK.getInstance().login(loginType);
                finish();
            }
        });
    }
}
