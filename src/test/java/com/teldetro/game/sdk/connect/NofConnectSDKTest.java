/*
 * Drives NofConnectSDK the way a game would, under Robolectric, against an SdkServer whose
 * switches and appKey each test sets. Every result from the game callback and from the hub
 * listener is appended to events as a short string, such as "init1", "code5" or "logout8". The
 * helpers then poll through TestServer.idleUntil until that string, a toast, a dialog or a count
 * of pay fragments appears. setUp grants permissions, runs the NofSDK application hooks, sets the
 * listener and only then resets the NofConnectSDK singleton. tearDown undoes the static state. The
 * helpers build on one another: init, then loginWith, then loginOwn or loginThird.
 */
package com.teldetro.game.sdk.connect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.bridezo.sdk.control.JywSDK;
import com.teldetro.game.sdk.NofActivityCallbackAdapter;
import com.teldetro.game.sdk.NofInitResult;
import com.teldetro.game.sdk.NofPayParams;
import com.teldetro.game.sdk.NofPayResult;
import com.teldetro.game.sdk.NofSDK;
import com.teldetro.game.sdk.NofSDKListener;
import com.teldetro.game.sdk.NofUserExtraData;
import com.teldetro.game.sdk.verify.NofUToken;
import com.teldetro.gamesdk.NofPlatform;
import com.teldetro.gamesdk.dialog.NofLoginDialog;
import com.teldetro.gamesdk.net.status.NofBaseInfo;
import com.teldetro.gamesdk.utils.NofUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import sdkserver.SdkServer;
import sdktest.TestServer;

