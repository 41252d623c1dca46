/*
 * Shows question images full screen in a swipeable pager. The list of image strings and the
 * starting position come from the intent, the list goes to ImageViewPagerAdapter, and the pager
 * opens on the given page.
 */
package com.lanrimex.yeah100.act.questionlib;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseActivity;
import com.lanrimex.yeah100.adapter.ImageViewPagerAdapter;

import java.util.ArrayList;

public class QuestionImageActivity extends BaseActivity {

    private HackyViewPager pager;
    private ImageViewPagerAdapter adapter;
    private ArrayList<String> imageList;
    private int imageIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 设置无标题模式
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题
        // 设置全屏模式
        getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);       // 设置窗口模式为全屏
        // The no-title feature and fullscreen flags above are set before super.onCreate and
        // setContentView, because a window feature must be requested before any content is added.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_image);

        initData();
        iniView();
    }

    private void initData() {
        imageList = (ArrayList) getIntent().getSerializableExtra("questionlist.image");
        // Defaults to 0, the first image, when the caller passes no index.
        imageIndex = getIntent().getIntExtra("questionlist.image.index", 0);
    }

    private void iniView() {
        pager = (HackyViewPager) findViewById(R.id.pager);
        pager.setLocked(false);
        adapter = new ImageViewPagerAdapter(getSupportFragmentManager(), imageList, true);
        pager.setAdapter(adapter);
        // Called after setAdapter, because the pager needs its pages before it can select one.
        pager.setCurrentItem(imageIndex);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back on key release closes the viewer and returns true so the key is not handled
            // twice.
            closeAct();
            result = true;
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    public void closeAct() {
        finish();
    }

}
