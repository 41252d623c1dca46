// Stand-in for the com.widget.time wheel date picker (demo code, not served by Maven): one wheel of
// numbers; drag it up or down to pick.
package com.widget.time;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Holds one value clamped to min..max and draws it between up to two neighbours each side, in rows
 * 1.6 times the text size. A drag adds whole rows to the value held at touch-down: 100 px up at
 * text size 40 (64 px rows) rounds to 2 steps; the callback runs only when the clamped value
 * changes.
 */
public class WheelView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mMin = 0;
    private int mMax = 0;
    private int mCurrent = 0;
    private String mLabel = "";
    private float mTextSize = 40;
    private float mDownY;
    private int mDownValue;
    private Runnable mOnChanged;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** The values min..max, each shown with label after it (e.g. "年"). */
    void setRange(int min, int max, String label) {
        mMin = min;
        mMax = Math.max(min, max);
        mLabel = label;
        setCurrent(mCurrent);
    }

    void setCurrent(int value) {
        mCurrent = Math.max(mMin, Math.min(mMax, value));
        invalidate();
    }

    int getCurrent() {
        return mCurrent;
    }

    void setTextSize(float px) {
        mTextSize = px;
        requestLayout();
        invalidate();
    }

    void setOnChanged(Runnable onChanged) {
        mOnChanged = onChanged;
    }

    private float itemHeight() {
        return mTextSize * 1.6f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (itemHeight() * 5);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        for (int offset = -2; offset <= 2; offset++) {
            int value = mCurrent + offset;
            if (value < mMin || value > mMax) {
                continue;
            }
            mPaint.setTextSize(offset == 0 ? mTextSize : mTextSize * 0.8f);
            mPaint.setColor(offset == 0 ? Color.BLACK : Color.GRAY);
            String text = (value < 10 ? "0" + value : String.valueOf(value)) + (offset == 0 ? mLabel : "");
            canvas.drawText(text, getWidth() / 2f, centerY + offset * itemHeight() + mTextSize / 3f, mPaint);
        }
        mPaint.setColor(Color.LTGRAY);
        canvas.drawLine(0, centerY - itemHeight() / 2, getWidth(), centerY - itemHeight() / 2, mPaint);
        canvas.drawLine(0, centerY + itemHeight() / 2, getWidth(), centerY + itemHeight() / 2, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = event.getY();
            mDownValue = mCurrent;
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        case MotionEvent.ACTION_MOVE:
        case MotionEvent.ACTION_UP:
            int steps = Math.round((mDownY - event.getY()) / itemHeight());
            int old = mCurrent;
            setCurrent(mDownValue + steps);
            if (old != mCurrent && mOnChanged != null) {
                mOnChanged.run();
            }
            return true;
        default:
            return super.onTouchEvent(event);
        }
    }
}
