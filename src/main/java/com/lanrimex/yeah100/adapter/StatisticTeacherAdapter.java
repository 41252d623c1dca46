/*
 * Pager adapter for the teacher statistics screen; it adds nothing of its own and passes the
 * manager, titles and fragments straight to MarkingViewPagerAdapter.
 */
package com.lanrimex.yeah100.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Desc 老师数据统计的ViewPager适配器：每页一个Fragment，标题来自titles（TabLayout显示）
 */
public class StatisticTeacherAdapter extends MarkingViewPagerAdapter {

    public StatisticTeacherAdapter(FragmentManager fm, String[] titles, List<Fragment> fragments) {
        super(fm, titles, fragments);
    }
}
