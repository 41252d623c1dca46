/*
 * EditText subclass with no added behavior; its three constructors only pass their arguments on,
 * so it acts exactly like EditText.
 */
package com.lanrimex.yeah100.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 题型设置等行内使用的输入框
 */
public class MyEditText extends EditText {

    public MyEditText(Context context) {
        super(context);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
