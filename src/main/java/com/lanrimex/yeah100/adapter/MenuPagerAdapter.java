/*
 * Untitled fragment pager whose pages are the caller's fragment list, read by position.
 */
package com.lanrimex.yeah100.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 菜单页面的Fragment适配器（无标题）
 */
public class MenuPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> mFragments;

    public MenuPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Called only when the fragment manager has no fragment for this position, so the listed
        // instance is reused afterwards.
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
