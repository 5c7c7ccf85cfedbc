package com.teldetro.gamesdk.floatView.onlistener;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Drag handling of the float button: it follows the finger and docks at the nearer side edge on
 * release (that side picks the menu); a touch without a drag is a click.
 */
public class NofFloatViewOntouch implements View.OnTouchListener {

    private static final long HINT_DELAY = 3000;
    private static NofFloatViewOntouch mInstance;
    private Handler mHandler;
    private float mDownX, mDownY;
    private int mStartLeft, mStartTop;
    private boolean mDragging;

    public static synchronized NofFloatViewOntouch getInstance() {
        if (mInstance == null) {
            mInstance = new NofFloatViewOntouch();
        }
        return mInstance;
    }

    /** The float button owner's Handler; null when the button is removed. */
    public void setHandler(Handler handler) {
        if (mHandler != null) {
            mHandler.removeMessages(10024);
        }
        mHandler = handler;
    }

    /**
     * Sends what with obj isHint to the owner now; after showing the button fully (isHint false)
     * the half-hidden hint follows when it is left alone for a while.
     */
    public void isFloatHint(boolean isHint, int what) {
        if (mHandler == null) {
            return;
        }
        mHandler.removeMessages(what);
        mHandler.sendMessage(mHandler.obtainMessage(what, isHint));
        if (!isHint) {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(what, true), HINT_DELAY);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) v.getLayoutParams();
        View parent = (View) v.getParent();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                mStartLeft = params.leftMargin;
                mStartTop = params.topMargin;
                mDragging = false;
                isFloatHint(false, 10024);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - mDownX;
                float dy = event.getRawY() - mDownY;
                int slop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                if (!mDragging && Math.abs(dx) < slop && Math.abs(dy) < slop) {
                    return true;
                }
                mDragging = true;
                params.leftMargin = clamp(mStartLeft + (int) dx, parent.getWidth() - v.getWidth());
                params.topMargin = clamp(mStartTop + (int) dy, parent.getHeight() - v.getHeight());
                v.setLayoutParams(params);
                return true;
            case MotionEvent.ACTION_UP:
                if (!mDragging) {
                    v.performClick();
                } else {
                    boolean left = params.leftMargin + v.getWidth() / 2 < parent.getWidth() / 2;
                    params.leftMargin = left ? 0 : parent.getWidth() - v.getWidth();
                    v.setLayoutParams(params);
                }
                return true;
            default:
                return false;
        }
    }

    private static int clamp(int value, int max) {
        return Math.max(0, Math.min(value, Math.max(0, max)));
    }
}
