/*
 * Shows one paper's objective-question error rates for the host's exam in a pull-to-refresh list.
 * A refresh sends a Volley request built by ExaminationRequest from the exam id, this page's paper
 * type and the friend id. The response listener parses the first summary's questionFailureRates
 * with Gson into mList and shows it sorted by question number. Tapping a header toggles the sort
 * direction by question number or by error rate and moves the selected arrow to that header.
 * Tapping a row opens DetailOfQuestionActivity with the whole list and that row's index.
 * refreshData and onHiddenChanged hold back a refresh until the page is visible.
 */
package com.lanrimex.yeah100.act.statistics;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseFragment;
import com.lanrimex.yeah100.act.notebook.DetailOfQuestionActivity;
import com.lanrimex.yeah100.adapter.ErrorObjectiveAdapter;
import com.lanrimex.yeah100.entity.statistics.ObjectiveTopic;
import com.lanrimex.yeah100.ui.XListView;
import com.lanrimex.yeah100.utils.IntentUtil;
import com.lanrimex.yeah100.utils.LogUtil;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.collections.FailureRateCollections;
import com.lanrimex.yeah100.utils.constant.AnimEnum;
import com.lanrimex.yeah100.utils.constant.PaperType;
import com.lanrimex.yeah100.utils.constant.ResultCode;
import com.lanrimex.yeah100.util.http.ExaminationRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 学生管理模块中，学生各科考试统计分析/错误率/客观题 fragment
 * 
 */
@SuppressLint("ValidFragment")
public class FragmentStudentErrorObjective extends BaseFragment implements View.OnClickListener {
	
	private Drawable mRankSelectedDrawable;// 排序选中箭头图片
	private Drawable mRankUnselectedDrawable;// 排序未选中箭头图片
	private TextView mTopicNoTv, mFailureRateTv;
	
	/** 客观题A|B |卷标识,A 卷标识AB 卷用A，B卷用B */
	private PaperType mPaperType = PaperType.NONE;
	private StudentStatisticsActivity mActivity;

	private XListView mXListView;
	private ErrorObjectiveAdapter mAdapter;
	/** 客观题错误率List */
	private ArrayList<ObjectiveTopic> mList;
	private ExaminationRequest mRequest;

	/**
	 * The paper type is also saved in the arguments, so an instance rebuilt through the
	 * no-argument constructor gets it back in onActivityCreated.
	 */
	public FragmentStudentErrorObjective(PaperType paperType) {
		this.mPaperType = paperType;
		Bundle arguments = new Bundle();
		arguments.putSerializable("paperType", paperType);
		setArguments(arguments);
	}

	/** The host recreates the fragment with this constructor; the paper type is in its arguments. */
	public FragmentStudentErrorObjective() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.d("FragmentErrorObjective-oncreateView");
		View view = inflater.inflate(R.layout.fragment_error_objective, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogUtil.d("FragmentErrorObjective-onActivityCreated");
		// The paper type is reread from the arguments and overwrites the field; this works for
		// both construction paths.
		mPaperType = (PaperType) getArguments().getSerializable("paperType");
		initData();
		initWidget();
	}

	private void initData() {
		mContext = mActivity = (StudentStatisticsActivity) getActivity();
		mRequest = ExaminationRequest.getInstance();
		mList = new ArrayList<ObjectiveTopic>();
		// The adapter is given mList itself, so clearing, filling and sorting mList in place
		// followed by notifyDataSetChanged updates the rows.
		mAdapter = new ErrorObjectiveAdapter(mContext, mList,mActivity);

		mRankSelectedDrawable = getResources().getDrawable(R.drawable.rank_ordering_selected);
		// setCompoundDrawables draws a drawable within its own bounds, so the bounds are set once
		// here to the intrinsic size. Otherwise they stay at zero and the arrows draw nothing.
		mRankSelectedDrawable.setBounds(0, 0, mRankSelectedDrawable.getIntrinsicWidth(), mRankSelectedDrawable.getIntrinsicHeight());
		mRankUnselectedDrawable = getResources().getDrawable(R.drawable.rank_ordering);
		mRankUnselectedDrawable.setBounds(0, 0, mRankUnselectedDrawable.getIntrinsicWidth(), mRankUnselectedDrawable.getIntrinsicHeight());
	}

	private void initWidget() {
		getView().findViewById(R.id.t_error_title_topic).setOnClickListener(this);
		getView().findViewById(R.id.t_error_title_error_rate).setOnClickListener(this);
		mTopicNoTv = (TextView) getView().findViewById(R.id.t_error_title_topic_tv);
		mFailureRateTv = (TextView) getView().findViewById(R.id.t_error_title_error_rate_tv);
		mXListView = (XListView) getView().findViewById(R.id.error_rate_objective_lv);
		// Only pull-down refresh is enabled, which matches the empty onLoadMore below.
		mXListView.setPullLoadEnable(false);
		mXListView.setPullRefreshEnable(true);
		mXListView.setAdapter(mAdapter);
		mXListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				failureRateObjectStatisticRequest();
			}

