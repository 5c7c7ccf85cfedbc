/*
 * A custom view draws a track, a dark slot at a random x and a blue square piece the user drags
 * sideways. The touch code moves the piece only when the press started on it. On release, the
 * distance to the slot decides the result sent to the listener. A miss puts the piece back at 0
 * and clears mTargetX, so the next draw or touch picks a new slot. All sizes derive from mPiece.
 */
package com.teldetro.gamesdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.Random;

/**
 * Slide check: drag the piece along the track into the slot. Let go within a few pixels of the
 * slot -> onResult(true); elsewhere -> onResult(false), the piece goes back and the slot moves.
 */
public class NofSlidingVerificationView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random mRandom = new Random();
    private final float mPiece;
    /** Left edge of the slot and of the piece; the slot is placed once the view has a width. */
    float mTargetX = -1;
    float mPieceX;
    private float mDownOffset = -1;
    private OnVerifyListener mListener;

    public NofSlidingVerificationView(Context context) {
        super(context);
        // 48 dp in pixels; at density 2 this is 96 px, so the text is 32 px and the preferred
        // height is 192 px.
        mPiece = 48 * context.getResources().getDisplayMetrics().density;
        mPaint.setTextSize(mPiece / 3);
        mPaint.setTextAlign(Paint.Align.CENTER);
        setBackgroundColor(Color.WHITE);
    }

    public void setVerifyListener(OnVerifyListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The preferred height is two piece sizes, which leaves room above the centred track for
        // the hint text.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (mPiece * 2), heightMeasureSpec));
    }

    private void placeTarget() {
        // Waits until the width exceeds three pieces. The slot then lands between 1.5 pieces and
        // width minus one piece: with width 600 and piece 96 that is 144 to 504, so it never
        // covers the start position or runs off the right edge.
        if (mTargetX < 0 && getWidth() > 3 * mPiece) {
            mTargetX = mPiece * 1.5f + mRandom.nextFloat() * (getWidth() - mPiece * 2.5f);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        placeTarget();
        // The track is one piece tall and centred vertically.
        float top = (getHeight() - mPiece) / 2;
        mPaint.setColor(Color.LTGRAY);
        canvas.drawRect(0, top, getWidth(), top + mPiece, mPaint);
        mPaint.setColor(Color.DKGRAY);
        canvas.drawText("向右拖动滑块到缺口处", getWidth() / 2f, top - mPiece / 6, mPaint);
        if (mTargetX >= 0) {
            canvas.drawRect(mTargetX, top, mTargetX + mPiece, top + mPiece, mPaint);
        }
        mPaint.setColor(Color.rgb(40, 120, 220));
        canvas.drawRect(mPieceX, top, mPieceX + mPiece, top + mPiece, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        placeTarget();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false on a press outside the piece means the rest of that gesture is
                // not delivered here, so dragging the bare track does nothing.
                if (event.getX() < mPieceX || event.getX() > mPieceX + mPiece) {
                    return false;
                }
                // The offset keeps the grab point under the finger instead of snapping the piece's
                // left edge to it.
                mDownOffset = event.getX() - mPieceX;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDownOffset >= 0) {
                    // Clamped to 0 through width minus piece, so the piece stays on the track.
                    mPieceX = Math.max(0, Math.min(getWidth() - mPiece, event.getX() - mDownOffset));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A negative offset means this gesture never started on the piece, so a release
                // reports nothing.
                if (mDownOffset < 0) {
                    return true;
                }
                mDownOffset = -1;
                // The tolerance is an eighth of a piece, 12 px when the piece is 96 px.
                boolean solved = mTargetX >= 0 && Math.abs(mPieceX - mTargetX) <= mPiece / 8;
                if (!solved) {
                    mPieceX = 0;
                    mTargetX = -1;
                }
                invalidate();
                if (mListener != null) {
                    mListener.onResult(solved);
                }
                return true;
            default:
                return true;
        }
    }
}
