package com.lanrimex.yeah100.act.base;


/**
 * BaseActivity (an AppCompatActivity, so a FragmentActivity too) for the fragment hosts: the same
 * SystemApp stack, Volley queue, back key and analytics, plus the status bar height that their
 * fragments read.
 */
public class BaseFragmentActivity extends BaseActivity {
    /**
     * 状态栏高度（px）：setStatusAttr设置半透明后内容延伸到状态栏下，
     * 页面用这个高度的占位View让出状态栏；不半透明时为0。
     */
    public float statusHeight = 0;

    /**
     * 设置状态栏（可在super.onCreate之前调用）
     *
     * @param isTranslucent 是否半透明（内容延伸到状态栏下面）
     * @param color         不半透明时的状态栏颜色
     */
    @Override
    public void setStatusAttr(boolean isTranslucent, int color) {
        super.setStatusAttr(isTranslucent, color);
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        statusHeight = isTranslucent && resId > 0 ? getResources().getDimensionPixelSize(resId) : 0;
    }
}
