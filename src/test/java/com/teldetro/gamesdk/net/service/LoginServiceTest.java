/*
 * Calls LoginService against the test server and checks the returned models or codes against the
 * server's maps of sessions, SMS codes and accounts. Synchronous methods return ret codes or
 * models directly. The phone-login methods instead post their result to an Inbox, which the test
 * awaits by message code. Verification flows reuse the session id returned by the code request and
 * read the SMS code from server.smsCodes.
 */
package com.teldetro.gamesdk.net.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.teldetro.gamesdk.net.model.CommenHttpResult;
import com.teldetro.gamesdk.net.model.EncryptType;
import com.teldetro.gamesdk.net.model.LoginInfo;
import com.teldetro.gamesdk.net.model.LoginReturn;
import com.teldetro.gamesdk.net.model.RegisterModel;
import com.teldetro.gamesdk.net.status.NofBaseInfo;
import com.teldetro.gamesdk.net.utilss.MD5;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import sdkserver.SdkServer;
import sdktest.Inbox;
import sdktest.TestServer;

@RunWith(RobolectricTestRunner.class)
public class LoginServiceTest {
    private SdkServer server;
    private final LoginService service = new LoginService();
    private final HashMap<String, String> params = new HashMap<String, String>();
    private final Inbox handler = new Inbox();

    @Before
    public void setUp() {
        server = TestServer.use();
        NofBaseInfo.gAppId = "1001";
        NofBaseInfo.gChannelId = "67";
        NofBaseInfo.gContext = Robolectric.buildActivity(Activity.class).setup().get();
        params.put("appid", "1001");
    }

    @After
    public void tearDown() {
        TestServer.release();
    }

    @Test
    public void loginRegisterAndDeviceHistory() throws Exception {
        // A plain-password login returns ret 1 and a session the server maps to player01. The MD5
        // form of the same password is also accepted, and a wrong password gives -5.
        LoginReturn ok = service.login("player01", "pass1234", EncryptType.PLAIN, "1001");
        assertEquals(1, ok.getRet());
        assertEquals("player01", server.sessions.get(ok.getSessionid()));
        assertEquals(1, service.login("player01", MD5.getMD5String("pass1234"), EncryptType.MD5, "1001").getRet());
        assertEquals(-5, service.login("player01", "wrong123", EncryptType.PLAIN, "1001").getRet());

        RegisterModel reg = service.register("newuser1", "secret12", params);
        assertEquals(1, reg.getRet());
        // Registering the same name a second time gives -95.
        assertEquals(-95, service.register("newuser1", "secret12", params).getRet());

        List<String> names = new ArrayList<String>();
        for (LoginInfo info : service.getHistoryAccount("1001", params, "67")) {
            names.add(info.getUname());
        }
        assertTrue(names.containsAll(Arrays.asList("player01", "newuser1")));
    }

    @Test
    public void phoneCodesPhoneLoginAndMessageLogin() throws Exception {
        String phone = "13800001111";
        // The session id from the code request must be sent back together with the SMS code the
        // server issued for that phone.
        String sid = service.getRegisterVerificationCode("1001", phone).getSessionid();
        assertEquals(phone, service.registerByPhone("1001", sid, "secret12", server.smsCodes.get(phone)).getUname());

        service.getLoginVerificationCode(phone, handler);
        // await blocks until the Inbox receives message 10029. Its object carries the session id
        // for the phone login that follows.
        sid = ((CommenHttpResult) handler.await(10029)).getSessionid();
        service.phoneLogin(server.smsCodes.get(phone), sid, "0", "0", handler);
        assertEquals(phone, ((LoginReturn) handler.await(10030)).getUname());

        service.sendMsgToLogin("hello", "0", "0", handler);
        LoginReturn byMessage = (LoginReturn) handler.await(10028);
        // Message login must return the user the server recorded for the last message login.
        assertEquals(server.lastMsgLogin, byMessage.getUname());
    }

    @Test
    public void bindFindChangePasswordLogoutAndGameInfo() throws Exception {
        System.clearProperty("http.proxyHost"); // only the TLS tunnel reaches the stand-in
        // The & and = characters in passwords must survive form encoding. The final check against
        // server.accounts compares the stored value exactly.
        server.addAccount("acct03", "pass&1=2");
        String phone = "13900002222";
        String session = service.login("acct03", "pass&1=2", EncryptType.PLAIN, "1001").getSessionid();
        assertEquals(1, service.bindPhoneCode("acct03", "1001", phone, session));
        // ret != 1 gives the server's error code
        assertEquals(-1, service.bindPhone("1001", "000000", session));
        assertEquals(1, service.bindPhone("1001", server.smsCodes.get(phone), session));
        assertEquals(1, service.bindMail("acct03", "pass&1=2", "p@example.com"));

        String sid = service.findPasswordCode("acct03", phone, "1001").getSessionid();
        // Resetting the password before the SMS code is checked gives -1. The same call succeeds
        // after findPasswordCodeCheck returns 1.
        assertEquals(-1, service.findPassword("acct03", "new&pass=1", "1001", sid));
        assertEquals(1, service.findPasswordCodeCheck("acct03", server.smsCodes.get(phone), "1001", sid));
        assertEquals(1, service.findPassword("acct03", "new&pass=1", "1001", sid));

        session = service.login("acct03", "new&pass=1", EncryptType.PLAIN, "1001").getSessionid();
        // Changing the password with the old, replaced password gives -1.
        assertEquals(-1, service.changePassword("acct03", "pass&1=2", "other&12=3", "1001", session));
        assertEquals(1, service.changePassword("acct03", "new&pass=1", "other&12=3", "1001", session));
        assertEquals("other&12=3", server.accounts.get("acct03"));

        assertEquals(1, service.uploadGameInfo("acct03", "1001", "s1"));
        // Uploading game info for an unknown account gives -1.
        assertEquals(-1, service.uploadGameInfo("nobody", "1001", "s1"));
        assertEquals(1, service.logout("1001"));
    }
}
