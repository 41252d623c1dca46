// Stand-in for the AndBase (AbAndroid) SlidingMenu (com.ab.view.slidingmenu), not served by Maven:
// a side menu laid over the Activity, opened and closed by code (no swipe gestures, no animation).
package com.ab.view.slidingmenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class SlidingMenu extends RelativeLayout {
    /** setMode: the menu is at the left; 1 (RIGHT) and 2 (LEFT_RIGHT) put it at the right. */
    private static final int LEFT = 0;

    private final FrameLayout mMenuFrame;
    private final View mShade;
    private int mMode = LEFT;
    private OnClosedListener mOnClosedListener;

    public SlidingMenu(Context context) {
        super(context);
        mShade = new View(context);
        mShade.setBackgroundColor(Color.BLACK);
        mShade.setAlpha(0.35f);
        mShade.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showContent();
            }
        });
        addView(mShade, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mMenuFrame = new FrameLayout(context);
        mMenuFrame.setBackgroundColor(Color.WHITE);
        mMenuFrame.setClickable(true);
        addView(mMenuFrame, menuParams(LayoutParams.MATCH_PARENT));
        setVisibility(View.GONE);
    }

    /** Which side: 0 left, 1 right, 2 both (shown at the right). */
    public void setMode(int mode) {
        mMode = mode;
        mMenuFrame.setLayoutParams(menuParams(mMenuFrame.getLayoutParams().width));
    }

    /** Swipe-to-open is not offered in this stand-in: the menu opens by showMenu/toggle. */
    public void setTouchModeAbove(int touchMode) {
    }

    public void setBehindWidthRes(int resId) {
        mMenuFrame.setLayoutParams(menuParams(getResources().getDimensionPixelSize(resId)));
    }

    /** How dark the content behind the open menu gets (0..1). */
    public void setFadeDegree(float degree) {
        mShade.setAlpha(degree);
    }

    /** Lays the menu over the Activity's content; the slide style and action-bar flag change nothing here. */
    public void attachToActivity(Activity activity, int slideStyle, boolean actionbarOverlay) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Inflates the menu's layout; findViewById on this view reaches its views. */
    public void setMenu(int layoutResId) {
        mMenuFrame.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, mMenuFrame, true);
    }

    public void setOnClosedListener(OnClosedListener listener) {
        mOnClosedListener = listener;
    }

    public boolean isMenuShowing() {
        return getVisibility() == View.VISIBLE;
    }

    public void showMenu() {
        setVisibility(View.VISIBLE);
        bringToFront();
    }

    /** Closes the menu; the OnClosedListener hears of it when it was open. */
    public void showContent() {
        if (isMenuShowing()) {
            setVisibility(View.GONE);
            if (mOnClosedListener != null) {
                mOnClosedListener.onClosed();
            }
        }
    }

    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else {
            showMenu();
        }
    }

    private LayoutParams menuParams(int width) {
        LayoutParams params = new LayoutParams(width, LayoutParams.MATCH_PARENT);
        params.addRule(mMode == LEFT ? ALIGN_PARENT_LEFT : ALIGN_PARENT_RIGHT);
        return params;
    }

    public interface OnClosedListener {
        void onClosed();
    }
}
