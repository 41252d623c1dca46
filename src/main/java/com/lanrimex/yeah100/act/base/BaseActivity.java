/*
 * Base for the app's activities. In onCreate it registers the activity with the SystemApp stack
 * and gives each activity its own Volley request queue. In onDestroy it stops that queue and
 * removes the activity from the stack. The back key is sent to IntentUtil.finishActivity, and
 * resume and pause are reported to analytics. setStatusAttr switches the window's status bar
 * between translucent and a solid color.
 */
package com.lanrimex.yeah100.act.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lanrimex.yeah100.utils.IntentUtil;
import com.lanrimex.yeah100.utils.SystemApp;
import com.lanrimex.yeah100.utils.UMengUtil;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends AppCompatActivity {
    public Context mContext;
    public SystemApp mSystemApp;
    public RequestQueue mQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adding here and removing in onDestroy keeps the SystemApp stack matched to the
        // activities that are alive.
        mSystemApp = SystemApp.getInstance();
        mSystemApp.addStack(this);
        mContext = this;
        // Subclasses add their requests to mQueue; onDestroy stops it, so requests belong to this
        // activity's lifetime.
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
        // Translucent lets content draw under the status bar. Otherwise the flag is cleared and
        // the window draws the bar itself so setStatusBarColor takes effect.
        if (isTranslucent) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so super.onKeyUp's default back handling does not
        // also run.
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
