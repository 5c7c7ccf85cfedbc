/*
 * Drives SystemService against the SdkServer that TestServer.use() starts, and checks both what
 * each call returns and what the server records: device info, verified users, role data, accounts
 * and gift codes. setUp sends all HTTP through that server and fills the NofBaseInfo globals. It
 * also creates a logged-in session "sid-01" for player01, both on the server and on the client.
 * Calls that return a result are asserted directly. Calls that answer through the Inbox handler or
 * an NofHttpCallBack are awaited with TestServer.idleUntil, which runs the main looper until a
 * condition holds.
 */
package com.teldetro.gamesdk.net.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Base64;

import com.teldetro.game.sdk.NofUserExtraData;
import com.teldetro.gamesdk.net.context.ApplicationContext;
import com.teldetro.gamesdk.net.http.NofHttpCallBack;
import com.teldetro.gamesdk.net.model.CustomService;
import com.teldetro.gamesdk.net.model.FastRegResult;
import com.teldetro.gamesdk.net.model.LoginReturn;
import com.teldetro.gamesdk.net.model.MsgFragmentJBean;
import com.teldetro.gamesdk.net.model.YYBSwitcher;
import com.teldetro.gamesdk.net.status.NofBaseInfo;
import com.teldetro.gamesdk.net.utilss.json.JsonUtility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import sdkserver.SdkServer;
import sdktest.Inbox;
import sdktest.TestServer;

@RunWith(RobolectricTestRunner.class)
public class SystemServiceTest {
    private SdkServer server;
    private final SystemService service = SystemService.getInstance();
    /**
     * Inbox keeps replies in arrival order and await() takes the oldest, so each await(n) must
     * come in the order the replies are posted.
     */
    private final Inbox handler = new Inbox();

    @Before
    public void setUp() throws Exception {
        // Must run before any SDK call, because it points the proxies at the server; the returned
        // server's maps are what tests seed and inspect.
        server = TestServer.use();
        NofBaseInfo.gAppId = "1001";
        NofBaseInfo.gChannelId = "67";
        NofBaseInfo.gContext = Robolectric.buildActivity(Activity.class).setup().get();
        // The server resolves "sid-01" to player01 only through this map, so session-bound calls
        // need it.
        server.sessions.put("sid-01", "player01");
        // Client-side login state matching the server session; uid "10001" is the value later
        // calls pass as the user id.
        NofBaseInfo.gSessionObj = (LoginReturn) JsonUtility.createStrongObjectFromJSON(LoginReturn.class,
                "{\"uname\":\"player01\",\"sessionid\":\"sid-01\",\"uid\":\"10001\"}");
    }

    @After
    public void tearDown() {
        // Puts the saved proxy properties back so the next test starts from them.
        TestServer.release();
    }

