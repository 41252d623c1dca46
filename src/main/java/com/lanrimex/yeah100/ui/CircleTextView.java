/*
 * Text view that draws an oval outline around its text in one colour. The colour is read from the
 * first attribute of the CircleTextView styleable and defaults to red, and the text colour is set
 * to match it on every draw.
 */
package com.lanrimex.yeah100.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lanrimex.yeah100.R;

/**
 * 圆形文本框
 * 
 */
public class CircleTextView extends TextView {

	private int defStyle = Color.RED;
	private Paint mPaint;
	private int mColor = 0;

	public CircleTextView(Context context) {
		this(context, null);
	}

	public CircleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 拿取外面传入的颜色值
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.CircleTextView);
		// Index 0 is the first attribute of the CircleTextView styleable; red is used when the
		// layout does not set it.
		mColor = ta.getColor(0, defStyle);
		ta.recycle();
		initPain();
	}

	public CircleTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.CircleTextView);
		// The defStyle parameter hides the field of the same name, so this.defStyle is needed to
		// get the red default.
		mColor = ta.getColor(0, this.defStyle);
		ta.recycle();
		initPain();
	}

	private void initPain() {
		mPaint = new Paint();
		mPaint.setColor(mColor);
		// 5-pixel stroke; onDraw insets the oval by the same width.
		mPaint.setStrokeWidth(5);
		mPaint.setStyle(Style.STROKE);
		mPaint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 设置字体颜色跟边框颜色一致
		this.setTextColor(mColor);
		super.onDraw(canvas);
		int width = this.getWidth();
		int height = this.getHeight();
		// Insets the oval by the stroke width on each side, e.g. a 100×60 view gives the bounds
		// (5,5)-(95,55).
		RectF rectF = new RectF(mPaint.getStrokeWidth(),
				mPaint.getStrokeWidth(), width - mPaint.getStrokeWidth(), height
						- mPaint.getStrokeWidth());
		// 画边框
		canvas.drawOval(rectF, mPaint);
	}

}
