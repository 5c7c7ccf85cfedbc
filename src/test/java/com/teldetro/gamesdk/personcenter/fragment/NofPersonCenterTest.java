package com.teldetro.gamesdk.personcenter.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.teldetro.gamesdk.activity.NofServiceActivity;
import com.teldetro.gamesdk.net.model.LoginReturn;
import com.teldetro.gamesdk.net.model.MsgFragmentJBean;
import com.teldetro.gamesdk.net.status.NofBaseInfo;
import com.teldetro.gamesdk.net.utilss.json.JsonUtility;
import com.teldetro.gamesdk.net.utilss.reflection.ReflectionUtils;
import com.teldetro.gamesdk.utils.NofUtils;
import com.teldetro.gamesdk.widget.NofChangeCenterView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.Set;
import java.util.concurrent.Callable;

import sdkserver.SdkServer;
import sdktest.TestServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NofPersonCenterTest {
    private SdkServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = TestServer.use();
        NofBaseInfo.gContext = RuntimeEnvironment.getApplication();
        NofBaseInfo.gAppId = "1001";
        NofBaseInfo.gSessionObj = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        TestServer.release();
    }

    private static Object json(Class<?> c, String text) throws Exception {
        return JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(c), text);
    }

    private View find(String id) {
        return activity.findViewById(NofUtils.addRInfo("id", id));
    }

    private void showMessage(String id, int read) throws Exception {
        NofMsgFragmentDetail detail = NofMsgFragmentDetail.getInstance();
        if (detail.isAdded()) {
            activity.getFragmentManager().beginTransaction().remove(detail).commitNow();
        }
        detail.addData((MsgFragmentJBean.Datas) json(MsgFragmentJBean.Datas.class, "{\"id\":\"" + id
                + "\",\"content\":\"c" + id + "\",\"author\":\"GM\",\"create_time\":\"2024-01-02\",\"read\":" + read + "}"),
                new android.os.Handler());
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, detail).commitNow();
    }

    @Test
    public void unreadMessageIsMarkedReadAndReadOneSendsNothing() throws Exception {
        server.addAccount("centeruser", "pw123456");
        server.sessions.put("sid-center", "centeruser");
        server.messages.add(new String[]{"2", "t", "c2", "GM", "2024-01-02"});
        NofBaseInfo.gSessionObj = (LoginReturn) json(LoginReturn.class,
                "{\"ret\":1,\"uname\":\"centeruser\",\"sessionid\":\"sid-center\",\"uid\":\"7\"}");
        showMessage("1", 1);
        assertEquals("\t\t\tc1", ((android.widget.TextView) find("jyw_tv_msg_content_detail")).getText().toString());
        showMessage("2", 0);
        TestServer.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                Set<String> read = server.readMessages.get("centeruser");
                return read != null && read.contains("2");
            }
        }, 20000);
        assertFalse(server.readMessages.get("centeruser").contains("1"));
    }

    @Test
    public void customServicePageShowsServerContactsAndDials() {
        NofChangeCenterView.back(activity);
        NofChangeCenterView.toShowView(activity, -1, 600);
        TestServer.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return NofPersonCenterFrgmentHomePage.getInstance().isAdded();
            }
        }, 20000);
        find("jyw_pc_customservice").performClick();
        TestServer.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return NofPersonCenterFragmentCustomService.getInstance().isAdded();
            }
        }, 20000);
        String html = shadowOf((WebView) find("jyw_customservice_wechat_edit")).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("400-800-1001") && html.contains("800012345") && !html.contains("微信"));
        assertEquals(View.GONE, find("jyw_customservice_wechat").getVisibility());
        assertEquals(View.GONE, find("jyw_customservice_wechat_tip").getVisibility());

        find("jyw_customservice_phone").performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:02012345678", call.getDataString());

        // back: the pushed page first, then the center itself; the game's activity stays
        NofChangeCenterView.back(activity);
        TestServer.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return NofPersonCenterFrgmentHomePage.getInstance().isAdded();
            }
        }, 20000);
        NofChangeCenterView.back(activity);
        TestServer.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !NofPersonCenterFrgmentHomePage.getInstance().isAdded();
            }
        }, 20000);
        assertNull(find("jyw_pc_close"));
        NofChangeCenterView.back(activity);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void serviceActivityLoadsServerCustomServiceUrl() {
        NofServiceActivity page = Robolectric.buildActivity(NofServiceActivity.class).setup().get();
        final ShadowWebView web = shadowOf((WebView) page.findViewById(NofUtils.addRInfo("id", "jyw_customservice_webview")));
        TestServer.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "http://www.sdkhost.example/kf/chat.html".equals(web.getLastLoadedUrl());
            }
        }, 20000);
        assertEquals("400-800-1001", NofBaseInfo.mPhone);
    }
}
