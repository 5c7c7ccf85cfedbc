/*
 * Drives the pay dialog against a local test server under Robolectric. setUp registers an SDK
 * listener that records every onResult code, writes a user token and pay params into singleton
 * fields by reflection, calls pay, idles the main looper, and then finds the dialog by its tag.
 * The tests click views looked up by resource name and then wait for the first recorded code.
 * payThrough runs the full wallet round trip: it installs the wallet package, opens the web pay
 * activity and backs out of it, sets the server's record of the order, and delivers a cancelled
 * result. setUp claims the shared server and tearDown releases it, so each test starts on fresh
 * orders.
 */
package com.teldetro.gamesdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.teldetro.game.sdk.NofInitResult;
import com.teldetro.game.sdk.NofPayParams;
import com.teldetro.game.sdk.NofPayResult;
import com.teldetro.game.sdk.NofSDK;
import com.teldetro.game.sdk.NofSDKListener;
import com.teldetro.game.sdk.connect.NofConnectSDK;
import com.teldetro.game.sdk.verify.NofUToken;
import com.teldetro.gamesdk.NofControlCenter;
import com.teldetro.gamesdk.activity.NofWebReActivity;
import com.teldetro.gamesdk.net.http.NofHttpClient;
import com.teldetro.gamesdk.net.status.NofBaseInfo;
import com.teldetro.gamesdk.utils.NofUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;

import sdkserver.SdkServer;
import sdktest.TestServer;

@RunWith(RobolectricTestRunner.class)
public class NofPayYybDialogTest {

    /**
     * Codes passed to onResult, in the order they arrive. The tests assert on the first code or on
     * the whole list.
     */
    private final List<Integer> results = new CopyOnWriteArrayList<Integer>();
    private Activity activity;
    private SdkServer.Order order;
    private NofPayYybDialog dialog;
    private SdkServer server;

    @Before
    public void setUp() throws Exception {
        // The server whose orders map the dialog's order requests are answered from. Tests change
        // the map and its entries to choose the outcome.
        server = TestServer.use();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Points the global context that SDK code reads at this activity before any SDK call is
        // made.
        NofBaseInfo.gContext = activity;
        NofSDK.getInstance().setSDKListener(new NofSDKListener() {
            public void onResult(int code, String msg) {
                results.add(code);
            }

            public void onInitResult(NofInitResult r) {
            }

            public void onLogout() {
            }

            public void onExitResult(boolean isExit) {
            }

            public void onPayResult(NofPayResult r) {
            }

            public void onAuthResult(NofUToken t) {
            }
        });
        NofUToken token = new NofUToken();
        token.setUsername("player01");
        set(NofSDK.class, NofSDK.getInstance(), "uToken", token);

        // Order T1 is stored on the server for 6, matching the price in the pay params. The
        // refusal test raises the server side to 7 so the two disagree.
        order = new SdkServer.Order();
        order.id = "T1";
        order.money = 6;
        server.orders.put(order.id, order);
        NofPayParams params = new NofPayParams();
        params.setPrice(6);
        params.setProductName("钻石");
        params.setServerId("1");
        // Links the pay params to the server entry, which is why payThrough can expect the pay URL
        // to end in "T1".
        params.setOrderID(order.id);
        set(NofConnectSDK.class, NofConnectSDK.getInstance(), "mPayParams", params);
        // The null second argument means no callback is passed to pay. Results arrive only through
        // the listener registered above.
        NofControlCenter.getInstance().pay(activity, null);
        // Runs the pending main-looper work, such as the fragment commit, so findFragmentByTag can
        // see the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (NofPayYybDialog) activity.getFragmentManager().findFragmentByTag("twPayYybDialog");
    }

    /**
     * getDeclaredField searches only the given class, so type must be the class that declares the
     * field, not a subclass.
     */
    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    @After
    public void tearDown() {
        TestServer.release();
    }

    private View view(String id) {
        // Resolves a resource name to an id through NofUtils.addRInfo and needs the dialog's view
        // to exist, which setUp ensures.
        return dialog.getView().findViewById(NofUtils.addRInfo("id", id));
    }

