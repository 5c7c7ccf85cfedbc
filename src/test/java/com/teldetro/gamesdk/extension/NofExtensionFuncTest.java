/*
 * Tests the extension hooks against the test server and the GDTAction recorder. setUp points the
 * server switches and globals at a known state, clears the static instance fields of
 * NofExtensionFunc and DBGDTUserInfo, and runs onAppCreate. It then drains GDTAction so that
 * actions recorded during setup do not leak into the tests. The login helper builds a token,
 * optionally sets a session holding fcm, stores the token in the SDK and passes it to
 * onAuthResult. waitFor polls the recorder until a named action appears. The tests cover the order
 * of reported actions, the real-name dialog and play timer, storage on channel 56, upload
 * switches, and next-day retention read from the local jyw.db table.
 */
package com.teldetro.gamesdk.extension;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import com.bridezo.sdk.SDKGDT;
import com.qq.gdt.action.GDTAction;
import com.teldetro.game.sdk.NofPayParams;
import com.teldetro.game.sdk.NofSDK;
import com.teldetro.game.sdk.connect.NofConnectSDK;
import com.teldetro.game.sdk.verify.NofUToken;
import com.teldetro.gamesdk.dialog.AuthDialog;
import com.teldetro.gamesdk.dialog.NofGameDurationDialog;
import com.teldetro.gamesdk.dialog.NofYYBNoticeDialog;
import com.teldetro.gamesdk.net.http.NofHttpClient;
import com.teldetro.gamesdk.net.model.LoginInfo;
import com.teldetro.gamesdk.net.model.LoginReturn;
import com.teldetro.gamesdk.net.model.RegisterModel;
import com.teldetro.gamesdk.net.model.ThirdOrderIDBean;
import com.teldetro.gamesdk.net.service.SystemService;
import com.teldetro.gamesdk.net.status.NofBaseInfo;
import com.teldetro.gamesdk.net.utilss.json.JsonUtility;
import com.teldetro.gamesdk.utils.DBGDTUserInfo;
import com.teldetro.gamesdk.utils.GDTLogUtils;
import com.teldetro.gamesdk.utils.LoginInfoUtils;
import com.teldetro.gamesdk.utils.NofUtils;

import java.lang.reflect.Field;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServer;
import sdktest.TestServer;

@RunWith(RobolectricTestRunner.class)
public class NofExtensionFuncTest {
    private SdkServer server;
    private Application app;
    private NofExtensionFunc ext;

    @Before
    public void setUp() throws Exception {
        server = TestServer.use();
        // The upload switch starts at "1". One test later sets it to "0" to check that no purchase
        // is reported.
        server.switches.put("gdt_upload", "1");
        SdkServer.Order order = new SdkServer.Order();
        order.money = 6;
        server.orders.put("o1", order);
        app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NofBaseInfo.gContext = activity;
        NofBaseInfo.gAppId = "1001";
        NofBaseInfo.gChannelId = "67";
        // Both singletons are cleared before getInstance runs below, so each test gets fresh
        // instances and a fresh database helper.
        field(NofExtensionFunc.class, "instance").set(null, null);
        field(DBGDTUserInfo.class, "instance").set(null, null);
        field(NofSDK.class, "context").set(NofSDK.getInstance(), activity);
        // Clears any app info. Tests that need it load it from the server through appInfo().
        NofSDK.getInstance().setAppInfo(null);
        NofSDK.getInstance().onAppCreate(app);
        ext = NofExtensionFunc.getInstance();
        // Discards actions recorded during setup so that each test's assertions see only its own
        // actions.
        GDTAction.takeActions();
    }

    static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private TimerTask timerTask() throws Exception {
        return (TimerTask) field(NofExtensionFunc.class, "timerTask").get(ext);
    }

    private static <T> T json(Class<T> c, String s) throws Exception {
        return c.cast(JsonUtility.createStrongObjectFromJSON(c, s));
    }

    private static void until(Callable<Boolean> c) {
        TestServer.idleUntil(c, 20000);
    }

    /**
     * takeActions drains the recorder, so each poll appends to a buffer. The returned string holds
     * everything taken while waiting, including actions recorded before the target.
     */
    private static String waitFor(final String action) {
        final StringBuilder all = new StringBuilder();
        until(new Callable<Boolean>() {
            public Boolean call() {
                return all.append(GDTAction.takeActions()).toString().contains(action);
            }
        });
        return all.toString();
    }

