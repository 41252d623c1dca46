/*
 * Keeps one shared instance that reports screen width and height in pixels. Each getInstance call
 * re-reads the given activity's default display into a static DisplayMetrics, so the getters
 * return the size from the latest call and need getInstance to have run first.
 */
package com.lanrimex.yeah100.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸工具类
 */
public class DensityUtil
{
    //创建唯一实例
    private static DensityUtil screenUtil = null;
    
    private DensityUtil(){}
    
    private static DisplayMetrics mDisplayMetrics = null;
    
    /**
     * 获取单例
     * @param activity 窗口
     * @return 屏幕参数工具类单例
     */
    public static DensityUtil getInstance(Activity activity)
    {
        if(screenUtil==null)
            screenUtil = new DensityUtil();
        
        mDisplayMetrics = new DisplayMetrics();
        
        // 获取屏幕尺寸
        activity.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        return screenUtil;
    }
    
    /**
     * 取屏宽
     * @return 屏幕宽度(px)
     */
    public int getWidth()
    {
        return mDisplayMetrics.widthPixels;
    }
    
    /**
     * 取屏高
     * @return 屏幕高度(px)
     */
    public int getHeight()
    {
        return mDisplayMetrics.heightPixels;
    }
    
}
