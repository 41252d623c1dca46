/*
 * Shows the questions of one examination passed in by intent, lets the user search and sort them,
 * and in an edit mode lets them check questions and add them to a notebook or question library.
 * Questions arrive by a Volley request started from the list's pull-to-refresh. mList holds one
 * map per question with the keys "questionDetails" and "isChecked". mShowList holds the same map
 * objects, filtered by the search box and reordered by the sort buttons, and it is the list the
 * adapter shows. One success listener and one error listener handle all three kinds of request and
 * pick their branch from mRequestFlag. Edit mode is switched by a slide animation on the menu bar,
 * and mIsEdit changes only when that animation ends.
 */
package com.lanrimex.yeah100.act.notebook;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrimex.yeah100.utils.Yeah100;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseActivity;
import com.lanrimex.yeah100.adapter.TopicListAdapter;
import com.lanrimex.yeah100.entity.Book;
import com.lanrimex.yeah100.entity.Examination;
import com.lanrimex.yeah100.entity.QuestionDetails;
import com.lanrimex.yeah100.ui.MyTextView;
import com.lanrimex.yeah100.ui.XListView;
import com.lanrimex.yeah100.utils.IntentUtil;
import com.lanrimex.yeah100.util.LoadUtil;
import com.lanrimex.yeah100.utils.LogUtil;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.ResourcesUtil;
import com.lanrimex.yeah100.utils.StringUtil;
import com.lanrimex.yeah100.util.TranslateUtil;
import com.lanrimex.yeah100.util.collections.TopicListCollections;
import com.lanrimex.yeah100.utils.constant.AnimEnum;
import com.lanrimex.yeah100.utils.constant.PaperType;
import com.lanrimex.yeah100.utils.constant.ResultCode;
import com.lanrimex.yeah100.utils.constant.RoleEnum;
import com.lanrimex.yeah100.util.dialog.FavoritesDialog;
import com.lanrimex.yeah100.util.dialog.ItemsDialog;
import com.lanrimex.yeah100.util.dialog.LoadDialog;
import com.lanrimex.yeah100.util.http.MistakeNotebookRequest;
import com.lanrimex.yeah100.http.QuestionRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One onClick method serves every clickable view here and picks its branch with a switch on the
 * view id.
 */
public class TopicListActivity extends BaseActivity implements View.OnClickListener{
	
    private TextView mHeaderTitleTv;
	private XListView mXListView;
	
	private FavoritesDialog mFavoritesDialog;
	
	private LinearLayout mSelectAllLL;
	private CheckBox mSelectAllCb;
	private TextView mTopicAllTv;
	
	private Button mAddErrorBtn;
	private ImageButton mHeaderSearchIbut;
	private EditText mSearchEt;
	
	private MyTextView mTopicNoSortTv;
	private MyTextView mFailureRateSortTv;
	private MyTextView mFailureTopicSortTv;
	
	private LinearLayout mMenuLL;
	private LinearLayout mSelectSortTv;
	private Button mEditBtn;
	private TextView mPaperTypeTv;
	
	/**
	 * True while the edit bar is shown. In this mode itemOnClick toggles a row's check instead of
	 * opening the question. It becomes true only in animationListener.onAnimationEnd, and
	 * cancelEdit clears it.
	 */
	public boolean mIsEdit = false;
	private TopicListAdapter mAdapter;
	/**
	 * Both lists hold the very same map objects, so changing "isChecked" through one is seen
	 * through the other. setAllCb, isCheckedAll and getCheckedQuestion walk mList, so their
	 * selection also covers rows the search box is hiding.
	 */
	private List<Map<String,Object>> mList;
	/**
	 * The adapter is built on this list instance, so it is always cleared and refilled in place,
	 * never reassigned.
	 */
	private List<Map<String,Object>> mShowList;
	/**
	 * The bounds of both arrows are set once in initData because setCompoundDrawables draws a
	 * drawable only within bounds already set on it.
	 */
	private Drawable mRankSelectedDrawable;
	private Drawable mRankUnselectedDrawable;
	
	/**
	 * Set from the examination's paper type in initData. A teacher viewing their own list can
	 * change it later through the paper type dialog, and each refresh sends the current value.
	 */
	private PaperType mPaperType;
	private Examination mExamination;
	
	private LoadDialog mLoadDialog;
	
	private String mFriendId;
	private QuestionRequest mRequest;
	private MistakeNotebookRequest mMistakeNotebookRequest;
	/**
	 * Created only in openFavorites. bookListener refills it in place from the server.
	 */
	private List<Book> mMistakeNotebooks;
	/**
	 * One listener serves every request, and it routes each response by this flag. Each request
	 * method sets the flag just before it queues, and each request's wrappers set it again when
	 * its own response arrives.
	 */
	private RequestFlag mRequestFlag = null;