    /**
     * A null fcm leaves gSessionObj untouched. The session JSON is built by concatenation, so name
     * must not contain quotes.
     */
    private NofUToken login(String name, String fcm, int isNew) throws Exception {
        NofUToken t = new NofUToken();
        t.setSuc(true);
        t.setUsername(name);
        t.setSdkUsername(name);
        t.setSdkUserID(name);
        t.setIsNew(isNew);
        if (fcm != null) {
            NofBaseInfo.gSessionObj = json(LoginReturn.class, "{\"uname\":\"" + name + "\",\"fcm\":\"" + fcm + "\"}");
        }
        // The token is written to the SDK before onAuthResult, so the hook can read it from there
        // as well.
        field(NofSDK.class, "uToken").set(NofSDK.getInstance(), t);
        ext.onAuthResult(t);
        return t;
    }

    private void appInfo() throws Exception {
        // Loads app info synchronously from the server for app 1001, version 1.0.
        NofSDK.getInstance().setAppInfo(SystemService.getInstance().checkAppUpdate("1001", "1.0", "0"));
    }

    /**
     * Fills the name and ID-number fields of the real-name dialog and clicks submit.
     */
    private static void submit(Dialog d, String name, String id) {
        ((EditText) d.findViewById(NofUtils.addRInfo("id", "jyw_auth_name"))).setText(name);
        ((EditText) d.findViewById(NofUtils.addRInfo("id", "jyw_auth_id_number"))).setText(id);
        d.findViewById(NofUtils.addRInfo("id", "jyw_auth_submit")).performClick();
    }

    @Test
    public void configuredGdtPluginGetsEveryHook() throws Exception {
        NofPayParams pay = new NofPayParams();
        pay.setPrice(6);
        pay.setOrderID("o1");
        field(NofConnectSDK.class, "mPayParams").set(NofConnectSDK.getInstance(), pay);
        NofSDK.getInstance().onResume();
        ext.activate();
        NofSDK.getInstance().onPause();
        ext.onRegisterResult(json(RegisterModel.class, "{\"ret\":1,\"uname\":\"newbie01\"}"));
        ext.setOrder(new ThirdOrderIDBean());
        String s = waitFor("COMPLETE_ORDER");
        ext.onPayResult(true);
        s += GDTAction.takeActions();
        // The regex requires this exact order: START_APP, ACTIVATE_APP, REGISTER, COMPLETE_ORDER
        // for o1, then PURCHASE with value 6, taken from the price.
        assertTrue(s, s.matches("\\[START_APP .*ACTIVATE_APP .*REGISTER .*COMPLETE_ORDER .*o1.*PURCHASE \\{\"value\":6.*"));
        // Registration must also insert the new user into the local table.
        assertNotNull(DBGDTUserInfo.getInstance(app).query("newbie01"));
    }

