/*
 * ViewPager for browsing images with two guards on both touch entry points. While locked, every
 * event is refused so pages cannot be swiped. Otherwise the superclass handler runs, and an
 * IllegalArgumentException from it is logged and reported as not handled instead of crashing.
 */
package com.lanrimex.yeah100.act.questionlib;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 图片浏览用的ViewPager：setLocked(true)时不能左右滑动翻页；
 * 同时吞掉多点触控时ViewPager偶尔抛出的IllegalArgumentException。
 */
public class HackyViewPager extends ViewPager {

    /**
     * 是否锁定（锁定时不响应滑动翻页）
     */
    private boolean isLocked;

    public HackyViewPager(Context context) {
        super(context);
        isLocked = false;
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        isLocked = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false from intercept leaves the gesture with child views, such as a zoomable
        // image.
        if (isLocked) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isLocked) {
            return false;
        }
        try {
            return super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 锁定/解锁滑动翻页
     */
    public void setLocked(boolean isLocked) {
        // Takes effect from the next touch event. Only touch paging is blocked; programmatic page
        // changes are not.
        this.isLocked = isLocked;
    }
}
