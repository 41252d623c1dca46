/*
 * Fragment inside MarkingMenuActivity that loads the automatically detected error list for the
 * current examination and shows it through ProofreadingAdapter. Loading is deferred: lazyLoad is
 * called from onActivityCreated and, through BaseFragment, from the visibility hint. It sets up
 * and sends the first request only when the view exists and the fragment is visible, then clears
 * isPrepared so this happens once. A failed request shows a refresh bar; tapping it hides the bar
 * and requests again.
 */
package com.lanrimex.yeah100.act.markingsystem;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseFragment;
import com.lanrimex.yeah100.adapter.ProofreadingAdapter;
import com.lanrimex.yeah100.entity.marking.ErrorExamitation;
import com.lanrimex.yeah100.http.MarkingSystemRequest;
import com.lanrimex.yeah100.utils.MyToast;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentProofreading extends BaseFragment implements View.OnClickListener {
    private ProgressWheel mProgress;
    public RecyclerView mProfRecyclerView;
    private ProofreadingAdapter mAdapter;
    /**
     * These fields hide BaseFragment's mContext and mMarkingMenuActivity; the methods here use
     * these two, set in initData.
     */
    private Context mContext;
    public MarkingMenuActivity mMarkingMenuActivity;
    private MarkingSystemRequest mRequest;
    private List<ErrorExamitation> mList ;
    private FrameLayout mRefreshFl;
    private TextView mRefreshTv;
    /**
     * Set true in onCreateView and false after the first load, so setup runs at most once per
     * created view.
     */
    private boolean isPrepared;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_proofreading, container, false);
        isPrepared = true;
        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        lazyLoad();
    }
    @Override
    protected void lazyLoad() {
        // Example: if the visible hint arrives before onCreateView, isPrepared is false and this
        // returns; onActivityCreated then calls it again with both flags true and loads. If the
        // fragment is not visible yet, loading waits for setUserVisibleHint(true).
        if (!isPrepared || !isVisible) {
            return;
        }
        initData();
        initWidget();
        configWidget();
        isPrepared = false;
    }

    private void initData() {
        // The cast throws ClassCastException unless the host is a MarkingMenuActivity.
        mContext=mMarkingMenuActivity=(MarkingMenuActivity)getActivity();
        mRequest=MarkingSystemRequest.getInstance();
        mList=new ArrayList<>();
        mAdapter=new ProofreadingAdapter(getContext(),mList,mMarkingMenuActivity.mExamination.getLastModifiedTime());
    }

    private void initWidget(){
        mProfRecyclerView = (RecyclerView) getView().findViewById(R.id.RECY_proofreading_list);
        mProgress = (ProgressWheel) getView().findViewById(R.id.proofeading_progress);
        mRefreshFl = (FrameLayout) getView().findViewById(R.id.topic_refresh_fl);
        mRefreshTv = (TextView) getView().findViewById(R.id.include_refresh_tv);
        mRefreshTv.setTextColor(mContext.getResources().getColor(R.color
                .marking_appbar_primaryDark));
        mRefreshTv.setOnClickListener(this);
    }
    private void configWidget() {
        mProfRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mProfRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mProfRecyclerView.setAdapter(mAdapter);
        mProfRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // With no examination no request is sent and the list stays empty.
        if (mMarkingMenuActivity.mExamination != null) {
            getProofeadingList(mMarkingMenuActivity.mExamination.getId());
        }
    }
    private void getProofeadingList(String examinationId){
        mProgress.setVisibility(View.VISIBLE);
        JsonObjectRequest request=mRequest.getErrorInfoExaminationRequest(examinationId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mProgress.setVisibility(View.GONE);
                try {
                    // "200026E" shows a toast saying there are no errors. "000000I" parses
                    // automateErrorList and hands the new list to the adapter. Any other code
                    // shows nothing.
                    if(response.getString("resultCode").equalsIgnoreCase("200026E")){
                        MyToast.showLong(mContext,"本次阅卷暂无错误信息");
                    }
                    if(response.getString("resultCode").equalsIgnoreCase("000000I")){
                        String s=response.getJSONArray("automateErrorList").toString();
                        Type type = new TypeToken<List<ErrorExamitation>>() {
                        }.getType();
                        mList=new Gson().fromJson(s, type);
                        mAdapter.reflashDate(mList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mProgress.setVisibility(View.GONE);
                mRequest.disposeError(mContext,mLoadDialog,error,"获取校对的数据失败");
                // Showing the refresh bar lets the user retry through onClick.
                mRefreshFl.setVisibility(View.VISIBLE);
            }
        });
        mQueue.add(request);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mQueue.stop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topic_add_tv:
                if (mRefreshFl.getVisibility() == View.VISIBLE) {
                    MyToast.showShort(mContext, "请先刷新！");
                }
                break;
            case R.id.include_refresh_tv:
                // Hides the bar before asking again; a new failure shows it again.
                mRefreshFl.setVisibility(View.GONE);
                if (mMarkingMenuActivity.mExamination != null) {
                    getProofeadingList(mMarkingMenuActivity.mExamination.getId());
                }
                break;
            default:
                break;
        }
    }
}
