/*
 * Tests the person-center screens end to end under Robolectric. It covers the gift and download
 * pages opened from the float menu, the message detail fragment, the custom-service page and
 * NofServiceActivity, with every request served by the local SdkServer. Each test seeds server
 * state, acts on views looked up by resource name through NofUtils.addRInfo, and then polls with
 * TestServer.idleUntil, since lists and dialogs appear only after replies. setUp clears
 * gSessionObj. Tests that need a session either log in through LoginService or set one parsed from
 * JSON.
 */
package com.teldetro.gamesdk.personcenter.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.teldetro.gamesdk.activity.NofServiceActivity;
import com.teldetro.gamesdk.floatView.NofMenuRight;
import com.teldetro.gamesdk.net.model.EncryptType;
import com.teldetro.gamesdk.net.model.LoginReturn;
import com.teldetro.gamesdk.net.model.MsgFragmentJBean;
import com.teldetro.gamesdk.net.service.LoginService;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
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
        // gContext is the application, while views are placed in the separate activity built
        // below.
        NofBaseInfo.gContext = RuntimeEnvironment.getApplication();
        NofBaseInfo.gAppId = "1001";
        NofBaseInfo.gSessionObj = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        TestServer.release();
    }

    /**
     * Parses into whatever type ReflectionUtils.discoverType gives for c; callers cast the result.
     */
    private static Object json(Class<?> c, String text) throws Exception {
        return JsonUtility.createStrongObjectFromJSON(ReflectionUtils.discoverType(c), text);
    }

    /**
     * Ids are resolved by name at runtime; findViewById returns null when the view is not in the
     * activity, which tests use to check that a page closed.
     */
    private View find(String id) {
        return activity.findViewById(NofUtils.addRInfo("id", id));
    }

    /**
     * NofMsgFragmentDetail is shared through getInstance, so a copy still attached from an earlier
     * call is removed first, because adding an already-added fragment throws
     * IllegalStateException. commitNow applies each change before the next step.
     */
    private void showMessage(String id, int read) throws Exception {
        NofMsgFragmentDetail detail = NofMsgFragmentDetail.getInstance();
        if (detail.isAdded()) {
            activity.getFragmentManager().beginTransaction().remove(detail).commitNow();
        }
        // The read value in this JSON decides whether showing the message should send a
        // mark-as-read request.
        detail.addData((MsgFragmentJBean.Datas) json(MsgFragmentJBean.Datas.class, "{\"id\":\"" + id
                + "\",\"content\":\"c" + id + "\",\"author\":\"GM\",\"create_time\":\"2024-01-02\",\"read\":" + read + "}"),
                new android.os.Handler());
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, detail).commitNow();
    }

    /** Logs in, taps the float menu's button and waits for the page's list. */
    private ViewGroup openFromMenu(String button) throws Exception {
        // Real login against the server; the returned session is what the page's requests carry.
        NofBaseInfo.gSessionObj = new LoginService().login("player01", "pass1234", EncryptType.PLAIN, "1001");
        PopupWindow menu = new NofMenuRight(activity, new Handler(), new ImageButton(activity));
        menu.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        menu.getContentView().findViewById(NofUtils.addRInfo("id", button)).performClick();
        // Advances the main looper clock 600 ms so delayed posts run before the list is looked up;
        // the poll below then waits for rows, which arrive only after the server replies.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        final ViewGroup list = (ViewGroup) find("jyw_pc_list");
        TestServer.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() > 0;
            }
        }, 20000);
        return list;
    }

    @Test
    public void giftPageShowsATappedGiftsCodeToCopyAndCloses() throws Exception {
        TextView gift = (TextView) openFromMenu("jyw_rbtn_float_gift_right").getChildAt(0);
        assertEquals("新手礼包\n金币x1000，体力药水x5", gift.getText().toString());
        // Tapping a gift requests its code, and the dialog appears only after the reply.
        gift.performClick();
        TestServer.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        }, 20000);
        // Code the server issued for player01 and gift id 1.
        String code = server.giftCodes.get("player01#1");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(code, shadowOf(dialog).getMessage().toString());
        // The positive button copies the shown code to the clipboard.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, cm.getPrimaryClip().getItemAt(0).getText().toString());

        find("jyw_pc_close").performClick();
        // Closing removes the center's views, so the list id no longer resolves.
        assertNull(find("jyw_pc_list"));
    }

    @Test
    public void giftCodeRefusedByTheServerShowsItsMessage() throws Exception {
        ViewGroup list = openFromMenu("jyw_rbtn_float_gift_right");
        // Clears sessions after the list has loaded, so the gift-code request is refused; its
        // message must show as a toast and no dialog opens.
        server.sessions.clear();
        list.getChildAt(0).performClick();
        TestServer.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast("未登录");
            }
        }, 20000);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void downloadPageDownloadsATappedGame() throws Exception {
        TextView game = (TextView) openFromMenu("jyw_rbtn_float_suggest_right").getChildAt(0);
        assertEquals("示例游戏\n一款示例游戏", game.getText().toString());
        game.performClick();
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Tapping a game enqueues exactly one DownloadManager request, for the server's apk.
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals(SdkServer.HOST + "/download/game.apk", shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
    }

    @Test
    public void unreadMessageIsMarkedReadAndReadOneSendsNothing() throws Exception {
        // Uses its own account and session so the server's read set for centeruser starts empty;
        // message 2 is added to the server so that marking it read can be recorded.
        server.addAccount("centeruser", "pw123456");
        server.sessions.put("sid-center", "centeruser");
        server.messages.add(new String[]{"2", "t", "c2", "GM", "2024-01-02"});
        NofBaseInfo.gSessionObj = (LoginReturn) json(LoginReturn.class,
                "{\"ret\":1,\"uname\":\"centeruser\",\"sessionid\":\"sid-center\",\"uid\":\"7\"}");
        // Message 1 is already read: its content shows with three leading tabs and no request
        // should be sent.
        showMessage("1", 1);
        assertEquals("\t\t\tc1", ((android.widget.TextView) find("jyw_tv_msg_content_detail")).getText().toString());
        showMessage("2", 0);
        TestServer.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                Set<String> read = server.readMessages.get("centeruser");
                return read != null && read.contains("2");
            }
        }, 20000);
        // Only the unread message reached the server's read set.
        assertFalse(server.readMessages.get("centeruser").contains("1"));
    }

    @Test
    public void customServicePageShowsServerContactsAndDials() {
        NofChangeCenterView.back(activity);
        NofChangeCenterView.toShowView(activity, -1, 600);
        // Advances 600 ms, the same figure passed to toShowView, then waits until the home page
        // fragment is attached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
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
        // The contacts page is loaded through loadDataWithBaseURL, and its HTML must carry the
        // phone number, the QQ number and the WeChat id from the server.
        String html = shadowOf((WebView) find("jyw_customservice_wechat_edit")).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("400-800-1001") && html.contains("800012345") && html.contains("微信号：game_service"));
        assertEquals(View.VISIBLE, find("jyw_customservice_wechat_tip").getVisibility());
        // A long click shows a dialog holding only the WeChat id.
        find("jyw_customservice_wechat").performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("game_service", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        find("jyw_customservice_phone").performClick();
        // The phone button starts ACTION_CALL with a tel: URI instead of only opening the dialer.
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
        // The second back closes the center itself, so its close button is gone afterwards.
        NofChangeCenterView.back(activity);
        TestServer.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return !NofPersonCenterFrgmentHomePage.getInstance().isAdded();
            }
        }, 20000);
        assertNull(find("jyw_pc_close"));
        // A further back with no center open must not finish the game's activity.
        NofChangeCenterView.back(activity);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void serviceActivityLoadsServerCustomServiceUrl() {
        // The activity fetches the custom-service URL and phone from the server; it loads the URL
        // into its WebView and stores the phone in NofBaseInfo.mPhone.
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
