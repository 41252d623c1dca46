/*
 * Shows a pull-to-refresh list of per-topic subjective scores for the examination and friend held
 * by the hosting StudentStatisticsActivity. onActivityCreated first builds the empty list and
 * adapter, then binds them to the XListView and begins a refresh, which the list listener routes
 * to the Volley request. The success listener replaces the list contents or shows a toast chosen
 * by result code, and both callbacks end the refresh. refreshData and onHiddenChanged share the
 * isRefresh flag, so a change made while the fragment is hidden is fetched the next time it is
 * shown.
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

/**
 * 主观题得分情况
 *
 */
public class FragmentStudentErrorSubjective extends BaseFragment implements
		View.OnClickListener {
	/**
	 * Hosting activity whose mExamination and mFriendId supply the request parameters, so the
	 * fragment must be attached to a StudentStatisticsActivity.
	 */
	private StudentStatisticsActivity mActivity;

	private ExaminationRequest mRequest;

	private XListView mXListView;
	/**
	 * Backing list shared with mAdapter; it is changed in place with clear and addAll rather than
	 * replaced, so the adapter keeps holding the same list.
	 */
	private List<SubjectiveTopic> mList;
	private ErrorSubjectiveAdapter mAdapter;
	
	/**
	 * Set by refreshData and cleared each time a request is sent, so a pending reload runs at most
	 * once when the fragment is next shown.
	 */
	private boolean isRefresh = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.d("FragmentErrorObjective-oncreateView");
		return inflater.inflate(R.layout.fragment_error_subjective, container,
				false);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogUtil.d("FragmentErrorObjective-onActivityCreated");
		// initData must run first, because initWidget attaches mAdapter and its refresh leads to a
		// request that reads mActivity.
		initData();
		initWidget();
	}

	/**
	 * 数据初始化
	 */
	private void initData() {
		mContext = mActivity = (StudentStatisticsActivity) getActivity();
		mRequest = ExaminationRequest.getInstance();
		mList = new ArrayList<SubjectiveTopic>();
		mAdapter = new ErrorSubjectiveAdapter(mContext, mList);
	}

	private void tempData() {
		mList.clear();

		SubjectiveTopic scoreTopic = null;
		for (int i = 1; i <= 6; i++) {
			scoreTopic = new SubjectiveTopic();
			scoreTopic.setBegin((i * 10) + "");
			scoreTopic.setEnd((i * 20) + "");
			scoreTopic.setAvgScore("30");
			scoreTopic.setHighestScore("30");
			scoreTopic.setLowestScore("30");
			scoreTopic.setTopicName("作文题");
			mList.add(scoreTopic);
		}
	}

	/**
	 * 组件初始化
	 */
	private void initWidget() {

		mXListView = (XListView) getView().findViewById(
				R.id.error_rate_subjective_lv);
		// Only pull-down refresh is enabled, which is why onLoadMore below does nothing.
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
		// The first load goes through the list's refresh, which the listener above turns into the
		// request.
		mXListView.startRefresh();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * 获取主观题得分情况
	 */
	private void failureRateSubjectiveStatisticRequest() {
		// Clearing the flag here means a refresh from any trigger also satisfies an earlier
		// refreshData call.
		isRefresh = false;
		JsonObjectRequest request = mRequest.sFailureRateSubjectiveRequest(
				mActivity.mExamination.getId(), mActivity.mFriendId, listener,
				errorListener);
		mQueue.add(request);
	}

	Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
		public void onResponse(JSONObject response) {
			try {
				String resultCode = response.getString("resultCode");

				if (resultCode.equals(ResultCode.result_ok.resultCode)) {
					JSONArray array = response.getJSONArray("topicScroeInfos");
					Gson gson = new Gson();
					Type type = new TypeToken<List<SubjectiveTopic>>() {
					}.getType();
					// Gson maps each element of topicScroeInfos to a SubjectiveTopic, using the
					// TypeToken's generic List type.
					List<SubjectiveTopic> topicRateList = gson.fromJson(
							array.toString(), type);
					// 请求返回结果成功但相关数据未录入时，保留原有列表
					if (topicRateList != null && topicRateList.size() != 0) {
						mList.clear();
						mList.addAll(topicRateList);
						mAdapter.notifyDataSetChanged();
					}

				} else if (resultCode
						.equals(ResultCode.result_300001E.resultCode)) {
					// Known error codes map to specific string resources, and any other code gets
					// a generic text toast; the list stays as it was in all these cases.
					MyToast.showLong(mContext,
							R.string.examination_08031_300001E);
				} else if (resultCode
						.equals(ResultCode.result_300003E.resultCode)) {
					MyToast.showLong(mContext,
							R.string.examination_08102_300003E);
				} else if (resultCode
						.equals(ResultCode.result_system_exception_999999E.resultCode)) {
					MyToast.showLong(mContext,
							R.string.examination_080399_999999E);
				} else {
					MyToast.showLong(mContext, "获取主观题分数失败");
				}
			} catch (Exception e) {
				// Any parsing failure, such as a missing resultCode or topicScroeInfos key, ends
				// up here.
				LogUtil.e("", e);
				MyToast.showLong(mContext, "获取主观题分数失败");
			} finally {
				// This is in finally so the refresh indicator stops on every outcome, exceptions
				// included.
				mXListView.stopRefresh();
			}
		};
	};

	Response.ErrorListener errorListener = new Response.ErrorListener() {

		public void onErrorResponse(VolleyError error) {
			mRequest.disposeError(mContext, null, error, "获取主观题分数异常", true, false);
			// The list contents are untouched on a network error, so this only redraws the
			// existing rows.
			mAdapter.notifyDataSetChanged();
			mXListView.stopRefresh();
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}
	
	/**
	 * 考试基本信息发生更改
	 */
	public void refreshData() {
		isRefresh = true;
		// While hidden, the reload is deferred to onHiddenChanged through isRefresh.
		if (isVisible()) {
			mXListView.startRefresh();
		}
	}

	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		LogUtil.d("hidden：" + hidden);
		// Example: refreshData while hidden sets isRefresh true; when the fragment is shown
		// (hidden false), the refresh starts and the request resets the flag, so a later show does
		// not reload again.
		if (!hidden && isRefresh) {
			mXListView.startRefresh();
		}
	}
}
