/*
 * Draws the inherited TextView text turned 45 degrees counter-clockwise about the view's center
 * and then moved up by a fifth of its height, so the label runs diagonally.
 */
package com.lanrimex.yeah100.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 自定义斜对角文字TextView
 * 
 */
public class CornerMarkTextView extends TextView {
	private Paint mPaint = new Paint();

	public CornerMarkTextView(Context context) {
		this(context, null);
	}

	public CornerMarkTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CornerMarkTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected void onDraw(Canvas canvas) {
		mPaint.setColor(Color.BLACK);
		int width = getWidth();
		int height = getHeight();

		// Both transforms must come before super.onDraw so the normal text drawing lands in the
		// turned frame; because rotation comes first, the translate moves along the turned axis,
		// e.g. 20 px for a 100 px tall view.
		canvas.rotate(-45, width / 2, height / 2);
		// 按高度比例位移,适应所有尺寸
		canvas.translate(0, -height / 5);
		super.onDraw(canvas);
	}

	@Override
	public void setHeight(int pixels) {
		super.setHeight(pixels);
	}

}
