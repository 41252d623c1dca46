/*
 * Plain holder for the look of one swipe menu button: background, icon, title text with its size
 * and color, and width, all read back when a row builds its menu view.
 */
package com.lanrimex.yeah100.ui.swipe;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 侧滑菜单项：背景、宽度、标题（文字/大小/颜色）、图标
 */
public class SwipeMenuItem {

    private Context mContext;
    private String title;
    private Drawable icon;
    private Drawable background;
    private int titleColor;
    private int titleSize;
    private int width;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(int resId) {
        // The drawable is loaded at once through the context given to the constructor, so the
        // resource id must be valid when this is called.
        this.icon = mContext.getResources().getDrawable(resId);
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    /**
     * @return 标题字号（sp）
     */
    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    /**
     * @return 菜单项宽度（px）
     */
    public int getWidth() {
        return width;
    }

    /**
     * Width defaults to 0, and a row's menu width is the sum of its item widths, so an item left
     * at 0 takes up no space.
     */
    public void setWidth(int width) {
        this.width = width;
    }
}
