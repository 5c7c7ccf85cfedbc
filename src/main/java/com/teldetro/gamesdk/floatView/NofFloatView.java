/*
 * Keeps one floating ImageButton over the content view of one Activity and opens a left or right
 * popup menu from it. The touch listener singleton owns dragging and click detection and gets this
 * class's Handler. Through that Handler it switches the button between full and 0.4 alpha. A menu
 * reports its closing with 10025, which clears mMenu so the next tap opens a new one.
 * showFloatView must run before any tap, and onDestroyFloatView undoes every step it takes.
 */
package com.teldetro.gamesdk.floatView;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.teldetro.gamesdk.floatView.onlistener.NofFloatViewOntouch;
import com.teldetro.gamesdk.utils.NofUtils;

/**
 * Floating button shown over the game after an own-platform login. A tap opens NofMenuLeft or
 * NofMenuRight by the side the button sits on. The Handler takes 10025 (menu closed) and 10024
 * (obj true: half-hidden hint, false: fully shown).
 */
public class NofFloatView {

    private static NofFloatView mInstance;
    private Activity mActivity;
    private ImageButton mFloatButton;
    /**
     * Non-null exactly while a menu is open, because 10025 and onDestroyFloatView are the only
     * places that clear it.
     */
    private PopupWindow mMenu;

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 10025) {
                mMenu = null;
            } else if (msg.what == 10024 && mFloatButton != null) {
                // Dimmed only when the message asks for the hint and no menu is open. A pending
                // hint therefore never fades the button behind an open menu.
                mFloatButton.setAlpha(Boolean.TRUE.equals(msg.obj) && mMenu == null ? 0.4f : 1f);
            }
        }
    };

    public static synchronized NofFloatView getInstance() {
        if (mInstance == null) {
            mInstance = new NofFloatView();
        }
        return mInstance;
    }

    public void showFloatView(Activity activity) {
        // Calling again for the same Activity keeps the existing button. A different Activity
        // first tears the old one down.
        if (mFloatButton != null && mActivity == activity) {
            return;
        }
        onDestroyFloatView();
        mActivity = activity;
        // 48 dp in pixels; for example, a density of 3.0 gives 144 px.
        int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.LEFT);
        // Starts at the left edge, a third of the way down; a 1920 px tall screen puts the top at
        // 640 px.
        params.topMargin = activity.getResources().getDisplayMetrics().heightPixels / 3;
        mFloatButton = new ImageButton(activity);
        mFloatButton.setBackgroundResource(NofUtils.addRInfo("drawable", "jyw_float_icon"));
        mFloatButton.setOnTouchListener(NofFloatViewOntouch.getInstance());
        mFloatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMenu();
            }
        });
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(mFloatButton, params);
        // The handler must be set before isFloatHint, which returns without sending anything while
        // no handler is set.
        NofFloatViewOntouch.getInstance().setHandler(mHandler);
        NofFloatViewOntouch.getInstance().isFloatHint(false, 10024);
        Log.i("nof", "float view shown");
    }

    private void toggleMenu() {
        if (mMenu != null) {
            mMenu.dismiss();
            return;
        }
        View parent = (View) mFloatButton.getParent();
        // Compares the button's centre with the parent's centre. With a 1080 px parent and a 144
        // px button at left 0, 72 < 540 picks the left menu.
        boolean left = mFloatButton.getLeft() + mFloatButton.getWidth() / 2 < parent.getWidth() / 2;
        mMenu = left ? new NofMenuLeft(mActivity, mHandler, mFloatButton)
                : new NofMenuRight(mActivity, mHandler, mFloatButton);
        View content = mMenu.getContentView();
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The left menu starts at the button's right edge, and the right menu ends at its left
        // edge. The y offset of minus the height lifts the drop-down level with the button's top.
        int x = left ? mFloatButton.getWidth() : -content.getMeasuredWidth();
        mMenu.showAsDropDown(mFloatButton, x, -mFloatButton.getHeight());
        // Opening a menu shows the button fully and restarts the delayed hint.
        NofFloatViewOntouch.getInstance().isFloatHint(false, 10024);
    }

    public void onDestroyFloatView() {
        if (mFloatButton == null) {
            return;
        }
        if (mMenu != null) {
            mMenu.dismiss();
        }
        // Drops queued hint and close messages so none reach a removed button.
        mHandler.removeCallbacksAndMessages(null);
        // Detaching the handler makes later touch-listener hint calls do nothing.
        NofFloatViewOntouch.getInstance().setHandler(null);
        ViewGroup parent = (ViewGroup) mFloatButton.getParent();
        if (parent != null) {
            parent.removeView(mFloatButton);
        }
        mFloatButton = null;
        mActivity = null;
        mMenu = null;
    }
}
