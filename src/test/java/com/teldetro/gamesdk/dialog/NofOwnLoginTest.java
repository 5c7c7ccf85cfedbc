/*
 * Tests the SDK's own account flows, registration, quick registration, the single login dialog and
 * the user-agreement dialog, against the server that TestServer.use provides. setUp clears the
 * recorded requests and initializes NofControlCenter with app 1001 and channel 67. Its listener
 * records each login result code in codes. It also destroys NofLoginControl and clears the
 * registering flag, because both are static and would otherwise leave a dialog or a registration
 * in progress from an earlier test. waitFor polls until enough codes, and an optional toast
 * resolved from a string resource, have appeared.
 */
package com.teldetro.gamesdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.widget.CheckBox;
import android.widget.EditText;

import com.teldetro.gamesdk.NofCallBackListener;
import com.teldetro.gamesdk.NofControlCenter;
import com.teldetro.gamesdk.NofLoginControl;
import com.teldetro.gamesdk.NofPlatform;
import com.teldetro.gamesdk.base.NofAppInfo;
import com.teldetro.gamesdk.net.status.NofBaseInfo;
import com.teldetro.gamesdk.utils.NofUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import sdkserver.SdkServer;
import sdktest.TestServer;

@RunWith(RobolectricTestRunner.class)
public class NofOwnLoginTest {

    private SdkServer server;
    private Activity activity;
    /**
     * Login result codes in arrival order; a successful registration adds 1.
     */
    private final List<Integer> codes = new CopyOnWriteArrayList<Integer>();

    @Before
    public void setUp() {
        server = TestServer.use();
        // Cleared so the check for a " reg" request only sees requests made by this test.
        server.requests.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        NofAppInfo info = new NofAppInfo();
        info.setCtx(activity);
        info.setAppId("1001");
        info.setChannelId("67");
        NofControlCenter.getInstance().inital(info);
        NofControlCenter.getInstance().setLoginListener(new NofCallBackListener.OnLoginProcessListener() {
            public void finishLoginProcess(int code) {
                codes.add(code);
            }

            public void finishLogoutProcess(int code) {
            }
        });
        NofLoginControl.getInstance().destroy();
        NofRegisterThread.setIsRegistering(false);
    }

    @After
    public void tearDown() {
        TestServer.release();
    }

    /**
     * Passes once at least logins codes exist and, when toast is non-null, the string resource of
     * that name has been shown as a toast. With logins 0 only the toast counts.
     */
    private void waitFor(final int logins, final String toast) {
        TestServer.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return codes.size() >= logins && (toast == null || ShadowToast.showedToast(text(toast)));
            }
        }, 20000);
    }

    private String text(String name) {
        return activity.getString(NofUtils.addRInfo("string", name));
    }

    /**
     * Reads the current text of one of the login dialog's fields.
     */
    private static String text(NofLoginDialog d, String id) {
        return ((EditText) d.findViewById(NofUtils.addRInfo("id", id))).getText().toString();
    }

    /**
     * NofRegisterThread reads the account and password from the two EditTexts. The Handler binds
     * to the calling thread's looper, which is the main looper under Robolectric.
     */
    private void register(String account, String pwd) {
        EditText a = new EditText(activity);
        a.setText(account);
        EditText p = new EditText(activity);
        p.setText(pwd);
        new NofRegisterThread(activity, a, p, new Handler()).toRegister();
    }

    @Test
    public void shortInputOnlyToastsAndAnExistingAccountGetsItsMessage() {
        // A 3-character account and a 5-character password are each rejected with a toast before
        // any request. The 4-character account passes the account check, since the second toast is
        // about the password.
        register("abc", "123456");
        assertEquals(text("jyw_tanwanAcount_check"), ShadowToast.getTextOfLatestToast());
        register("abcd", "12345");
        assertEquals(text("jyw_password_null"), ShadowToast.getTextOfLatestToast());
        assertFalse(server.requests.toString().contains(" reg"));

        // An existing account gets the already-exist toast and produces no login code.
        register("player01", "other123");
        waitFor(0, "jyw_register_already_exist");
        assertTrue(codes.isEmpty());
    }

    @Test
    public void newAccountRegistersAndLogsInThenAnotherCanRegister() {
        register("newuser1", "secret12");
        waitFor(1, "jyw_register_success");
        assertEquals(Integer.valueOf(1), codes.get(0));
        assertEquals("newuser1", NofBaseInfo.gSessionObj.getUname());

        // A second registration succeeds and replaces the session user, so a finished registration
        // does not block the next one.
        register("newuser2", "secret12");
        waitFor(2, null);
        assertEquals("newuser2", NofBaseInfo.gSessionObj.getUname());
    }

    @Test
    public void quickRegisterFillsTheOnlyLoginDialogAndLogsIn() {
        NofPlatform.getInstance().nofLogin(activity);
        NofLoginDialog dialog = (NofLoginDialog) ShadowDialog.getLatestDialog();
        // A second nofLogin must leave the same dialog on top, not open another.
        NofPlatform.getInstance().nofLogin(activity);
        assertSame(dialog, ShadowDialog.getLatestDialog());
        // Quick register has the server create an account. The dialog is then filled with that
        // account and the password the server stored for it, the account is saved and the dialog
        // closes.
        dialog.findViewById(NofUtils.addRInfo("id", "jyw_btn_quick_register")).performClick();
        waitFor(1, null);
        String account = text(dialog, "jyw_et_login_account");
        assertEquals(server.accounts.get(account), text(dialog, "jyw_et_login_password"));
        assertEquals(account, NofPlatform.getInstance().nofGetAccount(activity));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void agreementNeedsTheTickAndItsLinkOpensTheWebDialog() {
        // A one-element array lets the anonymous listener count calls.
        final int[] agreed = {0};
        NofNewUserAgreementNoticeDialog dialog = new NofNewUserAgreementNoticeDialog(activity,
                new NofNewUserAgreementNoticeDialog.OnUserAgreeFcmListener() {
                    public void onUserAgree() {
                        agreed[0]++;
                    }
                });
        dialog.show();
        dialog.findViewById(NofUtils.addRInfo("id", "jyw_tv_auth_link")).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof NofWebDialog);

        // Without the tick, confirming only toasts, leaving the listener uncalled and the dialog
        // open. With the box ticked, a single click calls the listener once and dismisses the
        // dialog.
        dialog.findViewById(NofUtils.addRInfo("id", "nof_btn_sure_fcm_update")).performClick();
        assertEquals("请阅读并同意用户协议与隐私协议", ShadowToast.getTextOfLatestToast());
        assertEquals(0, agreed[0]);
        assertTrue(dialog.isShowing());
        ((CheckBox) dialog.findViewById(NofUtils.addRInfo("id", "jyw_cb_auth_title"))).setChecked(true);
        dialog.findViewById(NofUtils.addRInfo("id", "nof_btn_sure_fcm_update")).performClick();
        assertEquals(1, agreed[0]);
        assertFalse(dialog.isShowing());
    }
}
