package com.lanrimex.yeah100.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * @包名 com.lanrimex.yeah100.utils
 * @类名 KeyBoardUtils.java
 * @用途 软键盘打开/关闭工具
 */
public class KeyBoardUtils {

    /**
     * 打开软键盘
     *
     * @param view    输入框
     * @param context 上下文
     */
    public static void openKeybord(View view, Context context) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * 关闭软键盘
     *
     * @param view    输入框
     * @param context 上下文
     */
    public static void closeKeybord(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 延时打开软键盘（等输入框所在窗口显示后再弹出）
     *
     * @param delayMillis 延时（毫秒）
     * @param view        输入框
     */
    public static void showInputMethod(long delayMillis, final View view) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                openKeybord(view, view.getContext());
            }
        }, delayMillis);
    }

    /**
     * 延时关闭软键盘
     *
     * @param delayMillis 延时（毫秒）
     * @param view        输入框
     */
    public static void hideInputMethod(long delayMillis, final View view) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                closeKeybord(view, view.getContext());
            }
        }, delayMillis);
    }
}
