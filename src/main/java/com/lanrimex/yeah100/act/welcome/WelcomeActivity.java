/*
 * Welcome screen with a single start button. The button clears the isFirstUse flag in the
 * yeah100.cfg preferences and opens LoginActivity.
 */
package com.lanrimex.yeah100.act.welcome;

import android.os.Bundle;
import android.view.View;

import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseActivity;
import com.lanrimex.yeah100.utils.IntentUtil;
import com.lanrimex.yeah100.utils.SPUtil;

/**
 * 欢迎界面（第一次使用时由StartActivity打开）
 */
public class WelcomeActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        findViewById(R.id.welcome_start_tv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 立即体验
            case R.id.welcome_start_tv:
                finishFirstUse();
                break;
        }
    }

    /**
     * 结束第一次使用，进入登录界面
     */
    private void finishFirstUse() {
        SPUtil spUtil = SPUtil.getSharedPreferences(mContext, "yeah100.cfg");
        // Stored in the named file yeah100.cfg rather than the default preferences;
        // ClassLoginActivity also writes credentials to this file.
        spUtil.putBoolean("isFirstUse", false);
        IntentUtil.startActivity(this, LoginActivity.class, true);
    }
}
