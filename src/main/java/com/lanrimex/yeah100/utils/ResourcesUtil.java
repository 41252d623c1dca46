/*
 * Reads drawables, colors, dimensions and strings from resources. Drawables and colors go through
 * ContextCompat so they work the same on older API levels, and the rest go through the context's
 * Resources.
 */
package com.lanrimex.yeah100.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * @包名 com.lanrimex.yeah100.utils
 * @类名 ResourcesUtil.java
 * @用途 资源读取工具
 */
public class ResourcesUtil {

    /**
     * 获取图片资源
     */
    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    /**
     * 获取颜色值
     */
    public static int getColor(Context context, int resId) {
        return ContextCompat.getColor(context, resId);
    }

    /**
     * 获取尺寸（像素）
     */
    public static float getDimension(Context context, int resId) {
        // The value is in pixels already scaled for the screen density and is not rounded.
        return context.getResources().getDimension(resId);
    }

    /**
     * 获取字符串
     */
    public static String getString(Context context, int resId) {
        return context.getResources().getString(resId);
    }
}
