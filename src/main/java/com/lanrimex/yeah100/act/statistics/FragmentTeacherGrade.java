/*
 * Shows one examination's scores per student, for a teacher, in a swipe-to-refresh RecyclerView.
 * Setup runs through lazyLoad only after the view is inflated and the fragment is visible. It
 * builds the list and adapter, binds the views, then starts a first refresh. Each refresh sends a
 * Volley score-list request with the host activity's examination id. The JSON reply is parsed by
 * Gson into class groups, flattened into mList with every student tagged by class, sorted, and
 * shown. The header's horizontal scroll view is the first entry of myHScrollViews, the same list
 * handed to the adapter.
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
import com.lanrimex.yeah100.adapter.FragmentTeacherGradeAdapter;
import com.lanrimex.yeah100.entity.statistics.ClassScoreInfo;
import com.lanrimex.yeah100.entity.statistics.StudentAnswer;
import com.lanrimex.yeah100.entity.statistics.StudentScoreInfo;
import com.lanrimex.yeah100.util.http.ExaminationRequest;
import com.lanrimex.yeah100.ui.MyHScrollView;
import com.lanrimex.yeah100.utils.LogUtil;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.collections.GradeCollections;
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
 * Desc:老师版统计-学生成绩
 */
public class FragmentTeacherGrade extends BaseFragment {

    /**
     * Set true when the view is inflated and cleared after setup, so lazyLoad initialises at most
     * once per inflated view.
     */
    private boolean isPrepared;
    /**
     * Supplies mExamination, whose id goes into every request; the cast in initData requires this
     * fragment to be hosted by TeacherStatisticsActivity.
     */
    private TeacherStatisticsActivity mActivity;

    private RecyclerView mRecycleList;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Created in configWidget; each onRefresh call issues a fresh score request.
     */
    public SwipeRefreshLayout.OnRefreshListener mRefreshListener;
    private TextView mEmptyTv;

    private ExaminationRequest mRequest;
    private List<MyHScrollView> myHScrollViews;//左右滑动view 在同一个父容器不同自容器横向滑动同步