    @Test
    public void loginAsksRealNameUntilServerAcceptsAndTimesPlay() throws Exception {
        appInfo();
        login("earlier01", "0", 0); // the dialog is built for this account, then reused
        NofUToken t = login("player01", "0", 0);
        final Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof AuthDialog && d.isShowing());
        // With the server unreachable, the first submit must produce a network-error toast.
        // Restoring the server lets the next submits reach it.
        TestServer.unreachable();
        submit(d, "张三", "11010519491231002X");
        until(new Callable<Boolean>() {
            public Boolean call() {
                return "网络异常，请检查网络后重试！".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        TestServer.use();
        // A four-digit ID is rejected with a toast, and the dialog stays open.
        submit(d, "张三", "1234");
        until(new Callable<Boolean>() {
            public Boolean call() {
                return "姓名或身份证号码有误".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertTrue(d.isShowing());
        submit(d, "张三", "11010519491231002X");
        until(new Callable<Boolean>() {
            public Boolean call() {
                return !d.isShowing();
            }
        });
        assertTrue(server.verified.contains("player01"));
        // After acceptance, fcm becomes "1" in both the session and the token.
        assertEquals("1 1", NofBaseInfo.gSessionObj.getFcm() + " " + t.getFcm());

        // The timer must fire at most 8 hours from now and at most a minute earlier. 8 * 3600000 =
        // 28,800,000 ms, so the window is 28,740,000 to 28,800,000.
        long delay = timerTask().scheduledExecutionTime() - System.currentTimeMillis();
        assertTrue(delay > 8 * 3600000L - 60000 && delay <= 8 * 3600000L);
        // Running the task directly and idling the looper must show the play-duration dialog.
        timerTask().run();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof NofGameDurationDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void verifiedLoginGetsNoRealNameDialogAndLoginOrLogoutEndsOldTimer() throws Exception {
        appInfo();
        login("player01", "1", 0);
        // With fcm "1" already set, no real-name dialog is shown.
        assertNull(ShadowDialog.getLatestDialog());
        TimerTask first = timerTask();
        login("player01", "1", 0);
        TimerTask second = timerTask();
        ext.onLogout();
        // TimerTask.cancel returns false when no run is still pending. That shows the second login
        // ended the first timer and logout ended the second.
        assertFalse(first.cancel());
        assertFalse(second.cancel());
    }

    @Test
    public void yybLoginSavesAccountReportsNewOneAndOffersDownload() throws Exception {
        // Channel 56 takes the YYB path that saves the account locally.
        NofBaseInfo.gChannelId = "56";
        server.switches.put("yyb", "1");
        NofUtils.setSharePreferences(app, "JYW_YYB_SCREENSHOTS", true);
        login("openid0123456789", null, 1);
        LoginInfo last = LoginInfoUtils.getLoginInfoFormSDCard().get(0);
        // The id openid0123456789 is saved with the password "0123456789", its trailing ten
        // characters.
        assertEquals("openid0123456789 0123456789", last.getUname() + " " + last.getPwd());
        // isNew 1 makes the login report REGISTER.
        assertTrue(GDTAction.takeActions().toString().contains("REGISTER"));
        until(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof NofYYBNoticeDialog;
            }
        });
    }

    @Test
    public void yybLoginWithAShortIdSavesItWhole() throws Exception {
        NofBaseInfo.gChannelId = "56";
        // An eight-character id such as player01 is stored as both name and password.
        login("player01", null, 0);
        LoginInfo last = LoginInfoUtils.getLoginInfoFormSDCard().get(0);
        assertEquals("player01 player01", last.getUname() + " " + last.getPwd());
    }

    @Test
    public void gdtLogUtilsReportsOnlyOnceItsKeysAreSet() {
        GDTLogUtils.init(app);
        GDTLogUtils.activate();
        // Without the metadata keys, activate reports nothing.
        assertEquals("[]", GDTAction.takeActions().toString());
        // Adds the keys to the metadata of the installed package's application info, then
        // initialises again.
        Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("com.teldetro.gamesdk").applicationInfo.metaData;
        meta.putString("NOF_GDT_ID", "id1110");
        meta.putString("NOF_GDT_KEY", "gdtkey");
        GDTLogUtils.init(app);
        // The expected id is "1110", the digits of "id1110", and the key is passed through
        // unchanged.
        assertEquals("1110 gdtkey", GDTAction.actionSetId + " " + GDTAction.secretKey);
        GDTLogUtils.onResume();
        GDTLogUtils.setOrder(6, "o1");
        String s = waitFor("COMPLETE_ORDER");
        GDTLogUtils.setPurchase(6, "o1");
        s += GDTAction.takeActions();
        assertTrue(s, s.matches("\\[START_APP.*COMPLETE_ORDER .*PURCHASE \\{\"value\":6.*"));
    }

    @Test
    public void noPurchaseWhenServerSaysNoUploadAfterAnUnpaidUploadedOrder() throws Exception {
        // Order o1 is uploaded while the switch is "1". The switch is then set to "0" before order
        // o2 is sent.
        login("player01", "1", 0);
        SDKGDT gdt = new SDKGDT();
        gdt.setOrder(6, "o1");
        waitFor("COMPLETE_ORDER");
        server.switches.put("gdt_upload", "0");
        final ThreadPoolExecutor http = (ThreadPoolExecutor) field(NofHttpClient.class, "executor").get(NofHttpClient.getInstance());
        final long done = http.getCompletedTaskCount();
        gdt.setOrder(6, "o2");
        // Waits for the o2 request to complete, then idles so its main-thread callback runs before
        // setPurchase. The recorder must then stay empty.
        until(new Callable<Boolean>() {
            public Boolean call() {
                return http.getCompletedTaskCount() > done;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        gdt.setPurchase();
        assertEquals("[]", GDTAction.takeActions().toString());
    }

    @Test
    public void retentionOnlyOnTheDayAfterRegistration() throws Exception {
        SQLiteDatabase db = app.openOrCreateDatabase("jyw.db", 0, null);
        for (int d = -2; d <= 1; d++) {
            DBGDTUserInfo.getInstance(app).insert("d" + d);
            // Sets each user's register_date to today shifted by d days, using SQLite's date
            // modifiers. This gives users registered two days ago, yesterday, today and tomorrow.
            db.execSQL("update gdt_user_login_info set register_date = date('now', 'localtime', ?) where user_name = ?",
                    new Object[]{d + " day", "d" + d});
        }
        db.close();
        // Only d-1 was registered yesterday, so it alone reports RETAIN_NEXT_DAY. Its second login
        // reports nothing more, because its upload flag is now set. new01 is unknown, so logging
        // in inserts it.
        for (String name : new String[]{"d-2", "d0", "d1", "d-1", "d-1", "new01"}) {
            login(name, "1", 0);
        }
        assertEquals("[RETAIN_NEXT_DAY]", GDTAction.takeActions().toString());
        assertTrue(DBGDTUserInfo.getInstance(app).query("d-1").isHasUpload());
        assertNotNull(DBGDTUserInfo.getInstance(app).query("new01"));
    }
}
