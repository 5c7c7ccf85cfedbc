/*
 * A Robolectric test that boots ExampleApp, builds ExampleActivity and walks one session through
 * login, role data, payment, real-name check, logout and exit. TestServer.use supplies the
 * SdkServer whose records the test reads, and the finally block releases it even when a wait
 * fails. Each step triggers an action and then calls until, which idles the main looper through
 * TestServer.idleUntil, with a limit of 30000, until a condition holds. Each condition comes from
 * the latest dialog, the server's records, the session object or a prefix match on the activity's
 * events list.
 */
package example;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.widget.EditText;

import com.teldetro.gamesdk.dialog.NofLoginDialog;
import com.teldetro.gamesdk.net.status.NofBaseInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import sdkserver.SdkServer;
import sdktest.TestServer;

import static org.robolectric.Shadows.shadowOf;

/** Plays the example game against the SDK server stand-in: mvn -B test -Dtest=ExampleRun */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class ExampleRun {
    private ExampleActivity game;
    private SdkServer server;

    @Test
    public void run() {
        server = TestServer.use();
        try {
            // Grants both permissions before the activity exists, so setup() runs with them
            // already held.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // setup() drives the activity through create, start and resume, and onCreate calls
            // initSDK, so the first wait is for the init callback.
            game = Robolectric.buildActivity(ExampleActivity.class).setup().get();
            until("onInitResult");

            step("login as player01: notice, login dialog");
            game.sdk.sdkLogin(game);
            until("notice");
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The login dialog is awaited only after the notice's positive button has been
            // pressed.
            until("login dialog");
            Dialog login = ShadowDialog.getLatestDialog();
            ((EditText) login.findViewById(id("jyw_et_login_account"))).setText("player01");
            ((EditText) login.findViewById(id("jyw_et_login_password"))).setText("pass1234");
            // Clicking login sends the typed account, and success is known only when onLoginResult
            // appears in events.
            login.findViewById(id("jyw_btn_login")).performClick();
            until("onLoginResult");

            step("role data (create role)");
            game.submitRole(2);
            until("role data");

            step("pay 6: order, pay screen, closed");
            game.pay(6);
            until("pay screen");
            // Printed for the log only; it shows the order keys the server holds after the pay
            // request.
            System.out.println("server orders: " + server.orders.keySet());
            ((DialogFragment) game.getFragmentManager().findFragmentByTag("twPayYybDialog")).getDialog()
                    .findViewById(id("tanwan_iv_close_dia")).performClick();
            // Closing the pay dialog through its close view is the step expected to end in
            // onPayResult.
            until("onPayResult");

            step("real-name check");
            // This step has no game callback; until("fcm") watches the session object's fcm value
            // turn into "1".
            game.sdk.setFcm(game, "张三", "11010519491231002X");
            until("fcm");

            step("logout, exit");
            game.sdk.sdkLogout(game);
            until("onLogoutResult");
            game.sdk.sdkExit(game);
            until("onExit");
        } finally {
            // Runs even when a wait throws, so the server is released after a failed run.
            TestServer.release();
        }
    }

    private static void step(String s) {
        System.out.println("== " + s);
    }

    /**
     * Ids are looked up by name in the SDK library's package, because the dialog views come from
     * there; getIdentifier returns 0 for an unknown name.
     */
    private static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.teldetro.gamesdk");
    }

    /** Idles the main looper until the named game event, screen or server record is there. */
    private void until(final String what) {
        // Named screens and records have their own checks, and any other name falls through to a
        // prefix match on events, e.g. "onExit" matches "onExit true".
        TestServer.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Only the most recent dialog is checked, so an older dialog still open behind it
                // does not count.
                Dialog d = ShadowDialog.getLatestDialog();
                if (what.equals("notice")) {
                    return d instanceof AlertDialog;
                } else if (what.equals("login dialog")) {
                    return d instanceof NofLoginDialog;
                } else if (what.equals("role data")) {
                    return !server.roleData.isEmpty();
                } else if (what.equals("pay screen")) {
                    return game.getFragmentManager().findFragmentByTag("twPayYybDialog") != null;
                } else if (what.equals("fcm")) {
                    return "1".equals(NofBaseInfo.gSessionObj.getFcm());
                }
                for (String e : game.events) {
                    if (e.startsWith(what)) {
                        return true;
                    }
                }
                return false;
            }
        }, 30000);
    }
}