/** The game's calls on NofConnectSDK, with the hub, the JywSDK channel and the SDK server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NofConnectSDKTest {

    /**
     * initSDK is expected to request exactly this array, in this order. setUp grants both entries
     * so that a normal init needs no permission round trip.
     */
    private static final String[] PERMS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Callbacks may append from worker threads while the polling callables iterate with contains;
     * a copy-on-write list keeps those two from conflicting.
     */
    private final List<String> events = new CopyOnWriteArrayList<String>();
    private SdkServer server;
    private Application app;
    private Activity activity;
    private NofConnectSDK sdk;
    /**
     * Holds the token from the latest onLoginResult; each new login overwrites it.
     */
    private NofUToken token;

    /**
     * Each callback appends its name followed by its argument, so onInitResult(1) gives "init1"
     * and onExit(true) gives "exittrue". waitEvent matches those exact strings.
     */
    private final NofConnectSDK.NofSDKCallBack game = new NofConnectSDK.NofSDKCallBack() {
        public void onInitResult(int result) {
            events.add("init" + result);
        }

        public void onPayResult(int result) {
            events.add("pay" + result);
        }

        public void onLogoutResult(int result) {
            events.add("logout" + result);
        }

        public void onExit(boolean isExit) {
            events.add("exit" + isExit);
        }

        public void onLoginResult(NofUToken uToken) {
            token = uToken;
            events.add("login");
        }
    };

    /** Records the hub's result codes (27/28 and 5 never reach the game callback). */
    private class Codes implements NofSDKListener {
        /**
         * Only onResult records anything, as "code" plus the code. The other listener methods stay
         * empty because the game callback already reports those outcomes.
         */
        public void onResult(int code, String msg) {
            events.add("code" + code);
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
    }

    @Before
    public void setUp() throws Exception {
        // login_type "1" selects the SDK's own login and pay_type "1" selects its own pay. The
        // notice, fcm and exit_notice switches start off, and individual tests turn them on.
        server = TestServer.use();
        // payRefusesRepeatsAndBigPricesAndRecoversFromAFailedOrder swaps in another key to make
        // the order request fail, then restores this value.
        server.appKey = "nofappkey1001";
        server.switches.put("login_type", "1");
        server.switches.put("pay_type", "1");
        server.switches.put("notice", "0");
        server.switches.put("fcm", "0");
        server.switches.put("exit_notice", "0");
        app = RuntimeEnvironment.getApplication();
        // The permissions are granted before any init. initWaitsForPermissions... denies one of
        // them afterwards to force a request.
        shadowOf(app).grantPermissions(PERMS);
        NofSDK.getInstance().onAppAttachBaseContext(app, app);
        NofSDK.getInstance().onAppCreate(app);
        NofSDK.getInstance().setSDKListener(new Codes());
        // mInstance is the static singleton. Clearing it makes getInstance build a new
        // NofConnectSDK for each test, so no login or pay state carries over from the test before.
        Field f = NofConnectSDK.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        f.set(null, null);
        sdk = NofConnectSDK.getInstance();
        // setup() drives the activity through create, start and resume, so the SDK receives a
        // live, visible activity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // The SDK is destroyed first, then the static session is cleared, because gSessionObj is
        // static and would otherwise leak into the next test. The server is released last.
        sdk.onDestroy();
        NofBaseInfo.gSessionObj = null;
        TestServer.release();
    }

    /**
     * Every wait in this class goes through here, with a 20000 ms limit.
     */
    private static void waitFor(Callable<Boolean> cond) {
        TestServer.idleUntil(cond, 20000);
    }

    private void waitEvent(final String event) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return events.contains(event);
            }
        });
    }

    private void waitToast(final String text) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    /**
     * Scans the log lines that Robolectric captured under tag "nof". Tests use this to see which
     * branch ran, for example "s pay sdk" for channel pay.
     */
    private static boolean logged(String part) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("nof")) {
            if (item.msg.contains(part)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns only after "init1" has been recorded. A second call therefore needs events cleared
     * first, or it would pass at once on the old entry.
     */
    private void init() {
        sdk.initSDK(activity, null, game);
        waitEvent("init1");
    }

    /**
     * Waits until the newest dialog is a NofLoginDialog that is showing. It then fills the fields,
     * found by resource ids resolved through NofUtils.addRInfo, and clicks login. It does not wait
     * for the outcome, so callers wait for "login" or "code5" themselves.
     */
    private NofLoginDialog loginWith(String account, String password) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof NofLoginDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        NofLoginDialog dialog = (NofLoginDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(NofUtils.addRInfo("id", "jyw_et_login_account"))).setText(account);
        ((EditText) dialog.findViewById(NofUtils.addRInfo("id", "jyw_et_login_password"))).setText(password);
        dialog.findViewById(NofUtils.addRInfo("id", "jyw_btn_login")).performClick();
        return dialog;
    }

    /**
     * player01 with pass1234 is the account the server knows; ownLoginShows... looks up its uid in
     * server.uids.
     */
    private void loginOwn() {
        init();
        sdk.sdkLogin(activity);
        loginWith("player01", "pass1234");
        waitEvent("login");
    }

    /** Login type "0": the channel (JywSDK) logs in; asked at once, so the login waits for the type. */
    private void loginThird() {
        // The login is requested straight after initSDK, without waiting for "init1", so it is
        // issued before the login type has arrived.
        server.switches.put("login_type", "0");
        sdk.initSDK(activity, null, game);
        sdk.sdkLogin(activity);
        loginWith("player01", "pass1234");
        waitEvent("login");
    }

    /**
     * Only price, server, role and product are set. A price of 6 is well under the limit, since
     * 10000 is accepted and 10001 refused.
     */
    private NofPayParams order(int price) {
        NofPayParams p = new NofPayParams();
        p.setPrice(price);
        p.setServerId("1");
        p.setRoleName("hero");
        p.setProductName("gems");
        return p;
    }

    /**
     * Each accepted pay adds one fragment to the activity and none are removed within a test.
     * Successive pays are therefore awaited with counts 1, 2, 3 and an exact equality.
     */
    private void waitPayScreens(final int count) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.getFragmentManager().getFragments().size() == count;
            }
        });
    }

    @Test
    public void initReadsSettingsFetchesAppInfoActivatesOnceAndReportsInit() throws Exception {
        // With fcm on, the test expects needShowAuthDialog to become true once init completes.
        server.switches.put("fcm", "1");
        init();
        assertEquals("1001", NofBaseInfo.gAppId);
        assertEquals("67", NofBaseInfo.gChannelId);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return NofSDK.getInstance().needShowAuthDialog() && logged("extension --activate--");
            }
        });
        // Checks that a second init makes no second device upload. The test snapshots the upload
        // count, clears events and records the existing threads. After init it joins every new
        // thread with the default "Thread-" name, for up to 20 s each, so that any upload would
        // have landed before the counts are compared.
        int uploads = server.deviceInfo.size();
        events.clear();
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        init();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t) && t.getName().startsWith("Thread-")) {
                t.join(20000);
            }
        }
        assertEquals(uploads, server.deviceInfo.size());
    }

    @Test
    public void initWaitsForPermissionsAndFinishesWhenOneIsDeniedOrTheRequestIsInterrupted() {
        // With one permission denied, initSDK must ask for both and hold back the init result
        // until the answer arrives.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        sdk.initSDK(activity, null, game);
        assertArrayEquals(PERMS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // 1915 is the request code this exchange uses. Both grants let init finish with "init1".
        sdk.onRequestPermissionsResult(1915, PERMS, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitEvent("init1");
        // A single denial shows the required-permissions toast and finishes the activity.
        sdk.onRequestPermissionsResult(1915, PERMS, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertEquals("请允许游戏运行所必需的权限", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // The toast is reset so that the next assertion can only pass on a newly shown toast.
        ShadowToast.reset();
        sdk.onRequestPermissionsResult(1915, new String[0], new int[0]); // an interrupted request
        assertEquals("请允许游戏运行所必需的权限", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ownLoginShowsNoticeThenDialogAndReportsCheckedToken() {
        // With notice on, an alert comes before the login dialog. It has to be dismissed before
        // loginWith can find the NofLoginDialog.
        server.switches.put("notice", "1");
        init();
        sdk.sdkLogin(activity);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
            }
        });
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        loginWith("player01", "pass1234");
        waitEvent("login");
        assertTrue(token.isSuc());
        assertEquals("player01", token.getUsername());
        // The token's id must equal the uid the server assigned to the account. platflag "1" marks
        // the SDK's own login, whereas the channel login in jywChannel... carries "67".
        assertEquals((int) server.uids.get("player01"), token.getUserID());
        assertTrue(token.getExtension().contains("\"platflag\":\"1\""));
        // Login leaves one child in the activity's content view; ownLogoutClearsTokenAndSession
        // expects it to be gone again.
        assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void wrongPasswordToastsReportsFiveAndKeepsLoginDialogUp() {
        init();
        sdk.sdkLogin(activity);
        Dialog dialog = loginWith("player01", "wrong99");
        // A wrong password reaches the game only as hub code 5, never as "login".
        waitEvent("code5");
        assertTrue(ShadowToast.showedToast("账号或密码错误，请检查后重试"));
        assertTrue(dialog.isShowing());
        // The dialog is not cancelable, so the back key cannot dismiss it.
        assertFalse(shadowOf(dialog).isCancelable());
        assertFalse(events.contains("login"));
    }

    /**
     * Counts the server requests ending in "state.php login_type".
     */
    private int loginTypeAsks() {
        int n = 0;
        for (String r : server.requests) {
            n += r.endsWith("state.php login_type") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void loginAskedBeforeTheTypeIsKnownRunsOnceTheTypeArrives() {
        // Starting from minus the current count means that asked plus a later count gives only the
        // asks made during this test. The test expects exactly 2.
        int asked = -loginTypeAsks();
        sdk.initSDK(activity, null, game);
        sdk.sdkLogin(activity);
        loginWith("player01", "pass1234");
        waitEvent("login");
        assertTrue(token.getExtension().contains("\"platflag\":\"1\""));
        assertEquals(2, asked + loginTypeAsks());
    }

    @Test
    public void payFetchesOrderThenOwnOrChannelPayByFlag() {
        loginOwn();
        // After an own login, isNofPlatform is true for channel 67, but isNofPayPlatform stays
        // false until a pay has fetched an order.
        assertTrue(sdk.isNofPlatform());
        assertFalse(sdk.isNofPayPlatform());
        int orders = server.orders.size();
        sdk.sdkPay(activity, order(6));
        waitPayScreens(1);
        assertEquals(orders + 1, server.orders.size());
        assertTrue(sdk.isNofPayPlatform());
        // Channel 56 is not a Nof platform. Its own switch pay_type.56 = "1" still keeps pay on
        // the own path, so no "s pay sdk" line is logged.
        NofBaseInfo.gChannelId = "56";
        assertFalse(sdk.isNofPlatform());
        server.switches.put("pay_type.56", "1");
        sdk.sdkPay(activity, order(6));
        waitPayScreens(2);
        assertFalse(logged("s pay sdk"));
        NofBaseInfo.gChannelId = "67";
        // Back on channel 67 with pay_type "0", the pay goes to the channel: isNofPayPlatform
        // turns false and "s pay sdk" is logged.
        server.switches.put("pay_type", "0");
        sdk.sdkPay(activity, order(6));
        waitPayScreens(3);
        assertFalse(sdk.isNofPayPlatform());
        assertTrue(logged("s pay sdk"));
    }

    @Test
    public void payRefusesRepeatsAndBigPricesAndRecoversFromAFailedOrder() {
        loginOwn();
        // With a wrong key the order fetch fails. The second sdkPay, made while the first is still
        // pending, is refused at once with the repeat-order toast. The failure toast follows
        // later.
        server.appKey = "other";
        sdk.sdkPay(activity, order(6));
        sdk.sdkPay(activity, order(6));
        assertEquals("订单获取中，请勿重复下单", ShadowToast.getTextOfLatestToast());
        waitToast("获取订单号失败！");
        server.appKey = "nofappkey1001";
        // 10001 is refused with a toast and adds no pay screen, while 10000 goes through, so the
        // price limit includes 10000.
        sdk.sdkPay(activity, order(10001));
        waitToast("充值金额过大，请重新选择");
        assertEquals(0, activity.getFragmentManager().getFragments().size());
        sdk.sdkPay(activity, order(10000));
        waitPayScreens(1);
    }

    @Test
    public void submitExtendDataUploadsRoleAndFiresCreateRole() {
        init();
        NofUserExtraData data = new NofUserExtraData();
        // dataType 2 uploads the role fields as strings and logs "jyw_create_role". No
        // "submitExtraData" line is logged.
        data.setDataType(2);
        data.setRoleName("hero");
        data.setServerID("s1");
        sdk.submitExtendData(activity, data);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !server.roleData.isEmpty();
            }
        });
        assertEquals("2", server.roleData.get(0).get("dataType"));
        assertEquals("hero", server.roleData.get(0).get("roleName"));
        assertTrue(logged("jyw_create_role"));
        assertFalse(logged("submitExtraData"));
    }

    @Test
    public void setFcmMarksSessionAndTokenAndRefusalsReport() {
        init();
        // Before login, setFcm only shows a not-logged-in toast. After login, an invalid ID number
        // yields code 28 and a valid one yields code 27, which sets fcm "1" on both the session
        // and the token.
        sdk.setFcm(activity, "张三", "110101199003077777");
        assertEquals("未登录", ShadowToast.getTextOfLatestToast());
        sdk.sdkLogin(activity);
        loginWith("player01", "pass1234");
        waitEvent("login");
        sdk.setFcm(activity, "张三", "12345");
        waitEvent("code28");
        sdk.setFcm(activity, "张三", "110101199003077777");
        waitEvent("code27");
        assertEquals("1", NofBaseInfo.gSessionObj.getFcm());
        assertEquals("1", NofSDK.getInstance().getUToken().getFcm());
    }

    @Test
    public void exitWithOwnLoginConfirmsAtOnce() {
        init();
        // With own login and exit_notice off, the exit is confirmed synchronously, so no wait is
        // needed before the assertion.
        sdk.sdkExit(activity);
        assertTrue(events.contains("exittrue"));
    }

    @Test
    public void ownLogoutClearsTokenAndSession() {
        loginOwn();
        // The test keeps the very token object that was handed out. The assertions show that
        // logout resets its fields in place and does not just drop the reference.
        NofUToken held = NofSDK.getInstance().getUToken();
        sdk.sdkLogout(activity);
        waitEvent("logout8");
        assertFalse(held.isSuc());
        assertEquals(0, held.getUserID());
        assertNull(held.getUsername());
        assertNull(NofBaseInfo.gSessionObj);
        // The child view added at login is removed from the content view.
        assertEquals(0, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
    }

    /**
     * Appends each callback's name in a fixed format, so a whole sequence can be compared as one
     * string.
     */
    private static class Recorder extends NofActivityCallbackAdapter {
        final StringBuilder calls = new StringBuilder();

        public void onCreate(Bundle b) {
            calls.append("create ");
        }

        public void onStart() {
            calls.append("start ");
        }

        public void onResume() {
            calls.append("resume ");
        }

        public void onPause() {
            calls.append("pause ");
        }

        public void onStop() {
            calls.append("stop ");
        }

        public void onRestart() {
            calls.append("restart ");
        }

        public void onNewIntent(Intent i) {
            calls.append("intent ");
        }

        public void onActivityResult(int q, int r, Intent d) {
            calls.append("result ");
        }

        public void onRequestPermissionsResult(int q, String[] p, int[] g) {
            calls.append("perm ");
        }

        public void onConfigurationChanged(Configuration c) {
            calls.append("config ");
        }

        public void onSaveInstanceState(Bundle b) {
            calls.append("save ");
        }

        public void onDestroy() {
            calls.append("destroy");
        }
    }

    @Test
    public void lifecycleReachesEveryCallbackAndTogglesKeepScreenOn() {
        init();
        Recorder one = new Recorder();
        // two is an anonymous subclass, a different class from one. Both registered callbacks must
        // receive every forwarded call.
        Recorder two = new Recorder() {
        };
        NofSDK.getInstance().setActivityCallback(one);
        NofSDK.getInstance().setActivityCallback(two);
        sdk.onCreate(null);
        sdk.onStart();
        sdk.onResume();
        // Resume sets FLAG_KEEP_SCREEN_ON on the activity's window, and pause clears it again.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        sdk.onPause();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        sdk.onStop();
        sdk.onRestart();
        sdk.onNewIntent(new Intent());
        sdk.onActivityResult(1, 0, null);
        sdk.onRequestPermissionsResult(7, new String[0], new int[0]);
        sdk.onConfigurationChanged(new Configuration());
        sdk.onSaveInstanceState(new Bundle());
        sdk.onDestroy();
        // The expected string lists the callbacks in exactly the order the sdk methods are called
        // above.
        String all = "create start resume pause stop restart intent result perm config save destroy";
        assertEquals(all, one.calls.toString());
        assertEquals(all, two.calls.toString());
    }

    @Test
    public void jywChannelSetsOrientationPaysLogsOutAndAsksBeforeExit() {
        loginThird();
        assertTrue(token.isSuc());
        // A channel login carries platflag "67" and leaves JywSDK logged in. The platform's
        // orientation then reads 6.
        assertTrue(token.getExtension().contains("\"platflag\":\"67\""));
        assertTrue(JywSDK.getInstance().isLogined());
        assertEquals(6, NofPlatform.getInstance().getScreenOrientation());
        // pay_type "0" sends this pay through the channel, which still adds one pay screen.
        server.switches.put("pay_type", "0");
        sdk.sdkPay(activity, order(6));
        waitPayScreens(1);
        // Under the channel, exit does not confirm at once but shows a confirmation alert.
        sdk.sdkExit(activity);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
            }
        });
        assertEquals("确定退出？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Logout while the alert is up still reports "logout8" and leaves the held token
        // unsuccessful.
        sdk.sdkLogout(activity);
        waitEvent("logout8");
        assertFalse(NofSDK.getInstance().getUToken().isSuc());
    }
}
