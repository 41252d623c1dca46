/*
 * Shows one student's score summary for an examination, along with a chart of past class and grade
 * rankings. onActivityCreated resolves the hosting StudentStatisticsActivity, finds the views and
 * sends the grade request at once, while LoadUtil shows a loading, success or failure state over
 * the fragment view. The success listener parses examinationResult into mStudentGradeInfo and
 * fills the text views and chart through setWidgetData; every failure path shows a retry whose
 * click sends the same request again. A successful result code also sets the activity's
 * isLoadSuccess, which the activity's share action checks before it captures mScrollView.
 */
package com.lanrimex.yeah100.act.statistics;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseFragment;
import com.lanrimex.yeah100.entity.ChartData;
import com.lanrimex.yeah100.entity.statistics.LastRankings;
import com.lanrimex.yeah100.entity.statistics.StudentGradeInfo;
import com.lanrimex.yeah100.ui.MyChartView;
import com.lanrimex.yeah100.util.LoadUtil;
import com.lanrimex.yeah100.utils.LogUtil;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.StringUtil;
import com.lanrimex.yeah100.util.TextViewUtil;
import com.lanrimex.yeah100.utils.constant.ResultCode;
import com.lanrimex.yeah100.util.http.ExaminationRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 成绩情况Fragment
 * 
 */
