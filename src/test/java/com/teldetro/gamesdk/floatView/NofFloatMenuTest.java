/*
 * Tests the floating menus and the float button. A main-looper handler records the what code of
 * every message a menu sends into owner. Menus are shown over the activity's decor view before
 * being clicked, and click idles the looper so posted messages and transitions run. The tests
 * check that the left menu's message button starts the service activity. They also check that each
 * right-menu button stores its personal-center tab number, and that the float button opens the
 * left or the right menu depending on its position before being removed.
 */
package com.teldetro.gamesdk.floatView;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.teldetro.gamesdk.activity.NofServiceActivity;
import com.teldetro.gamesdk.net.status.NofBaseInfo;
import com.teldetro.gamesdk.personcenter.fragment.NofPersonCenterFrgmentHomePage;
import com.teldetro.gamesdk.utils.NofUtils;
import com.teldetro.gamesdk.widget.NofChangeCenterView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NofFloatMenuTest {
    private Activity activity;
    private final List<Integer> owner = new ArrayList<Integer>();
    /**
     * Messages are handled only when the test idles the main looper, so owner is read after click
     * or idle.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            owner.add(msg.what);
        }
    };

    @Before
    public void setUp() {
        NofBaseInfo.gContext = RuntimeEnvironment.getApplication();
        NofBaseInfo.gSessionObj = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void click(PopupWindow menu, String id) {
        menu.getContentView().findViewById(NofUtils.addRInfo("id", id)).performClick();
        // Idles so that messages posted by the click reach the handler before the assertions run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PopupWindow shown(PopupWindow menu) {
        // A menu must be showing for the check that a click dismisses it to mean anything.
        menu.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        return menu;
    }

    @Test
    public void messageButtonStartsServiceActivityAndCloseReports10025() {
        PopupWindow menu = shown(new NofMenuLeft(activity, handler, new ImageButton(activity)));
        click(menu, "jyw_rbtn_float_msg_left");
        assertEquals(NofServiceActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(menu.isShowing());
        assertEquals(1, owner.size());
        assertEquals(10025, (int) owner.get(0));
        // The message button opens an activity and does not open the personal-center view inside
        // this activity.
        assertNull(activity.findViewById(NofUtils.addRInfo("id", "jyw_pc_close")));
    }

    @Test
    public void homeGiftDownloadOpenCenterAndStoreTab() {
        String[] ids = {"jyw_rbtn_float_homepage_right", "jyw_rbtn_float_gift_right", "jyw_rbtn_float_suggest_right"};
        // Each button id is paired with the tab number it stores under
        // jyw_personcenter_radiobutton_number.
        int[] tabs = {10009, 10011, 10012};
        for (int i = 0; i < ids.length; i++) {
            click(shown(new NofMenuRight(activity, handler, new ImageButton(activity))), ids[i]);
            assertEquals(tabs[i], NofUtils.getIntKeyForValue(activity, "jyw_personcenter_radiobutton_number"));
            // Lets 600 ms of delayed main-looper work run before checking which center page is
            // attached.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            // Only the homepage button adds the homepage fragment. The other two show the list
            // view instead.
            assertEquals(i == 0, NofPersonCenterFrgmentHomePage.getInstance().isAdded());
            assertEquals(i > 0, activity.findViewById(NofUtils.addRInfo("id", "jyw_pc_list")) != null);
            // Closes the center so the next loop iteration starts from the bare activity.
            NofChangeCenterView.back(activity);
        }
        // Every click reports 10025, one for each of the three buttons, and none of them starts an
        // activity.
        assertEquals("[10025, 10025, 10025]", owner.toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void floatButtonOpensMenuBySideAndIsRemoved() {
        NofFloatView fv = NofFloatView.getInstance();
        // Removes any float view left over from another test, since the singleton persists between
        // tests.
        fv.onDestroyFloatView();
        fv.showFloatView(activity);
        fv.showFloatView(activity);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // Showing twice must still leave a single button in the content view.
        assertEquals(1, content.getChildCount());
        ImageButton button = (ImageButton) content.getChildAt(0);
        // Idles so the button is laid out before the click, because its position decides which
        // menu opens.
        shadowOf(Looper.getMainLooper()).idle();
        button.performClick();
        PopupWindow left = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(left instanceof NofMenuLeft);
        assertTrue(left.isShowing());
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(left.isShowing());

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) button.getLayoutParams();
        // Moving the button to the right edge of the content makes the next click open the right
        // menu instead of the left.
        params.leftMargin = content.getWidth() - button.getWidth();
        button.setLayoutParams(params);
        shadowOf(Looper.getMainLooper()).idle();
        button.performClick();
        PopupWindow right = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(right instanceof NofMenuRight);

        fv.onDestroyFloatView();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(right.isShowing());
        assertEquals(0, content.getChildCount());
        // A second destroy after removal must complete without error.
        fv.onDestroyFloatView();
    }
}
