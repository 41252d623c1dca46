package com.lanrimex.yeah100.utils;

import android.util.Log;

/**
 * @包名 com.lanrimex.yeah100.utils
 * @类名 LogUtil.java
 * @用途 日志输出工具，统一使用一个TAG
 */
public class LogUtil {

    public static final String TAG = "yeah100";

    /**
     * 调试日志
     *
     * @param msg 日志内容
     */
    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    /**
     * 错误日志，连同异常堆栈一起输出
     *
     * @param msg 日志内容（可为null）
     * @param tr  异常
     */
    public static void e(String msg, Throwable tr) {
        Log.e(TAG, String.valueOf(msg), tr);
    }
}
