/*
 * Shows per-question score information for subjective questions of the host activity's current
 * examination and selected classes. initData creates the list and the adapter that shares it,
 * initWidget wires the pull-to-refresh list and starts a refresh, and the refresh callback sends
 * the request. The response listener replaces the list contents and notifies the adapter, and both
 * listeners stop the refresh indicator. refreshData and onHiddenChanged defer a reload until the
 * fragment is visible.
 */
package com.lanrimex.yeah100.act.statistics;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseFragment;
import com.lanrimex.yeah100.adapter.ErrorSubjectiveAdapter;
import com.lanrimex.yeah100.entity.statistics.SubjectiveTopic;
import com.lanrimex.yeah100.ui.XListView;
import com.lanrimex.yeah100.utils.LogUtil;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.constant.ResultCode;
import com.lanrimex.yeah100.util.http.ExaminationRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentErrorSubjective extends BaseFragment implements View.OnClickListener {

	private TeacherStatisticsActivity mActivity;
	private XListView mXListView;
	private ErrorSubjectiveAdapter mAdapter;
	private List<SubjectiveTopic> mList;
	private ExaminationRequest mRequest;

	/**
	 * Set by refreshData when a reload is owed; cleared when the request is actually sent.
	 */
	private boolean isRefresh = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.d("FragmentErrorObjective-oncreateView");
		return inflater.inflate(R.layout.fragment_error_subjective, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogUtil.d("FragmentErrorObjective-onActivityCreated");
		initData();
		initWidget();
	}

	private void initData() {
		// The cast requires the host to be a TeacherStatisticsActivity; mContext and mActivity
		// then point to the same object.
		mContext = mActivity = (TeacherStatisticsActivity) getActivity();
		mRequest = ExaminationRequest.getInstance();
		mList = new ArrayList<SubjectiveTopic>();
		// The adapter keeps this list instance, so later updates change its contents rather than
		// replacing it.
		mAdapter = new ErrorSubjectiveAdapter(mContext, mList);
	}

	// Fills the list with placeholder rows
	private void tempData() {
		mList.clear();
		for (int i = 1; i <= 6; i++) {
			SubjectiveTopic subjectiveTopic = new SubjectiveTopic();
			subjectiveTopic.setBegin("" + i * 10);
			subjectiveTopic.setEnd("" + i * 20);
			subjectiveTopic.setAvgScore("30");
			subjectiveTopic.setHighestScore("30");
			subjectiveTopic.setLowestScore("30");
			subjectiveTopic.setTopicName("作文题");
			mList.add(subjectiveTopic);
		}
	}

	private void initWidget() {
		mXListView = (XListView) getView().findViewById(R.id.error_rate_subjective_lv);
		// Load-more is disabled, so the empty onLoadMore below is never needed.
		mXListView.setPullLoadEnable(false);
		mXListView.setPullRefreshEnable(true);
		mXListView.setAdapter(mAdapter);
		mXListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				failureRateSubjectiveStatisticRequest();
			}

			@Override
			public void onLoadMore() {

			}
		});
		// Starts the first load once the list is wired.
		mXListView.startRefresh();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	private void failureRateSubjectiveStatisticRequest() {
		// Clears the deferred-reload flag because this request carries it out.
		isRefresh = false;
		JsonObjectRequest request = mRequest
				.tFailureRateSubjectiveRequest(
						mActivity.mExamination.getId(), mActivity.mSelectedClassList,
						listener, errorListener);
		mQueue.add(request);
	}

	Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			try {
				String resultCode = response.getString("resultCode");
				if (resultCode.equals(ResultCode.result_ok.resultCode)) {
					JSONArray jsonArray = response
							.getJSONArray("topicScroeInfos");
					Gson gson = new Gson();
					Type type = new TypeToken<List<SubjectiveTopic>>() {
					}.getType();
					List<SubjectiveTopic> subjectiveTopics = gson.fromJson(
							jsonArray.toString(), type);
					// An empty or missing result leaves the current rows in place with no message,
					// unlike the objective view.
					if (subjectiveTopics != null
							&& subjectiveTopics.size() != 0) {
						mList.clear();
						mList.addAll(subjectiveTopics);
						mAdapter.notifyDataSetChanged();
					}
				} else if (resultCode
						.equals(ResultCode.result_000012E.resultCode)) {
					// Known result codes map to their own string resources; any other code gets a
					// generic message.
					MyToast.showLong(mContext, R.string.examination_08071_000012E);
				} else if (resultCode
						.equals(ResultCode.result_300001E.resultCode)) {
					MyToast.showLong(mContext, R.string.examination_08072_300001E);
				} else if (resultCode
						.equals(ResultCode.result_system_exception_999999E.resultCode)) {
					MyToast.showLong(mContext, R.string.examination_080799_999999E);
				} else {
					MyToast.showLong(mContext, "获取主观题信息失败");
				}
			} catch (Exception e) {
				LogUtil.e("", e);
				MyToast.showLong(mContext, "获取主观题信息发生异常");
			}finally {
				// Runs on every path, including exceptions, so the pull indicator always stops.
				mXListView.stopRefresh();
			}
		}
	};
	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			mRequest.disposeError(mContext, null, error, "获取主观题信息发生异常", true,false);
			// Redraws the rows already held; the list contents are not changed on error.
			mAdapter.notifyDataSetChanged();
			mXListView.stopRefresh();
		}
	};

	@Override
	public void onClick(View v) {
		// No view in this layout is routed here, so every click falls through to default.
		switch (v.getId()) {
		default:
			break;
		}
	}

	/**
	 * If hidden, the reload waits for onHiddenChanged to show the fragment.
	 */
	public void refreshData() {
		isRefresh = true;
		if (isVisible()) {
			mXListView.startRefresh();
		}
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		LogUtil.d("hidden：" + hidden);
		// Performs a reload requested while the fragment was hidden.
		if (!hidden && isRefresh) {
			mXListView.startRefresh();
		}
	}

	public void move2Top() {
		if (mXListView != null) {
			// Position 1 is the first data row after the header.
			mXListView.smoothScrollToPositionFromTop(1, 0, 100);
		}
	}
}
