/*
 * Pages through a list of image URLs, building a new ImageFragment for each page from its URL and
 * the isClickFinish flag given at construction.
 */
package com.lanrimex.yeah100.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.lanrimex.yeah100.act.questionlib.ImageFragment;

import java.util.List;

public class ImageViewPagerAdapter extends FragmentStatePagerAdapter {

    private boolean isClickFinish;

    private static final String IMAGE_URL = "image";
    List<String> mDatas;

    /**
     * isClickFinish is fixed for the adapter's lifetime and passed unchanged to every page
     * fragment.
     */
    public ImageViewPagerAdapter(FragmentManager fm, List<String> data, boolean isClickFinish) {
        super(fm);
        mDatas = data;
        this.isClickFinish = isClickFinish;
    }

    @Override
    public Fragment getItem(int position) {
        String url = mDatas.get(position);
        Fragment fragment = ImageFragment.newInstance(url, isClickFinish);
        return fragment;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }
}