	/**
	 * Wraps the shared listener. It writes this request's own kind back into mRequestFlag just
	 * before it delegates, so a response still reaches the right handler after a later request has
	 * changed the flag. Example: a list refresh is running and an add request then sets the flag
	 * to add; when the list response arrives, this wrapper sets the flag back to list and
	 * topicListListener handles it.
	 */
	private Response.Listener<JSONObject> routedListener(final RequestFlag requestFlag) {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				mRequestFlag = requestFlag;
				listener.onResponse(response);
			}
		};
	}

	/**
	 * Same routing as routedListener, for failures, so errorListener picks the message of the
	 * request that failed.
	 */
	private Response.ErrorListener routedErrorListener(final RequestFlag requestFlag) {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mRequestFlag = requestFlag;
				errorListener.onErrorResponse(error);
			}
		};
	}
	/**
	 * The rows sent by the latest add request. addListener marks exactly these rows as favorited
	 * when the add succeeds. Each call to addRequest replaces the list.
	 */
	List<Map<String,Object>> mCheckedQuestions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_list);
		
		initData();
		// initData finishes the activity when the intent carries no examination, and in that case
		// it never creates the lists or the adapter. Returning here keeps initView from using
		// them.
		if (mExamination == null) {
			return;
		}
		initView();
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		// Both request helpers are shared instances taken from getInstance.
		mRequest = QuestionRequest.getInstance();
		mMistakeNotebookRequest = MistakeNotebookRequest.getInstance();
		
		mExamination = (Examination) getIntent().getSerializableExtra("FragmentExam.examination");
		mFriendId = getIntent().getStringExtra("friendId");
		if (mExamination == null) {
			IntentUtil.finishActivity(TopicListActivity.this, AnimEnum.TRANSLATE_HORIZONTAL);
		} else {
			// The examination's paper type text is compared with each enum's text. An AB
			// examination opens on A, and a text that matches none gives NONE, which makes
			// initView hide the paper type label.
			if(mExamination.getPaperType().equals(PaperType.A.text)){
				mPaperType=PaperType.A;
			}else if(mExamination.getPaperType().equals(PaperType.B.text)){
				mPaperType=PaperType.B;
			}else if(mExamination.getPaperType().equals(PaperType.AB.text)){
				mPaperType=PaperType.A;
			}else{
				mPaperType = PaperType.NONE;
			}
			
			// The lists, the adapter and the arrow drawables exist only when an examination was
			// given.
			mList = new ArrayList<Map<String,Object>>();
			mShowList = new ArrayList<Map<String,Object>>();
			mAdapter = new TopicListAdapter(TopicListActivity.this, mShowList);
			mRankSelectedDrawable = getResources().getDrawable(R.drawable.rank_ordering_selected);
			mRankSelectedDrawable.setBounds(0, 0, mRankSelectedDrawable.getIntrinsicWidth(), mRankSelectedDrawable.getIntrinsicHeight());
			mRankUnselectedDrawable = getResources().getDrawable(R.drawable.rank_ordering);
			mRankUnselectedDrawable.setBounds(0, 0, mRankUnselectedDrawable.getIntrinsicWidth(), mRankUnselectedDrawable.getIntrinsicHeight());
		}
	}
	
	/**
	 * 初始化布局<br>
	 * 调用之前先调用initData()方法
	 */
	private void initView() {
		mHeaderTitleTv = (TextView) findViewById(R.id.header_title);

		findViewById(R.id.header_back).setOnClickListener(TopicListActivity.this);
		
		mSelectAllLL = (LinearLayout) findViewById(R.id.select_all_ll);
		mSelectAllLL.setOnClickListener(TopicListActivity.this);
		mSelectAllCb = (CheckBox) findViewById(R.id.select_all_cb);
		mTopicAllTv = (TextView) findViewById(R.id.topic_all_tv);
		
		mAddErrorBtn = (Button) findViewById(R.id.topic_list_add_error);
		mAddErrorBtn.setOnClickListener(TopicListActivity.this);
		
		mHeaderSearchIbut = (ImageButton) findViewById(R.id.header_search);
		mHeaderSearchIbut.setOnClickListener(this);
		mSearchEt = (EditText) findViewById(R.id.search);
		mSearchEt.addTextChangedListener(searchTextWatcher);
		// Starts with the search box hidden. Its text is cleared as well.
		setSearchStatus(false);
		
		if (Yeah100.mRoleEnum == RoleEnum.TEACHER) {
			mAddErrorBtn.setText("加入题库");
		} else {
			mAddErrorBtn.setText("加入错题本");
		}
		
		mMenuLL = (LinearLayout) findViewById(R.id.topoic_list_edit_ll);
		mSelectSortTv = (LinearLayout) findViewById(R.id.select_sort);
		mTopicNoSortTv = (MyTextView) findViewById(R.id.topic_no_sort);
		mFailureRateSortTv = (MyTextView) findViewById(R.id.failure_rate_sort);
		mFailureTopicSortTv = (MyTextView) findViewById(R.id.failure_topic_sort);
		
		mTopicNoSortTv.setOnClickListener(TopicListActivity.this);
		mFailureRateSortTv.setOnClickListener(TopicListActivity.this);
		mFailureTopicSortTv.setOnClickListener(TopicListActivity.this);
		
		mEditBtn = (Button) findViewById(R.id.topic_list_edit);
		mEditBtn.setOnClickListener(TopicListActivity.this);
		
		// A friend id means the list belongs to someone else, so the edit button is hidden and
		// nothing can be selected or added.
		if (mFriendId != null) {
			mEditBtn.setVisibility(View.GONE);
		}
		
		mPaperTypeTv = (TextView) findViewById(R.id.paper_type);
		// Only a teacher looking at their own list can change the paper type. The same case hides
		// the third sort button.
		if (Yeah100.mRoleEnum == RoleEnum.TEACHER && mFriendId == null) {
			mPaperTypeTv.setOnClickListener(TopicListActivity.this);
			mFailureTopicSortTv.setVisibility(View.GONE);
		}
		if(mPaperType==PaperType.NONE){
			mPaperTypeTv.setText("");
			mPaperTypeTv.setVisibility(View.GONE);
		}else{
			mPaperTypeTv.setText(mPaperType.text+"卷");
		}
		
		mXListView = (XListView) findViewById(R.id.topic_list_lv);
		// Pull-to-refresh is the only way questions load, and load-more stays off because one
		// response carries the whole list.
		mXListView.setPullLoadEnable(false);
		mXListView.setPullRefreshEnable(true);
		mXListView.setAdapter(mAdapter);
		
		// cancelEdit sets the start state, with edit mode off, no rows checked and the menu
		// hidden. setData then registers the refresh listener and starts the first load.
		cancelEdit();
		setData();
	}

	/**
	 * 题目列表点击事件
	 * @param map
	 */
	public void itemOnClick(Map<String,Object> map, int position) {
		// In edit mode a question whose favorited value parses to 1 cannot be toggled (a value
		// that fails to parse counts as 0). Any other row flips its check, and then the select-all
		// box and the checked count are recomputed. Outside edit mode, every row of mShowList is
		// sent in its current order, together with the tapped position, the examination id and the
		// friend id.
		if (mIsEdit) {
			QuestionDetails questionDetails = (QuestionDetails) map.get("questionDetails");
			if (StringUtil.parseInt(questionDetails.getFavorited(), 0) == 1) {
				MyToast.showLong(mContext, "该题目已收藏！");
			} else {
				map.put("isChecked", !(Boolean) map.get("isChecked"));
				mAdapter.notifyDataSetChanged();
				mSelectAllCb.setChecked(isCheckedAll());
				mTopicAllTv.setText("全部("+getCheckedQuestion().size()+")");
			}
		} else {
			// 跳转至题目详细界面
			ArrayList<QuestionDetails> questionDetails = new ArrayList<QuestionDetails>();
			for (Map<String, Object> showMap : mShowList) {
				QuestionDetails q = (QuestionDetails) showMap.get("questionDetails");
				questionDetails.add(q);
			}
			Intent intent = new Intent(mContext, DetailOfQuestionActivity.class);
			intent.putExtra("flag", 2);
			intent.putExtra("questions", questionDetails);
			intent.putExtra("examinationId", mExamination.getId());
			intent.putExtra("friendId", mFriendId);
			intent.putExtra("position", position);
			startActivity(intent);
			IntentUtil.startActivityTransition(this, AnimEnum.TRANSLATE_HORIZONTAL);
		}
	}
	
	/**
	 * 错题本列表请求
	 */
	private void bookRequest() {
		// The flag is set before queuing as well as by the wrappers, so the shared listeners see
		// this request's kind either way.
		mRequestFlag = RequestFlag.book;
		JsonObjectRequest request = mMistakeNotebookRequest.mistakeNotebookListRequest(null, routedListener(RequestFlag.book),
				routedErrorListener(RequestFlag.book));
		mQueue.add(request);
		mQueue.start();
	}
	
	/**
	 * 获取题目列表请求
	 * @param examinationId
	 * @param paperType
	 */
	private void getQuestionsRequest(String examinationId, PaperType paperType) {
		// mFriendId goes along with the request and is null when the list belongs to the user.
		// This method is called only from the list's onRefresh.
		mRequestFlag = RequestFlag.list;
		JsonObjectRequest request = mRequest.getQuestionsRequest(mFriendId, examinationId, paperType, routedListener(RequestFlag.list),
				routedErrorListener(RequestFlag.list));
		mQueue.add(request);
		mQueue.start();
	}

	/**
	 * 添加到错题本请求
	 * @param mistakeNotebook
	 * @param checkedQuestions
	 */
	private void addRequest(Book mistakeNotebook, List<Map<String,Object>> checkedQuestions) {
		// The load dialog is tied to the request queue. addListener closes it in its finally
		// block; on a failure it goes to disposeError.
		mRequestFlag = RequestFlag.add;
		
		mLoadDialog = LoadDialog.show(mContext, null, "加载中...", mQueue);
		mCheckedQuestions = checkedQuestions;
		List<QuestionDetails> checkeQuestionDetails = new ArrayList<QuestionDetails>();
		// The request takes only the QuestionDetails objects, while the maps are kept in
		// mCheckedQuestions for the response.
		for(Map map : checkedQuestions){
			checkeQuestionDetails.add((QuestionDetails) map.get("questionDetails"));
		}
		JsonObjectRequest request = mRequest.collectQuestionRequest(mistakeNotebook, checkeQuestionDetails, routedListener(RequestFlag.add),
				routedErrorListener(RequestFlag.add));
		mQueue.add(request);
		mQueue.start();
	}
	
	/**
	 * Sends the response to the handler that matches the current flag. A flag that is still null
	 * matches no branch, so the response is dropped.
	 */
	Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			if (mRequestFlag == RequestFlag.list) {
				topicListListener(response);
			} else if (mRequestFlag == RequestFlag.add) {
				addListener(response);
			} else if (mRequestFlag == RequestFlag.book) {
				bookListener(response);
			}
		}

		/**
		 * 错题本列表请求成功处理
		 * @param response
		 */
		private void bookListener(JSONObject response) {
			// A teacher's response carries its list in questionLibs and any other role's in
			// mistakeNotebooks. Gson turns the array into Book objects. These are copied into
			// mMistakeNotebooks in place and the dialog is then told to refresh.
			LogUtil.d(response.toString());
			// resultCode starts empty so that the finally block can tell when the ok code was
			// never read. Example: if getString throws, resultCode stays "" and the failure view
			// with its retry listener is shown.
			String resultCode = "";
			try {
				resultCode = response.getString("resultCode");
				if (resultCode.equals(ResultCode.result_ok.resultCode)) {
					JSONArray jsonArray = null;
					if (Yeah100.mRoleEnum == RoleEnum.TEACHER) {
						jsonArray = response.getJSONArray("questionLibs");
					} else {
						jsonArray = response.getJSONArray("mistakeNotebooks");
					}
					
					Gson gson = new Gson();
					Type type = new TypeToken<List<Book>>() {}.getType();
					List<Book> mistakeNotebooks = gson.fromJson(jsonArray.toString(), type);
					if (mistakeNotebooks != null) {
						mMistakeNotebooks.clear();
						mMistakeNotebooks.addAll(mistakeNotebooks);
						mFavoritesDialog.notifyDataSetChanged(mMistakeNotebooks);
					}
					LoadUtil.loadSuccess(mFavoritesDialog.getView());
				} else {
					MyToast.showLong(mContext, "获取成功");
				}
			} catch (Exception e) {
				LogUtil.e("", e);
				MyToast.showLong(mContext, "获取错题本异常");
			} finally {
				if (!resultCode.equals(ResultCode.result_ok.resultCode)) {
					LoadUtil.loadFail(mFavoritesDialog.getView(), refreshListener);
				}
			}
		}

		/**
		 * 题目列表请求成功处理
		 * @param response
		 */
		private void topicListListener(JSONObject response) {
			// On an ok code with at least one question, the rows are rebuilt and sorted ascending
			// by key 1. topicNoIsDesc is set to false, so the next tap on that sort flips the
			// order to descending. An empty result only shows a message and leaves the old rows in
			// place.
			try {
				String resultCode = response.getString("resultCode");
				if (resultCode.equals(ResultCode.result_ok.resultCode)) {
					JSONArray jsonArray = response.getJSONArray("examinationDetails");
					Gson gson = new Gson();
					Type type = new TypeToken<List<QuestionDetails>>() {}.getType();
					List<QuestionDetails> questionDetailsList = gson.fromJson(jsonArray.toString(), type);
					// Gson can give null for the array, and that case is treated the same as an
					// empty list.
					if (questionDetailsList == null || questionDetailsList.size() == 0) {
						MyToast.showLong(mContext, "没有找到相关的题目列表");
					} else {
						setList(questionDetailsList);
						mAdapter.notifyDataSetChanged();
						clearJiantou();
						topicNoIsDesc = false;
						Collections.sort(mShowList, new TopicListCollections(false, 1));
						mTopicNoSortTv.setCompoundDrawables(mRankSelectedDrawable, null, null, null);//升序箭头
						mPaperTypeTv.setText(mPaperType.text+"卷");
					}
				} else if (Yeah100.mRoleEnum == RoleEnum.TEACHER && mFriendId == null) {
					if (resultCode.equals(ResultCode.result_000012E.resultCode)) {
						MyToast.showLong(mContext, R.string.examination_08241_000012E);
					} else if (resultCode.equals(ResultCode.result_300001E.resultCode)) {
						MyToast.showLong(mContext, R.string.examination_08242_300001E);
					} else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
						MyToast.showLong(mContext, R.string.examination_082499_999999E);
					} else {
						MyToast.showLong(mContext, "获取题目列表失败");
					}
				} else if (Yeah100.mRoleEnum == RoleEnum.STUDENT && mFriendId == null) {
					if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
						MyToast.showLong(mContext, R.string.examination_08221_000001E);
					} else if (resultCode.equals(ResultCode.result_300001E.resultCode)) {
						MyToast.showLong(mContext, R.string.examination_08222_300001E);
					} else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
						MyToast.showLong(mContext, R.string.examination_082299_999999E);
					} else {
						MyToast.showLong(mContext, "获取题目列表失败");
					}
				} else if (mFriendId != null) {
					if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
						MyToast.showLong(mContext, R.string.examination_08231_000001E);
					} else if (resultCode.equals(ResultCode.result_300001E.resultCode)) {
						MyToast.showLong(mContext, R.string.examination_08232_300001E);
					} else if (resultCode.equals(ResultCode.result_300003E.resultCode)) {
						MyToast.showLong(mContext, R.string.examination_08233_300003E);
					} else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
						MyToast.showLong(mContext, R.string.examination_082399_999999E);
					} else {
						MyToast.showLong(mContext, "获取题目列表失败");
					}
				}
			} catch (Exception e) {
				LogUtil.e("", e);
				MyToast.showLong(mContext, "获取题目列表发生异常");
			} finally {
				// Runs on every path, including exceptions, so the pull-to-refresh spinner always
				// stops.
				mXListView.stopRefresh();
			}
		}

		/**
		 * 收藏试题请求成功处理
		 * @param response
		 */
		private void addListener(JSONObject response) {
			// On success, each row that was sent gets favorited "1" and is unchecked. From then on
			// itemOnClick, setAllCb and isCheckedAll skip it. mFavoritesDialog is checked for null
			// because the add button sends its request without ever creating that dialog.
			LogUtil.d(response.toString());
			try {
				String resultCode = response.getString("resultCode");
				if (resultCode.equals(ResultCode.result_ok.resultCode)) {
					MyToast.showLong(mContext, "加入成功");
					if (mFavoritesDialog != null) {
						mFavoritesDialog.dismiss();
					}					
					for(Map<String,Object> m : mCheckedQuestions){
						((QuestionDetails) m.get("questionDetails")).setFavorited("1");
						m.put("isChecked", false);
					}					
					mAdapter.notifyDataSetChanged();
					mSelectAllCb.setChecked(isCheckedAll());
					mTopicAllTv.setText("全部("+getCheckedQuestion().size()+")");
				} else if (Yeah100.mRoleEnum == RoleEnum.TEACHER) {
					if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
						MyToast.showLong(mContext, R.string.questionlib_09041_000001E);
					} else if (resultCode.equals(ResultCode.result_000012E.resultCode)) {
						MyToast.showLong(mContext, R.string.questionlib_09042_000012E);
					} else if (resultCode.equals(ResultCode.result_300006E.resultCode)) {
						MyToast.showLong(mContext, R.string.questionlib_09043_300006E);
					} else if (resultCode.equals(ResultCode.result_300007E.resultCode)) {
						MyToast.showLong(mContext, R.string.questionlib_09044_300007E);
					} else if (resultCode.equals(ResultCode.result_300008E.resultCode)) {
						MyToast.showLong(mContext, R.string.questionlib_09045_300008E);
					} else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
						MyToast.showLong(mContext, R.string.questionlib_090499_999999E);
					} else {
						MyToast.showLong(mContext, "加入题库失败");
					}
				} else {
					if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
						MyToast.showLong(mContext, R.string.mistakenotebook_10051_000001E);
					} else if (resultCode.equals(ResultCode.result_300010E.resultCode)) {
						MyToast.showLong(mContext, R.string.mistakenotebook_10052_300010E);
					} else if (resultCode.equals(ResultCode.result_300011E.resultCode)) {
						MyToast.showLong(mContext, R.string.mistakenotebook_10053_300011E);
					} else if (resultCode.equals(ResultCode.result_300012E.resultCode)) {
						MyToast.showLong(mContext, R.string.mistakenotebook_10054_300012E);
					} else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
						MyToast.showLong(mContext, R.string.mistakenotebook_100599_999999E);
					} else {
						MyToast.showLong(mContext, "加入错题本失败");
					}
				}
			} catch (Exception e) {
				LogUtil.e("", e);
				MyToast.showLong(mContext, "收藏试题出现异常");
			} finally {
				// The load dialog that addRequest opened is closed whether the add succeeded, was
				// refused or threw.
				LoadDialog.dismiss(mLoadDialog);
			}
		}
	};

	/**
	 * Picks the failure message by request kind. A failed list load also stops the refresh
	 * spinner. mLoadDialog is passed to disposeError so that an add request's load dialog is not
	 * left open.
	 */
	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			String errorMsg = "";
			if (mRequestFlag == RequestFlag.add) {
				if (Yeah100.mRoleEnum == RoleEnum.TEACHER) {
					errorMsg = "加入到题库发生异常";
				} else {
					errorMsg = "加入到错题本发生异常";
				}				
			} else if (mRequestFlag == RequestFlag.list) {
				errorMsg = "获取题目列表发生异常";
				mXListView.stopRefresh();
			} else if (mRequestFlag == RequestFlag.book) {
				if (Yeah100.mRoleEnum == RoleEnum.TEACHER) {
					errorMsg = "获取错题本发生异常";
				} else {
					errorMsg = "获取题库列表发生异常";
				}
			}
			mRequest.disposeError(mContext, mLoadDialog, error, errorMsg, true, false);
		}
	};
	
	private void setData() {
		// The list's onRefresh is the only caller of getQuestionsRequest. Both this first load and
		// a later paper type change go through startRefresh.
		mXListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				getQuestionsRequest(mExamination.getId(), mPaperType);
			}
			@Override
			public void onLoadMore() {}
		});
		mXListView.startRefresh();
	}
	

	/**
	 * Each question gets a new map with "isChecked" false, so any earlier selection is lost.
	 * mShowList receives every row whatever the search box holds.
	 */
	private void setList(List<QuestionDetails> questionDetailsList) {
		mList.clear();
		mShowList.clear();
		for (QuestionDetails q : questionDetailsList) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("questionDetails", q);
			map.put("isChecked", false);
			mList.add(map);
		}
		mShowList.addAll(mList);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			IntentUtil.finishActivity(TopicListActivity.this, AnimEnum.TRANSLATE_HORIZONTAL);
			break;
		case R.id.header_search:
			if (mSearchEt.getVisibility() == View.GONE) {
				setSearchStatus(true);
			} else {
				setSearchStatus(false);
			}
			break;
		case R.id.select_all_ll:
			// The click lands on the enclosing layout, so the checkbox is toggled here in code.
			// setAllCb then applies the new state to every row that is not favorited, and the
			// count label is rebuilt.
			mSelectAllCb.setChecked(mSelectAllCb.isChecked() ? false : true);
			setAllCb(mSelectAllCb.isChecked());
			mTopicAllTv.setText("全部("+getCheckedQuestion().size()+")");
			break;
		case R.id.topic_list_edit:
			showEdit();
			break;
		case R.id.select_sort:
			mXListView.smoothScrollToPosition(1);
			break;
		case R.id.topic_no_sort:
			topicNoSort();
			break;
		case R.id.failure_rate_sort:
			failureRateSort();
			break;
		case R.id.failure_topic_sort:
			failureTopicSort();
			break;
		case R.id.paper_type:
			// Only A and B are offered. The chosen index picks the text from items, which sets
			// mPaperType before the list reloads.
			ItemsDialog itemsDialog = new ItemsDialog(mContext, "试卷类型", false, false);
			final List<String> items = new ArrayList<String>();
			items.add("A卷");
			items.add("B卷");
			itemsDialog.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String item = items.get(which);
					if (item.equals("A卷")) {
						mPaperType = PaperType.A;
					} else if (item.equals("B卷")) {
						mPaperType = PaperType.B;
					}
					mXListView.startRefresh();
				}
			});
			itemsDialog.show();
			break;
		case R.id.topic_list_add_error:
			// Checked rows are gathered from mList, so rows hidden by the search box are included.
			// The request is sent with a null notebook.
			List<Map<String,Object>> checkedQuestions = getCheckedQuestion();
			if (checkedQuestions.size() == 0) {
				MyToast.showLong(mContext, "未选择要收藏的题目");
			} else {
				addRequest(null, checkedQuestions);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 设置搜索框状态
	 * @param isVisible
	 */
	private void setSearchStatus(boolean isVisible) {
		// Hiding the box also clears its text. The text change fires searchTextWatcher, which
		// refills mShowList with every row of mList.
		if (isVisible) {
			mSearchEt.setVisibility(View.VISIBLE);
			mHeaderTitleTv.setVisibility(View.GONE);
			Drawable drawable = ResourcesUtil.getDrawable(mContext, R.drawable.header_cancel_search_selector);
			mHeaderSearchIbut.setImageDrawable(drawable);
		} else {
			mSearchEt.setVisibility(View.GONE);
			mSearchEt.setText("");
			mHeaderTitleTv.setVisibility(View.VISIBLE);
			Drawable drawable = ResourcesUtil.getDrawable(mContext, R.drawable.header_search_selector);
			mHeaderSearchIbut.setImageDrawable(drawable);
		}
	}
	
	
	/**
	 * 打开收藏夹弹出框
	 */
	@Deprecated
	private void openFavorites() {
		// Builds a dialog that lists notebooks, or question libraries for a teacher. It starts
		// empty in the loading state, and bookRequest fills it when its response arrives.
		// Confirming with nothing picked shows a hint; with a notebook picked, confirming sends
		// the captured checked rows through addRequest.
		final List<Map<String,Object>> checkedQuestions = getCheckedQuestion();
		if (checkedQuestions == null || checkedQuestions.size() == 0) {
			MyToast.showLong(mContext, "请选择题目");
		}
		String title;
		if (Yeah100.mRoleEnum == RoleEnum.TEACHER) {
			title = "添加到题库";
		} else {
			title = "添加到错题本";
		}
		mFavoritesDialog = new FavoritesDialog(mContext, title, null);
		mMistakeNotebooks = new ArrayList<Book>();
		mFavoritesDialog.setItems(mMistakeNotebooks, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		LoadUtil.loading(mFavoritesDialog.getView());
		mFavoritesDialog.setOnConfirmButton("添加", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Book mistakeNotebook = mFavoritesDialog.getMistakeNotebook();
				if (mistakeNotebook == null) {
					String hintContent;
					if (mFriendId == null && Yeah100.mRoleEnum == RoleEnum.TEACHER) {
						hintContent = "请选择题库";
					} else {
						hintContent = "请选择错题本";
					}
					MyToast.showLong(mContext, hintContent);
				} else {
					addRequest(mistakeNotebook, checkedQuestions);
				}
			}
		});
		mFavoritesDialog.setOnCancelButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		mFavoritesDialog.show();
		bookRequest();
	}
	
	/**
	 * All three flags start true, so the first tap on a sort button flips its flag to false before
	 * sorting. Each button keeps its own direction between taps.
	 */
	boolean topicNoIsDesc = true;
	boolean failureRateIsDesc = true;
	boolean failureTopicIsDesc = true;
	
	/**
	 * 根据题目序号排序
	 */
	public void topicNoSort() {
		// All arrows are reset and the tapped one is then marked. The same drawable marks
		// ascending and descending order alike. The second argument of TopicListCollections is the
		// sort key: 1 here, 2 and 3 in the other two sort methods.
		clearJiantou();
		topicNoIsDesc = !topicNoIsDesc;
		Collections.sort(mShowList, new TopicListCollections(topicNoIsDesc, 1));
		mAdapter.notifyDataSetChanged();
		mXListView.smoothScrollToPosition(1);
		mTopicNoSortTv.setCompoundDrawables(mRankSelectedDrawable, null, null, null);
	}
	
	/**
	 * 根据错误率排序
	 */
	private void failureRateSort() {
		clearJiantou();
		failureRateIsDesc = !failureRateIsDesc;
		Collections.sort(mShowList, new TopicListCollections(failureRateIsDesc, 2));
		mAdapter.notifyDataSetChanged();
		mXListView.smoothScrollToPosition(1);
		mFailureRateSortTv.setCompoundDrawables(mRankSelectedDrawable, null, null, null);
	}
	
	/**
	 * 根据错题数量排序
	 */
	private void failureTopicSort() {
		clearJiantou();
		failureTopicIsDesc = !failureTopicIsDesc;
		Collections.sort(mShowList, new TopicListCollections(failureTopicIsDesc, 3));
		mAdapter.notifyDataSetChanged();
		mXListView.smoothScrollToPosition(1);		
		mFailureTopicSortTv.setCompoundDrawables(mRankSelectedDrawable, null, null, null);
	}
	
	/**
	 * 清除排序箭头
	 */
	private void clearJiantou() {
		// The null checks let this run before initView has found the views.
		if(mTopicNoSortTv!=null){
			mTopicNoSortTv.setCompoundDrawables(mRankUnselectedDrawable, null, null, null);
		}
		if(mFailureRateSortTv!=null){
			mFailureRateSortTv.setCompoundDrawables(mRankUnselectedDrawable, null, null, null);	
		}
		if(mFailureTopicSortTv!=null){
			mFailureTopicSortTv.setCompoundDrawables(mRankUnselectedDrawable, null, null, null);	
		}
	}
	
	/**
	 * 设置全选checkbox
	 * @param isChecked
	 */
	public void setAllCb(boolean isChecked) {
		// Walks mList, so select-all also changes rows the search box hides. Favorited rows keep
		// their state whatever isChecked is.
		for (int i=0; i<mList.size(); i++) {
			QuestionDetails qd = (QuestionDetails) mList.get(i).get("questionDetails");
			if(StringUtil.parseInt(qd.getFavorited(), 0) == 1) {
				continue;
			} else {
				mList.get(i).put("isChecked", isChecked);
			}
		}
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 是否全部选中
	 * @return
	 */
	public boolean isCheckedAll() {
		// Favorited rows are skipped, so an empty list or a list where every row is favorited
		// gives true. Example: three rows with one favorited and the other two checked gives true.
		for (Map<String, Object> map : mList) {
			QuestionDetails qd = (QuestionDetails) map.get("questionDetails");
			if(StringUtil.parseInt(qd.getFavorited(), 0) == 1) {
				continue;
			}
			boolean tempIsChecked = (Boolean) map.get("isChecked");
			if (!tempIsChecked) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 获取已选中的题目
	 * @return
	 */
	public List<Map<String,Object>> getCheckedQuestion() {
		// Returns the same map objects in mList order, not copies, so a caller that changes them
		// also changes the rows in the list.
		List<Map<String,Object>> checkedList = new ArrayList<Map<String,Object>>();
		for (Map<String,Object> map : mList) {
			if ((Boolean) map.get("isChecked")) {
				checkedList.add(map);
			}
		}
		return checkedList;
	}
	
	/**
	 * 显示编辑状态栏
	 */
	public void showEdit() {
		// Only starts the slide animation of the menu bar, using the main_menu_height dimension.
		// The two cases swap the last two offsets passed to TranslateUtil.showView. The change of
		// mode itself happens in animationListener.
		View v = mMenuLL;
		int y = (int) getResources().getDimension(R.dimen.main_menu_height);
		if (mIsEdit) {
			TranslateUtil.showView(v, 0, 0, 0, y, animationListener);
		} else {
			TranslateUtil.showView(v, 0, 0, y, 0, animationListener);
		}
	}
	
	/**
	 * 取消编辑
	 */
	private void cancelEdit() {
		// The count label drops its number, the select-all row and the menu bar are hidden, and
		// the sort bar comes back.
		mIsEdit = false;
		setAllCb(false);
		mSelectAllCb.setChecked(false);
		mTopicAllTv.setText("全部");
		mSelectAllLL.setVisibility(View.GONE);
		mSelectSortTv.setVisibility(View.VISIBLE);
		mMenuLL.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;
		// 4 is Android's Back key code. In edit mode Back leaves edit mode through the animation
		// instead of closing the screen.
		if (keyCode == 4) {
			if (mIsEdit) {
				showEdit();
			} else {
				IntentUtil.finishActivity(TopicListActivity.this, AnimEnum.TRANSLATE_HORIZONTAL);
			}
			handled = true;
		} else {
			handled= super.onKeyUp(keyCode, event);
		}
		return handled;
	}

	/**
	 * mIsEdit still holds the old mode while the animation runs. So onAnimationStart works on the
	 * mode being left: entering edit turns pull-to-refresh off, and leaving turns it back on.
	 * onAnimationEnd then makes the switch. Until it ends, taps on rows still act in the old mode.
	 */
	Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			if (!mIsEdit) {
				mEditBtn.setText("取消");
				mXListView.setPullRefreshEnable(false);
				mXListView.setPullLoadEnable(false);
			} else {
				mEditBtn.setText("编辑");
				mXListView.setPullRefreshEnable(true);
				mXListView.setPullLoadEnable(false);
			}
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			if (mIsEdit) {
				cancelEdit();
			} else {
				mIsEdit = true;
				mSelectSortTv.setVisibility(View.GONE);
				mMenuLL.setVisibility(View.VISIBLE);
				mSelectAllLL.setVisibility(View.VISIBLE);
			}
			mAdapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * Kinds of request, used by mRequestFlag to send each response to its handler.
	 */
	enum RequestFlag {
		list, add, book
	} 
	
	/**
	 * The retry action on the failure view in the notebook dialog. It sends the notebook list
	 * request again.
	 */
	private View.OnClickListener refreshListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			bookRequest();
		}
	};
	
	/**
	 * Each change in the text rebuilds mShowList from mList. It keeps the rows whose question
	 * text, any of the eight options or the sequence number contains the typed text as a
	 * substring; null fields are skipped. Example: typing "3" keeps a row whose seqNo is "13".
	 * Rows come back in mList order, not in the last sort order.
	 */
	TextWatcher searchTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			mShowList.clear();
			if (TextUtils.isEmpty(s.toString())) {
				mShowList.addAll(mList);
			} else {
				for (Map<String, Object> m : mList) {
					QuestionDetails q = (QuestionDetails) m.get("questionDetails");
					if ((q.getQuestionText() != null && q.getQuestionText().contains(s.toString())) 
							|| (q.getOption1() != null && q.getOption1().contains(s.toString())) 
							|| (q.getOption2() != null && q.getOption2().contains(s.toString())) 
							|| (q.getOption3() != null && q.getOption3().contains(s.toString())) 
							|| (q.getOption4() != null && q.getOption4().contains(s.toString())) 
							|| (q.getOption5() != null && q.getOption5().contains(s.toString())) 
							|| (q.getOption6() != null && q.getOption6().contains(s.toString())) 
							|| (q.getOption7() != null && q.getOption7().contains(s.toString())) 
							|| (q.getOption8() != null && q.getOption8().contains(s.toString())) 
							|| (q.getSeqNo() != null && q.getSeqNo().contains(s.toString()))) {
						mShowList.add(m);
					}
				}
			}
			mAdapter.notifyDataSetChanged();
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}
		@Override
		public void afterTextChanged(Editable s) {}
	};
}
