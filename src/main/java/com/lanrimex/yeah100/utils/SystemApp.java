/*
 * Keeps one shared stack of Activity instances so the app can be closed at once: activities are
 * added with addStack and removed with delActivity, and exitSystem calls finish on every non-null
 * entry still held.
 */
package com.lanrimex.yeah100.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * @包名 com.lanrimex.yeah100.utils
 * @类名 SystemApp.java
 * @用途 管理Activity退出的堆栈,在Activity创建时添加到堆栈
 *        在Activity销毁时将该Activity删除
 * 
 * 
 */
public class SystemApp {
    private Stack<Activity> statck = new Stack<Activity>();
    private static SystemApp mInstance;

    private SystemApp() {

    }

    /**
     * Lazily creates the single instance; synchronized so that concurrent first calls build only
     * one.
     */
    public static synchronized SystemApp getInstance() {
        if (null == mInstance) {
            mInstance = new SystemApp();
        }
        return mInstance;
    }

    /**
     * 将指定Activity添加到堆栈
     */
    public void addStack(Activity activity) {
        statck.add(activity);
    }

    /**
     * 在堆栈里删除指定的Activity
     */
    public void delActivity(Activity act) {
        statck.remove(act);
    }

    /**
     * 遍历堆栈中所有的Activity，将Activity销毁，从而达到整个应用退出的效果
     */
    public void exitSystem() {
        // Entries are not removed here; they leave the stack only through delActivity.
        for (Activity activity : statck) {
            if (activity != null)
                activity.finish();
        }
    }

}
