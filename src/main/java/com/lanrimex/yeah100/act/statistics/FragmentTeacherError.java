/*
 * Shows per-question failure rates for the objective questions of the hosting activity's
 * examination in a RecyclerView. Once the view exists and the fragment is visible, lazyLoad runs
 * initData, initFragment and configWidget in that order. configWidget starts the refresh spinner
 * and calls the same listener that pull-to-refresh uses, so the first load and every refresh send
 * the same request. A successful response replaces mList in place, sorts it and notifies the
 * adapter, and the answers array reveals the E to H option headers. The adapter is built with the
 * shared list, the list of MyHScrollView and the fragment itself.
 */
package com.lanrimex.yeah100.act.statistics;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseFragment;
import com.lanrimex.yeah100.adapter.FragmentTeacherErrorAdapter;
import com.lanrimex.yeah100.entity.statistics.ObjectiveTopic;
import com.lanrimex.yeah100.util.http.ExaminationRequest;
import com.lanrimex.yeah100.ui.MyHScrollView;
import com.lanrimex.yeah100.utils.LogUtil;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.collections.FailureRateCollections;
import com.lanrimex.yeah100.utils.constant.PaperType;
import com.lanrimex.yeah100.utils.constant.ResultCode;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description : 教师端错误率
 */
public class FragmentTeacherError extends BaseFragment {
    private boolean isPrepared;

    private TeacherStatisticsActivity mActivity;
    private ExaminationRequest mRequest;

    /**
     * Shared with the adapter and the header MyHScrollView; the header view is added in
     * initFragment.
     */
    private List<MyHScrollView> myHScrollViews;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecycleList;

    public TextView mEmptyTv;
    public TextView mSelectE;
    public TextView mSelectF;
    public TextView mSelectG;
    public TextView mSelectH;

    public List<ObjectiveTopic> mList;
    public FragmentTeacherErrorAdapter mAdapter;

