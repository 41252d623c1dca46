/*
 * Configures RecyclerView's default item animator so adding, removing and moving items each
 * animate over 300 ms, while content changes redraw in place.
 */
package com.lanrimex.yeah100.ui.animator;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * 题库/题目列表的条目动画：增删移动淡入淡出，刷新内容时不闪烁
 */
public class CustomItemAnimator extends DefaultItemAnimator {

    public CustomItemAnimator() {
        setAddDuration(300);
        setRemoveDuration(300);
        setMoveDuration(300);
        // 条目内容变化（如收藏状态）时直接刷新，不做交叉淡入淡出
        setSupportsChangeAnimations(false);
    }
}
