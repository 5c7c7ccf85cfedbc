/*
 * Robolectric tests that drive the YSDK channel through the NofSDK facade against a local
 * SdkServer from TestServer. setUp resets the static SDK and YSDKApi state and installs YSDK as
 * plugin types 1 and 2 by reflection. It also registers a listener that records every result code,
 * the last message and the last token, then initialises the SDK on a fresh activity. Tests trigger
 * login, wake-up, payment or logout and wait on those recorded values. Callbacks may set them from
 * other threads, hence the volatile fields and the copy-on-write list.
 */
package com.bridezo.sdk.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.bridezo.sdk.activity.ChooseLoginTypeActivity;
import com.teldetro.game.sdk.NofInitResult;
import com.teldetro.game.sdk.NofPayParams;
import com.teldetro.game.sdk.NofPayResult;
import com.teldetro.game.sdk.NofPluginFactory;
import com.teldetro.game.sdk.NofSDK;
import com.teldetro.game.sdk.NofSDKListener;
import com.teldetro.game.sdk.plugin.TanwanUser;
import com.teldetro.game.sdk.verify.NofUToken;
import com.teldetro.gamesdk.net.status.NofBaseInfo;
import com.teldetro.gamesdk.utils.NofUtils;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiPredicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sdkserver.SdkServer;
import sdktest.TestServer;

@RunWith(RobolectricTestRunner.class)
public class YSDKTest {
    private SdkServer server;
    private Activity activity;
    private final List<Integer> codes = new CopyOnWriteArrayList<Integer>();
    private volatile String lastMsg;
    private volatile NofUToken token;

    @Before
    public void setUp() throws Exception {
        server = TestServer.use();
        Application app = RuntimeEnvironment.getApplication();
        // These static fields persist across tests, so each test sets the context, app id and
        // channel id again.
        NofBaseInfo.gContext = app;
        NofBaseInfo.gAppId = "1001";
        NofBaseInfo.gChannelId = "56";
        // Registering the QQ package with the shadow package manager makes QQ count as installed.
        // WeChat is left out, which the WX login test depends on.
        shadowOf(app.getPackageManager()).addPackage("com.tencent.mobileqq");
        // Resets static YSDK and YSDKApi state so no login or payer carries over from an earlier
        // test.
        YSDK.isFirst = true;
        YSDKApi.logout();
        YSDKApi.payer = null;
        // YSDK is the configured channel (plugin types 1 and 2); a fresh facade initialises it again.
        Properties plugins = new Properties();
        plugins.setProperty("1", YSDK.class.getName());
        plugins.setProperty("2", YSDK.class.getName());
        set(NofPluginFactory.getInstance(), NofPluginFactory.class, "plugins", plugins);
        set(null, TanwanUser.class, "instance", null);
        NofSDK.getInstance().setSDKListener(new NofSDKListener() {
            public void onResult(int code, String msg) {
                codes.add(code);
                lastMsg = msg;
            }

            public void onInitResult(NofInitResult result) {
            }

            public void onLogout() {
            }

            public void onExitResult(boolean exit) {
            }

            public void onPayResult(NofPayResult result) {
            }

            public void onAuthResult(NofUToken uToken) {
                token = uToken;
            }
        });
        // setup() takes the activity through create, start and resume before the SDK is
        // initialised on it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        NofSDK.getInstance().init(activity);
        // Runs the work that init posted to the main looper, so its result code is recorded before
        // any test body starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        TestServer.release();
    }

    private static void set(Object target, Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        // setAccessible lets private fields such as plugins and instance be replaced; a null
        // target sets a static field.
        field.setAccessible(true);
        field.set(target, value);
    }

    private void waitFor(final Callable<Boolean> cond) {
        TestServer.idleUntil(cond, 20000);
    }

