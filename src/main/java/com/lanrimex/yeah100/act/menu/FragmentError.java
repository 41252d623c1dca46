/*
 * Shows the user's saved questions in a pull-to-refresh list that loads one page at a time, and
 * lets the user narrow it by book, by tags and by friend. Every load goes through errorRequest
 * with the current filter fields. The response is parsed with Gson, and setData wraps each
 * question in a row map with "questionDetails" and "isChecked" keys; mList and mAdapter share
 * those rows. A drop-down popup chooses a book or a friend, and a right-hand sliding menu chooses
 * tags. Both reuse popupRequest/bookListener, and isSlidingTagsReqest decides which UI a book-list
 * response updates. The edit button animates the host's main menu into a select-and-delete mode
 * whose deletions are sent to the server.
 */
package com.lanrimex.yeah100.act.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ab.view.slidingmenu.SlidingMenu;
import com.ab.view.slidingmenu.SlidingMenu.OnClosedListener;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrimex.yeah100.utils.Yeah100;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseFragment;
import com.lanrimex.yeah100.act.notebook.DetailOfQuestionActivity;
import com.lanrimex.yeah100.adapter.ErrorSearchFriendPupopAdapter;
import com.lanrimex.yeah100.adapter.ErrorSearchPupopAdapter;
import com.lanrimex.yeah100.adapter.MistakeNotebookAdapter;
import com.lanrimex.yeah100.adapter.TagAdapter;
import com.lanrimex.yeah100.entity.Book;
import com.lanrimex.yeah100.entity.Friend;
import com.lanrimex.yeah100.entity.QuestionDetails;
import com.lanrimex.yeah100.entity.Tag;
import com.lanrimex.yeah100.ui.XListView;
import com.lanrimex.yeah100.ui.XListView.IXListViewListener;
import com.lanrimex.yeah100.utils.IntentUtil;
import com.lanrimex.yeah100.util.LoadUtil;
import com.lanrimex.yeah100.utils.LogUtil;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.util.TranslateUtil;
import com.lanrimex.yeah100.utils.constant.AnimEnum;
import com.lanrimex.yeah100.utils.constant.ResultCode;
import com.lanrimex.yeah100.utils.constant.RoleEnum;
import com.lanrimex.yeah100.util.dialog.LoadDialog;
import com.lanrimex.yeah100.util.http.MistakeNotebookRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles the header, select-all, edit, subject and delete clicks itself through onClick; the
 * sliding menu and popup rows use their own listeners.
 */
public class FragmentError extends BaseFragment implements OnClickListener {

	/**
	 * Host activity; supplies statusHeight, mErrorTv for the title and mMainMenu, which edit mode
	 * slides and hides.
	 */
	private FragmentTabActivity mActivity;
	private TextView mSelectSubjectTv;
	private LinearLayout mSelectLL;
	private TextView mEditTv;
	private XListView mXListView;
	private ImageButton mSearchBtn;
	// 所有已选中的标签
	private List<Tag> mSelectedTags;
	// 所选的书本
	private Book mMistakeNotebook;

	// 侧滑
	public SlidingMenu mSlidingMenu;
	private TagAdapter mTagAdapter;
	/**
	 * Tag rows for the sliding menu, each a map with "tag" and "isChecked"; TagAdapter shares this
	 * list, so any change needs notifyDataSetChanged.
	 */
	private List<Map<String, Object>> mTagList;
	// 标签是否正在请求
	private boolean isSlidingTagsReqest = false;
	private CheckBox mSideslipAllCB;
	/**
	 * Null, or a friend with a null id, means the user's own notebooks; a friend with an id
	 * changes the JSON keys, sub-book fields and error messages used, and hides the edit button.
	 */
	public Friend mSelectedFriend;
	private View mSlidingLoadView;

	private Context mContext;
	private MistakeNotebookRequest mRequest;
	public boolean mIsEdit = false;
	private LinearLayout mEditLL;
	private Button mEditDelBtn;
	private MistakeNotebookAdapter mAdapter;
	/**
	 * Row maps shown by mAdapter; the adapter is built on this same list in initData, so rows are
	 * cleared and refilled in place rather than replaced.
	 */
	private List<Map<String, Object>> mList;
	private CheckBox mSelectAllCb;
	private TextView mSideslipFriendTv;
	private ListView mErrorSideslipLv;
	private LoadDialog mLoadDialog;
	private List<Friend> mFriendPopupList;
	private ListView mPupopLv;
	private PopupWindow mPopupWindow;
	private ProgressBar mPopupProgressBar;
	private TextView mPopupRefreshTv;
	/**
	 * Book level currently listed in the popup; index 0 is a placeholder Book("所有") followed by
	 * the books. Null means the list must be fetched again.
	 */
	private List<Book> mBookList;
	private ErrorSearchFriendPupopAdapter mErrorSearchFriendPupopAdapter;
	private ErrorSearchPupopAdapter mPopupAdapter;
	private FrameLayout mPopupFrame;
	private LinearLayout mPopupLl;

	/**
	 * Book filter sent with every list request; null requests all books.
	 */
	private Book mRequestMistakeNotebook;
	/**
	 * Set by onLoadMore so setData appends the next page instead of replacing rows; cleared once
	 * the response or error arrives.
	 */
	private boolean isLoadMoreRequest = false;
	/**sliding点击确定标志**/
	private boolean mSlidingClickFlag = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated layout must contain status_height, header_title and the other ids looked up
		// in initWidget.
		View view = inflater.inflate(R.layout.fragment_error, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initData must run first: initWidget uses mActivity, mContext and mAdapter, which
		// initData creates.
		initData();
		initWidget();
	}

