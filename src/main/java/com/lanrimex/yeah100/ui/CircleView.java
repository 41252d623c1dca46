/*
 * View that fills the largest circle fitting its bounds with the stored color and draws white text
 * centered in it. setText and setBackgroundColor only store values and invalidate, and onDraw does
 * all the drawing.
 */
package com.lanrimex.yeah100.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形文字标记（如考试列表的科目首字）：背景色画成实心圆，文字白色居中
 */
public class CircleView extends View {

    private Paint mCirclePaint;
    private Paint mTextPaint;
    private String mText = "";
    private int mColor = Color.GRAY;

    public CircleView(Context context) {
        this(context, null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCirclePaint.setStyle(Paint.Style.FILL);
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * 设置圆内文字
     */
    public void setText(String text) {
        // Null becomes an empty string so onDraw always has a non-null string to draw.
        mText = text == null ? "" : text;
        invalidate();
    }

    /**
     * 设置圆的颜色（不设置矩形背景）
     */
    @Override
    public void setBackgroundColor(int color) {
        mColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius is half the shorter side: a 40 by 30 view gives a radius of 15 around the
        // center (20, 15), and the text size is set to 15 as well.
        float radius = Math.min(cx, cy);
        mCirclePaint.setColor(mColor);
        canvas.drawCircle(cx, cy, radius, mCirclePaint);
        // 文字大小随圆大小变化，基线居中
        mTextPaint.setTextSize(radius);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // Ascent is negative and descent positive, so subtracting their average moves the baseline
        // down just enough to center the glyphs vertically on cy.
        canvas.drawText(mText, cx, cy - (fm.ascent + fm.descent) / 2, mTextPaint);
    }
}
