/*
 * Checks NofHttpUtil's text and image downloads through the local SdkServer. getJSON returns the
 * body text, or null for a resource that doesn't exist. getBitmap returns a bitmap, except when
 * the "jyw_image_length" preference already equals mTotalLength. In that case it returns null and
 * posts message 1 to the given handler.
 */
package com.teldetro.gamesdk.netControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.teldetro.gamesdk.net.status.NofBaseInfo;
import com.teldetro.gamesdk.utils.NofUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sdkserver.SdkServer;
import sdktest.TestServer;

@RunWith(RobolectricTestRunner.class)
public class NofHttpUtilTest {
    private Activity activity;

    @Before
    public void setUp() {
        TestServer.use();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        NofBaseInfo.gContext = activity;
    }

    @After
    public void tearDown() {
        TestServer.release();
    }

    @Test
    public void downloadsTextAndBitmapAndSkipsTheStoredLength() {
        assertEquals("游戏公告：欢迎来到游戏！",
                NofHttpUtil.getJSON(SdkServer.HOST + "/res/notice.txt", null, activity));
        Handler handler = new Handler(Looper.getMainLooper());
        String png = SdkServer.HOST + "/res/notice.png";
        // Downloads the image and sets mTotalLength, which the lines below reuse.
        assertNotNull(NofHttpUtil.getBitmap(png, handler, activity));
        // A missing resource gives null, not an exception.
        assertNull(NofHttpUtil.getJSON(SdkServer.HOST + "/res/none.txt", null, activity));

        // Stores the length just downloaded as if it were already saved, so the next getBitmap for
        // the same image takes the skip path.
        NofUtils.setSharePreferences(activity, "jyw_image_length", NofHttpUtil.mTotalLength);
        assertNull(NofHttpUtil.getBitmap(png, handler, activity));
        assertTrue(handler.hasMessages(1));
    }
}