    private void install(String app) {
        PackageInfo info = new PackageInfo();
        info.packageName = app;
        // Registers the package with the shadow package manager so any check for that installed
        // app finds it.
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /** paid null: the server has no record of the order any more when it is checked. */
    private int payThrough(String app, String row, Boolean paid) {
        // Selects the wallet row and clicks pay, then waits, with a limit of 20000, until an
        // activity-for-result start has been queued.
        install(app);
        view(row).performClick();
        view("tanwan_bt_pay_paybutton").performClick();
        TestServer.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivityForResult() != null;
            }
        }, 20000);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(intent.getStringExtra("pay_url").endsWith(order.id));
        // Builds the web activity from the exact intent that was started. Pressing back must
        // finish it.
        NofWebReActivity web = Robolectric.buildActivity(NofWebReActivity.class, intent).setup().get();
        web.onBackPressed();
        assertTrue(web.isFinishing());

        // Maps paid to server state: true gives a paid order, false gives an unpaid one, and null
        // gives false and then deletes the order.
        order.paid = Boolean.TRUE.equals(paid);
        if (paid == null) {
            server.orders.remove(order.id);
        }
        // Feeds RESULT_CANCELED back to the activity. The reported code therefore depends on the
        // server's order state and not on this result code.
        shadowOf(activity).receiveResult(intent, Activity.RESULT_CANCELED, null);
        TestServer.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !results.isEmpty();
            }
        }, 20000);
        // Whatever the outcome, the dialog must have been dismissed or never created.
        assertTrue(dialog.getDialog() == null || !dialog.getDialog().isShowing());
        return results.get(0);
    }

    @Test
    public void showsTheOrderToastsForAMissingAppAndCloseCancels() {
        // Price 6 from the params is rendered as "￥6", and the hint joins the product name with
        // "*6".
        assertEquals("￥6", ((TextView) view("tanwan_tv_price")).getText().toString());
        assertEquals("钻石*6", ((TextView) view("tanwan_tv_game_hint")).getText().toString());
        // No wallet package is installed yet, so the default pay option only shows a toast. The
        // same happens after switching rows, and no result is reported.
        view("tanwan_bt_pay_paybutton").performClick();
        assertEquals("您的手机没有安装微信", ShadowToast.getTextOfLatestToast());
        view("tanwan_ll_zfbpay").performClick();
        view("tanwan_bt_pay_paybutton").performClick();
        assertEquals("您的手机没有安装支付宝", ShadowToast.getTextOfLatestToast());
        assertTrue(results.isEmpty());
        view("tanwan_iv_close_dia").performClick();
        // Closing the dialog is the only action here that reports a code, and that code is 33.
        assertEquals(Integer.valueOf(33), results.get(0));
    }

    @Test
    public void anOrderTheServerRefusesReportsFailureAndLeavesTheGameOpen() {
        // The server now holds 7 against the client's price of 6. The order is refused, code 11 is
        // reported and the host activity keeps running.
        order.money = 7;
        install("com.tencent.mm");
        view("tanwan_bt_pay_paybutton").performClick();
        TestServer.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !results.isEmpty();
            }
        }, 20000);
        assertEquals(Integer.valueOf(11), results.get(0));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backWhileTheOrderIsSentOnlyCancels() throws Exception {
        // Reads the HTTP client's private executor so the test can tell when the order request has
        // finished.
        Field f = NofHttpClient.class.getDeclaredField("executor");
        f.setAccessible(true);
        final ThreadPoolExecutor http = (ThreadPoolExecutor) f.get(NofHttpClient.getInstance());
        final long done = http.getCompletedTaskCount();
        install("com.tencent.mm");
        view("tanwan_bt_pay_paybutton").performClick();
        // Back is pressed while the order request is still in flight.
        dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TestServer.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return http.getCompletedTaskCount() > done;
            }
        }, 20000);
        // Waits for the request to complete, then idles the looper so any callback posted to the
        // main thread runs. The list must hold only the cancel code 33, with nothing added by the
        // late response.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[33]", results.toString());
    }

    @Test
    public void aPaidOrderReportsSuccess() {
        // A paid order through the WeChat row reports 10.
        assertEquals(10, payThrough("com.tencent.mm", "tanwan_ll_wxpay", true));
    }

    @Test
    public void anUnpaidOrderReportsFailure() {
        // An unpaid order through the Alipay row reports 11.
        assertEquals(11, payThrough("com.eg.android.AlipayGphone", "tanwan_ll_zfbpay", false));
    }

    @Test
    public void anOrderTheServerNoLongerKnowsReportsFailure() {
        // Removing the order from the server also reports 11.
        assertEquals(11, payThrough("com.tencent.mm", "tanwan_ll_wxpay", null));
    }
}