			@Override
			public void onLoadMore() {
			}
		});
		mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 跳过headview
				if (position != 0) {
					Intent intent = new Intent(mActivity, DetailOfQuestionActivity.class);
					intent.putExtra("flag", 1);
					// An ArrayList goes in as a Serializable extra, so the detail screen receives
					// every topic and can page from the tapped one.
					intent.putExtra("ObjectiveTopics", mList);
					intent.putExtra("position", position - 1);
					intent.putExtra("friendId",mActivity.mFriendId);// 关联用户ID
					startActivity(intent);
					IntentUtil.startActivityTransition(mActivity, AnimEnum.TRANSLATE_HORIZONTAL);
				}
			}
		});
		// The refresh is started as soon as the widgets are ready, so the page loads without a
		// pull.
		mXListView.startRefresh();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.t_error_title_topic:// 题号排序
			topicNoSort();
			break;
		case R.id.t_error_title_error_rate:// 错误率排序
			failureRateSort();
			break;
		default:
			break;
		}
	}

	/** 题号是否降序,true为降序 */
	boolean topicNoIsDesc = true;
	/** 错误率是否降序,true为降序 */
	boolean failureRateIsDesc = true;

	/**
	 * 错误率排序
	 */
	private void failureRateSort() {
		// Both arrows are reset first so that only the header just tapped shows as selected.
		clearJiantou();
		// The flag is flipped before sorting, so each tap reverses the order. It starts true, so
		// the first tap sorts ascending.
		failureRateIsDesc = !failureRateIsDesc;
		// 2：按错误率排序
		Collections.sort(mList, new FailureRateCollections(failureRateIsDesc, 2));
		mAdapter.notifyDataSetChanged();
		mFailureRateTv.setCompoundDrawables(null, null, mRankSelectedDrawable, null);
	}

	/**
	 * 题号排序
	 */
	private void topicNoSort() {
		clearJiantou();
		topicNoIsDesc = !topicNoIsDesc;
		// 1：按题号排序
		Collections.sort(mList, new FailureRateCollections(topicNoIsDesc, 1));
		mAdapter.notifyDataSetChanged();
		mTopicNoTv.setCompoundDrawables(null, null, mRankSelectedDrawable, null);
	}

	/**
	 * 清除排序箭头
	 */
	private void clearJiantou() {
		if (mTopicNoTv != null) {
			mTopicNoTv.setCompoundDrawables(null, null, mRankUnselectedDrawable, null);
		}
		if (mFailureRateTv != null) {
			mFailureRateTv.setCompoundDrawables(null, null, mRankUnselectedDrawable, null);
		}
	}

	/**
	 * 客观题错误率统计请求
	 */
	private void failureRateObjectStatisticRequest() {
		// The pending flag is cleared when the request is sent, so a later show does not load
		// again.
		isRefresh = false;
		JsonObjectRequest request = mRequest.sFailureRateObjectRequest(mActivity.mExamination.getId(), mPaperType,mActivity.mFriendId, listener, errorListener);
		mQueue.add(request);
	}

	/** 客观题错误率请求的监听器 */
	Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
		@SuppressWarnings("unchecked")
		@Override
		public void onResponse(JSONObject response) {
			try {
				String resultCode = response.getString("resultCode");
				if (resultCode.equals(ResultCode.result_ok.resultCode)) {
					// isNull is true for a missing key or a JSON null. The early return still runs
					// the finally block, so the refresh indicator stops.
					if (response.isNull("objFailureRatioInfo")) {
						MyToast.showLong(mContext, "没有找到相关的错误率");
						return;
					}
					JSONObject objFailureRatioInfo = response.getJSONObject("objFailureRatioInfo");
					JSONArray failureRateSummaries = objFailureRatioInfo.getJSONArray("failureRateSummaries");
					// Only the first summary is read. An empty array throws and ends in the
					// generic exception message below.
					JSONObject array = (JSONObject) failureRateSummaries.get(0);
					JSONArray questionFailureRates = array.getJSONArray("questionFailureRates");
					Gson gson = new Gson();
					Type type = new TypeToken<List<ObjectiveTopic>>() {
					}.getType();
					List<ObjectiveTopic> topics = gson.fromJson(questionFailureRates.toString(), type);
					if (topics == null || topics.size() == 0) {
						MyToast.showLong(mContext, "没有找到相关的错误率");
					} else {
						mList.clear();
						mList.addAll(topics);
						// Forcing true lets topicNoSort flip it to false, so fresh data always
						// appears in ascending question order with the arrow on the number header.
						topicNoIsDesc = true;
						topicNoSort();
					}
				} else if (resultCode.equals(ResultCode.result_300001E.resultCode)) {
					MyToast.showLong(mContext, R.string.examination_08021_300001E);
				} else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
					MyToast.showLong(mContext, R.string.examination_080299_999999E);
				} else {
					MyToast.showLong(mContext, "获取错误率信息失败");
				}
			} catch (Exception e) {
				LogUtil.e("", e);
				MyToast.showLong(mContext, "获取错误率信息发生异常");
			} finally {
				// The refresh indicator stops on every path through this listener, including the
				// early return and exceptions.
				mXListView.stopRefresh();
			}
		}
	};

	/**
	 * 客观题错误率请求的错误监听器
	 */
	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Showing the message is left to ExaminationRequest. The refresh must be stopped here
			// as well, because the success listener's finally does not run on a network error.
			mRequest.disposeError(mContext, null, error, "获取错误率信息失败", true, false);
			mXListView.stopRefresh();
		}
	};

	// 1，当前界面是统计显示则刷新完成
	// 2，当前界面不是统计显示则记录信息，切换到统计显示后刷新
	private boolean isRefresh = false;

	public void refreshData() {
		// The flag is cleared only when a request is actually sent, so a refresh asked for while
		// hidden stays pending.
		isRefresh = true;
		LogUtil.d("isVisible:" + isVisible());
		if (isVisible()) {// 在界面显示
			mXListView.startRefresh();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		LogUtil.d("hidden：" + hidden);
		// Showing the page with a refresh still pending restarts the refresh, which sends the
		// request and clears the flag.
		if (!hidden && isRefresh) {
			mXListView.startRefresh();
		}
	}
}