    private void waitForCode(final int code) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // contains() ignores codes recorded earlier, such as the 1 from init.
                return codes.contains(code);
            }
        });
    }

    private void waitForToken() {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return token != null;
            }
        });
    }

    private String loginQQ() {
        YSDK.getInstance().login(YSDK.LOGIN_TYPE_QQ);
        // Returns once any token arrives; success is asserted separately.
        waitForToken();
        assertTrue(token.isSuc());
        // Pay tests use this open id as the key for the coin balance in server.ysdkBalances.
        return token.getSdkUserID();
    }

    private static NofPayParams order(String orderId, int price) {
        NofPayParams params = new NofPayParams();
        params.setOrderID(orderId);
        params.setPrice(price);
        params.setServerId("1");
        return params;
    }

    @Test
    public void initReportsOneAndDropsTheStartupLoginNotify() {
        // Exactly [1]: init's code and nothing else, so any extra code reported at startup fails
        // this.
        assertEquals(Arrays.asList(1), codes);
    }

    @Test
    public void pickerLoginIsVerifiedIntoAToken() {
        TanwanUser.getInstance().login();
        // login() starts the picker as an activity, and the test builds it from the recorded
        // intent.
        Intent next = shadowOf(activity).getNextStartedActivity();
        ChooseLoginTypeActivity picker = Robolectric.buildActivity(ChooseLoginTypeActivity.class, next).setup().get();
        picker.findViewById(NofUtils.addRInfo("id", "jyw_login_qq")).performClick();
        // Picking QQ closes the picker before the token arrives.
        assertTrue(picker.isFinishing());

        waitForToken();
        UserLoginRet record = new UserLoginRet();
        YSDKApi.getLoginRecord(record);
        assertTrue(token.isSuc());
        // The token's user id must equal the open id YSDKApi recorded for this login.
        assertEquals(record.open_id, token.getSdkUserID());
        assertTrue(record.open_id.length() >= 10);
    }

    @Test
    public void loginFailureFlagReportsFiveAndOwnLoginStillReachesTheGame() {
        YSDK.getInstance().login(YSDK.LOGIN_TYPE_WX);
        waitForCode(5);
        // WeChat was not registered in setUp, so the WX login ends with code 5, this toast and no
        // token.
        assertTrue(ShadowToast.showedToast("尚未安装微信"));
        assertNull(token);
        // The latest dialog is the SDK's own account login, which is still usable after the
        // channel login failed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(NofUtils.addRInfo("id", "jyw_et_login_account"))).setText("player01");
        ((EditText) dialog.findViewById(NofUtils.addRInfo("id", "jyw_et_login_password"))).setText("pass1234");
        // Logging in with the filled-in fields must still deliver a token to the game, carrying
        // the typed user name.
        dialog.findViewById(NofUtils.addRInfo("id", "jyw_btn_login")).performClick();
        waitForToken();
        assertEquals("player01", token.getUsername());
    }

    @Test
    public void wakeupWithAnotherAccountLetsTheUserTakeIt() {
        loginQQ();
        // Cleared so the wait below sees only the token for the new account.
        token = null;
        // Platform 1 with an open id different from the logged-in one is expected to bring up the
        // different-account prompt.
        NofSDK.getInstance().onNewIntent(new Intent().putExtra("platform", 1).putExtra("openid", "QQOTHER0000000001"));
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("异账号提示", shadowOf(dialog).getTitle().toString());
        // The neutral button takes the new account, which must arrive as a new token.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitForToken();
        assertEquals("QQOTHER0000000001", token.getSdkUserID());
    }

    @Test
    public void unpaidRechargeOfTheShortfallFails() {
        String openId = loginQQ();
        // The tests' numbers fix the coin cost: a price of 6 costs 60 coins, since 75 leaves 15
        // and a balance of 20 leaves a shortfall of 40.
        server.ysdkBalances.put(openId, 20);
        YSDK.getInstance().paySDK(order("Y1", 6));
        waitForCode(11);
        assertTrue(lastMsg, lastMsg.contains("not paid 40 coins"));
        // A failed recharge must not charge the 20 coins already held.
        assertEquals(20, (int) server.ysdkBalances.get(openId));
    }

    @Test
    public void paidRechargeIsCharged() {
        String openId = loginQQ();
        SdkServer.Order o = new SdkServer.Order();
        o.id = "Y2";
        o.money = 6;
        server.orders.put(o.id, o);
        // The payer credits the requested coins to the balance and returns true.
        YSDKApi.payer = new BiPredicate<String, Integer>() {
            public boolean test(String id, Integer coins) {
                Integer had = server.ysdkBalances.get(id);
                server.ysdkBalances.put(id, (had == null ? 0 : had) + coins);
                return true;
            }
        };
        YSDK.getInstance().paySDK(order("Y2", 6));
        waitForCode(10);
        // No balance (null counts as 0), plus a 60-coin recharge, minus the 60-coin charge leaves
        // 0.
        assertEquals(0, (int) server.ysdkBalances.get(openId));
    }

    @Test
    public void balanceThatCoversIsChargedWithoutRecharge() {
        String openId = loginQQ();
        SdkServer.Order o = new SdkServer.Order();
        o.id = "Y3";
        o.money = 6;
        server.orders.put(o.id, o);
        server.ysdkBalances.put(openId, 75);
        YSDK.getInstance().paySDK(order("Y3", 6));
        waitForCode(10);
        // 75 already covers the 60 needed, so it is charged without a recharge: 75 - 60 = 15.
        assertEquals(15, (int) server.ysdkBalances.get(openId));
    }

    @Test
    public void logoutReportsEight() {
        loginQQ();
        TanwanUser.getInstance().logout();
        // This is checked right after logout() without waiting, so code 8 must be reported before
        // logout returns.
        assertTrue(codes.contains(8));
        // On logout the listener must receive a new unsuccessful token that replaces the login
        // one.
        assertFalse(token.isSuc());
        assertEquals(ePlatform.None, YSDK.getPlatform());
    }
}
