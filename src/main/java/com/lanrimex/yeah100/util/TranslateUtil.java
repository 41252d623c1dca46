package com.lanrimex.yeah100.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 动画效果工具类.
 * 
 * <pre>
 * 对弹出的view做动画，实现View的显示和隐藏.
 * </pre>
 * 
 */
public class TranslateUtil {

    /**
     * 显示view.
     * 
     * @param v View.
     * @param fromXDelta 初始位移
     * @param toXDelta 结束位移
     * @param fromYDelta 初始位移
     * @param toYDelta 结束位移
     * @param listener 监听器
     */
    public static void showView(View v, float fromXDelta, float toXDelta,
            float fromYDelta, float toYDelta, Animation.AnimationListener listener) {
        // Both methods do the same thing. Whether it shows or hides depends only on the deltas
        // passed in.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                fromXDelta, toXDelta, fromYDelta, toYDelta);
        // Runs for 300 ms.
        translateAnimation.setDuration(300);
        // Without fill-after the view returns to its layout position when the animation ends. The
        // caller must set its final visibility or position, e.g. in the listener.
        translateAnimation.setFillAfter(false);
        v.startAnimation(translateAnimation);
        translateAnimation.setAnimationListener(listener);
    }

    /**
     * 隐藏服view.
     * 
     * @param v View.
     * @param fromXDelta 初始位移
     * @param toXDelta 结束位移
     * @param fromYDelta 初始位移
     * @param toYDelta 结束位移
     * @param listener 监听器
     */
    public static void hideView(View v, float fromXDelta, float toXDelta,
            float fromYDelta, float toYDelta, Animation.AnimationListener listener) {
        TranslateAnimation translateAnimation = new TranslateAnimation(
                fromXDelta, toXDelta, fromYDelta, toYDelta);
        translateAnimation.setDuration(300);
        translateAnimation.setFillAfter(false);
        v.startAnimation(translateAnimation);
        translateAnimation.setAnimationListener(listener);
    }
}