	private void initData() {
		mContext = mActivity = (FragmentTabActivity) getActivity();
		mRequest = MistakeNotebookRequest.getInstance();
		mList = new ArrayList<Map<String, Object>>();
		mAdapter = new MistakeNotebookAdapter(FragmentError.this, mList);
	}

	private void initWidget() {
		// Makes the spacer view as tall as the status bar height the host measured, so the header
		// sits below the status bar.
		View view = getView().findViewById(R.id.status_height);
		view.setVisibility(View.VISIBLE);
		LayoutParams layoutParams = view.getLayoutParams();
		layoutParams.height = (int) mActivity.statusHeight;
		view.setBackgroundResource(R.color.header_bg);

		TextView headerTiltle = (TextView) getView()
				.findViewById(R.id.header_title);

		headerTiltle.setText(mActivity.mErrorTv.getText());
		mEditLL = (LinearLayout) getView().findViewById(R.id.error_edit_ll);
		mEditDelBtn = (Button) getView().findViewById(R.id.error_edit_del);
		mEditDelBtn.setOnClickListener(FragmentError.this);
		mSelectLL = (LinearLayout) getView().findViewById(R.id.select_all_ll);
		mSelectLL.setOnClickListener(FragmentError.this);
		mSelectAllCb = (CheckBox) getView().findViewById(R.id.select_all_cb);
		mSelectSubjectTv = (TextView) getView()
				.findViewById(R.id.select_subject);
		mSelectSubjectTv.setOnClickListener(FragmentError.this);
		mEditTv = (TextView) getView().findViewById(R.id.edit);
		mEditTv.setOnClickListener(FragmentError.this);
		mSearchBtn = (ImageButton) getView().findViewById(R.id.header_search);
		mSearchBtn.setOnClickListener(FragmentError.this);
		mXListView = (XListView) getView().findViewById(R.id.error_lv);
		// Load-more stays off until errorListListener learns from totalCount that more rows exist.
		mXListView.setPullLoadEnable(false);
		mXListView.setPullRefreshEnable(true);
		mXListView.setAdapter(mAdapter);
		mXListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions include the list's header views; with one header, a click at position
				// 3 maps to mList index 2, and clicks on the header itself are ignored.
				if (position >= mXListView.getHeaderViewsCount()) {
					itemOnClick(position - mXListView.getHeaderViewsCount());
				}
			}
		});
		// Starts in the non-edit state: main menu shown, edit bar and select-all hidden, subject
		// picker visible.
		mActivity.mMainMenu.setVisibility(View.VISIBLE);
		mEditTv.setText("编辑");
		mEditLL.setVisibility(View.GONE);
		mSelectLL.setVisibility(View.GONE);
		mSelectSubjectTv.setVisibility(View.VISIBLE);

		setSlidingMenu();
		setData();
	}

	/**
	 * In edit mode a click only flips that row's check and updates select-all. Otherwise it opens
	 * the detail screen with the whole current list, starting at the clicked index.
	 */
	public void itemOnClick(int position) {
		if (mIsEdit) {
			boolean isChecked = ((Boolean) mList.get(position).get(
					"isChecked")).booleanValue();
			mList.get(position).put("isChecked", !isChecked);
			mAdapter.notifyDataSetChanged();
			mSelectAllCb.setChecked(isCheckedAll());
		} else {

			List<QuestionDetails> questionDetails = new ArrayList<QuestionDetails>();
			for (Map<String, Object> map : mList) {
				QuestionDetails q = ((QuestionDetails) map.get("questionDetails"));
				// Each question's own id is copied into both its question id and its notebook id,
				// and it is marked favorited, before being passed on.
				q.setQuestionId(q.getId());
				q.setMistakeNotebookId(q.getId());
				q.setFavorited("1");
				questionDetails.add(q);
			}
			Intent intent = new Intent(mContext, DetailOfQuestionActivity.class);
			intent.putExtra("flag", 3);
			intent.putExtra("questions", (ArrayList<QuestionDetails>) questionDetails);
			// Passes the friend's id, or null when no friend is selected, so the detail screen
			// gets the same owner as the list.
			intent.putExtra("friendId", (mSelectedFriend != null ? mSelectedFriend
					.getId() : null));
			intent.putExtra("position", position);
			startActivity(intent);
			IntentUtil.startActivityTransition(mActivity,
					AnimEnum.TRANSLATE_HORIZONTAL);
		}
	}

	/**
	 * Builds the sliding menu. Its two confirm buttons and its tag header row go through
	 * slidingClicklistener, tag rows flip their own check, and the friend label opens the popup in
	 * friend mode.
	 */
	@SuppressLint("ResourceAsColor")
	private void setSlidingMenu() {
		mSlidingMenu = new SlidingMenu(mContext);// 1.实例化
		mSlidingMenu.setMode(1); // 2.设置滑动界面:：左面，右边，左右两边
		mSlidingMenu.setTouchModeAbove(2); // 3.设置触摸屏幕的模式
		mSlidingMenu.setBehindWidthRes(R.dimen.slidingmenu_offset); // 4.设置滑动菜单视图的宽度
		mSlidingMenu.setFadeDegree(0.35f); // 5.设置渐入渐出淡入淡出的程度
		mSlidingMenu.attachToActivity(mActivity, 1, true); // 6.设置附加在Activity上的哪一个部位
		mSlidingMenu.setMenu(R.layout.fragment_error_sideslip); // 7.为侧滑菜单设置布局
		mSlidingMenu.findViewById(R.id.sure).setOnClickListener(
				slidingClicklistener);
		mSlidingMenu.findViewById(R.id.firend_sure).setOnClickListener(
				slidingClicklistener);
		mSlidingLoadView = mSlidingMenu.findViewById(R.id.error_sideslip_fl);
		View sideslipTagLl = mSlidingMenu
				.findViewById(R.id.error_sideslip_tag_ll);
		sideslipTagLl.setOnClickListener(slidingClicklistener);
		mSideslipAllCB = (CheckBox) mSlidingMenu
				.findViewById(R.id.error_sideslip_tag_all_cb);
		mSideslipFriendTv = (TextView) mSlidingMenu
				.findViewById(R.id.error_sideslip_friend);
		mSideslipFriendTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopup(v);
			}
		});
		mErrorSideslipLv = (ListView) mSlidingMenu
				.findViewById(R.id.error_sideslip_lv);
		mErrorSideslipLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads the check state through the adapter but writes it into mTagList; both
				// index the same list, so the positions match.
				boolean isChecked = ((Boolean) ((Map<String, Object>) mTagAdapter
						.getItem(position)).get("isChecked")).booleanValue();
				mTagList.get(position).put("isChecked", !isChecked);
				mTagAdapter.notifyDataSetChanged();
				mSideslipAllCB.setChecked(slidingTagIsCheckedAll());
			}
		});
		// The tag list is created only when absent, so rebuilding the menu keeps the existing tag
		// rows.
		if (mTagList == null) {
			mTagList = new ArrayList<Map<String, Object>>();
		}
		mTagAdapter = new TagAdapter(mContext, mTagList);
		mErrorSideslipLv.setAdapter(mTagAdapter);
		// mSlidingClickFlag is set only by the confirm buttons, so the edit button's visibility
		// changes only when the menu closes after a confirm. isSlidingTagsReqest is cleared so
		// later book-list responses update the popup instead of the tags.
		mSlidingMenu.setOnClosedListener(new OnClosedListener() {

			@Override
			public void onClosed() {
				isSlidingTagsReqest = false;
				if(mSlidingClickFlag){
					if (mSelectedFriend != null
							&& mSelectedFriend.getId() != null) {
						mEditTv.setVisibility(View.GONE);
					} else {
						mEditTv.setVisibility(View.VISIBLE);
					}
				}
				mSlidingClickFlag = false;
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Re-applies the menu width because the dimension resource can resolve to a different size
		// after a configuration change.
		mSlidingMenu.setBehindWidthRes(R.dimen.slidingmenu_offset); // 4.设置滑动菜单视图的宽度
	}

	/**
	 * Returns the Tag objects of checked rows in list order; it returns an empty list when none
	 * are checked.
	 */
	public List<Tag> slidingGetCheckedTags() {
		List<Tag> checkedList = new ArrayList<Tag>();
		for (Map<String, Object> map : mTagList) {
			boolean tempIsChecked = ((Boolean) map.get("isChecked"))
					.booleanValue();
			if (tempIsChecked) {
				Tag tag = ((Tag) map.get("tag"));
				checkedList.add(tag);
			}
		}

		return checkedList;
	}

	/**侧划标签，是否全选*/
	private boolean slidingTagIsCheckedAll() {
		boolean flag = true;
		for (Map<String, Object> map : mTagList) {
			boolean tempIsChecked = ((Boolean) map.get("isChecked"))
					.booleanValue();
			if (!tempIsChecked) {
				flag = false;
				break;
			}
		}

		return flag;
	}

	/**侧划标签全选*/
	public void slidingTagSetAllCb(boolean isChecked) {
		for (int i = 0; i < mTagList.size(); i++) {
			mTagList.get(i).put("isChecked", isChecked);
		}
		mTagAdapter.notifyDataSetChanged();
	}

	private void setData() {

		// Both callbacks read the filter fields when they fire, so changing a filter and then
		// starting a refresh reloads from index 0 with the new values.
		mXListView.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
				errorRequest(mRequestMistakeNotebook, mSelectedTags, 0,
						mSelectedCount, mSelectedFriend);
			}

			@Override
			public void onLoadMore() {
				/* 加载更多，每页的页面 */
				isLoadMoreRequest = true;
				// The next page starts after the rows already shown; with 20 rows loaded, this
				// requests 20 more starting at index 20.
				int startIndex = mList == null ? 0 : mList.size();
				errorRequest(mRequestMistakeNotebook, mSelectedTags,
						startIndex, mSelectedCount, mSelectedFriend);
			}
		});
		mXListView.startRefresh();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Page size sent as the count of every list request.
	 */
	private Integer mSelectedCount = 20;

	/**
	 * Replaces the rows on a refresh and appends them on a load-more. Every new row starts
	 * unchecked; the caller notifies the adapter.
	 */
	private void setData(List<QuestionDetails> list) {
		if (mList == null) {
			mList = new ArrayList<Map<String, Object>>();
		}
		if (!isLoadMoreRequest) {
			mList.clear();
		}
		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("questionDetails", QuestionDetails.class.cast(list.get(i)));
			map.put("isChecked", Boolean.valueOf(false));
			mList.add(map);
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches the clicks registered in initWidget by view id.
		switch (v.getId()) {
		case R.id.header_search:
			// When the menu opens, the tag source is chosen in order: the selected book if it has
			// an id, then the cached book list, and otherwise a fresh book-list request with a
			// loading view.
			if (mSlidingMenu.isMenuShowing()) {
				mSlidingMenu.showContent();
			} else {
				mSlidingMenu.showMenu();
				mSideslipAllCB
						.setChecked((mTagList != null && mTagList.size() > 0) ? slidingTagIsCheckedAll()
								: false);
				// Set before setTags or popupRequest so that setTags refreshes the tag adapter and
				// bookListener sends its result to the sliding menu.
				isSlidingTagsReqest = true;
				if (mRequestMistakeNotebook != null
						&& mRequestMistakeNotebook.getId() != null) {
					List<Book> mistakeNotebooks = new ArrayList<Book>();
					mistakeNotebooks.add(mRequestMistakeNotebook);
					setTags(mistakeNotebooks);
				} else {
					if (mBookList != null) {
						setTags(mBookList);
					} else {
						LoadUtil.loading(mSlidingLoadView);
						popupRequest();
					}
				}
			}
			break;
		case R.id.select_all_ll:
			mSelectAllCb.setChecked(!mSelectAllCb.isChecked());
			setAllCb(mSelectAllCb.isChecked());
			break;
		case R.id.edit:
			// Only flips the flag here; the visible edit-mode changes are made by
			// animationListener when the menu animation starts and ends.
			mIsEdit = !mIsEdit;
			show(mActivity.mMainMenu);
			break;
		case R.id.select_subject:
			showPopup(v);
			break;
		case R.id.error_edit_del:
			// Uses the rows checked when the button is pressed; an empty selection stops here with
			// a toast and sends nothing.
			List<Map<String, Object>> delQuestions = getCheckedQuestions();
			if (delQuestions.size() == 0) {
				MyToast.showLong(mContext, "请选择要删除的题目");
				return;
			}
			deleteQuestionRequest(delQuestions);
			break;
		}
	}

	/**
	 * 隐藏编辑
	 */
	public void hideEdit() {
		// Flips rather than clears the flag, so it leaves edit mode only when called while mIsEdit
		// is true.
		mIsEdit = !mIsEdit;
		show(mActivity.mMainMenu);
	}

	/**
	 * 选择全选按钮
	 */
	public void setAllCb(boolean isChecked) {
		for (int i = 0; i < mList.size(); i++) {
			mList.get(i).put("isChecked", isChecked);
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Returns true for an empty list, so select-all shows checked when there are no rows.
	 */
	public boolean isCheckedAll() {
		boolean flag = true;
		for (Map<String, Object> map : mList) {
			boolean tempIsChecked = ((Boolean) map.get("isChecked"))
					.booleanValue();
			if (!tempIsChecked) {
				flag = false;
				break;
			}
		}

		return flag;
	}

	/**
	 * Returns the row maps themselves, which lets deleteListener remove them from mList with
	 * removeAll.
	 */
	public List<Map<String, Object>> getCheckedQuestions() {
		List<Map<String, Object>> checkedList = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> map : mList) {
			boolean tempIsChecked = ((Boolean) map.get("isChecked"))
					.booleanValue();
			if (tempIsChecked) {
				checkedList.add(map);
			}
		}
		return checkedList;
	}

	/**
	 * 显示或隐藏“编辑”按钮
	 */
	public void show(View v) {
		// Uses the main menu's height as the travel distance: 0,y when entering edit mode and y,0
		// when leaving, so the two animations run in opposite directions.
		int y = mActivity.mMainMenu.getHeight();
		if (mIsEdit) {
			TranslateUtil.showView(v, 0, 0, 0, y, animationListener);
		} else {
			TranslateUtil.showView(v, 0, 0, y, 0, animationListener);
		}
	}

	/**
	 * Header changes happen when the animation starts; list, footer and checkbox changes wait
	 * until it ends. Leaving edit mode clears every row's check.
	 */
	Animation.AnimationListener animationListener = new AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			if (!mIsEdit) {

				mSearchBtn.setVisibility(View.VISIBLE);
				mActivity.mMainMenu.setVisibility(View.VISIBLE);
				mEditTv.setText("编辑");
				mEditLL.setVisibility(View.GONE);
				mXListView.setPullRefreshEnable(true);
			} else {
				mSearchBtn.setVisibility(View.GONE);
				mEditTv.setText("完成");
				mXListView.setPullRefreshEnable(false);
				mXListView.setPullLoadEnable(false);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (!mIsEdit) {

				mIsEdit = false;
				setAllCb(false);
				mSelectLL.setVisibility(View.GONE);
				mSelectSubjectTv.setVisibility(View.VISIBLE);
				mSelectAllCb.setChecked(false);
			} else {
				mIsEdit = true;
				// The main menu is hidden only after the slide finishes, so the animation stays
				// visible while it runs.
				mActivity.mMainMenu.setVisibility(View.GONE);

				mSelectSubjectTv.setVisibility(View.GONE);
				mSelectLL.setVisibility(View.VISIBLE);
				mEditLL.setVisibility(View.VISIBLE);
			}
			mAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * Shows a blocking dialog, sends the checked QuestionDetails objects, and leaves the result to
	 * deleteListener or, on a network error, to disposeError with the same dialog.
	 */
	private void deleteQuestionRequest(List<Map<String, Object>> delQuestions) {
		mLoadDialog = LoadDialog.show(mContext, null, "正在删除...", mQueue);
		List<QuestionDetails> delList = new ArrayList<QuestionDetails>();
		for (Map<String, Object> map : delQuestions) {
			delList.add(QuestionDetails.class.cast(map.get("questionDetails")));
		}
		JsonObjectRequest request = mRequest
				.deleteQuestionRequest(
						delList,
						new Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								deleteListener(response);
							}
						}, new ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								mRequest.disposeError(mContext, mLoadDialog,
										error, "删除发生异常", true, false);
							}
						});
		mQueue.add(request);
		mQueue.start();
	}

	private void deleteListener(JSONObject response) {
		try {
			String resultCode = response.getString("resultCode");
			if (resultCode.equals(ResultCode.result_ok.resultCode)) {
				MyToast.showLong(mContext, "删除成功");
				// Removes the rows that are checked when the response arrives, not those checked
				// when the request was sent.
				mList.removeAll(getCheckedQuestions());
				mAdapter.notifyDataSetChanged();
			} else {
				// A failure code is shown with teacher question-library messages or with notebook
				// messages, depending on the role; codes not listed fall back to a generic text.
				if (Yeah100.mRoleEnum == RoleEnum.TEACHER) {
					if (resultCode
							.equals(ResultCode.result_000001E.resultCode)) {
						MyToast.showLong(mContext,
								R.string.questionlib_09031_000001E);
					} else if (resultCode
							.equals(ResultCode.result_000012E.resultCode)) {
						MyToast.showLong(mContext,
								R.string.questionlib_09032_000012E);
					} else if (resultCode
							.equals(ResultCode.result_300006E.resultCode)) {
						MyToast.showLong(mContext,
								R.string.questionlib_09033_300006E);
					} else if (resultCode
							.equals(ResultCode.result_300007E.resultCode)) {
						MyToast.showLong(mContext,
								R.string.questionlib_09034_300007E);
					} else if (resultCode
							.equals(ResultCode.result_system_exception_999999E.resultCode)) {
						MyToast.showLong(mContext,
								R.string.questionlib_090399_999999E);
					} else {
						MyToast.showLong(mContext, "删除失败");
					}
				} else {
					if (resultCode
							.equals(ResultCode.result_000001E.resultCode)) {
						MyToast.showLong(mContext,
								R.string.mistakenotebook_10041_000001E);
					} else if (resultCode
							.equals(ResultCode.result_300010E.resultCode)) {
						MyToast.showLong(mContext,
								R.string.mistakenotebook_10042_300010E);
					} else if (resultCode
							.equals(ResultCode.result_300011E.resultCode)) {
						MyToast.showLong(mContext,
								R.string.mistakenotebook_10043_300011E);
					} else if (resultCode
							.equals(ResultCode.result_system_exception_999999E.resultCode)) {
						MyToast.showLong(mContext,
								R.string.mistakenotebook_100499_999999E);
					} else {
						MyToast.showLong(mContext, "删除失败");
					}
				}
			}
		} catch (Exception e) {
			LogUtil.e("", e);
			MyToast.showLong(mContext, "删除失败");
		} finally {
			// The dialog is closed whatever the outcome, including a JSON parse exception.
			LoadDialog.dismiss(mLoadDialog);
		}
	}

	/**
	 * Every list load, whether refresh, load-more or a filter change, comes through here. On a
	 * network error both indicators stop and the load-more flag is reset, so the next request
	 * replaces the rows.
	 */
	private void errorRequest(final Book mistakeNotebook,
			final List<Tag> tags, final Integer startIndex,
			final Integer selectedCount, final Friend selectedFriend) {
		JsonObjectRequest request = mRequest.questionListRequest(
				mistakeNotebook, tags, startIndex, selectedCount,
				selectedFriend, new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						errorListListener(response);
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (mXListView != null) {
							mXListView.stopLoadMore();
							mXListView.stopRefresh();
						}
						isLoadMoreRequest = false;
						mRequest.disposeError(mContext, null, error,
								"获取题目列表异常", true, false);
					}
				});
		mQueue.add(request);
		mQueue.start();
	}

	/**
	 * totalCount is read before the result code is checked. If it is missing, getLong throws,
	 * totalCount stays 0, and the finally block turns load-more off because any size is at least
	 * 0.
	 */
	private void errorListListener(JSONObject response) {
		long totalCount = 0;
		try {
			String resultCode = response.getString("resultCode");
			totalCount = response.getLong("totalCount");
			if (resultCode.equals(ResultCode.result_ok.resultCode)) {
				JSONArray jsonArray = response.getJSONArray("questions");
				Gson gson = new Gson();
				Type type = new TypeToken<List<QuestionDetails>>() {
				}.getType();
				List<QuestionDetails> questionDetailsList = gson.fromJson(
						jsonArray.toString(), type);
				// An empty result clears the shown rows, shows a toast and closes any open popup;
				// the finally block still runs after the return.
				if (questionDetailsList == null
						|| questionDetailsList.size() == 0) {
					mList.clear();
					mAdapter.notifyDataSetChanged();
					MyToast.showLong(mContext, "您还没有收藏题目!");
					/* 消除popup */
					if (mPopupWindow != null) {
						mPopupWindow.dismiss();
					}
					return;
				}
				setData(questionDetailsList);
				mAdapter.notifyDataSetChanged();
			} else {
				// Friend errors are checked before the role, matching the key choice used
				// elsewhere in this class.
				if (mSelectedFriend != null && mSelectedFriend.getId() != null) {
					if (resultCode.equals(ResultCode.result_300014E.resultCode)) {
						MyToast.showLong(mContext,
								R.string.mistakenotebook_10121_300014E);
					} else if (resultCode
							.equals(ResultCode.result_000001E.resultCode)) {
						MyToast.showLong(mContext,
								R.string.mistakenotebook_10122_000001E);
					} else if (resultCode
							.equals(ResultCode.result_system_exception_999999E.resultCode)) {
						MyToast.showLong(mContext,
								R.string.mistakenotebook_101299_999999E);
					} else {
						MyToast.showLong(mContext, "获取错题失败");
					}
				} else if (Yeah100.mRoleEnum == RoleEnum.TEACHER) {
					if (resultCode
							.equals(ResultCode.result_000001E.resultCode)) {
						MyToast.showLong(mContext,
								R.string.questionlib_09021_000001E);
					} else if (resultCode
							.equals(ResultCode.result_000012E.resultCode)) {
						MyToast.showLong(mContext,
								R.string.questionlib_09022_000012E);
					} else if (resultCode
							.equals(ResultCode.result_300006E.resultCode)) {
						MyToast.showLong(mContext,
								R.string.questionlib_09023_300006E);
					} else if (resultCode
							.equals(ResultCode.result_system_exception_999999E.resultCode)) {
						MyToast.showLong(mContext,
								R.string.questionlib_090299_999999E);
					} else {
						MyToast.showLong(mContext, "获取试题失败");
					}
				} else {
					if (resultCode
							.equals(ResultCode.result_000001E.resultCode)) {
						MyToast.showLong(mContext,
								R.string.mistakenotebook_10031_000001E);
					} else if (resultCode
							.equals(ResultCode.result_300010E.resultCode)) {
						MyToast.showLong(mContext,
								R.string.mistakenotebook_10032_300010E);
					} else if (resultCode
							.equals(ResultCode.result_system_exception_999999E.resultCode)) {
						MyToast.showLong(mContext,
								R.string.mistakenotebook_100199_999999E);
					} else {
						MyToast.showLong(mContext, "获取错题失败");
					}
				}
			}
		} catch (Exception e) {
			LogUtil.e("", e);
			MyToast.showLong(mContext, "获取错题发生异常");
		} finally {
			// Load-more is shown only while fewer rows are present than the server total: 40 rows
			// with a total of 57 enables it, and 57 of 57 disables it.
			if (mXListView != null) {
				mXListView.stopRefresh();
				mXListView.stopLoadMore();
				if (mList != null) {
					if (mList.size() >= totalCount) {
						mXListView.setPullLoadEnable(false);
					} else {
						mXListView.setPullLoadEnable(true);
					}
				}
				isLoadMoreRequest = false;
			}
		}
	}

	/**
	 * 侧划设置标签
	 * 
	 * @param mistakeNotebooks
	 */
	private void setTags(List<Book> mistakeNotebooks) {
		// Rebuilds the tag rows from every given book, all unchecked. Books with null tags add
		// nothing, and a tag shared by several books appears once per book.
		mTagList.clear();
		for (Book m : mistakeNotebooks) {
			if (m.getTags() != null) {
				for (Tag tag : m.getTags()) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("tag", tag);
					map.put("isChecked", Boolean.valueOf(false));
					mTagList.add(map);
				}
			}
		}
		// Outside a sliding-menu request the rows change without a notify; the shared list shows
		// them at the adapter's next refresh.
		if (isSlidingTagsReqest) {
			mTagAdapter.notifyDataSetChanged();
			mSideslipAllCB.setChecked(false);
			LoadUtil.loadSuccess(mSlidingLoadView);
		}
	}

	/** 获取错题本请求 */
	private void popupRequest() {
		if (!isSlidingTagsReqest) {
			setPopupVisibility(true, false, false);
		}
		JsonObjectRequest request = mRequest.mistakeNotebookListRequest(mSelectedFriend,
				new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						bookListener(response);
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// For a sliding-menu load, the failure view offers refreshListener, which
						// retries the same request.
						if (isSlidingTagsReqest) {
							LoadUtil.loadFail(mSlidingLoadView, refreshListener);
						}
						if (mPopupWindow != null) {
							mPopupWindow.dismiss();
						}
					}
				});
		mQueue.add(request);
	}

	private void bookListener(JSONObject response) {
		String resultCode = null;
		try {
			resultCode = response.getString("resultCode");

			if (resultCode.equals(ResultCode.result_ok.resultCode)) {
				JSONArray jsonArray = null;
				// Friend-owned or non-teacher lists arrive under "mistakeNotebooks" and a
				// teacher's own under "questionLibs"; showPopup uses the same split to choose
				// sub-books.
				if (mSelectedFriend != null && mSelectedFriend.getId() != null
						|| Yeah100.mRoleEnum != RoleEnum.TEACHER) {
					jsonArray = response.getJSONArray("mistakeNotebooks");
				} else {
					jsonArray = response.getJSONArray("questionLibs");
				}
				Gson gson = new Gson();
				Type type = new TypeToken<List<Book>>() {
				}.getType();
				List<Book> books = gson.fromJson(jsonArray.toString(), type);
				// The result code was OK here, so the finally block does nothing after this
				// return.
				if (books == null || books.size() == 0) {
					if (!isSlidingTagsReqest) {
						MyToast.showLong(mContext, "没有科目!");
						mPopupWindow.dismiss();
					}
					return;
				}
				// The popup list keeps its placeholder at index 0 so the first row always means
				// all books; the tags are rebuilt from the top-level books in either case.
				if (!isSlidingTagsReqest) {
					mBookList.clear();
					mBookList.add(new Book("所有"));
					mBookList.addAll(books);
					setPopupVisibility(false, false, true);
					mPopupAdapter.notifyDataSetChanged();
				}
				setTags(books);
			} else {
				if (mSelectedFriend == null || mSelectedFriend.getId() == null) {
					if (Yeah100.mRoleEnum == RoleEnum.TEACHER) {
						if (resultCode
								.equals(ResultCode.result_000012E.resultCode)) {
							MyToast.showLong(mContext,
									R.string.questionlib_09011_000012E);
						} else if (resultCode
								.equals(ResultCode.result_system_exception_999999E.resultCode)) {
							MyToast.showLong(mContext,
									R.string.questionlib_090199_999999E);
						} else {
							MyToast.showLong(mContext, "获取试题本失败");
						}
					} else if (Yeah100.mRoleEnum == RoleEnum.STUDENT) {
						if (resultCode
								.equals(ResultCode.result_system_exception_999999E.resultCode)) {
							MyToast.showLong(mContext,
									R.string.mistakenotebook_100299_999999E);
						} else {
							MyToast.showLong(mContext, "获取科目列表失败");
						}
					} else {
						if (!isSlidingTagsReqest) {
							MyToast.showLong(mContext, "获取科目列表失败");
						} else {
							MyToast.showLong(mContext, "获取标签失败");
						}
					}
				} else {
					if (resultCode.equals(ResultCode.result_300014E.resultCode)) {
						MyToast.showLong(mContext,
								R.string.mistakenotebook_10111_300014E);
					} else if (resultCode
							.equals(ResultCode.result_system_exception_999999E.resultCode)) {
						MyToast.showLong(mContext,
								R.string.mistakenotebook_101199_999999E);
					} else {
						MyToast.showLong(mContext, "获取错题本失败");
					}
				}
			}
		} catch (Exception e) {
			LogUtil.e("", e);
			if (!isSlidingTagsReqest) {
				MyToast.showLong(mContext, "获取科目列表失败");
				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
				}
			} else {
				MyToast.showLong(mContext, "获取标签异常");
			}
		} finally {
			// resultCode stays null when reading it throws, so this cleanup runs only for a parsed
			// non-OK code. Popup failures drop mBookList so it is fetched again.
			if (resultCode != null
					&& !resultCode.equals(ResultCode.result_ok.resultCode)) {
				if (isSlidingTagsReqest) {
					LoadUtil.loadFail(mSlidingLoadView, refreshListener);
				} else {
					mBookList = null;
				}
				if (mPopupWindow != null) {

					mPopupWindow.dismiss();
				}
			}
		}
	}

	/**
	 * 获取好友列表请求
	 */
	private void getFriendListRequest() {
		setPopupVisibility(true, false, false);
		JsonObjectRequest request = mRequest.friendListRequest(
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						friendListener(response);
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						setPopupVisibility(false, false, true);
					}
				});
		mQueue.add(request);
		mQueue.start();
	}

	/**
	 * 获取好友列表监听器
	 */
	private void friendListener(JSONObject response) {
		try {
			String resultCode = response.getString("resultCode");
			if (resultCode.equals(ResultCode.result_ok.resultCode)) {
				JSONArray jsonArray = response.getJSONArray("friendInfos");
				Gson gson = new Gson();
				Type type = new TypeToken<List<Friend>>() {
				}.getType();
				List<Friend> friendList = gson.fromJson(jsonArray.toString(),
						type);
				if (mFriendPopupList == null) {
					mFriendPopupList = new ArrayList<Friend>();
				}
				mFriendPopupList.clear();
				mFriendPopupList.add(new Friend("未选择"));
				for (int i = 0; i < friendList.size(); i++) {
					if (friendList.get(i).getStatus().equals("0")) {
						mFriendPopupList.add(friendList.get(i));
					}
				}
				mErrorSearchFriendPupopAdapter = new ErrorSearchFriendPupopAdapter(
						mContext, mFriendPopupList);
				setPopupVisibility(false, false, true);
				mPupopLv.setAdapter(mErrorSearchFriendPupopAdapter);
			} else {
				if (resultCode
						.equals(ResultCode.result_system_exception_999999E.resultCode)) {
					MyToast.showLong(mContext, R.string.friend_040199_999999E);
				} else {
					MyToast.showLong(mContext, "获取好友列表失败");
				}
			}
			// Any non-OK code, with or without a matching message, ends with the list shown again
			// so the progress bar does not stay up.
			if (!resultCode.equals(ResultCode.result_ok.resultCode)) {
				setPopupVisibility(false, false, true);
			}
		} catch (Exception e) {
			LogUtil.e("", e);
			MyToast.showLong(mContext, "获取好友发生失败");
			setPopupVisibility(false, false, true);
		}
	}

	OnClickListener refreshListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Retry for a failed sliding-menu load: shows the loading view again and repeats the
			// book-list request.
			LoadUtil.loading(mSlidingLoadView);
			popupRequest();
		}
	};
	OnClickListener slidingClicklistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Tags are captured at confirm time, so checks changed after this have no effect until
			// the next confirm.
			case R.id.sure:
				if (mSlidingMenu.isMenuShowing()) {
					mSlidingMenu.toggle();
					mSelectedTags = slidingGetCheckedTags();
					mXListView.startRefresh();
					mSlidingClickFlag = true;
				}
				break;
			// Applies a newly chosen friend without changing mSelectedTags, which may still hold
			// tags from the previous owner's books.
			case R.id.firend_sure:
				if (mSlidingMenu.isMenuShowing()) {
					mSlidingMenu.toggle();
					mXListView.startRefresh();
					mSlidingClickFlag = true;
				}
				break;
			case R.id.error_sideslip_tag_ll:
				mSideslipAllCB.setChecked(!mSideslipAllCB.isChecked());
				slidingTagSetAllCb(mSideslipAllCB.isChecked());
				break;
			}
		}

	};

	/**
	 * Builds a new PopupWindow below v at each call, in friend mode when v is the sliding menu's
	 * friend label and in book mode otherwise. Item clicks read v to tell the two modes apart.
	 */
	public void showPopup(final View v) {
		View popupView = View.inflate(mContext,
				com.lanrimex.yeah100.R.layout.pupop_default_search, null);
		mPopupWindow = new PopupWindow(mContext);

		mPopupWindow.setContentView(popupView);
		mPopupProgressBar = (ProgressBar) popupView
				.findViewById(R.id.progress_bar);
		mPopupFrame = (FrameLayout) popupView.findViewById(R.id.error_pop);
		mPopupLl = (LinearLayout) popupView
				.findViewById(R.id.error_pop_ll);
		mPopupRefreshTv = (TextView) popupView.findViewById(R.id.refresh);
		mPupopLv = (ListView) popupView.findViewById(R.id.pupop_search_lv);

		// 请求所有试题本(作为二级列表的数据)
		mBookList = null;
		if (mBookList == null) {
			setPopupVisibility(false, false, true);

		}

		if (v.getId() == R.id.error_sideslip_friend) {
			// 获取好友
			if (mFriendPopupList == null) {
				// The friend list is fetched only once; later popups build a new adapter on the
				// cached list.
				getFriendListRequest();
			} else {
				mErrorSearchFriendPupopAdapter = new ErrorSearchFriendPupopAdapter(
						mContext, mFriendPopupList);
				mPupopLv.setAdapter(mErrorSearchFriendPupopAdapter);
			}
		} else {
			if (mBookList == null) {
				// The empty list is handed to the adapter before bookListener fills it in place,
				// so the same adapter shows the books once they arrive.
				mBookList = new ArrayList<Book>();
				popupRequest();
			}

			mPopupAdapter = new ErrorSearchPupopAdapter(mContext, mBookList);

			mPupopLv.setAdapter(mPopupAdapter);
		}

		mPupopLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (v.getId() == R.id.error_sideslip_friend) {
					if (mErrorSearchFriendPupopAdapter.getItem(position) instanceof Friend) {
						// Choosing a friend drops the cached book list and tag rows and asks for
						// that friend's books. The rows appear in the sliding menu if it is still
						// loading tags.
						mSelectedFriend = ((Friend) mErrorSearchFriendPupopAdapter
								.getItem(position));
						String name = mSelectedFriend.getNickNname() != null ? mSelectedFriend
								.getNickNname() : mSelectedFriend.getName();
						((TextView) v).setText(name);
						mPopupWindow.dismiss();
						mBookList = null;
						mTagList.clear();
						popupRequest();
					}
				} else {
					// Position 0 is always the "所有" placeholder and clears the book filter at any
					// level. A book with no sub-books becomes the filter, for example the book at
					// position 2 with an id. A book with sub-books is saved in mMistakeNotebook,
					// its children replace the list, and the popup stays open. A chosen child
					// without an id falls back to that saved parent.
					Book book = ((Book) mPopupAdapter.getItem(position));
					List<Book> subBooks = null;
					if (mSelectedFriend != null && mSelectedFriend.getId() != null) {
						subBooks = book.getSubMistakeNotebooks();
					} else if (Yeah100.mRoleEnum == RoleEnum.TEACHER) {
						subBooks = book.getSubQuestionLibs();
					} else {
						subBooks = book.getSubMistakeNotebooks();
					}
					if (subBooks == null || subBooks.size() == 0 || position == 0) {
						if ((book.getId() != null || mMistakeNotebook != null)
								&& position != 0) {
							if (book.getId() != null) {
								
								mRequestMistakeNotebook = book;
							} else if (mMistakeNotebook != null
									&& book.getId() == null) {
								mRequestMistakeNotebook = mMistakeNotebook;
							}
						} else {
							mRequestMistakeNotebook = null;
						}
						mXListView.startRefresh();
						mPopupWindow.dismiss();
					} else {
						mMistakeNotebook = book;
						mBookList.clear();
						mBookList.add(new Book("所有"));
						mBookList.addAll(subBooks);
						mPopupAdapter.notifyDataSetChanged();
					}
					((TextView) v).setText(mRequestMistakeNotebook != null ? mRequestMistakeNotebook
							.getName() : "所有");
				}
			}
		});
		// Focusable and outside-touchable with a background set, so a touch outside the popup
		// dismisses it. The width matches the view it drops down from.
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(
				R.drawable.popup_bg));
		mPopupWindow.setWidth(v.getWidth());
		mPopupWindow.showAsDropDown(v, 0, 0);
		mPopupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {

			}
		});
	}

	/**
	 * 设置popup中的组件隐藏，显示
	 */
	private void setPopupVisibility(boolean isPbVisibility,
			boolean isRefreshVisibility, boolean isPopupLvVisibility) {
		if (isPbVisibility) {
			mPopupProgressBar.setVisibility(View.VISIBLE);
		} else {
			mPopupProgressBar.setVisibility(View.GONE);
		}
		if (isRefreshVisibility) {
			mPopupRefreshTv.setVisibility(View.VISIBLE);
			mPopupWindow.dismiss();
		} else {
			mPopupRefreshTv.setVisibility(View.GONE);
		}
		if (isPopupLvVisibility) {
			mPupopLv.setVisibility(View.VISIBLE);
		} else {
			mPupopLv.setVisibility(View.GONE);
		}
	}

	public void move2Top() {
		if (mXListView != null) {
			// Scrolls over 100 ms to position 1, the first row past a single header view, aligned
			// with the top.
			mXListView.smoothScrollToPositionFromTop(1, 0, 100);
		}
	}

}
