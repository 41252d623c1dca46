/*
 * Shows the user's classes in a pull-to-refresh list, filters them locally by name, and joins a
 * class from a scanned QR share code or opens screens to join, create or view classes. onCreate
 * builds the lists and adapter first, then wires the views and starts the first refresh, which
 * queues a class-list request. The class-list and follow requests share one Volley listener pair
 * that branches on mRequestFlag, and routedListener and routedErrorListener set that flag to the
 * answering request before delegating. mStandbyList keeps the full fetched list, while mList (the
 * adapter's list) holds the filtered view, and a successful fetch replaces both.
 * Yeah100.isRefreshClass is cleared on create and after each successful load, and onRestart reads
 * it to decide whether to reload.
 */
package com.lanrimex.yeah100.act.classmanage;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrimex.yeah100.utils.Yeah100;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseActivity;
import com.lanrimex.yeah100.adapter.ClassManageAdapter;
import com.lanrimex.yeah100.entity.clazz.ClassManage;
import com.lanrimex.yeah100.ui.XListView;
import com.lanrimex.yeah100.utils.IntentUtil;
import com.lanrimex.yeah100.utils.LogUtil;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.ResourcesUtil;
import com.lanrimex.yeah100.utils.StringUtil;
import com.lanrimex.yeah100.utils.constant.AnimEnum;
import com.lanrimex.yeah100.util.constant.QRCodeType;
import com.lanrimex.yeah100.utils.constant.ResultCode;
import com.lanrimex.yeah100.utils.constant.RoleEnum;
import com.lanrimex.yeah100.util.dialog.LoadDialog;
import com.lanrimex.yeah100.http.ClassManageRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zxing.activity.CaptureActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassManageActivity extends BaseActivity implements View.OnClickListener {
	private ImageButton mBackBtn, mOptionBtn;
	private ImageView mAddIv;
	private ClassManageRequest mRequest;
	private ClassManageAdapter mAdapter;
	private List<ClassManage> mList;
	/**
	 * Full result of the last successful fetch; each search rebuilds mList from this list, so it
	 * must stay separate from the adapter's list.
	 */
	private List<ClassManage> mStandbyList; // 备用列表
	private XListView mXListView;
	private TextView mHeaderTitleTv;
	private ImageView mSearchIv; // 搜索图片
	private EditText mSearchEt; // 搜索框
	/**
	 * Rebuilt on every popupOption call and null until the first one, which is why
	 * PopupWindowDismiss checks for null.
	 */
	private PopupWindow mPopupWindow;

	enum RequestFlag {
		none, // 无意义
		class_list, // 班级列表
		follow, // 关注班级
	}

	/**
	 * One listener pair serves both requests and picks its branch from this flag when a response
	 * arrives. It is set right before each request is queued, and each request's own wrapper sets
	 * it again when that request's response arrives.
	 */
	private RequestFlag mRequestFlag = RequestFlag.none;
	/**
	 * Set only by followClassRequest; the follow branches of both listeners close it, while the
	 * class-list path never uses it.
	 */
	private LoadDialog mLoadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_manage);
		// initData must come first because initView hands mAdapter to the list and starts a
		// refresh that uses mRequest.
		initData();
		initView();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The flag is cleared on create and after every successful load, so this reloads only if
		// it was set again while another screen was in front.
		if (Yeah100.isRefreshClass) { // 跳转到其他页面以后返回并且班级列表数据是需要更新的
			// 则进行刷新
			mXListView.startRefresh();
		}
	}

	private void initData() {
		// Cleared here because the refresh started at the end of initView loads the list anyway.
		Yeah100.isRefreshClass = false;
		mRequest = ClassManageRequest.getInstance();
		mList = new ArrayList<ClassManage>();
		mStandbyList = new ArrayList<ClassManage>();
		mAdapter = new ClassManageAdapter(mContext, mList);
	}

	private void initView() {
		mBackBtn = (ImageButton) findViewById(R.id.header_back);
		mBackBtn.setOnClickListener(this);

		mOptionBtn = (ImageButton) findViewById(R.id.header_option);
		mOptionBtn.setOnClickListener(this);

		mAddIv = (ImageView) findViewById(R.id.add);
		mAddIv.setOnClickListener(this);

		mHeaderTitleTv = (TextView) findViewById(R.id.header_title);

		mSearchIv = (ImageView) findViewById(R.id.header_search);
		mSearchIv.setOnClickListener(this);
		mSearchEt = (EditText) findViewById(R.id.search);
		mSearchEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every text change rebuilds mList from mStandbyList; text that StringUtil treats
				// as empty restores the whole list.
				mList.clear();
				if (StringUtil.stringIsNull(s.toString())) { // 输入框无数据，则显示全部列表
					mList.addAll(mStandbyList);
				} else {
					// 搜索符合条件的数据
					for (ClassManage c : mStandbyList) {
						// 如果包含条件数据
						if (c.getName().contains(s)) {
							mList.add(c);
						}
					}
				}
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		mXListView = (XListView) findViewById(R.id.class_list);
		// The list only supports pull-to-refresh, with no paging, which is why onLoadMore does
		// nothing.
		mXListView.setPullLoadEnable(false);
		mXListView.setPullRefreshEnable(true);
		mXListView.setRollHiddenView(mAddIv);
		mXListView.setAdapter(mAdapter);
		mXListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is ignored and the other positions are shifted down by one, so
				// tapping position 3 opens mAdapter.getItem(2).
				if (position != 0) {
					ClassManage clazz = (ClassManage) mAdapter
							.getItem(position - 1);
					Intent intent = new Intent(ClassManageActivity.this,
							ClassInfoActivity.class);
					intent.putExtra("ClassManageActivity.clazz", clazz);
					startActivity(intent);
					IntentUtil.startActivityTransition(
							ClassManageActivity.this,
							AnimEnum.TRANSLATE_HORIZONTAL);
					// Cleared before leaving, so on return onRestart reloads only if the detail
					// screen sets the flag again.
					Yeah100.isRefreshClass = false; // 字段复原
				}
			}

		});

		mXListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// 获取班级列表
				mRequestFlag = RequestFlag.class_list;
				JsonObjectRequest messageRequest = mRequest.classListRequest(
						routedListener(RequestFlag.class_list),
						routedErrorListener(RequestFlag.class_list));
				mQueue.add(messageRequest);
				mQueue.start();
			}

			@Override
			public void onLoadMore() {
			}
		});
		// The first load runs through the same refresh path as a pull gesture, so it also shows
		// and stops the refresh header.
		mXListView.startRefresh();
		// Starts with the search field hidden and empty and the title showing.
		setSearchStatus(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			IntentUtil.finishActivity(this, AnimEnum.TRANSLATE_HORIZONTAL);
			break;
		case R.id.header_search: // 搜索班级
			if (mSearchEt.getVisibility() == View.GONE) { // 如果搜索框不可见，则转为可见
				setSearchStatus(true);
			} else {
				setSearchStatus(false);
			}

			break;
		case R.id.header_option: // 选项
			// Teachers get a menu (join, scan, create); any other role goes straight to the join
			// screen.
			if (Yeah100.mRoleEnum == RoleEnum.TEACHER) {
				popupOption(v);
			} else {
				IntentUtil.startActivity(ClassManageActivity.this,
						JoinClassActivity.class, false,
						AnimEnum.TRANSLATE_HORIZONTAL);
			}
			break;
		case R.id.add: // 添加班级
			if (Yeah100.mRoleEnum == RoleEnum.TEACHER) {
				IntentUtil.startActivity(ClassManageActivity.this,
						ClassNameUpdateActivity.class, false,
						AnimEnum.TRANSLATE_HORIZONTAL);
			} else {
				IntentUtil.startActivity(ClassManageActivity.this,
						JoinClassActivity.class, false,
						AnimEnum.TRANSLATE_HORIZONTAL);
			}
			break;
		case R.id.pupop_add_class: // 添加班级
			IntentUtil.startActivity(ClassManageActivity.this,
					JoinClassActivity.class, false,
					AnimEnum.TRANSLATE_HORIZONTAL);
			PopupWindowDismiss();
			break;
		case R.id.pupop_scan_class: // 扫描班级
			Intent scanIntent = new Intent(mContext, CaptureActivity.class);
			// The scanned text comes back in onActivityResult, which parses it as QR JSON.
			startActivityForResult(scanIntent, 1);
			PopupWindowDismiss();
			break;
		case R.id.pupop_create_class: // 创建班级
			IntentUtil.startActivity(ClassManageActivity.this,
					ClassNameUpdateActivity.class, false,
					AnimEnum.TRANSLATE_HORIZONTAL);
			PopupWindowDismiss();
			break;
		}
	}

	/** 网络请求响应监听器：班级列表与关注班级 */
	Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			// Any flag other than class_list, including none, is handled as a follow response.
			if (mRequestFlag == RequestFlag.class_list) {
				getClassListListener(response);
			} else {
				followClassListener(response);
			}
		}

		private void followClassListener(JSONObject response) {
			try {
				String resultCode = response.getString("resultCode");
				if (resultCode.equals(ResultCode.result_ok.resultCode)) {
					// Reloads the list so the joined class appears; the reload sets the flag back
					// to class_list.
					mXListView.startRefresh(); // 重新请求数据
					MyToast.showLong(mContext, "关注班级班级成功");
				} else if (resultCode
						.equals(ResultCode.result_000012E.resultCode)) {
					MyToast.showLong(mContext, R.string.class_06131_000012E);
				} else if (resultCode
						.equals(ResultCode.result_200001E.resultCode)) {
					MyToast.showLong(mContext, R.string.class_06132_200001E);
				} else if (resultCode
						.equals(ResultCode.result_system_exception_999999E.resultCode)) {
					MyToast.showLong(mContext, R.string.class_061399_999999E);
				} else {
					MyToast.showLong(mContext, "关注班级失败");
				}
			} catch (JSONException e) {
				LogUtil.e("JSON异常", e);
				MyToast.showLong(mContext, "关注班级发生异常");
			} finally {
				// The finally block closes the join dialog on every path, including a malformed
				// response.
				LoadDialog.dismiss(mLoadDialog);
			}
		}

		private void getClassListListener(JSONObject response) {
			try {
				String resultCode = response.getString("resultCode");
				if (resultCode.equals(ResultCode.result_ok.resultCode)) {
					JSONArray jsonArray = response.getJSONArray("classes");
					Gson gson = new Gson();
					Type type = new TypeToken<List<ClassManage>>() {
					}.getType();
					// Gson needs the TypeToken to build List<ClassManage>, because the element
					// type is erased at runtime.
					List<ClassManage> classesList = gson.fromJson(jsonArray.toString(), type);
					// Clearing the text fires the TextWatcher, which rebuilds mList from the old
					// list; both lists are then cleared and refilled, so the new data shows
					// unfiltered.
					mSearchEt.setText("");
					mList.clear();
					mStandbyList.clear();
					mList.addAll(classesList);
					mStandbyList.addAll(classesList);
					mAdapter.notifyDataSetChanged();
					
					// Marks the list as current, so a later onRestart does not reload again unless
					// another screen sets the flag.
					Yeah100.isRefreshClass = false; // 更新字段，无需重复更新
				} else if (resultCode
						.equals(ResultCode.result_000012E.resultCode)) {
					MyToast.showLong(mContext, R.string.class_06071_000012E);
				} else if (resultCode
						.equals(ResultCode.result_system_exception_999999E.resultCode)) {
					MyToast.showLong(mContext, R.string.class_060799_999999E);
				} else { // 未知错误
					MyToast.showLong(mContext, "获取班级列表失败");
				}
			} catch (JSONException e) {
				LogUtil.e("JSON异常", e);
				MyToast.showLong(mContext, "获取班级列表异常");
			}
			// Runs after success, error codes and JSON failures alike, so the pull header never
			// stays spinning.
			mXListView.stopRefresh();
		}
	};

	/** 网络请求错误监听器 */
	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Errors that arrive while the flag is none show no message.
			if (mRequestFlag == RequestFlag.class_list) {
				mRequest.disposeError(mContext, null, error, "获取班级列表失败",
						true, false);
				mXListView.stopRefresh();
			} else if (mRequestFlag == RequestFlag.follow) {
				// This branch passes mLoadDialog, while the class-list branch passes null, because
				// only the follow request opens a dialog.
				mRequest.disposeError(mContext, mLoadDialog, error,
						"关注班级发生异常！", true, false);
			}
		}
	};

	/** 是否显示搜索框 */
	@SuppressWarnings("deprecation")
	private void setSearchStatus(boolean isVisible) {
		if (isVisible) {
			mSearchEt.setVisibility(View.VISIBLE);
			mHeaderTitleTv.setVisibility(View.GONE);
			Drawable drawable = ResourcesUtil.getDrawable(mContext,
					R.drawable.header_cancel_search_selector);
			mSearchIv.setImageDrawable(drawable);
		} else {
			mSearchEt.setVisibility(View.GONE);
			// Clearing the text here makes the TextWatcher restore the full list when search is
			// closed.
			mSearchEt.setText("");
			mHeaderTitleTv.setVisibility(View.VISIBLE);
			Drawable drawable = ResourcesUtil.getDrawable(mContext,
					R.drawable.header_search_selector);
			mSearchIv.setImageDrawable(drawable);
		}
	}

	/** 扫描结果会返回值 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Expects JSON of the form {"qrcode_type": n, "info": {"shareNo": "..."}}; other QR types
		// are ignored and unparsable text is only logged.
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			String scanResult = bundle.getString("result");
			try {
				JSONObject jsonObject = new JSONObject(scanResult);
				int qrcodeType = jsonObject.getInt("qrcode_type");
				if (qrcodeType == QRCodeType.QR_CLASS.type) { // 是班级二维码
					// 该二维码里含有班级分享码
					JSONObject infoObject = jsonObject.getJSONObject("info");
					String shareNo = infoObject.getString("shareNo");
					// 传入班级分享码，加入班级
					followClassRequest(shareNo);
				}
			} catch (JSONException e) {
				LogUtil.e("JSON异常", e);
			}
		}
	}

	/** 根据班级分享码关注班级 */
	private void followClassRequest(String shareNo) {
		// Set before the dialog and request, so a response from an earlier class-list request is
		// still routed back to the list branch by its own wrapper.
		mRequestFlag = RequestFlag.follow;
		mLoadDialog = LoadDialog.show(mContext, null,
				"正在加入班级...", mQueue);
		JsonObjectRequest request = mRequest.followClassRequest(shareNo,
				routedListener(RequestFlag.follow), routedErrorListener(RequestFlag.follow));
		mQueue.add(request);
		mQueue.start();
	}

	/** Restores the flag of the request that answered, then hands over to the shared listener. */
	private Response.Listener<JSONObject> routedListener(final RequestFlag flag) {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// The flag is set when the response arrives, not when the request was queued, so
				// the shared listener sees the request that actually answered.
				mRequestFlag = flag;
				listener.onResponse(response);
			}
		};
	}

	/** Restores the flag of the request that failed, then hands over to the shared listener. */
	private Response.ErrorListener routedErrorListener(final RequestFlag flag) {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				mRequestFlag = flag;
				errorListener.onErrorResponse(error);
			}
		};
	}

	/** 关闭PopupWindow */
	private void PopupWindowDismiss() {
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
	}

	/** PopupWindow按钮：添加班级选择项 */
	public void popupOption(View v) {
		View popupView = View.inflate(this, R.layout.popup_class_option, null);
		popupView.findViewById(R.id.pupop_add_class).setOnClickListener(this);
		popupView.findViewById(R.id.pupop_scan_class).setOnClickListener(this); // 扫描二维码
		popupView.findViewById(R.id.pupop_create_class).setOnClickListener(
				this); // 创建班级
		// A new window is created each time; its size comes from dimension resources and it drops
		// 2 px below the anchor.
		mPopupWindow = new PopupWindow(this);
		mPopupWindow.setContentView(popupView);
		// Focusable plus outside-touchable, together with the background set below, let a tap
		// outside close the popup.
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		// 设置大小
		mPopupWindow.setHeight(getResources().getDimensionPixelSize(
				R.dimen.class_manage_pupop_height));
		mPopupWindow.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.popup_bg));
		mPopupWindow.setWidth(getResources().getDimensionPixelSize(
				R.dimen.class_manage_pupop_width2));
		mPopupWindow.showAsDropDown(v, 0, 2);
	}

}
