/*
 * Tests both styles of NofVerifyCationDialog. Style 1 holds a NofTapVerificationView whose points
 * must be tapped in order. Style 2 holds a NofSlidingVerificationView that passes only when a drag
 * ends at its target. show() appends every onResult to results, so the list is the full pass/fail
 * history. A pass closes the dialog and a fail leaves it open. Each view is given an explicit
 * layout() before touches, and touch positions come from the view's own mPoints and mTargetX.
 */
package com.teldetro.gamesdk.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.teldetro.gamesdk.dialog.NofVerifyCationDialog;
import com.teldetro.gamesdk.net.status.NofBaseInfo;
import com.teldetro.gamesdk.utils.NofUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NofVerificationTest {

    private Activity activity;
    private final List<Boolean> results = new ArrayList<Boolean>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The dialog code reads the global context as well, so it is set to the same activity.
        NofBaseInfo.gContext = activity;
    }

    private NofVerifyCationDialog show(int style) {
        NofVerifyCationDialog dialog = new NofVerifyCationDialog(activity, style);
        dialog.setVerifyListener(new OnVerifyListener() {
            @Override
            public void onResult(boolean verified) {
                results.add(verified);
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Makes one MotionEvent at (x, y) with zero times and meta state and dispatches it straight to
     * the view, not through the window.
     */
    private static void touch(View v, int action, float x, float y) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * A tap is a lone ACTION_UP at row i of the view's current mPoints.
     */
    private static void tap(NofTapVerificationView v, int i) {
        touch(v, MotionEvent.ACTION_UP, v.mPoints[i][0], v.mPoints[i][1]);
    }

    @Test
    public void tapCheckPassesInOrderAndRestartsOnAWrongTap() {
        NofVerifyCationDialog dialog = show(1);
        NofTapVerificationView view = (NofTapVerificationView) dialog.findViewById(
                NofUtils.addRInfo("id", "nof_tap_verify_view"));
        // Gives the view a 600×300 size so it has points to tap.
        view.layout(0, 0, 600, 300);
        float[][] first = view.mPoints;
        // Tapping point 2 right after 0 skips 1: one false result, the dialog stays open and
        // mPoints becomes a new array.
        tap(view, 0);
        tap(view, 2);
        assertEquals(Arrays.asList(false), results);
        assertTrue(dialog.isShowing());
        assertNotSame(first, view.mPoints);

        // Taps points 0 to 3 of the new set in order, giving one true result and closing the
        // dialog.
        for (int i = 0; i < 4; i++) {
            tap(view, i);
        }
        assertEquals(Arrays.asList(false, true), results);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void slideCheckPassesOnlyAtTheSlot() {
        NofVerifyCationDialog dialog = show(2);
        NofSlidingVerificationView view = (NofSlidingVerificationView)
                ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        view.layout(0, 0, 800, 200);
        // A drag that ends 5 px from where it began fails.
        touch(view, MotionEvent.ACTION_DOWN, 10, 100);
        touch(view, MotionEvent.ACTION_UP, 15, 100);
        assertEquals(Arrays.asList(false), results);
        assertTrue(dialog.isShowing());

        touch(view, MotionEvent.ACTION_DOWN, 10, 100);
        // Moves by exactly mTargetX from x = 10, which must count as reaching the slot.
        touch(view, MotionEvent.ACTION_MOVE, 10 + view.mTargetX, 100);
        touch(view, MotionEvent.ACTION_UP, 10 + view.mTargetX, 100);
        assertEquals(Arrays.asList(false, true), results);
        assertFalse(dialog.isShowing());
    }
}
