package com.lanrimex.yeah100.act.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lanrimex.yeah100.utils.IntentUtil;
import com.lanrimex.yeah100.utils.SystemApp;
import com.lanrimex.yeah100.utils.UMengUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * FragmentActivity版的BaseActivity：创建时加入SystemApp堆栈并建立自己的Volley队列，
 * 销毁时停止队列并移出堆栈。
 */
public class BaseFragmentActivity extends FragmentActivity {
    public Context mContext;
    public SystemApp mSystemApp;
    public RequestQueue mQueue;
    /**
     * 状态栏高度（px）：setStatusAttr设置半透明后内容延伸到状态栏下，
     * 页面用这个高度的占位View让出状态栏；不半透明时为0。
     */
    public float statusHeight = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSystemApp = SystemApp.getInstance();
        mSystemApp.addStack(this);
        mContext = this;
        mQueue = Volley.newRequestQueue(mContext);
    }

    /**
     * 设置状态栏（可在super.onCreate之前调用）
     *
     * @param isTranslucent 是否半透明（内容延伸到状态栏下面）
     * @param color         不半透明时的状态栏颜色
     */
    public void setStatusAttr(boolean isTranslucent, int color) {
        Window window = getWindow();
        if (isTranslucent) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            statusHeight = resId > 0 ? getResources().getDimensionPixelSize(resId) : 0;
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
            statusHeight = 0;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled on key up through IntentUtil.finishActivity. Returning true stops the
        // default back handling from also running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            IntentUtil.finishActivity(this);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UMengUtil.onResume(mContext);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mQueue != null) {
            mQueue.stop();
        }
        mSystemApp.delActivity(this);
    }
}
