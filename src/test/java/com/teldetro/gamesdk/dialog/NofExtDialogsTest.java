/*
 * Tests three standalone SDK screens under Robolectric, each on an activity that setUp also stores
 * as NofBaseInfo.gContext: the game-duration dialog, the YYB notice and the update download. The
 * duration test replaces the security manager so that System.exit becomes a catchable exception.
 * The notice test captures the screenshot it writes and checks that a second showing writes none.
 * The update test reaches UpdateManager.Builder's private enqueueId and receiver by reflection,
 * then walks download, unknown-source permission and install.
 */
package com.teldetro.gamesdk.dialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.widget.TextView;

import com.teldetro.game.sdk.NofSDK;
import com.teldetro.gamesdk.net.status.NofBaseInfo;
import com.teldetro.gamesdk.utils.NofUtils;
import com.teldetro.gamesdk.utils.UpdateManager;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.security.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NofExtDialogsTest {
    /**
     * The file name at the end of this URL reappears in the FileProvider URI that the install
     * intent must carry.
     */
    private static final String URL = "http://www.sdkhost.example/download/yyb_game.apk";
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        NofBaseInfo.gContext = activity;
    }

    /**
     * The sleep gives background work time to post to the main looper, and idle then runs what was
     * posted. Both tests that use it wait a fixed 1000 ms.
     */
    private static void settle() throws InterruptedException {
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void durationDialogClosesOnlyByItsButtonWhichEndsTheProcess() {
        Dialog d = new NofGameDurationDialog(activity);
        d.show();
        // Back is ignored; only the dialog's own button closes it.
        d.onBackPressed();
        assertTrue(d.isShowing());
        // checkExit throws, which turns System.exit into a SecurityException carrying the status.
        // checkPermission is left empty so that every other check passes. The finally block
        // removes the manager so later tests are unaffected.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission p) {
            }

            public void checkExit(int s) {
                throw new SecurityException("exit " + s);
            }
        });
        try {
            d.findViewById(NofUtils.addRInfo("id", "jyw_sure_button")).performClick();
            fail();
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
        // The dialog is dismissed before the exit call is made.
        assertFalse(d.isShowing());
    }

    @Test
    public void yybNoticeShowsTextScreenshotsOnceAndDownloads() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Binds an output stream to the URI of the first inserted image, so the screenshot's bytes
        // land in png.
        shadowOf(activity.getContentResolver()).registerOutputStream(
                Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), png);
        // The content is HTML; the text view must show it without the tags.
        Dialog d = new NofYYBNoticeDialog(activity, "<b>下载应用宝版</b>", URL);
        d.show();
        assertEquals("下载应用宝版", ((TextView) d.findViewById(NofUtils.addRInfo("id", "jyw_download_dialog_content"))).getText().toString());
        settle();
        // The screenshot sets this stored flag. With the flag set, the second showing writes no
        // new image, which leaves the insert count at 1.
        assertTrue(NofUtils.getStringKeyForBoolValue(activity, "JYW_YYB_SCREENSHOTS"));
        d.dismiss();
        d.show();
        settle();
        assertEquals(1, shadowOf(activity.getContentResolver()).getInsertStatements().size());
        // Bytes 1 to 3 of every PNG file spell "PNG", so this checks that a real PNG was written.
        assertEquals("PNG", new String(png.toByteArray(), 1, 3, "ISO-8859-1"));
        // The download button dismisses the dialog and enqueues exactly one DownloadManager
        // request.
        d.findViewById(NofUtils.addRInfo("id", "jyw_jump_to_download")).performClick();
        assertFalse(d.isShowing());
        assertEquals(1, shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    @Test
    public void updateDownloadsThenGetsInstallPermissionThenInstallsAndIgnoresOtherResults() throws Exception {
        // build() returns the builder itself, on which download() enqueues the URL and stores the
        // id.
        UpdateManager.Builder b = new UpdateManager.Builder().setUpdateUrl(URL).setWeakActivity(activity).build();
        b.download();
        Field f = UpdateManager.Builder.class.getDeclaredField("enqueueId");
        f.setAccessible(true);
        long id = f.getLong(b);
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(URL, shadowOf(shadowOf(dm).getRequest(id)).getUri().toString());
        // Android gives a receiver registered on an Activity that Activity as context.
        f = UpdateManager.Builder.class.getDeclaredField("downloadReceiver");
        f.setAccessible(true);
        ((BroadcastReceiver) f.get(b)).onReceive(activity, new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id + 1));
        assertNull(shadowOf(activity).getNextStartedActivityForResult()); // another download's end
        ((BroadcastReceiver) f.get(b)).onReceive(activity, new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // a result of another request of the game's is not the install permission's
        NofSDK.getInstance().onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertNull(ShadowToast.getLatestToast());
        // 9156 with RESULT_OK is taken as the install permission's answer. It launches the install
        // intent with the FileProvider content URI and the APK MIME type.
        NofSDK.getInstance().onActivityResult(9156, Activity.RESULT_OK, null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("content://com.teldetro.gamesdk.nofFileProvider/nof_download/yyb_game.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
