/*
 * Shows the user's friends in a pull-to-refresh list and lets the user search for users, scan a
 * user QR code, rename or delete a friend, and open the new-friend screen. Each network action
 * builds a Volley request through SettingRequest, wrapped by routedListener and
 * routedErrorListener so that the shared listener and errorListener pass it to the matching
 * handler. Friend data lives in two lists: mAllList holds every entry the server returned, while
 * mList, which backs the adapter, holds only entries whose status is "0". A long press stores the
 * chosen friend in mUpdateNewFriend, which the rename and delete callbacks later read and update.
 * Results from the scanner, the search screen and the new-friend screen come back through
 * onActivityResult, keyed by request codes 0X0305, 0X0300 and 0X0301.
 */
package com.lanrimex.yeah100.act.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrimex.yeah100.utils.Yeah100;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseActivity;
import com.lanrimex.yeah100.adapter.FriendAdapter;
import com.lanrimex.yeah100.entity.Message;
import com.lanrimex.yeah100.entity.NewFriend;
import com.lanrimex.yeah100.ui.XListView;
import com.lanrimex.yeah100.utils.IntentUtil;
import com.lanrimex.yeah100.utils.LogUtil;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.ResourcesUtil;
import com.lanrimex.yeah100.utils.StringUtil;
import com.lanrimex.yeah100.utils.collections.NewFriendCollections;
import com.lanrimex.yeah100.utils.constant.AnimEnum;
import com.lanrimex.yeah100.util.constant.QRCodeType;
import com.lanrimex.yeah100.utils.constant.ResultCode;
import com.lanrimex.yeah100.util.dialog.InputDialog;
import com.lanrimex.yeah100.util.dialog.ItemsDialog;
import com.lanrimex.yeah100.util.dialog.LoadDialog;
import com.lanrimex.yeah100.util.dialog.PromptDialog;
import com.lanrimex.yeah100.util.http.MessageRequest;
import com.lanrimex.yeah100.http.SettingRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zxing.activity.CaptureActivity;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友列表
 */
