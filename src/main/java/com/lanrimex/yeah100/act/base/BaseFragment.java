/*
 * Base for fragments. onActivityCreated stores the host activity in the shared static mContext,
 * keeps a typed reference when the host is a MarkingMenuActivity or EMenuActivity, and creates a
 * Volley queue once; onDestroy stops it. onResume and onPause report page start and end to
 * analytics under the fragment's simple class name. setUserVisibleHint keeps isVisible current and
 * calls onVisible or onInvisible. onVisible calls lazyLoad, which subclasses override to load only
 * when shown.
 */
package com.lanrimex.yeah100.act.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lanrimex.yeah100.act.markingsystem.EMenuActivity;
import com.lanrimex.yeah100.act.markingsystem.MarkingMenuActivity;
import com.lanrimex.yeah100.util.dialog.LoadDialog;
import com.lanrimex.yeah100.utils.UMengUtil;

public class BaseFragment extends Fragment {
    /**
     * Static, so all fragments share it. It holds whichever activity last ran onActivityCreated or
     * onResume in any fragment.
     */
    public static Context mContext;
    public RequestQueue mQueue;
    public LoadDialog mLoadDialog;
    protected boolean isVisible;
    public MarkingMenuActivity mMarkingMenuActivity;
    public EMenuActivity mEMenuActivity;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
        if(getActivity() instanceof MarkingMenuActivity){
            mMarkingMenuActivity = (MarkingMenuActivity)getActivity();
        }
        if(getActivity() instanceof EMenuActivity){
            mEMenuActivity = (EMenuActivity)getActivity();
        }
        // The queue is created only on the first onActivityCreated of this instance; later calls
        // reuse it.
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(mContext);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mContext = getActivity();
        UMengUtil.onPageStart(this.getClass().getSimpleName());
        UMengUtil.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        UMengUtil.onPageEnd(this.getClass().getSimpleName());
        UMengUtil.onPause(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mQueue != null) {
            mQueue.stop();
        }
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            isVisible = true;
            // setUserVisibleHint can arrive before the view exists, so a lazyLoad override must
            // check its own readiness as well as isVisible.
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }
    /**
     * 可见
     */
    protected void onVisible(){
        lazyLoad();
    }
    /**
     * 不可见
     */
    protected void onInvisible(){}
    /**
     * 延时加载
     */
    protected void lazyLoad(){}
}
