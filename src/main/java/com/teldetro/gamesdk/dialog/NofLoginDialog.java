/*
 * Shows the own login form with the newest saved account and password already filled in, and wires
 * its three buttons. Login checks both fields and hands them to NofControlCenter together with a
 * progress dialog. Register and Quick register go through one NofRegisterThread. That thread gets
 * both text fields and a main-thread Handler, and the Handler finishes a registration through
 * NofControlCenter.registerSuccess. Cancelling the dialog clears the control center's continue
 * flag and the register thread's registering flag.
 */
package com.teldetro.gamesdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.teldetro.gamesdk.NofControlCenter;
import com.teldetro.gamesdk.custom.CustProgressDialog;
import com.teldetro.gamesdk.net.model.LoginInfo;
import com.teldetro.gamesdk.statistics.util.ToastUtils;
import com.teldetro.gamesdk.utils.NofUtils;

import java.util.List;

/**
 * The own login dialog: account and password (the newest saved account filled in), Login,
 * Register and Quick register. A quick registration logs in with the new account at once.
 */
public class NofLoginDialog extends Dialog {

    /**
     * Kept as fields so the Handler and click listeners read the current text when they run, not
     * the text at construction.
     */
    private final EditText mAccount;
    private final EditText mPassword;

    public NofLoginDialog(final Context context, List<LoginInfo> accounts) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(NofUtils.addRInfo("layout", "jyw_login_dialog"));
        mAccount = (EditText) findViewById(NofUtils.addRInfo("id", "jyw_et_login_account"));
        mPassword = (EditText) findViewById(NofUtils.addRInfo("id", "jyw_et_login_password"));
        // Only the first entry is used; a null or empty list leaves both fields blank.
        if (accounts != null && !accounts.isEmpty()) {
            mAccount.setText(accounts.get(0).getUname());
            mPassword.setText(accounts.get(0).getPwd());
        }
        // Built on the main looper, so registerSuccess runs on the UI thread wherever
        // NofRegisterThread sends its message from.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Account and password are read from the fields at the moment the message arrives,
                // and the trailing true goes to registerSuccess with them.
                if (msg.what == 10031) {
                    NofControlCenter.getInstance().registerSuccess(context, mAccount.getText().toString(),
                            mPassword.getText().toString(), true);
                }
            }
        };
        // One thread object serves both register buttons, so both use the same fields and the same
        // Handler.
        final NofRegisterThread registerThread = new NofRegisterThread(context, mAccount, mPassword, handler);

        findViewById(NofUtils.addRInfo("id", "jyw_btn_login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = mAccount.getText().toString();
                String password = mPassword.getText().toString();
                // Either field empty stops here with a toast, before any progress dialog is
                // created or any request is made.
                if (account.length() == 0 || password.length() == 0) {
                    ToastUtils.toastShow(context, "请输入账号和密码");
                    return;
                }
                // The progress dialog is handed to the control center before login is called, so
                // the login path can find it.
                NofControlCenter.getInstance().setmDialog(new CustProgressDialog(context,
                        NofUtils.addRInfo("style", "jyw_LoginDialog"),
                        context.getString(NofUtils.addRInfo("string", "jyw_is_logining"))));
                NofControlCenter.getInstance().login(context, account, password);
            }
        });
        findViewById(NofUtils.addRInfo("id", "jyw_btn_register")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerThread.toRegister();
            }
        });
        findViewById(NofUtils.addRInfo("id", "jyw_btn_quick_register")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Quick register only asks the thread for a random account; this listener does no
                // login itself.
                registerThread.getRandomAccount();
            }
        });
        // Closing the dialog ends the flow: a registration still running does not log in.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                NofControlCenter.getInstance().setContinue(false);
                NofRegisterThread.setIsRegistering(false);
            }
        });
    }
}
