/*
 * Holds the ordered menu items built for one list row, along with the context they were created
 * with; getMenuItems hands out the live list itself.
 */
package com.lanrimex.yeah100.ui.swipe;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 侧滑菜单：由SwipeMenuCreator.create(SwipeMenu)填入菜单项
 */
public class SwipeMenu {

    private Context mContext;
    private List<SwipeMenuItem> mItems;

    public SwipeMenu(Context context) {
        mContext = context;
        mItems = new ArrayList<SwipeMenuItem>();
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * 添加菜单项，显示顺序即添加顺序（菜单项下标从0开始）
     */
    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }
}