    @Test
    public void updateKeyEncryptsTheDeviceIdOfDeviceUpload() throws Exception {
        // Seeds the key that the update check hands to the client, and the device-info upload is
        // expected to encrypt with it, so checkAppUpdate has to run before uploadBaseInfo.
        server.switches.put("key", "k123");
        assertEquals(SdkServer.HOST + "/fcm.html", service.checkAppUpdate("1001", "1.0", "0").getFcm_url());
        HashMap<String, String> info = new HashMap<String, String>();
        info.put("imei", "imei-1");
        assertEquals(1, service.uploadBaseInfo(info, "sid-01"));

        // The last deviceInfo entry is taken as the record of this upload.
        String uuid = server.deviceInfo.get(server.deviceInfo.size() - 1).get("uuid");
        // Rebuilds the decryption independently: AES key = MD5 of "k123" (16 bytes, so AES-128),
        // ECB with PKCS5 padding, input in URL-safe Base64; the plaintext must equal this device's
        // UDID.
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(
                MessageDigest.getInstance("MD5").digest("k123".getBytes("UTF-8")), "AES"));
        assertEquals(ApplicationContext.shareContext().UDID,
                new String(cipher.doFinal(Base64.decode(uuid, Base64.URL_SAFE)), "UTF-8"));
    }

    @Test
    public void realNameAdTrackingAndAccountCalls() throws Exception {
        System.clearProperty("http.proxyHost"); // only the TLS tunnel reaches the stand-in
        // fcm returns the raw reply text; "ret":1 together with the server's verified set shows
        // the check passed for the session's user.
        assertTrue(service.fcm("1001", "张三", "11010119900307123X").contains("\"ret\":1"));
        assertTrue(server.verified.contains("player01"));
        // A short ID number "123" must come back with -100 in the reply.
        assertTrue(service.fcmTemp("1001", "张三", "123", "player01").contains("-100"));

        NofUserExtraData role = new NofUserExtraData();
        role.setRoleName("勇者");
        // Neither call returns a result and both finish later, so the test polls for up to 20 s
        // until the server has seen the tracking request and stored role data.
        service.upDataToServer(role);
        service.zhtUpdate("7", "8", "1001");
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.requests.contains("track.adsync.example/index.html ") && !server.roleData.isEmpty();
            }
        }, 20000);
        assertEquals("勇者", server.roleData.get(0).get("role_name"));

        assertEquals("400-800-1001", service.getCustomService().getPhonenum());
        assertEquals("游戏公告", service.getShowPopImgData("1001", "d1").getTitle());
        assertEquals(16, service.getPrivateKey("1001").length());
        // Called with no extra parameters; the server stores each created account's password under
        // its name, which must match the reply.
        FastRegResult fast = service.getRandomAccount(new HashMap<String, String>());
        assertEquals(fast.getPwd(), server.accounts.get(fast.getUname()));
    }

    @Test
    public void aFailedRequestGivesNoMessageLoginResult() throws Exception {
        // After unreachable() every connect is refused, and getSendMsgResult must return null
        // rather than throw.
        TestServer.unreachable();
        assertNull(service.getSendMsgResult());
    }

    /**
     * Reads an int field named ret by reflection on the bean's own class; getDeclaredField does
     * not see inherited fields, so the field must be declared on that class itself.
     */
    private static int ret(Object bean) throws Exception {
        Field f = bean.getClass().getDeclaredField("ret");
        f.setAccessible(true);
        return f.getInt(bean);
    }

    @Test
    public void personCenterCallsReportThroughTheirHandlers() throws Exception {
        // await(1) asserts the reply's what is 1, so any other code posted to the handler fails
        // the test.
        service.getMsgData("d1", handler, 1, -1);
        MsgFragmentJBean.Datas msg = ((MsgFragmentJBean) handler.await(1)).getData().get(0);
        assertEquals(0, msg.getRead());
        // Marks the message read on the server; the re-fetch below must then show read = 1.
        service.getMsgIsAlreadyRead("1001", "d1", handler, 2, -2, "sid-01", msg.getId(), "player01", "10001");
        handler.await(2);
        service.getMsgData("d1", handler, 1, -1);
        assertEquals(1, ((MsgFragmentJBean) handler.await(1)).getData().get(0).getRead());

        service.getDownLoadData("d1", handler, 3, -3);
        assertEquals(1, ret(handler.await(3)));
        // Switch value that getCustom must return as the QQ number.
        server.switches.put("kf_qq", "800067890");
        service.getCustom(handler, 4, -4);
        assertEquals("800067890", ((CustomService) handler.await(4)).getQq());
        service.getGiftData("d1", handler, 5, -5);
        assertEquals(1, ret(handler.await(5)));
        service.getGiftCodeData("1001", "d1", "1", "sid-01", handler, 6, -6, "player01", "10001");
        assertEquals(1, ret(handler.await(6)));
        // The server keys issued codes as user name, "#", gift id.
        assertTrue(server.giftCodes.containsKey("player01#1"));
    }

    @Test
    public void downloadSwitchComesThroughTheClient() {
        final List<YYBSwitcher> replies = new ArrayList<YYBSwitcher>();
        server.switches.put("yyb", "1");
        // The reply arrives on the callback later, so it is collected in replies and polled for.
        service.isShowDownloadDialog("player01", "1001", "56", new NofHttpCallBack<YYBSwitcher>() {
            @Override
            public void onSuccess(YYBSwitcher result) {
                replies.add(result);
            }
        });
        TestServer.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !replies.isEmpty();
            }
        }, 20000);
        assertEquals("1", replies.get(0).getRet());
        assertTrue(replies.get(0).getUrl().endsWith(".apk"));
    }
}