    public FragmentTeacherGradeAdapter mAdapter;
    /**
     * Flat list of students across all classes; the object given to the adapter in initData is
     * only cleared and refilled here, never reassigned.
     */
    public List<StudentScoreInfo> mList;
    public StudentAnswer mStudentAnswer;
    public StudentScoreInfo mCurrentStudentScoreInfo;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_teacher_grade, container, false);
        // Marks the view as ready; lazyLoad still waits for visibility before doing any work.
        isPrepared = true;
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If the fragment is not yet visible, the guard in lazyLoad returns and nothing is set up
        // here.
        lazyLoad();
    }

    @Override
    protected void lazyLoad() {
        // Setup needs both an inflated view, for findViewById, and visibility, so hidden tabs do
        // not load early.
        if (!isPrepared || !isVisible) {
            return;
        }
        // Order matters: initData creates myHScrollViews and the adapter that initFragment and
        // configWidget use.
        initData();
        initFragment();
        configWidget();
        isPrepared = false;
    }

    private void initData() {
        mActivity = (TeacherStatisticsActivity)getActivity();
        mRequest = ExaminationRequest.getInstance();
        myHScrollViews = new ArrayList<>();
        mList = new ArrayList<>();
        mAdapter = new FragmentTeacherGradeAdapter(mContext,myHScrollViews,mList);
    }

    private void initFragment() {
        mRecycleList = (RecyclerView) getView().findViewById(R.id.statistics_teacher_rv);
        mSwipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.statistics_teacher_swipe);
        mEmptyTv = (TextView) getView().findViewById(R.id.statistics_t_grade_empty_tv);

        // The title row's scroll view joins the shared list and receives the list itself.
        MyHScrollView myHScrollView = (MyHScrollView)getView().findViewById(R.id.statistics_t_title_mhv);
        myHScrollViews.add(myHScrollView);
        myHScrollView.setMyHScrollViews(myHScrollViews);
    }

    private void configWidget() {
        mRecycleList.setAdapter(mAdapter);
        mRecycleList.setLayoutManager(new LinearLayoutManager(getActivity()));

        mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                studentGradeRequest();
            }
        };

        // The spinner is turned on through post() so it is set after the layout is attached.
        mSwipeRefreshLayout.setColorScheme(R.color.statistics_appbar_primary);
        mSwipeRefreshLayout.setOnRefreshListener(mRefreshListener);
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });
        // setRefreshing does not call the listener, so the first load is started directly.
        mRefreshListener.onRefresh();

    }

    /**
     * 请求 考试成绩列表
     */
    private void studentGradeRequest() {
        JsonObjectRequest request = mRequest.tScoreListRequest(
                mActivity.mExamination.getId(),
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject json) {
                        scoreInfosListener(json);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Stop the spinner before reporting a network failure.
                        mSwipeRefreshLayout.setRefreshing(false);
                        mRequest.disposeError(mContext, mLoadDialog, error, "获取考生成绩失败");
                    }
                });
        mQueue.add(request);
    }

    /**
     * 考试成绩 请求成功监听
     */
    private void scoreInfosListener(JSONObject json) {
        try {
            // A missing resultCode throws JSONException, which the catch below turns into the
            // generic failure toast.
            String resultCode = json.getString("resultCode");

            if (resultCode.equals(ResultCode.result_ok.resultCode)) {

                JSONArray jsonArray = json.getJSONArray("classScores");

                Gson gson = new Gson();
                Type type = new TypeToken<List<ClassScoreInfo>>() {
                }.getType();
                List<ClassScoreInfo> classScores = gson.fromJson(jsonArray.toString(), type);

                // setList still runs on an empty result so rows from an earlier refresh are
                // cleared.
                if (classScores == null || classScores.size() == 0) {
                    mEmptyTv.setVisibility(View.VISIBLE);
                    setList(classScores);
                } else {
                    mEmptyTv.setVisibility(View.GONE);
                    setList(classScores);
                    mAdapter.notifyDataSetChanged();
                }

            } else if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
                MyToast.showShort(mContext, R.string.examination_08041_000001E);
            } else if (resultCode.equals(ResultCode.result_000012E.resultCode)) {
                MyToast.showShort(mContext, R.string.examination_08042_000012E);
            } else if (resultCode.equals(ResultCode.result_300001E.resultCode)) {
                MyToast.showShort(mContext, R.string.examination_08043_300001E);
            } else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
                MyToast.showShort(mContext, R.string.examination_080499_999999E);
            } else {
                MyToast.showShort(mContext, "获取考生成绩失败");
            }
        } catch (Exception e) {
            LogUtil.e("", e);
            MyToast.showShort(mContext, "获取考生成绩失败");
        } finally {
            // Runs for every parsed or failed response, so the spinner never stays on after a
            // reply.
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            });

        }
    }

    /**
     * 转换对象制作列表数据
     *
     * @param classScores
     */
    private void setList(List<ClassScoreInfo> classScores) {
        // Clearing first keeps repeated refreshes from duplicating students.
        mList.clear();

        for (ClassScoreInfo info : classScores) {
            // Classes without a student list are skipped.
            if(info.getStudentScores() != null) {
                for (StudentScoreInfo student : info.getStudentScores()){
                    // The flat list loses grouping, so each student carries its class; classes of
                    // 3 and 2 students give 5 tagged entries.
                    student.setClassId(info.getClassId());
                    student.setClassName(info.getClassName());
                    mList.add(student);
                }
            }
        }

        studentNoSort();
    }

    /**
     * 排序并刷新列表
     */
    private void studentNoSort() {
        // Sort order comes from GradeCollections with these arguments; notifying redraws in the
        // new order.
        Collections.sort(mList, new GradeCollections(false, 1));
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the inherited Volley queue used for score requests.
        mQueue.stop();
    }

}
