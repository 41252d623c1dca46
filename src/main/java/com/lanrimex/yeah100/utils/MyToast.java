/*
 * Shows short or long Toast messages from either a string or a string resource ID. showDataError
 * is a shortcut for the fixed long message 数据错误. Each call creates and shows a new Toast right
 * away, so it must run on a thread that has a Looper, usually the main thread.
 */
package com.lanrimex.yeah100.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * @包名 com.lanrimex.yeah100.utils
 * @类名 MyToast.java
 * @用途 Toast提示工具
 */
public class MyToast {

    /**
     * 短时间提示
     */
    public static void showShort(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 短时间提示
     *
     * @param resId 字符串资源ID
     */
    public static void showShort(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * 长时间提示
     */
    public static void showLong(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * 长时间提示
     *
     * @param resId 字符串资源ID
     */
    public static void showLong(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    /**
     * 数据错误提示
     */
    public static void showDataError(Context context) {
        // Uses the long duration, so the message stays on screen longer than the short variants.
        showLong(context, "数据错误");
    }
}
