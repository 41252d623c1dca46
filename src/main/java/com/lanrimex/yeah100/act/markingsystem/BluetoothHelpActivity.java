/*
 * Shows static Bluetooth help content. The header back button is the only click handled, and it
 * closes the screen with a horizontal transition.
 */
package com.lanrimex.yeah100.act.markingsystem;

import android.os.Bundle;
import android.view.View;

import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseActivity;
import com.lanrimex.yeah100.utils.IntentUtil;
import com.lanrimex.yeah100.utils.constant.AnimEnum;

/**
 * 蓝牙连接帮助界面
 */
public class BluetoothHelpActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_help);
        findViewById(R.id.header_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.header_back:
            IntentUtil.finishActivity(this, AnimEnum.TRANSLATE_HORIZONTAL);
            break;

        // No other view registers this listener, so the default case does nothing.
        default:
            break;
        }
    }
}
