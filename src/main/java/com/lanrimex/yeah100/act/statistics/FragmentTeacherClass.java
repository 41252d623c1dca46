/*
 * Shows a teacher's class score analysis for one examination. Once the view is inflated and the
 * fragment is visible, lazyLoad runs initData and then initWidget, which finds the views and sends
 * one Volley request using the hosting activity's examination id. A successful response fills
 * mClassStatisticInfoList and mTotalScore. setWidgetData then writes the five score-band labels,
 * the counts and the pillar heights, and rebuilds the per-class rows and the per-band rows. The
 * progress wheel, refresh frame and scroll view are switched between the loading, error and
 * content states.
 */
package com.lanrimex.yeah100.act.statistics;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseFragment;
import com.lanrimex.yeah100.entity.statistics.ClassStatisticInfo;
import com.lanrimex.yeah100.util.http.ExaminationRequest;
import com.lanrimex.yeah100.utils.ClassStatisticsUtil;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.constant.ResultCode;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentTeacherClass extends BaseFragment {
    /**
     * Set true each time the view is inflated and cleared after the first successful lazyLoad, so
     * setup and the request run once per inflated view.
     */
    private boolean isPrepared;

    /**
     * Hosting activity, cast in initData; its mExamination supplies the id sent with the request.
     */
    private TeacherStatisticsActivity mActivity;
    private ExaminationRequest mRequest;

    private ProgressWheel mProgress;
    private FrameLayout mResfreshFl;

    public ScrollView mScrollView;

    private TextView m60NumberTv;
    private TextView m70NumberTv;
    private TextView m80NumberTv;
    private TextView m90NumberTv;
    private TextView m59NumberTv;

    private TextView m90pScoreTv;
    private TextView m80pScoreTv;
    private TextView m70pScoreTv;
    private TextView m60pScoreTv;
    private TextView m59pScoreTv;

    private TextView mPart90pScoreTv;
    private TextView mPart80pScoreTv;
    private TextView mPart70pScoreTv;
    private TextView mPart60pScoreTv;
    private TextView mPart59pScoreTv;

    private View m60PillarBg;
    private View m70PillarBg;
    private View m80PillarBg;
    private View m90PillarBg;
    private View m59PillarBg;

    /**
     * Pixel height read from a dimension resource; each pillar's height is this value times its
     * ratio, truncated to int.
     */
    private int mPillarMaxHeight;

    private LinearLayout mClassStatisticsLL;
    public LinearLayout mScoreStatisticsLL;

    /**
     * 网络请求返回的数据
     */
    private List<ClassStatisticInfo> mClassStatisticInfoList = null;
    /**
     * Full mark taken from the response; it stays 0 if the response never carries totalScore, and
     * then every band label reads 0.
     */
    private float mTotalScore;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_teacher_class, container, false);

        // Marks the view as ready; lazyLoad must not run before this because initWidget calls
        // getView().findViewById.
        isPrepared = true;

        return view;
    }

    /**
     * 初始化数据、控件
     *
     * @param savedInstanceState
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If isVisible is false at this point, the guard in lazyLoad makes this call do nothing.
        lazyLoad();
    }

    @Override
    protected void lazyLoad() {
        // Both conditions are needed: a view to look up widgets in and a visible fragment before
        // the network request is sent.
        if (!isPrepared || !isVisible) {
            return;
        }
        // 初始化Data
        initData();
        // 初始化Widget
        initWidget();

        // Cleared only after setup, so later visibility changes do not repeat initialization or
        // the request.
        isPrepared = false;
    }

    private void initData() {
        // Must run before initWidget, because the request uses mActivity and mRequest; mContext is
        // also set here for toasts and row inflation.
        mContext = mActivity = (TeacherStatisticsActivity) getActivity();
        mRequest = ExaminationRequest.getInstance();
        mPillarMaxHeight = (int) mActivity.getResources().getDimension(R.dimen.pillar_bg_max_height);
        // Created before the request so the response listener can clear it and refill it in place.
        mClassStatisticInfoList = new ArrayList<>();
    }

    private void initWidget() {
        mProgress = (ProgressWheel) getView().findViewById(R.id.statistics_class_progress);
        mResfreshFl = (FrameLayout) getView().findViewById(R.id.topic_refresh_fl);

        mScrollView = (ScrollView) getView().findViewById(R.id.data_view);

        m60NumberTv = (TextView) getView().findViewById(R.id.t_60_number);
        m70NumberTv = (TextView) getView().findViewById(R.id.t_70_number);
        m80NumberTv = (TextView) getView().findViewById(R.id.t_80_number);
        m90NumberTv = (TextView) getView().findViewById(R.id.t_90_number);
        m59NumberTv = (TextView) getView().findViewById(R.id.t_59_number);

        m90pScoreTv = (TextView) getView().findViewById(R.id.score_p_90);
        m80pScoreTv = (TextView) getView().findViewById(R.id.score_p_80);
        m70pScoreTv = (TextView) getView().findViewById(R.id.score_p_70);
        m60pScoreTv = (TextView) getView().findViewById(R.id.score_p_60);
        m59pScoreTv = (TextView) getView().findViewById(R.id.score_p_under_60);

        mPart90pScoreTv = (TextView) getView().findViewById(R.id.part_score_90_100);
        mPart80pScoreTv = (TextView) getView().findViewById(R.id.part_score_80_90);
        mPart70pScoreTv = (TextView) getView().findViewById(R.id.part_score_70_80);
        mPart60pScoreTv = (TextView) getView().findViewById(R.id.part_score_60_70);
        mPart59pScoreTv = (TextView) getView().findViewById(R.id.part_score_under_60);

        m60PillarBg = getView().findViewById(R.id.t_60_pillar_bg);
        m70PillarBg = getView().findViewById(R.id.t_70_pillar_bg);
        m80PillarBg = getView().findViewById(R.id.t_80_pillar_bg);
        m90PillarBg = getView().findViewById(R.id.t_90_pillar_bg);
        m59PillarBg = getView().findViewById(R.id.t_59_pillar_bg);

        mClassStatisticsLL = (LinearLayout) getView().findViewById(R.id.t_part_class_statistic);
        mScoreStatisticsLL = (LinearLayout) getView().findViewById(R.id.t_part_score_statistic);

        // 获取班级分析数据请求
        getClassStatisticsInfoRequest();
    }


    /**
     * 班级分析
     */
    private void getClassStatisticsInfoRequest() {
        // Loading state: content and spinner shown, refresh frame hidden; the error callback below
        // reverses this to show the refresh frame instead.
        mScrollView.setVisibility(View.VISIBLE);
        mResfreshFl.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);
        JsonObjectRequest request = mRequest.tClassStatisticsRequest(mActivity.mExamination.getId(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                getClassStatisticsInfoListener(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mRequest.disposeError(mContext, mLoadDialog, error, "获取班级分析失败");
                mProgress.setVisibility(View.GONE);
                mResfreshFl.setVisibility(View.VISIBLE);
                mScrollView.setVisibility(View.GONE);
            }
        });
        // mQueue comes from BaseFragment and is stopped in onDestroy.
        mQueue.add(request);
    }

    /**
     * Parses the response; only result_ok reaches parsing, and each known error code maps to its
     * own toast string.
     */
    private void getClassStatisticsInfoListener(JSONObject response) {
        try {
            String resultCode = response.getString("resultCode");
            if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                JSONArray jsonArray = response.getJSONArray("examinationResults");
                Gson gson = new Gson();
                Type type = new TypeToken<List<ClassStatisticInfo>>() {
                }.getType();
                // Gson turns the examinationResults array into ClassStatisticInfo objects via the
                // TypeToken's generic list type.
                List<ClassStatisticInfo> classStatisticInfoList = gson.fromJson(jsonArray.toString(), type);
                // totalScore is updated only when present and non-null; otherwise the previous
                // value (0 at first) is kept for the band labels.
                if (!response.isNull("totalScore")) {
                    mTotalScore = (float) response.getDouble("totalScore");
                }

                // An empty or null list leaves the old data and widgets untouched and shows no
                // message.
                if (classStatisticInfoList != null && classStatisticInfoList.size() != 0) {
                    mClassStatisticInfoList.clear();
                    mClassStatisticInfoList.addAll(classStatisticInfoList);
                    setWidgetData();
                }
            } else if (resultCode.equals(ResultCode.result_000012E.resultCode)) {
                MyToast.showShort(mContext, R.string.examination_08051_000012E);
            } else if (resultCode.equals(ResultCode.result_300001E.resultCode)) {
                MyToast.showShort(mContext, R.string.examination_08052_300001E);
            } else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
                MyToast.showShort(mContext, R.string.examination_080599_999999E);
            } else {
                MyToast.showShort(mContext, "获取班级分析失败");
            }
        } catch (Exception e) {
            // Any exception, such as a missing key or malformed JSON, ends here with the generic
            // failure toast.
            MyToast.showShort(mContext, "获取班级分析失败");
        } finally {
            // Runs on every path through this listener; the scroll view stays visible even when
            // nothing was filled in.
            mProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the band labels, counts and pillars, then both row lists, all from
     * mClassStatisticInfoList and mTotalScore.
     */
    private void setWidgetData() {
        ClassStatisticsUtil classStatisticsUtil = new ClassStatisticsUtil(mClassStatisticInfoList);
        // Bounds are fractions of the full mark truncated by the int cast; a total of 150 gives
        // 135~150, 120~135, 105~120, 90~105 and 90分以下, while 95.5 gives 85~95 for the top band.
        m90pScoreTv.setText((int) (mTotalScore * 0.9) + "~" + (int) mTotalScore + "分");
        m80pScoreTv.setText((int) (mTotalScore * 0.8) + "~" + (int) (mTotalScore * 0.9) + "分");
        m70pScoreTv.setText((int) (mTotalScore * 0.7) + "~" + (int) (mTotalScore * 0.8) + "分");
        m60pScoreTv.setText((int) (mTotalScore * 0.6) + "~" + (int) (mTotalScore * 0.7) + "分");
        m59pScoreTv.setText((int) (mTotalScore * 0.6) + "分以下");

        m59NumberTv.setText("" + classStatisticsUtil.getM59Number());
        m60NumberTv.setText("" + classStatisticsUtil.getM60Number());
        m70NumberTv.setText("" + classStatisticsUtil.getM70Number());
        m80NumberTv.setText("" + classStatisticsUtil.getM80Number());
        m90NumberTv.setText("" + classStatisticsUtil.getM90Number());

        android.view.ViewGroup.LayoutParams m59Params = m59PillarBg.getLayoutParams();
        // Height equals max height times ratio, truncated; for example a 300 px maximum and a
        // ratio of 0.25 give a 75 px pillar.
        m59Params.height = (int) (mPillarMaxHeight * classStatisticsUtil.get59Ratio());
        m59PillarBg.setLayoutParams(m59Params);

        android.view.ViewGroup.LayoutParams m60Params = m60PillarBg.getLayoutParams();
        m60Params.height = (int) (mPillarMaxHeight * classStatisticsUtil.get60Ratio());
        m60PillarBg.setLayoutParams(m60Params);

        android.view.ViewGroup.LayoutParams m70Params = m70PillarBg.getLayoutParams();
        m70Params.height = (int) (mPillarMaxHeight * classStatisticsUtil.get70Ratio());
        m70PillarBg.setLayoutParams(m70Params);

        android.view.ViewGroup.LayoutParams m80Params = m80PillarBg.getLayoutParams();
        m80Params.height = (int) (mPillarMaxHeight * classStatisticsUtil.get80Ratio());
        m80PillarBg.setLayoutParams(m80Params);

        android.view.ViewGroup.LayoutParams m90Params = m90PillarBg.getLayoutParams();
        m90Params.height = (int) (mPillarMaxHeight * classStatisticsUtil.get90Ratio());
        m90PillarBg.setLayoutParams(m90Params);

        // Both row lists are rebuilt from the same list after the summary widgets are set.
        setClassStatisticsData();
        setScoreStatisticsData();
    }

    /**
     * Removes the old rows first so that a second fill does not duplicate them, then inflates one
     * row per class.
     */
    private void setClassStatisticsData() {
        mClassStatisticsLL.removeAllViews();
        for (int i = 0; i < mClassStatisticInfoList.size(); i++) {
            View v = View.inflate(mContext, R.layout.item_part_teacher_class_statistic, null);

            TextView classNameTv = (TextView) v.findViewById(R.id.item_t_class_name);
            TextView classAvgScoreTv = (TextView) v.findViewById(R.id.item_t_class_avg_score);
            TextView classMaxScoreTv = (TextView) v.findViewById(R.id.item_t_class_max_score);
            TextView classMinScoreTv = (TextView) v.findViewById(R.id.item_t_class_min_score);
            TextView classPassRateIv = (TextView) v.findViewById(R.id.item_t_class_pass_rate);

            LinearLayout itemLL = (LinearLayout) v.findViewById(R.id.item_ll);
            // Rows alternate backgrounds by index: even indexes, starting with row 0, use the
            // single selector and odd indexes use the double one.
            if (i % 2 == 1) {
                itemLL.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.message_double_selector));
            } else {
                itemLL.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.message_single_selector));
            }
            classNameTv.setText(mClassStatisticInfoList.get(i).getClassName());
            classAvgScoreTv.setText(mClassStatisticInfoList.get(i).getAvgScore());
            classMaxScoreTv.setText(mClassStatisticInfoList.get(i).getHighestScore());
            classMinScoreTv.setText(mClassStatisticInfoList.get(i).getLowestScore());
            // The pass rate value is shown with a "%" suffix appended.
            classPassRateIv.setText(mClassStatisticInfoList.get(i).getPassRate() + "%");

            mClassStatisticsLL.addView(v);
        }
    }

    /**
     * Header labels use the same truncated bounds as setWidgetData but stacked with newlines; a
     * total of 150 gives "135\n|\n150\n分" for the top band.
     */
    private void setScoreStatisticsData() {
        mScoreStatisticsLL.removeAllViews();

        mPart90pScoreTv.setText((int) (mTotalScore * 0.9) + "\n|\n" + (int) mTotalScore + "\n分");
        mPart80pScoreTv.setText((int) (mTotalScore * 0.8) + "\n|\n" + (int) (mTotalScore * 0.9) + "\n分");
        mPart70pScoreTv.setText((int) (mTotalScore * 0.7) + "\n|\n" + (int) (mTotalScore * 0.8) + "\n分");
        mPart60pScoreTv.setText((int) (mTotalScore * 0.6) + "\n|\n" + (int) (mTotalScore * 0.7) + "\n分");
        mPart59pScoreTv.setText((int) (mTotalScore * 0.6) + "\n分\n以\n下");

        // One row per class with its five band subtotals, from below 60 percent up to 90 to 100.
        for (int i = 0; i < mClassStatisticInfoList.size(); i++) {
            View v = View.inflate(mContext, R.layout.item_part_teacher_score_statistic, null);

            TextView classNameTv = (TextView) v.findViewById(R.id.item_class_name);
            TextView score59Tv = (TextView) v.findViewById(R.id.item_t_score_59);
            TextView score60Tv = (TextView) v.findViewById(R.id.item_t_score_60);
            TextView score70Tv = (TextView) v.findViewById(R.id.item_t_score_70);
            TextView score80Tv = (TextView) v.findViewById(R.id.item_t_score_80);
            TextView score90Tv = (TextView) v.findViewById(R.id.item_t_score_90);
            LinearLayout itemLL = (LinearLayout) v.findViewById(R.id.item_ll);
            if (i % 2 == 1) {
                itemLL.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.message_double_selector));
            } else {
                itemLL.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.message_single_selector));
            }
            classNameTv.setText(mClassStatisticInfoList.get(i).getClassName());
            score59Tv.setText(mClassStatisticInfoList.get(i).getSubtotalLessThan60());
            score60Tv.setText(mClassStatisticInfoList.get(i).getSubtotal60To70());
            score70Tv.setText(mClassStatisticInfoList.get(i).getSubtotal70To80());
            score80Tv.setText(mClassStatisticInfoList.get(i).getSubtotal80To90());
            score90Tv.setText(mClassStatisticInfoList.get(i).getSubtotal90To100());
            mScoreStatisticsLL.addView(v);
        }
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
        // Stops the queue shared through BaseFragment; onResume and onPause above only call the
        // superclass.
        mQueue.stop();
    }
}