    /**
     * Kept in a field so configWidget can call it directly for the first load as well as on swipe.
     */
    public SwipeRefreshLayout.OnRefreshListener mRefreshListener;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_teacher_error, container, false);

        // Marks the view as ready; lazyLoad needs getView() to be non-null.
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
        if (!isPrepared || !isVisible) {
            return;
        }
        // 初始化数据
        initData();
        // 初始化控件
        initFragment();
        // 配置控件
        configWidget();

        // Cleared after setup so that later visibility changes do not create a second adapter or
        // send another first request.
        isPrepared = false;
    }

    private void initData() {
        mActivity = (TeacherStatisticsActivity) getActivity();
        mRequest = ExaminationRequest.getInstance();
        myHScrollViews = new ArrayList<>();
        mList = new ArrayList<>();
        // The adapter holds this same mList instance, so updates must change mList in place and
        // then notify; assigning a new list would leave the adapter on the old one.
        mAdapter = new FragmentTeacherErrorAdapter(mContext, myHScrollViews, mList, this);
    }

    private void initFragment() {
        mSelectE = (TextView) getView().findViewById(R.id.statistics_t_select_e);
        mSelectF = (TextView) getView().findViewById(R.id.statistics_t_select_f);
        mSelectG = (TextView) getView().findViewById(R.id.statistics_t_select_g);
        mSelectH = (TextView) getView().findViewById(R.id.statistics_t_select_h);

        mRecycleList = (RecyclerView) getView().findViewById(R.id.statistics_teacher_error_rv);
        mSwipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.statistics_teacher_error_swipe);
        mEmptyTv = (TextView) getView().findViewById(R.id.statistics_t_error_empty_tv);

        MyHScrollView myHScrollView = (MyHScrollView) getView().findViewById(R.id.statistics_t_error_title_mhv);
        // The header registers itself in the shared list and receives that list.
        myHScrollViews.add(myHScrollView);
        myHScrollView.setMyHScrollViews(myHScrollViews);
    }

    /**
     * 配置组件
     */
    private void configWidget() {
        mRecycleList.setAdapter(mAdapter);
        mRecycleList.setLayoutManager(new LinearLayoutManager(getActivity()));

        mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                failureRateObjectStatisticRequest();
            }
        };
        mSwipeRefreshLayout.setColorScheme(R.color.statistics_appbar_primary);
        mSwipeRefreshLayout.setOnRefreshListener(mRefreshListener);

        // setRefreshing is posted to the view's queue, so it runs on a later pass of the UI thread
        // instead of during this setup call.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });

        // Starts the first load through the refresh listener rather than through a user swipe.
        mRefreshListener.onRefresh();
    }

    /**
     * 错误率Request
     */
    private void failureRateObjectStatisticRequest() {
        JsonObjectRequest request = mRequest.tFailureRateObjectRequest(mActivity.mExamination.getId(), null, PaperType.NONE, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                failureRateObjectStatisticListener(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only the spinner is stopped; mList is not touched, so the previous items stay on
                // screen.
                mSwipeRefreshLayout.setRefreshing(false);
                mRequest.disposeError(mContext, mLoadDialog, error, "获取题目分析失败");
            }
        });
        mQueue.add(request);
    }

    /**
     * 错误率返回数据
     *
     * @param response
     */
    private void failureRateObjectStatisticListener(JSONObject response) {
        try {
            String resultCode = response.getString("resultCode");
            if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                JSONArray jsonArray = response.getJSONArray("objFailureRatioInfos");
                Gson gson = new Gson();
                Type type = new TypeToken<List<ObjectiveTopic>>() {
                }.getType();
                List<ObjectiveTopic> objectiveTopics = gson.fromJson(jsonArray.toString(), type);
                // An empty result shows the empty text and clears the previous items from mList and
                // the adapter.
                if (objectiveTopics == null || objectiveTopics.size() == 0) {
                    mEmptyTv.setVisibility(View.VISIBLE);
                    mList.clear();
                    mAdapter.notifyDataSetChanged();
                } else {
                    mEmptyTv.setVisibility(View.GONE);
                    mList.clear();
                    mList.addAll(objectiveTopics);
                    topicNoSort();
                }

                // Read after the list has been updated; if answers is missing, the exception is
                // caught and shows the failure toast even though the list has already changed.
                JSONArray answers = response.getJSONArray("answers");
                String[] standardAnswers = gson.fromJson(answers.toString(), String[].class);

                // Only E, F, G and H are matched and other letters are ignored; headers are only
                // ever made visible here, so they stay shown on later refreshes.
                for (int i = 0; i < standardAnswers.length; i++) {
                    String answer = standardAnswers[i];
                    if (answer.equals("E")) {
                        mSelectE.setVisibility(View.VISIBLE);
                    } else if (answer.equals("F")) {
                        mSelectF.setVisibility(View.VISIBLE);
                    } else if (answer.equals("G")) {
                        mSelectG.setVisibility(View.VISIBLE);
                    } else if (answer.equals("H")) {
                        mSelectH.setVisibility(View.VISIBLE);
                    }
                }
            } else if (resultCode.equals(ResultCode.result_000012E.resultCode)) {
                MyToast.showShort(mContext, R.string.examination_08061_000012E);
            } else if (resultCode.equals(ResultCode.result_300001E.resultCode)) {
                MyToast.showShort(mContext, R.string.examination_08062_300001E);
            } else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
                MyToast.showShort(mContext, R.string.examination_080699_999999E);
            } else {
                MyToast.showShort(mContext, "获取题目分析失败");
            }
        } catch (Exception e) {
            // Logs the exception before showing the generic failure toast.
            LogUtil.e("json异常", e);
            MyToast.showShort(mContext, "获取题目分析失败");
        } finally {
            // Posted on every path through this listener so the spinner always stops, whatever the
            // result code.
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    /**
     * 题号排序进行Adapter刷新
     */
    private void topicNoSort() {
        // Sorts mList in place with FailureRateCollections before notifying, so the adapter sees
        // the sorted order.
        Collections.sort(mList, new FailureRateCollections(false, 1));
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 重新开始
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 销毁
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the request queue shared through BaseFragment; onResume and onPause only call the
        // superclass.
        mQueue.stop();
    }
}