public class FragmentStudentGrade extends BaseFragment implements
		View.OnClickListener {

	private StudentStatisticsActivity mActivity;

	private ExaminationRequest mRequest;

	/**
	 * Public because the activity's share action takes a screenshot of this view; it stays null
	 * until initWidget has run.
	 */
	public ScrollView mScrollView;

	private TextView mExamNameTv;

	private TextView mSubjectNameTv;

	private TextView mExamTimeTv;

	private TextView mGradeTv;

	private TextView mClassRankTv;

	private TextView mGradeRankTv;

	private TextView mAvgScoreTv;

	private TextView mMaxScoreTv;

	private TextView mMinScoreTv;

	private TextView mRemarkOnTv;

	/**
	 * Last parsed result; a null parse leaves the previous value and the views unchanged.
	 */
	private StudentGradeInfo mStudentGradeInfo;

	private MyChartView myChartView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_student_statistic_grade,
				container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
		initWidget();
	}

	/**
	 * 组件初始化
	 */
	private void initWidget() {

		mScrollView = (ScrollView) getView().findViewById(R.id.data_view);
		
		mExamNameTv = (TextView) getView().findViewById(
				R.id.s_examination_name);
		mSubjectNameTv = (TextView) getView().findViewById(
				R.id.s_subject_name);
		mExamTimeTv = (TextView) getView().findViewById(
				R.id.s_examination_time);
		mGradeTv = (TextView) getView().findViewById(R.id.s_grade);
		mClassRankTv = (TextView) getView().findViewById(
				R.id.s_class_rank);
		mGradeRankTv = (TextView) getView().findViewById(
				R.id.s_grade_rank);
		mAvgScoreTv = (TextView) getView().findViewById(R.id.s_avg_score);
		mMaxScoreTv = (TextView) getView().findViewById(R.id.s_max_score);
		mMinScoreTv = (TextView) getView().findViewById(R.id.s_min_score);
		mRemarkOnTv = (TextView) getView().findViewById(
				R.id.s_grade_comment);
		
		myChartView = (MyChartView) getView().findViewById(R.id.chart_view);

		// The request is sent only after all views are found, because the success path writes into
		// them.
		studentGradeInfoRequest();
	}

	/**
	 * 数据初始化
	 */
	private void initData() {
		mContext = mActivity = (StudentStatisticsActivity) getActivity();
		mRequest = ExaminationRequest.getInstance();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * 获取学生成绩信息请求
	 */
	private void studentGradeInfoRequest() {
		// Puts the fragment view in its loading state; every response path below moves it to
		// either success or fail.
		LoadUtil.loading(getView());
		JsonObjectRequest request = mRequest.sSudentGradeRequest(
				mActivity.mExamination.getId(), mActivity.mFriendId, listener,
				errorListener);
		mQueue.add(request);
		mQueue.start();
	}

	Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
		public void onResponse(JSONObject response) {
			try {
				String resultCode = response.getString("resultCode");

				if (resultCode.equals(ResultCode.result_ok.resultCode)) {
					JSONObject examinationResult = response
							.getJSONObject("examinationResult");
					
					Gson gson = new Gson();
					StudentGradeInfo info = gson.fromJson(
							examinationResult.toString(), StudentGradeInfo.class);
					// A null result only shows a toast, but the load still counts as successful
					// below.
					if (info == null) {
						// 请求返回结果成功，但是相关数据未录入
						MyToast.showLong(mContext, "您的成绩未录入");
					} else {
						mStudentGradeInfo = info;
						setWidgetData();
					}
					LoadUtil.loadSuccess(getView());
					// This lets the activity's share go ahead; it is set in both branches above,
					// so sharing is allowed even when no grade data was parsed.
					mActivity.isLoadSuccess = true;
				} else if (resultCode
						.equals(ResultCode.result_300001E.resultCode)) {
					MyToast.showLong(mContext,
							R.string.examination_08011_300001E);
				} else if (resultCode
						.equals(ResultCode.result_300003E.resultCode)) {
					MyToast.showLong(mContext,
							R.string.examination_08083_300003E);
				} else if (resultCode
						.equals(ResultCode.result_system_exception_999999E.resultCode)) {
					MyToast.showLong(mContext,
							R.string.examination_080199_999999E);
				} else {
					MyToast.showLong(mContext, "获取成绩信息失败");
				}
				// Every non-ok code, whether it has a specific message or not, ends in the failure
				// view with a retry.
				if (!resultCode.equals(ResultCode.result_ok.resultCode)) {
					LoadUtil.loadFail(getView(), refreshListener);
				}
			} catch (Exception e) {
				// This also catches exceptions from setWidgetData, because it runs inside this
				// try.
				LogUtil.e("", e);
				MyToast.showLong(mContext, "获取成绩信息发生异常");
				LoadUtil.loadFail(getView(), refreshListener);
			}
		};
	};

	Response.ErrorListener errorListener = new Response.ErrorListener() {

		public void onErrorResponse(VolleyError error) {
			mRequest.disposeError(mContext, null, error, "获取成绩信息失败", true, false);
			LoadUtil.loadFail(getView(), refreshListener);
		};
	};

	/**
	 * Retry handler passed to LoadUtil.loadFail; it repeats the whole request, loading state
	 * included.
	 */
	View.OnClickListener refreshListener = new View.OnClickListener() {
		public void onClick(View v) {
			studentGradeInfoRequest();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}

	/**
	 * 为组件绑定数据
	 */
	private void setWidgetData() {
		// Examination name, subject and date come from the activity's intent extra, not from the
		// response.
		mExamNameTv.setText(mActivity.mExamination.getName());
		mSubjectNameTv.setText(mActivity.mExamination.getSubject());
		mExamTimeTv.setText(mActivity.mExamination.getDate());
		
		mGradeTv.setText(mStudentGradeInfo.getTotalScore());
		// TextViewUtil picks the colour and the rank icons from the raw string values returned by
		// the server.
		TextViewUtil.setTextColorByScore(mStudentGradeInfo.getTotalScore(),
				mGradeTv);
		mClassRankTv.setText(mStudentGradeInfo.getClassRanking());
		TextViewUtil.setTextViewDrawableByRank(mContext,
				mStudentGradeInfo.getClassRanking(), mClassRankTv);
		mGradeRankTv.setText(mStudentGradeInfo.getGradeRanking());
		TextViewUtil.setTextViewDrawableByRank(mContext,
				mStudentGradeInfo.getGradeRanking(), mGradeRankTv);
		mAvgScoreTv.setText(mStudentGradeInfo.getAvgScore());
		mMaxScoreTv.setText(mStudentGradeInfo.getHighestScore());
		mMinScoreTv.setText(mStudentGradeInfo.getLowestScore());
		mRemarkOnTv.setText(mStudentGradeInfo.getComment());

		List<LastRankings> lastRankings = mStudentGradeInfo.getLastRankings();
		// A missing ranking history becomes an empty list, which gives two empty series instead of
		// a NullPointerException.
		if (lastRankings == null) {
			lastRankings = new LinkedList<LastRankings>();
		}
		List<ChartData> chartDatas = new ArrayList<ChartData>();

		// Builds two series: mFlag 1 holds class rankings and mFlag 2 holds grade rankings, both
		// over the same dates in list order.
		for (int i = 1; i <= 2; i++) {
			ChartData chartData = new ChartData();
			chartData.mFlag = i;

			List<Map<String, Integer>> dataListMap = new ArrayList<Map<String, Integer>>();
			for (int j = 0; j < lastRankings.size(); j++) {
				// The rank starts at 0, and 0 is also the second argument passed to
				// StringUtil.parseInt.
				int rank = 0;
				if (i == 1) {
					rank = StringUtil.parseInt(
							lastRankings.get(j).getClassRanking(), 0);
				} else if (i == 2) {
					rank = StringUtil.parseInt(
							lastRankings.get(j).getGradeRanking(), 0);
				}
				// Each point is its own single-entry map from date to rank, so repeated dates stay
				// separate points; for example, three entries with class ranks "5", "3" and "2"
				// give series 1 as [{d1=5}, {d2=3}, {d3=2}].
				Map<String, Integer> map = new HashMap<String, Integer>();
				map.put(lastRankings.get(j).getDate(), rank);
				dataListMap.add(map);
			}
			chartData.setmDataListMap(dataListMap);
			chartDatas.add(chartData);
		}
		// The chart receives both series at once, after the loop has built them.
		myChartView.setChartDatas(chartDatas);
	}

}
