/*
 * Places each character of a text in its own shuffled column at a random height, then checks taps
 * against them in text order. placeChars builds mPoints and reDrew resets progress and re-places
 * them; both a size change and setVerifyText call reDrew, so points exist once there is both a
 * size and text. A tap on the expected character advances mNext and the last one reports true; a
 * tap on any other character reshuffles and reports false.
 */
package com.teldetro.gamesdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Tap check: the characters of the text stand at random places; the user taps them in order.
 * All in order -> onResult(true); a wrong one -> onResult(false) and the places are reshuffled.
 */
public class NofTapVerificationView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random mRandom = new Random();
    private final float mSize;
    private String mText = "";
    /** Centre of each character, in text order; null while the view has no size. */
    float[][] mPoints;
    private int mNext;
    private OnVerifyListener mListener;

    public NofTapVerificationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 28 dp in pixels; it serves as both the text size and the touch radius around each
        // character.
        mSize = 28 * context.getResources().getDisplayMetrics().density;
        mPaint.setTextSize(mSize);
        mPaint.setTextAlign(Paint.Align.CENTER);
        setBackgroundColor(Color.rgb(230, 236, 245));
    }

    public void setVerifyListener(OnVerifyListener listener) {
        mListener = listener;
    }

    public void setVerifyText(String text) {
        mText = text;
        reDrew();
    }

    /** New places, progress back to the first character. */
    public void reDrew() {
        mNext = 0;
        placeChars();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        reDrew();
    }

    private void placeChars() {
        int n = mText.length();
        // Cleared first, so empty text or a zero size leaves no stale points to draw or hit.
        mPoints = null;
        if (n == 0 || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        List<Integer> slots = new ArrayList<Integer>();
        for (int i = 0; i < n; i++) {
            slots.add(i);
        }
        // Shuffling the slot indices gives each character a different column.
        Collections.shuffle(slots, mRandom);
        float slotWidth = getWidth() / (float) n;
        // Heights span mSize to height minus mSize. For example, with width 300, height 200, mSize
        // 56 and n 3, columns are 100 wide with centres at 50, 150 and 250, and y runs from 56 to
        // 144.
        float free = Math.max(0, getHeight() - 2 * mSize);
        mPoints = new float[n][];
        for (int i = 0; i < n; i++) {
            mPoints[i] = new float[]{(slots.get(i) + 0.5f) * slotWidth, mSize + mRandom.nextFloat() * free};
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mPoints == null) {
            return;
        }
        for (int i = 0; i < mPoints.length; i++) {
            mPaint.setColor(i < mNext ? Color.rgb(0, 150, 60) : Color.DKGRAY);
            // The baseline is lowered by a third of the text size so the glyph sits roughly
            // centred on its point.
            canvas.drawText(mText.substring(i, i + 1), mPoints[i][0], mPoints[i][1] + mSize / 3, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the release counts as a tap; other events still return true so that the release
        // arrives here.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        if (mPoints == null) {
            return true;
        }
        int hit = -1;
        // The loop keeps the last match, so where touch circles overlap, the character later in
        // the text wins.
        for (int i = 0; i < mPoints.length; i++) {
            if (Math.hypot(event.getX() - mPoints[i][0], event.getY() - mPoints[i][1]) <= mSize) {
                hit = i;
            }
        }
        // Taps away from every character are ignored and do not reset progress.
        if (hit < 0) {
            return true;
        }
        if (hit == mNext) {
            mNext++;
            invalidate();
            if (mNext == mPoints.length && mListener != null) {
                mListener.onResult(true);
            }
        } else {
            reDrew();
            if (mListener != null) {
                mListener.onResult(false);
            }
        }
        return true;
    }
}
