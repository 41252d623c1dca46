/*
 * Shows question tags from the server in a two-column auto-loading list with pull-to-refresh and
 * paging. Once the activity is created, setup builds the list and adapter, wires the widgets, then
 * starts a refresh. Each refresh or load-more works out an offset and sends one Volley request
 * through QuestionRequest. The success handler replaces or appends items, and both response paths
 * clear the busy flags and spinners; the success path also turns load-more on or off by comparing
 * the list size with the server's total. A refresh also starts when an activity result reports an
 * update.
 */
package com.lanrimex.yeah100.act.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseFragment;
import com.lanrimex.yeah100.adapter.QuestionBankAdapter;
import com.lanrimex.yeah100.entity.question.QuestionTag;
import com.lanrimex.yeah100.http.QuestionRequest;
import com.lanrimex.yeah100.ui.AutoLoadRecylerView;
import com.lanrimex.yeah100.utils.LogUtil;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.constant.ResultCode;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentQuestion extends BaseFragment implements AutoLoadRecylerView.LoadMoreListener {


	private AutoLoadRecylerView mQuestionBankList;
	public SwipeRefreshLayout mSwipeRefreshLayout;
	private QuestionBankAdapter mAdapter;
	private List<QuestionTag> mList;
	public SwipeRefreshLayout.OnRefreshListener mRefreshListener;
	public HomeActivity mActivity;

	/**
	 * isLoadMore picks append or replace for the pending response; isRefreshOrLoadMore marks a
	 * request in flight so onLoadMore does not send another.
	 */
	private boolean isLoadMore = false;
	private boolean isRefreshOrLoadMore = false;
	public String tagName;
	public QuestionRequest mRequest;
	/**
	 * Page size used for every request, refresh and load-more alike.
	 */
	private int mSelectCount = 10;
	private int mStartIndex = 0;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_question, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters: initData must create mList and mAdapter before configWidget attaches the
		// adapter and fires the first refresh.
		initData();
		initWidget();
		configWidget();
	}

	private void initData() {
		mContext = mActivity = (HomeActivity) getActivity();
		mRequest = QuestionRequest.getInstance();
		mList = new ArrayList<>();
		mAdapter = new QuestionBankAdapter(mContext, mList, this);
	}

	private void initWidget() {
		mQuestionBankList = (AutoLoadRecylerView) getView().findViewById(R.id.question_bank_list);
		mSwipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.question_bank_swipe);

	}

	private void configWidget() {
		mQuestionBankList.setLayoutManager(new GridLayoutManager(getActivity(), 2));
		mQuestionBankList.setAdapter(mAdapter);
		mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh drops any tag filter and sends paging back to the start.
				tagName = "";
				isLoadMore = false;
				getQuestionBankList();
			}
		};
		mSwipeRefreshLayout.setColorScheme(R.color.colorPrimary);
		mSwipeRefreshLayout.setOnRefreshListener(mRefreshListener);
		// The spinner is turned on through a posted call, and the listener is then called
		// directly, because setting the spinner in code does not trigger onRefresh.
		mSwipeRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				mSwipeRefreshLayout.setRefreshing(true);
			}
		});
		mRefreshListener.onRefresh();
	}

	@Override
	public void onLoadMore() {
		// Ignores scroll triggers while a request is pending; the refresh path does not check this
		// flag.
		if (!isRefreshOrLoadMore){
			isLoadMore = true;
			getQuestionBankList();
		}
	}

	/**
	 * 获取我的收藏列表
	 */
	public void getQuestionBankList() {
		if (isLoadMore) {
			// Paging offset: refresh restarts at 0, each load-more continues after the items
			// already in the list, e.g. 0, 10, 20.
			mStartIndex = mList.size();
		} else {
			mStartIndex = 0;
		}
		getQuestionBankListRequest(mStartIndex, mSelectCount, tagName);
	}

	/**
	 * 获取题库请求
	 * @param startIndex  开始索引
	 * @param selectCount  查询总数
	 * @param tagName  标签名
     */
	private void getQuestionBankListRequest(int startIndex, int selectCount, String tagName) {
		// Set before queuing so the busy flag covers the whole round trip until one of the
		// response handlers clears it.
		isRefreshOrLoadMore = true;
		JsonObjectRequest request = mRequest.getQuestionTagListRequest(startIndex, selectCount, tagName,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						questionTagListListener(jsonObject);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						mRequest.disposeError(mContext, mLoadDialog, volleyError, "获取题库失败");
						// Resets the same flags and spinners as the success path but leaves the
						// load-more listener as it was.
						isRefreshOrLoadMore = false;
						isLoadMore = false;
						mSwipeRefreshLayout.post(new Runnable() {
							@Override
							public void run() {
								mSwipeRefreshLayout.setRefreshing(false);
							}
						});
						mQuestionBankList.setLoading(false);
					}
				});
		mQueue.add(request);
	}

	/**
	 * 获取收藏列表监听
     */
	private void questionTagListListener(JSONObject jsonObject) {
		// Stays 0 if parsing fails before totalCount is read, so the check in finally sees
		// mList.size() >= 0 and switches paging off.
		int totalCount = 0;
		try {
			String resultCode = jsonObject.getString("resultCode");
			totalCount = jsonObject.getInt("totalCount");

			if (resultCode.equals(ResultCode.result_ok.resultCode)) {
				JSONArray jsonArray = jsonObject.getJSONArray("tags");
				List<QuestionTag> list = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<QuestionTag>>() {
				}.getType());
				if (list.size() == 0) {
					MyToast.showShort(mContext, "找不到相关的题目收藏");
				}
				// Clears only after a successful refresh response, so a failed refresh keeps the
				// old items on screen.
				if (!isLoadMore) {
					mList.clear();
				}
				mList.addAll(list);
				mAdapter.notifyDataSetChanged();
			} else {
				if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
					MyToast.showShort(mContext, R.string.questionlib_09171_000001E);
				} else if (resultCode.equals(ResultCode.result_300026E.resultCode)) {
					MyToast.showShort(mContext, R.string.questionlib_09174_300026E);
				} else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
					MyToast.showShort(mContext, R.string.questionlib_091799_999999E);
				} else {
					MyToast.showShort(mContext, "获取题库失败");
				}
			}
		} catch (Exception e) {
			LogUtil.e("Json异常", e);
			MyToast.showShort(mContext, "获取题库失败");
		} finally {
			mAdapter.notifyDataSetChanged();
			isLoadMore = false;
			mQuestionBankList.setLoading(false);
			isRefreshOrLoadMore = false;
			mSwipeRefreshLayout.post(new Runnable() {
				@Override
				public void run() {
					mSwipeRefreshLayout.setRefreshing(false);
				}
			});
			// Paging stops once every server item is held. With totalCount 25, a list of 20 keeps
			// the listener and a list of 25 removes it, until a later response with fewer items
			// attaches it again.
			if (mList.size() >= totalCount) {
				mQuestionBankList.setLoadMoreListener(null);
			} else {
				mQuestionBankList.setLoadMoreListener(this);
			}
		}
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
		// Stops the request queue when the fragment is destroyed.
		mQueue.stop();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Activity activity  = mActivity;
		if (resultCode == Activity.RESULT_OK) {
			// Reloads from offset 0 only when the result is OK, the request code matches and the
			// returned intent sets QUESTION_IS_UPDATE to true.
			if (requestCode == 384){
				if (data.getBooleanExtra("QUESTION_IS_UPDATE", false)){
					mRefreshListener.onRefresh();
				}
			}
		}

	}
}
