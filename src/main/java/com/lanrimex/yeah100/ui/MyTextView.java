/*
 * Centers a left or right compound drawable together with the text when the first styleable flag
 * is set. onDraw measures the text and either recomputes horizontal padding from a remembered base
 * and applies it with setPadding, or, for a single drawable in absolute mode, forces that side's
 * gravity and shifts the canvas by half the unused width. The base and applied padding fields
 * persist between draws so padding set here is never taken as new base padding.
 */
package com.lanrimex.yeah100.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.lanrimex.yeah100.R;

public class MyTextView extends TextView {
	private boolean mDrawableIsCenter = false;

	private boolean mAbsoluteCenter = true;

	// Horizontal padding before centering was applied, and the values last applied by onDraw.
	private int mBasePaddingLeft;
	private int mBasePaddingRight;
	private int mAppliedPaddingLeft = -1;
	private int mAppliedPaddingRight = -1;

	public MyTextView(Context context) {
		super(context);
	}

	/**
	 * Only this constructor reads the styleable flags; the other two keep the defaults of no
	 * drawable centering and absolute centering on.
	 */
	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.MyTextView);
		// index 0: center the drawable together with the text, index 1: absolute centering
		mDrawableIsCenter = typedArray.getBoolean(0, false);
		mAbsoluteCenter = typedArray.getBoolean(1, true);
		typedArray.recycle();
	}

	public MyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable[] compoundDrawables = getCompoundDrawables();
		if (compoundDrawables != null && mDrawableIsCenter) {
			float textWidth = getPaint().measureText(getText().toString());
			int drawablePadding = getCompoundDrawablePadding();
			int paddingTop = getPaddingTop();
			int paddingRight = getPaddingRight();
			int paddingLeft = getPaddingLeft();
			int paddingBottom = getPaddingBottom();
			// Padding equal to what the last draw applied came from this method, so the stored
			// base is kept; any other value was set from outside and becomes the new base. Without
			// this, each redraw caused by setPadding would start from the previous result and
			// drift.
			if (paddingLeft != mAppliedPaddingLeft || paddingRight != mAppliedPaddingRight) {
				mBasePaddingLeft = paddingLeft;
				mBasePaddingRight = paddingRight;
			}
			paddingLeft = mBasePaddingLeft;
			paddingRight = mBasePaddingRight;
			Drawable drawableLeft = compoundDrawables[0];
			Drawable drawableRight = compoundDrawables[2];

			if (drawableLeft != null) {
				int autoWidth = (int) ((drawableLeft.getIntrinsicWidth()
						+ drawablePadding + paddingLeft) * 2 + textWidth);
				// Example: width 300, drawable 40, drawable padding 10, base padding 0 and text
				// 100 give autoWidth 200 and a left padding of 50.
				paddingLeft = (getWidth() - autoWidth) / 2;
			}

			if (drawableRight != null) {
				int autoWidth = (int) ((drawableRight.getIntrinsicWidth()
						+ drawablePadding + paddingRight) * 2 + textWidth);
				paddingRight = (getWidth() - autoWidth) / 2;
			}

			if (drawableLeft == null && drawableRight != null) {
				if (mAbsoluteCenter) {
					setGravity(getGravity() | Gravity.RIGHT);
					// Example: width 300, drawable 40, text 100 and drawable padding 10 leave 150
					// unused, so the right-aligned content shifts 75 left; this path returns
					// before setPadding, leaving the applied padding fields unchanged.
					float extraWidth = getWidth() - (drawableRight.getIntrinsicWidth() + textWidth + drawablePadding);
					canvas.translate(-extraWidth / 2, 0);
					super.onDraw(canvas);
					return;
				} else {
					paddingLeft = paddingRight + drawableRight.getIntrinsicWidth();
				}
			}

			if (drawableLeft != null && drawableRight == null) {
				if (mAbsoluteCenter) {
					setGravity(getGravity() | Gravity.LEFT);
					float extraWidth = getWidth() - (drawableLeft.getIntrinsicWidth() + textWidth + drawablePadding);
					canvas.translate(+extraWidth / 2, 0);
					super.onDraw(canvas);
					return;
				} else {
					paddingRight = paddingLeft + drawableLeft.getIntrinsicWidth();
				}
			}

			mAppliedPaddingLeft = paddingLeft;
			mAppliedPaddingRight = paddingRight;
			setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		}
		super.onDraw(canvas);
	}
}
