/*
 * Switches a screen between its loading, failed and loaded states by toggling four child views
 * found by id under the given root: the data area, the loading frame, a refresh link and a
 * progress bar. Callers show loading, or loadingDouble when content is already shown, and then
 * call loadSuccess or loadFail. loadSuccess fades the loading frame out rather than hiding it at
 * once. A null-safe helper also dismisses a ProgressDialog.
 */
package com.lanrimex.yeah100.util;

import android.app.ProgressDialog;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.lanrimex.yeah100.R;

public class LoadUtil {

    /**
     * 加载失败
     *
     * @param view
     * @param onClickListener
     *            重新加載事件
     */
    public static void loadFail(View view, View.OnClickListener onClickListener) {
        // A null root is ignored. A root without these ids makes findViewById return null, and the
        // calls below then throw.
        if (view != null) {
            view.findViewById(R.id.data_view).setVisibility(View.GONE);
            view.findViewById(R.id.part_load_fl).setVisibility(View.VISIBLE);

            TextView refreshTv = (TextView) view.findViewById(R.id.refresh);
            refreshTv.setVisibility(View.VISIBLE);
            // The listener is attached each time a failure is shown and replaces any earlier one.
            refreshTv.setOnClickListener(onClickListener);

            view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
            refreshTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        }
    }

    public static void loadSuccess(View view) {
        if (view != null) {
            view.findViewById(R.id.data_view)
                    .setVisibility(View.VISIBLE);
            View loadV = view.findViewById(R.id.part_load_fl);
            // The loading frame stays visible during the 300 ms fade and is only set GONE when the
            // animation ends.
            hideLoad(loadV);
        }
    }

    /**
     * Unlike loadFail and loadSuccess, this has no null check, so view must not be null.
     */
    public static void loading(View view) {
        view.findViewById(R.id.data_view)
                .setVisibility(View.GONE);
        view.findViewById(R.id.part_load_fl)
                .setVisibility(View.VISIBLE);
        view.findViewById(R.id.refresh).setVisibility(View.GONE);
        view.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
    }

    /**
     * 正在加载 ,重载（第二次加载)
     *
     * @param view
     */
    public static void loadingDouble(View view) {
        // data_view is left as it is, so content already on screen stays under the loading frame
        // during a reload.
        view.findViewById(R.id.part_load_fl)
                .setVisibility(View.VISIBLE);
        view.findViewById(R.id.refresh).setVisibility(View.GONE);
        view.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
    }

    private static void hideLoad(final View v) {
        AlphaAnimation anim = new AlphaAnimation(1f, 0f);
        anim.setDuration(300);
        // The listener is set just after startAnimation and still receives onAnimationEnd, because
        // the animation runs on a later frame.
        v.startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Without this the view would return to full opacity after the fade, since an
                // AlphaAnimation without fillAfter does not keep its final alpha.
                v.setVisibility(View.GONE);
            }
        });
    }

    public static void dismiss(ProgressDialog progressDialog)
    {
        // Null-safe, so a caller can dismiss a dialog that was never created.
        if(progressDialog != null)
        {
            progressDialog.dismiss();
        }
    }
}
