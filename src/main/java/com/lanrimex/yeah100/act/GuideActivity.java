/*
 * Shows the guide layout and closes with a plain finish(), setting no result, when the start
 * button is tapped.
 */
package com.lanrimex.yeah100.act;

import android.os.Bundle;
import android.view.View;

import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseActivity;

/**
 * 新手引导页面：首次登录时由FragmentTabActivity打开，点击“开始使用”关闭
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        findViewById(R.id.guide_start).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.guide_start) {
            // Uses finish() directly, without the IntentUtil transition animation that other
            // screens use.
            finish();
        }
    }
}
