/*
 * Shows per-question failure rates for objective questions of the host activity's current
 * examination and selected classes, fetched with the paper type given to the constructor. initData
 * builds the shared list, adapter and sort-arrow drawables, then initWidget wires the list and
 * calls startRefresh, whose refresh callback sends the request. The response listener refills
 * mList, sorts it by topic number and notifies the adapter; both listeners stop the refresh
 * indicator. Header taps re-sort the same list in place by topic number or failure rate, and
 * refreshData and onHiddenChanged defer a reload until the fragment is visible.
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

@SuppressLint("ValidFragment")
public class FragmentErrorObjective extends BaseFragment implements View.OnClickListener {

	private TeacherStatisticsActivity mActivity;
	private XListView mXListView;
	private ErrorObjectiveAdapter mAdapter;
	private TextView mTopicNoTv;
	private TextView mFailureRateTv;
	private ArrayList<ObjectiveTopic> mList;
	/**
	 * Both drawables get bounds in initData because setCompoundDrawables draws a drawable with its
	 * existing bounds; without them the arrows would not show.
	 */
	private Drawable mRankSelectedDrawable, mRankUnselectedDrawable;
	private ExaminationRequest mRequest;

	/**
	 * Passed unchanged into every failure-rate request, so each instance shows only one paper
	 * type.
	 */
	private PaperType mPaperType = PaperType.NONE;
	
	/**
	 * Set by refreshData to record a reload that is still owed; cleared when a request is actually
	 * sent.
	 */
	private boolean isRefresh = false;
	
	public FragmentErrorObjective(PaperType paperType) {
		mPaperType = paperType;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.d("FragmentErrorObjective-oncreateView");
		return inflater.inflate(R.layout.fragment_error_objective, container,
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
		// mContext and mActivity are the same object, and the cast fails with ClassCastException
		// if the host is not a TeacherStatisticsActivity.
		mContext = mActivity = (TeacherStatisticsActivity) getActivity();
		mRequest = ExaminationRequest.getInstance();
		mList = new ArrayList<ObjectiveTopic>();
		// The adapter holds this same list instance, so the clear/addAll and sorts below only need
		// notifyDataSetChanged; replacing mList would detach it from the adapter.
		mAdapter = new ErrorObjectiveAdapter(mContext, mList);
		
		mRankSelectedDrawable = getResources().getDrawable(R.drawable.rank_ordering_selected);
		mRankSelectedDrawable.setBounds(0, 0,
				mRankSelectedDrawable.getIntrinsicWidth(),
				mRankSelectedDrawable.getIntrinsicHeight());

		mRankUnselectedDrawable = getResources().getDrawable(R.drawable.rank_ordering);
		mRankUnselectedDrawable.setBounds(0, 0,
				mRankUnselectedDrawable.getIntrinsicWidth(),
				mRankUnselectedDrawable.getIntrinsicHeight());
	}

	private void initWidget() {
		getView().findViewById(R.id.t_error_title_topic).setOnClickListener(this);
		getView().findViewById(R.id.t_error_title_error_rate).setOnClickListener(this);
		mTopicNoTv = (TextView) getView().findViewById(R.id.t_error_title_topic_tv);
		mFailureRateTv = (TextView) getView().findViewById(R.id.t_error_title_error_rate_tv);
		// Hides the student-answer column of the shared header, which this list does not fill.
		getView().findViewById(R.id.terror_title_student_anser_ll).setVisibility(View.GONE);
		mXListView = (XListView) getView().findViewById(R.id.error_rate_objective_lv);
		// Only pull-to-refresh is enabled, so the empty onLoadMore is never needed.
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
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the list header
				if (position != 0) {
					Intent intent = new Intent(mActivity,DetailOfQuestionActivity.class);
					intent.putExtra("flag", 1);
					intent.putExtra("ObjectiveTopics", mList);
					// List positions are offset by one for the header, so position 3 maps to mList
					// index 2; the whole list goes along so the detail screen can page through it.
					intent.putExtra("position", position-1);
					intent.putExtra("examinationId", mActivity.mExamination.getId());
					startActivity(intent);
					IntentUtil.startActivityTransition(mActivity, AnimEnum.TRANSLATE_HORIZONTAL);
				}
			}
		});
		// Starts the first load as soon as the widgets are wired.
		mXListView.startRefresh();
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	private void failureRateObjectStatisticRequest() {
		// Clears the deferred-reload flag because this request fulfils it.
		isRefresh = false;
		JsonObjectRequest request = mRequest.tFailureRateObjectRequest(
				mActivity.mExamination.getId(), 
				mActivity.mSelectedClassList,
				mPaperType,
				listener, errorListener);
		// mQueue is the request queue inherited from BaseFragment; the result arrives in listener
		// or errorListener.
		mQueue.add(request);
	}

    Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
        	try {
				String resultCode = response.getString("resultCode");
				if (resultCode.equals(ResultCode.result_ok.resultCode)) {
					JSONArray jsonArray = response
							.getJSONArray("objFailureRatioInfos");
					Gson gson = new Gson();
					Type type = new TypeToken<List<ObjectiveTopic>>() {
					}.getType();
					List<ObjectiveTopic> objectiveTopics = gson.fromJson(
							jsonArray.toString(), type);
					// An empty or missing result keeps the rows already shown and only shows a
					// toast.
					if (objectiveTopics != null
							&& objectiveTopics.size() != 0) {
						mList.clear();
						mList.addAll(objectiveTopics);
						// Set to true so topicNoSort flips it to false; every successful load
						// therefore ends sorted by topic number with the false flag and the topic
						// header marked.
						topicNoIsDesc = true;
						topicNoSort();
					} else {
						MyToast.showShort(mContext, "没有找到相关的错误率");
					}
				} else if (resultCode
						.equals(ResultCode.result_000012E.resultCode)) {
					// Each known result code maps to its own string resource; any other code gets
					// a generic message.
					MyToast.showLong(mContext, R.string.examination_08061_000012E);
				} else if (resultCode
						.equals(ResultCode.result_300001E.resultCode)) {
					MyToast.showLong(mContext, R.string.examination_08062_300001E);
				} else if (resultCode
						.equals(ResultCode.result_system_exception_999999E.resultCode)) {
					MyToast.showLong(mContext, R.string.examination_080699_999999E);
				} else {
					MyToast.showLong(mContext, "获取客观错误率信息失败");
				}
			} catch (Exception e) {
				LogUtil.e("", e);
				MyToast.showLong(mContext, "获取客观错误率信息发生异常");
			}finally{
				// Runs on every path, including parse exceptions, so the pull indicator never
				// stays spinning.
				mXListView.stopRefresh();
			}
        }
    };
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
        	// Error reporting is left to the shared request helper; the list keeps its previous
        	// rows.
        	mRequest.disposeError(mContext, null, error, "获取错误率信息失败", true, false);
        	mXListView.stopRefresh();
        }
    };
    
    @Override
	public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.t_error_title_topic:
			topicNoSort();
			break;
		case R.id.t_error_title_error_rate:
			failureRateSort();
			break;
		default:
			break;
		}
	}

    /**
     * Resets both header arrows to unselected so only the column just sorted shows the selected
     * arrow.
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
     * Each flag is kept per column and flips on every sort of that column, so repeated taps
     * alternate the order.
     */
    boolean topicNoIsDesc = true;
    boolean failureRateIsDesc = true;
    private void failureRateSort() {
    	clearJiantou();
    	// Flip before sorting: the first failure-rate tap changes true to false and sorts with
    	// false, the next with true.
    	failureRateIsDesc = !failureRateIsDesc;
    	//按错误率
    	Collections.sort(mList, new FailureRateCollections(failureRateIsDesc, 2));
    	mAdapter.notifyDataSetChanged();
    	mFailureRateTv.setCompoundDrawables(null, null, mRankSelectedDrawable, null);
	}

    private void topicNoSort() {
    	clearJiantou();
    	// Flip before sorting, same as failureRateSort, but with comparator mode 1 instead of 2.
    	topicNoIsDesc = !topicNoIsDesc;
    	//按题号
    	Collections.sort(mList, new FailureRateCollections(topicNoIsDesc, 1));
    	mAdapter.notifyDataSetChanged();
    	mTopicNoTv.setCompoundDrawables(null, null, mRankSelectedDrawable, null);
	}
	
    
    /**
     * Records the reload first; if the fragment is hidden now, onHiddenChanged starts it when it
     * is shown again.
     */
    public void refreshData() {
    	isRefresh = true;
    	LogUtil.d("isVisible:" + isVisible());
    	if (isVisible()) {
    		mXListView.startRefresh();
		}
	}
    
    @Override
    public void onHiddenChanged(boolean hidden) {
    	super.onHiddenChanged(hidden);
    	LogUtil.d("hidden：" + hidden);
    	// Performs a reload requested by refreshData while the fragment was hidden.
    	if (!hidden && isRefresh) {
			mXListView.startRefresh();
		}
    }
    
   public void move2Top() {
	   if (mXListView != null) {
		   // Scrolls to position 1, the first data row after the header, with zero offset over 100
		   // ms.
		   mXListView.smoothScrollToPositionFromTop(1, 0, 100);
	   }
   }
}