public class FriendListActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 添加朋友
	 */
	public boolean isAddFriend = false;

	/**
	 * 标记请求
	 */
	enum RequestFlag {
		/**
		 * Each constant selects one branch in listener and one in errorListener.
		 */
		search, list, update, delete
	};

	/**
	 * Friend picked by the latest long press, set in DialogItemListener's constructor; a rename or
	 * delete response acts on whatever entry this field holds when it arrives.
	 */
	private NewFriend mUpdateNewFriend;
	private String mUserName;
	/**
	 * Nickname sent by the latest rename request; it is applied to mUpdateNewFriend only after the
	 * server answers with the ok code.
	 */
	private String mUpdateNickname;
	/**
	 * Singleton taken in initData; it builds every request except the read-message one, and it
	 * handles Volley errors through disposeError.
	 */
	private SettingRequest mRequest;
	/**
	 * One listener and one error listener serve every request, and they route each response by
	 * this flag. Each request method sets the flag just before it queues its request, and each
	 * request's wrappers set it again when its own response arrives.
	 */
	private RequestFlag mRequestFlag = RequestFlag.list;

	/**
	 * Wraps the shared listener so the flag is reset to this request's kind just before dispatch.
	 * For example, if a list refresh is still in flight when the user starts a search, the flag
	 * becomes search, but the list response's wrapper sets it back to list, so friendListListener
	 * handles it.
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
	 * Same routing for failures, so errorListener's branch-specific steps, such as stopRefresh for
	 * a list request, match the request that failed.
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
	private ImageButton mBackBtn;
	/**
	 * Badge showing the number of pending new-friend messages; it is hidden when the user opens
	 * the new-friend screen.
	 */
	private TextView mNewFrientCountTv;
	private EditText mUserNameEt;
	private XListView mNewFriendLv;
	private FriendAdapter mAdapter;
	/**
	 * Latest rename dialog; the rename and delete outcomes close it when it is non-null.
	 */
	private InputDialog inputDialog;
	/**
	 * The adapter keeps this instance from initData, so it is cleared and refilled in place, never
	 * reassigned.
	 */
	private ArrayList<NewFriend> mList;
	/**
	 * Replaced by each successful list response and by the new-friend screen's result; null before
	 * either has happened.
	 */
	private ArrayList<NewFriend> mAllList;
	/**
	 * Progress dialog of the latest request that showed one; handlers dismiss whatever this holds.
	 */
	private LoadDialog mLoadDialog;
	private String friendMessageCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_list);

		// initData runs first because initView hands mAdapter to the list view.
		initData();
		initView();
	}

	private void initData() {
		mRequest = SettingRequest.getInstance();
		mList = new ArrayList<NewFriend>();
		mAdapter = new FriendAdapter(mContext, mList);
	}

	private void initView() {
		((TextView) findViewById(R.id.header_title)).setText("好友列表");
		mBackBtn = (ImageButton) findViewById(R.id.header_back);
		mBackBtn.setOnClickListener(this);
		findViewById(R.id.header_scan_friend).setOnClickListener(this);
		mNewFrientCountTv = (TextView) findViewById(R.id.user_new_info_count1);
		// The count is compared as text, so 3 pending messages show "3"; at 0 the badge's
		// visibility is left as it was.
		friendMessageCount = Yeah100.newFriends.size() + "";

		if (!friendMessageCount.equals("0")) {
			mNewFrientCountTv.setVisibility(View.VISIBLE);
			mNewFrientCountTv.setText(friendMessageCount);
		}

		mNewFriendLv = (XListView) findViewById(R.id.new_friend_lv);
		// Paging is off: list requests pass null start and count, and onLoadMore does nothing.
		mNewFriendLv.setPullLoadEnable(false);
		mNewFriendLv.setAdapter(mAdapter);

		mNewFriendLv.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onLoadMore() {
			}

			@Override
			public void onRefresh() {
				// A pull reloads the whole list.
				friendListRequest(null, null);
			}
		});
		mNewFriendLv.setOnItemLongClickListener(itemLongClickListener);
		mNewFriendLv.setPullRefreshEnable(true);
		// Puts the list into its refreshing state on open; friendListListener or errorListener
		// calls stopRefresh when the list request ends.
		mNewFriendLv.startRefresh();
		mUserNameEt = (EditText) findViewById(R.id.search_user_name);
		findViewById(R.id.search_go).setOnClickListener(this);
		findViewById(R.id.part_new_friend).setOnClickListener(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Re-reads the pending count on return to this screen; this path only ever shows the
		// badge, never hides it.
		friendMessageCount = Yeah100.newFriends.size() + "";
		if (!friendMessageCount.equals("0")) {
			mNewFrientCountTv.setVisibility(View.VISIBLE);
			mNewFrientCountTv.setText(friendMessageCount);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean value;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Result code 100 is the same one the header back button sets in onClick.
			setResult(100);
			IntentUtil.finishActivity(this, AnimEnum.TRANSLATE_HORIZONTAL);
			value = true;
		} else {
			value = super.onKeyUp(keyCode, event);
		}
		return value;
	}
	// 长按item获取信息
	AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Rows are offset by one from mList: position 1 maps to mList index 0, and position 0
			// is ignored.
			if (position == 0) {// 过滤第一条
				return false;
			}
			NewFriend newFriend = mList.get(position - 1);
			String title;
			// With nickname "Bob" and name "bob01" the title is "Bob(bob01)"; without a nickname
			// it is just "bob01".
			if (StringUtil.stringIsNull(newFriend.getNickName())) {
				title = newFriend.getName();
			} else {
				title = newFriend.getNickName() + "(" + newFriend.getName() + ")";
			}
			ItemsDialog itemsDialog = new ItemsDialog(mContext, title, false,
					false);
			List<String> items = new ArrayList<String>();
			items.add(ResourcesUtil.getString(mContext, R.string.update_nickname));
			items.add("删除");
			// Item order matters: index 0 is rename and index 1 is delete, matching the which
			// cases in DialogItemListener.onClick.
			itemsDialog.setItems(items, new DialogItemListener(newFriend, title));
			itemsDialog.show();
			// Returning true consumes the long press.
			return true;
		}
	};

	// dialog item点击事件
	class DialogItemListener implements DialogInterface.OnClickListener {

		private String title;

		public DialogItemListener(NewFriend newFriend, String title) {
			// The friend goes into the outer field rather than this listener, so the network
			// callbacks can reach it later.
			mUpdateNewFriend = newFriend;
			this.title = title;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0:
				// Rename dialog, prefilled with the current nickname; it stays open until the
				// update response or error closes it.
				inputDialog = new InputDialog(mContext, title,
						mUpdateNewFriend.getNickName());
				inputDialog.setHint("请输入好友别名");
				inputDialog.setOnConfirmButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The typed text is kept so friendNickNameUpdateListener can apply
								// it on success; the list is not changed before the server
								// confirms.
								mUpdateNickname = inputDialog.getMsg();
								friendNickNameUpdateRequest(
										mUpdateNewFriend.getId(),
										mUpdateNickname);
							}
						});
				inputDialog.setOnCancelButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				inputDialog.show();
				break;
			case 1:
				// Delete asks for confirmation first; the prompt closes right after the request is
				// queued, and the load dialog shows progress.
				PromptDialog promptDialog = new PromptDialog(mContext, title,
						"确定要删除该好友吗？");
				promptDialog.setOnConfirmButton("删除",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								deleteFriendRequest(mUpdateNewFriend.getId());
								dialog.dismiss();
							}
						});
				promptDialog.setOnCancelButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				promptDialog.show();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * @Description: 修改别名请求
	 */
	private void friendNickNameUpdateRequest(String friendId, String nickName) {
		mLoadDialog = LoadDialog.show(mContext, null, "请等待...", mQueue);
		mRequestFlag = RequestFlag.update;
		JsonObjectRequest request = mRequest.FriendNickNameUpdateRequest(
				friendId, nickName, routedListener(RequestFlag.update),
				routedErrorListener(RequestFlag.update));
		mQueue.add(request);
		mQueue.start();
	}

	/**
	 * @Description: 删除好友请求
	 */
	private void deleteFriendRequest(String friendId) {
		mLoadDialog = LoadDialog.show(mContext, null, "正在删除好友...", mQueue);
		mRequestFlag = RequestFlag.delete;
		JsonObjectRequest request = mRequest.deleteFriendRequest(friendId,
				routedListener(RequestFlag.delete),
				routedErrorListener(RequestFlag.delete));
		mQueue.add(request);
		mQueue.start();
	}

	/**
	 * @Description: 获取好友列表请求
	 */
	private void friendListRequest(Integer startIndex, Integer selectedCount) {
		// No load dialog is shown for a list request; progress shows in the list's refresh state.
		mRequestFlag = RequestFlag.list;
		JsonObjectRequest request = mRequest.friendListRequest(startIndex,
				selectedCount, routedListener(RequestFlag.list),
				routedErrorListener(RequestFlag.list));
		mQueue.add(request);
		mQueue.start();
	}

	/**
	 * @Description: 设置消息已读
	 */
	private void readMessage(String id) {
		// Marks one message read with its own listeners, so it neither sets nor reads
		// mRequestFlag; errors are ignored.
		JsonObjectRequest request = MessageRequest.getInstance()
				.readMessageRequest(id, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						readMessageListener(response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		mQueue.add(request);
	}

	private void readMessageListener(JSONObject response) {
		// A missing resultCode or any other exception is only logged.
		try {
			String resultCode = response.getString("resultCode");
			if (resultCode.equals(ResultCode.result_ok.resultCode)) {
			}
		} catch (Exception e) {
			LogUtil.e("", e);
		}
	}

	/**
	 * 搜索结果：找到的用户（除了自己），排好序；没有找到时提示，返回 null
	 */
	static ArrayList<NewFriend> searchResult(Context context, JSONObject response) throws JSONException {
		// The TypeToken subclass keeps the generic List<NewFriend> type at runtime so Gson can
		// build NewFriend elements; Gson builds an ArrayList for a List type, which the assignment
		// below relies on.
		JSONArray jsonArray = response.getJSONArray("userInfos");
		Gson gson = new Gson();
		Type type = new TypeToken<List<NewFriend>>() {
		}.getType();
		ArrayList<NewFriend> friendList = gson.fromJson(
				jsonArray.toString(), type);
		// An empty result shows a toast and gives null.
		if (friendList == null || friendList.size() == 0) {
			MyToast.showLong(context, "没有找到");
			return null;
		}
		// 删除自己的用户
		for (NewFriend f : friendList) {
			// Removes at most the first entry named like the logged-in user; the break is needed
			// because changing the list during a for-each loop would throw
			// ConcurrentModificationException on the next step.
			if (f.getName().equals(Yeah100.loginInfo.userInfo.name)) {
				friendList.remove(f);
				break;
			}
		}
		// Order comes from the NewFriendCollections comparator, built with false.
		Collections.sort(friendList, new NewFriendCollections(false));
		return friendList;
	}

	/**
	 * 请求回调监听
	 */
	Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			// One handler per flag; the flag was just set by the request's routed wrapper.
			if (mRequestFlag == RequestFlag.delete) {
				deleteFriendListener(response);
			} else if (mRequestFlag == RequestFlag.list) {
				friendListListener(response);
			} else if (mRequestFlag == RequestFlag.update) {
				friendNickNameUpdateListener(response);
			} else if (mRequestFlag == RequestFlag.search) {
				searchListener(response);
			}
		}

		/**
		 * @Description: 搜索回调
		 */
		private void searchListener(JSONObject response) {
			try {
				// A missing resultCode throws JSONException, which the catch turns into the
				// failure toast.
				String resultCode = response.getString("resultCode");
				if (resultCode.equals(ResultCode.result_ok.resultCode)) {
					// Nothing found returns here. The finally block below still closes the load
					// dialog.
					ArrayList<NewFriend> friendList = searchResult(mContext, response);
					if (friendList == null) {
						return;
					}

					Intent intent = new Intent(FriendListActivity.this,
							AddFriendActivity.class);
					// The found users travel as a serialized extra; 0X0300 is also the request
					// code, so onActivityResult reloads the friend list when that screen returns.
					intent.putExtra("friends", friendList);
					intent.putExtra("flag", 0X0300);
					startActivityForResult(intent, 0X0300);
					IntentUtil.startActivityTransition(FriendListActivity.this,
							AnimEnum.TRANSLATE_HORIZONTAL);

				} else if (resultCode
						.equals(ResultCode.result_system_exception_999999E.resultCode)) {
					// Known server error codes map to their own string resources; any other code
					// gets the generic failure toast.
					MyToast.showLong(mContext,
							R.string.friend_040299_999999E);
				} else if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
					MyToast.showLong(mContext,
							R.string.friend_04021_000001E);
				} else {
					MyToast.showLong(mContext, "获取好友列表失败");
				}
			} catch (JSONException e) {
				LogUtil.e("JSON异常", e);
				MyToast.showLong(mContext, "获取好友列表失败");
			} finally {
				LoadDialog.dismiss(mLoadDialog);
			}
		}

		/**
		 * @Description: 删除好友回调
		 */
		private void deleteFriendListener(JSONObject response) {
			try {
				String resultCode = response.getString("resultCode");
				if (resultCode.equals(ResultCode.result_ok.resultCode)) {
					// The entry in mList and mAllList is the same object, because mList is filled
					// from mAllList, so both removals find it.
					mList.remove(mUpdateNewFriend);
					mAllList.remove(mUpdateNewFriend);
					MyToast.showLong(mContext, "删除好友成功");
					mAdapter.notifyDataSetChanged();
				} else if (resultCode
						.equals(ResultCode.result_system_exception_999999E.resultCode)) {
					MyToast.showLong(mContext,
							R.string.friend_040699_999999E);
				} else if (resultCode.equals(ResultCode.result_100015E.resultCode)) {
					MyToast.showLong(mContext,
							R.string.friend_04061_100015E);
				} else {
					MyToast.showLong(mContext, "删除好友失败");
				}
			} catch (JSONException e) {
				LogUtil.e("JSON异常", e);
				MyToast.showLong(mContext, "删除好友发生异常");
			} finally {
				LoadDialog.dismiss(mLoadDialog);
				// inputDialog may still refer to an earlier rename dialog, so it is closed here as
				// well.
				if (inputDialog != null) {
					inputDialog.dismiss();
				}
			}
		}

		/**
		 * @Description: 好友别名修改回调
		 */
		private void friendNickNameUpdateListener(JSONObject response) {
			try {
				String resultCode = response.getString("resultCode");
				if (resultCode.equals(ResultCode.result_ok.resultCode)) {
					// The entry is changed in place, and because mList and mAllList share it, both
					// lists see the new nickname.
					mUpdateNewFriend.setNickName(mUpdateNickname);
					MyToast.showLong(mContext, "修改好友别名成功");
					mAdapter.notifyDataSetChanged();
				} else if (resultCode
						.equals(ResultCode.result_system_exception_999999E.resultCode)) {
					MyToast.showLong(mContext,
							R.string.friend_040399_999999E);
				} else if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
					MyToast.showLong(mContext,
							R.string.friend_04031_000001E);
				} else if (resultCode.equals(ResultCode.result_100015E.resultCode)) {
					MyToast.showLong(mContext,
							R.string.friend_04032_100015E);
				} else {
					MyToast.showLong(mContext, "修改好友别名失败");
				}
			} catch (JSONException e) {
				LogUtil.e("JSON异常", e);
				MyToast.showLong(mContext, "修改好友别名发生异常");
			} finally {
				LoadDialog.dismiss(mLoadDialog);
				if (inputDialog != null) {
					inputDialog.dismiss();
				}
			}
		}

		/**
		 * @Description: 获取好友列表请求回调
		 */
		private void friendListListener(JSONObject response) {
			try {
				String resultCode = response.getString("resultCode");
				if (resultCode.equals(ResultCode.result_ok.resultCode)) {
					JSONArray jsonArray = response.getJSONArray("friendInfos");

					System.out.println("dsfa".getBytes().length);

					Gson gson = new Gson();
					Type type = new TypeToken<List<NewFriend>>() {
					}.getType();
					// mAllList ends up as Gson's new list for friendInfos; this is the list later
					// passed to the new-friend screen.
					mAllList = new ArrayList<NewFriend>();
					mAllList.clear();
					mAllList = gson.fromJson(jsonArray.toString(), type);
					// An empty friendInfos array yields an empty list and a toast saying no
					// friends have been added yet.
					if(mAllList.size() == 0){
						MyToast.showLong(mContext, "您当前还未加好友");
					}
					// Only entries with status "0" are shown; entries with any other or null
					// status stay in mAllList alone.
					mList.clear();
					for (NewFriend f : mAllList) {
						if (f.getStatus() != null
								&& f.getStatus().equals("0")) {
							mList.add(f);
						}
					}
					mAdapter.notifyDataSetChanged();
				} else if (resultCode
						.equals(ResultCode.result_system_exception_999999E.resultCode)) {
					MyToast.showLong(mContext, R.string.friend_040199_999999E);
				} else {
					MyToast.showLong(mContext, "获取好友列表失败");
				}
			} catch (JSONException e) {
				LogUtil.e("JSON异常", e);
				MyToast.showLong(mContext, "获取好友列表发生异常");
			} finally {
				LoadDialog.dismiss(mLoadDialog);
				// Stops the refresh state on every outcome, including a JSON failure.
				mNewFriendLv.stopRefresh();
			}
		}
	};

	/**
	 * 错误监听器
	 */
	Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			if (mRequestFlag == RequestFlag.delete) {
				// Every branch goes through disposeError with its own message; list also stops the
				// refresh, and update also closes the rename dialog.
				mRequest.disposeError(mContext, mLoadDialog, error, "删除好友发生异常",
						true, false);
			} else if (mRequestFlag == RequestFlag.list) {
				mNewFriendLv.stopRefresh();
				mRequest.disposeError(mContext, mLoadDialog, error, "获取好友列表发生异常",
						true, false);
			} else if (mRequestFlag == RequestFlag.update) {
				mRequest.disposeError(mContext, mLoadDialog, error,
						"修改好友别名发生异常", true, false);
				if (inputDialog != null) {
					inputDialog.dismiss();
				}
			} else if (mRequestFlag == RequestFlag.search) {
				mRequest.disposeError(mContext, mLoadDialog, error, "搜索好友发生异常",
						true, false);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			setResult(100);
			IntentUtil.finishActivity(this, AnimEnum.TRANSLATE_HORIZONTAL);
			break;
		case R.id.search_go:
			mUserName = mUserNameEt.getText().toString();
			// An empty box gives a toast asking for an email or username; typed searches pass 0, 0
			// for paging, while the QR path passes null, null.
			if (StringUtil.stringIsNull(mUserName)) {
				MyToast.showLong(mContext, "邮箱/用户名不能为空");
			} else {
				searchRegister(mUserName, 0, 0);
			}
			break;
		case R.id.header_scan_friend:
			// 二维码扫描
			Intent scanIntent = new Intent(mContext, CaptureActivity.class);
			// The scan result returns to onActivityResult under 0X0305.
			startActivityForResult(scanIntent, 0X0305);
			break;
		case R.id.part_new_friend:
			// Opening the new-friend screen hides the badge, sends a read request for each pending
			// message and clears the global list, so the count is 0 on the next restart.
			mNewFrientCountTv.setVisibility(View.GONE);
			for (Message m : Yeah100.newFriends) {
				readMessage(m.id);
			}
			Yeah100.newFriends.clear();
			Intent intent = new Intent(this, AddFriendActivity.class);
			// The full list goes to the new-friend screen, which sends its version back under
			// "friends" for the 0X0301 branch.
			intent.putExtra("friends", mAllList);
			intent.putExtra("flag", 0X0301);
			startActivityForResult(intent, 0X0301);
			IntentUtil.startActivityTransition(this,
					AnimEnum.TRANSLATE_HORIZONTAL);
			break;
		default:
			break;
		}
	}

	/**
	 * 搜索朋友
	 */
	private void searchRegister(String condition, Integer startIndex,
			Integer selectedCount) {
		mLoadDialog = LoadDialog.show(mContext, null, "正在搜索好友中...", mQueue);
		isAddFriend = true;
		mRequestFlag = RequestFlag.search;
		JsonObjectRequest userLoginRequest = mRequest.searchRequest(condition,
				startIndex, selectedCount, routedListener(RequestFlag.search),
				routedErrorListener(RequestFlag.search));
		mQueue.add(userLoginRequest);
		mQueue.start();
	}

	/**
	 * 页面回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 二维码扫描回调
		if (requestCode == 0X0305) {
			// 二维码结果
			if (resultCode == RESULT_OK) {
				// 扫描到的内容
				String scanResult = data.getExtras().getString("result");
				try {
					// The scan text must be JSON with qrcode_type and info.username, e.g. a
					// user-type code with username "bob01" starts a search for bob01; other types
					// are ignored and non-JSON text is only logged.
					JSONObject jsonObject = new JSONObject(scanResult);
					int qrcodeType = jsonObject.getInt("qrcode_type");
					// 如果是用户
					if (qrcodeType == QRCodeType.QR_USER.type) {
						searchRegister(jsonObject.getJSONObject("info")
								.getString("username"), null, null);
					}
				} catch (JSONException e) {
					LogUtil.e("JSON异常", e);
				}
			}
		} else if (requestCode == 0X0301) {// 查看新朋友回调
			if (mAllList == null) {
				mAllList = new ArrayList<NewFriend>();
			}
			mAllList.clear();
			// The returned list replaces mAllList, and mList is refilled in place with its status
			// "0" entries.
			mAllList = (ArrayList<NewFriend>) data
					.getSerializableExtra("friends");
			mList.clear();
			for (NewFriend f : mAllList) {
				if (f.getStatus() != null && f.getStatus().equals("0")) {
					mList.add(f);
				}
			}
		} else if (requestCode == 0X0300) {// 搜索好友回调
			// Returning from the search screen reloads the friend list, since friends may have
			// been added there.
			friendListRequest(null, null);
		}
		// Runs for every request code, so the adapter redraws after any returned screen.
		mAdapter.notifyDataSetChanged();
	}
}
