/*
 * One page of an image viewer. newInstance stores the URL and click-to-close flag in the fragment
 * arguments, and onCreate reads them back. onCreateView inflates the ImageView and, when the flag
 * is set, makes a tap finish the host activity. onActivityCreated runs after the view exists,
 * builds an ImageLoader on the fragment's mQueue, and requests the image into that view.
 */
package com.lanrimex.yeah100.act.questionlib;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseFragment;
import com.lanrimex.yeah100.utils.BitmapCache;

/**
 * 图片浏览的一页：用Volley的ImageLoader显示一张网络图片。
 * isClickFinish为true时，点击图片关闭所在的Activity。
 */
public class ImageFragment extends BaseFragment {

    private static final String IMAGE_URL = "image";
    private static final String IS_CLICK_FINISH = "isClickFinish";

    private String mImageUrl;
    private boolean isClickFinish;

    private ImageView mImageIv;
    private ImageLoader mLoader;

    /**
     * Values go into arguments rather than fields so they are restored when the framework
     * recreates the fragment.
     */
    public static Fragment newInstance(String imageUrl, boolean isClickFinish) {
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        args.putString(IMAGE_URL, imageUrl);
        args.putBoolean(IS_CLICK_FINISH, isClickFinish);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mImageUrl = getArguments().getString(IMAGE_URL);
            // A missing flag defaults to false, so taps do nothing.
            isClickFinish = getArguments().getBoolean(IS_CLICK_FINISH, false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image, container, false);
        mImageIv = (ImageView) view.findViewById(R.id.image_fragment_iv);
        if (isClickFinish) {
            mImageIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getActivity can be null if the fragment has been detached by the time the
                    // tap arrives.
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mQueue由BaseFragment创建，onDestroy时停止
        mLoader = new ImageLoader(mQueue, new BitmapCache());
        // The same mipmap serves as the placeholder while loading and as the image shown on error.
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(mImageIv,
                R.mipmap.question_image_normal, R.mipmap.question_image_normal);
        // A null URL sends no request and leaves the ImageView as inflated.
        if (mImageUrl != null) {
            mLoader.get(mImageUrl, listener);
        }
    }
}
