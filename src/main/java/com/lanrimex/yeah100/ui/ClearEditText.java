/*
 * EditText with a clear icon in its right compound drawable slot, shown only while it has focus
 * and holds text. Focus and text changes both go through setClearIconVisible, which replaces only
 * the right drawable and keeps the other three. Releasing a touch over the icon column empties the
 * text, and setShakeAnimation plays a one-second horizontal shake.
 */
package com.lanrimex.yeah100.ui;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

import com.lanrimex.yeah100.R;

/**
 * 带清除按钮的输入框：获得焦点且有内容时右侧显示清除图标，点击清空；
 * 输入有误时可调用setShakeAnimation()晃动提示。
 */
public class ClearEditText extends EditText implements TextWatcher {

    /** 右侧清除图标 */
    private Drawable mClearDrawable;
    /**
     * Copy of the focus state kept by onFocusChanged so onTextChanged knows whether to update the
     * icon.
     */
    private boolean hasFocus;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // 没有在布局中设置drawableRight时使用默认的清除图标
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(R.drawable.edit_clear);
        }
        // The icon is sized to 1.2 times the text size, e.g. 20 px text gives a 24 by 24 icon;
        // setCompoundDrawables draws a drawable only within bounds set beforehand.
        int size = (int) (getTextSize() * 1.2f);
        mClearDrawable.setBounds(0, 0, size, size);
        setClearIconVisible(false);
        addTextChangedListener(this);
    }

    /**
     * 点击在清除图标范围内时清空内容
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Checking the current right drawable means a release only clears while the icon is shown;
        // the event is passed on to super in every case.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // The hit area runs from where the total right padding, which includes the icon,
            // begins to where the plain right padding begins, i.e. the icon's column.
            int left = getWidth() - getTotalPaddingRight();
            int right = getWidth() - getPaddingRight();
            if (event.getX() > left && event.getX() < right) {
                setText("");
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        hasFocus = focused;
        setClearIconVisible(focused && getText().length() > 0);
    }

    private void setClearIconVisible(boolean visible) {
        Drawable right = visible ? mClearDrawable : null;
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int count, int after) {
        // Without focus the icon is left as it is; onFocusChanged sets it again when focus
        // returns.
        if (hasFocus) {
            setClearIconVisible(s.length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * 晃动动画（提示输入有误）
     */
    public void setShakeAnimation() {
        this.startAnimation(shakeAnimation(5));
    }

    /**
     * @param counts 1秒内晃动的次数
     */
    private static Animation shakeAnimation(int counts) {
        // Moves up to 10 px right and back; CycleInterpolator(5) repeats that sine cycle 5 times
        // within the 1000 ms duration.
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(1000);
        return translateAnimation;
    }
}
