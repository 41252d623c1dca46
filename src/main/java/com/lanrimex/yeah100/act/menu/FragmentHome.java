/*
 * Drives the home tab: a profile header, a role-dependent shortcut menu, and a swipeable list of
 * server messages with notifications for new ones. A pull-to-refresh reloads the list from index 0
 * and replaces it, while load-more appends. The first successful list load starts a Timer that
 * polls for unread messages every mTiming ms. Each poll prepends the new messages, posts
 * status-bar notifications and marks them read on the server. Every request goes through the
 * shared Volley queue mQueue, and all callbacks mutate mMessages, which the adapter shares, before
 * calling notifyDataSetChanged. Opening an examination message can temporarily switch the global
 * role from teacher to student, and onActivityResult switches it back.
 */
package com.lanrimex.yeah100.act.menu;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.ext.ImageLoader; // Volley's ImageLoader with setHeaders(Map), stubs/lib
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrimex.yeah100.utils.Yeah100;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.ui.ExitPopup;
import com.lanrimex.yeah100.act.about.UserGuideActivity;
import com.lanrimex.yeah100.act.base.BaseFragment;
import com.lanrimex.yeah100.act.classmanage.ClassManageActivity;
import com.lanrimex.yeah100.act.markingsystem.EMenuActivity;
import com.lanrimex.yeah100.act.setting.AddFriendActivity;
import com.lanrimex.yeah100.act.setting.FriendListActivity;
import com.lanrimex.yeah100.act.statistics.StudentStatisticsActivity;
import com.lanrimex.yeah100.adapter.MessageAdapter;
import com.lanrimex.yeah100.entity.Examination;
import com.lanrimex.yeah100.entity.Message;
import com.lanrimex.yeah100.entity.userinfo.UserInfo;
import com.lanrimex.yeah100.ui.CircleImageView;
import com.lanrimex.yeah100.ui.XListView;
import com.lanrimex.yeah100.ui.swipe.SwipeMenu;
import com.lanrimex.yeah100.ui.swipe.SwipeMenuCreator;
import com.lanrimex.yeah100.ui.swipe.SwipeMenuItem;
import com.lanrimex.yeah100.ui.swipe.SwipeMenuListView;
import com.lanrimex.yeah100.utils.BitmapCache;
import com.lanrimex.yeah100.utils.CommonUtil;
import com.lanrimex.yeah100.utils.ImageSelectHolder;
import com.lanrimex.yeah100.utils.IntentUtil;
import com.lanrimex.yeah100.utils.LogUtil;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.NotificationUtil;
import com.lanrimex.yeah100.utils.SPUtil;
import com.lanrimex.yeah100.utils.StringUtil;
import com.lanrimex.yeah100.utils.constant.AnimEnum;
import com.lanrimex.yeah100.util.constant.MessageType;
import com.lanrimex.yeah100.utils.constant.ResultCode;
import com.lanrimex.yeah100.utils.constant.RoleEnum;
import com.lanrimex.yeah100.utils.constant.StudentStatus;
import com.lanrimex.yeah100.util.dialog.LoadDialog;
import com.lanrimex.yeah100.util.dialog.PromptDialog;
import com.lanrimex.yeah100.util.http.BaseRequest;
import com.lanrimex.yeah100.util.http.ExaminationRequest;
import com.lanrimex.yeah100.http.HttpURL;
import com.lanrimex.yeah100.http.ImageRequest;
import com.lanrimex.yeah100.util.http.MessageRequest;
import com.lanrimex.yeah100.http.SettingRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentHome extends BaseFragment implements View.OnClickListener {

	/**
	 * Request code used when StudentStatisticsActivity is started from getExamination, so that
	 * onActivityResult can recognise the return and restore the role.
	 */
	private static final int	FRAGMENT_HOME_TO_STUDENT_STATISTICE_ACTIVITY_REQUEST_CODE	= 0;

	public CircleImageView		mUserIv;
	private TextView			mUserNameTv;
	private TextView			mUserMajorTv;
	public TextView				mNewFirendCountTv;
	private TextView			mUserLastLoginTv;
	private SwipeMenuListView	mMessageLv;

	private Context				mContext;
	private FragmentTabActivity	mActivity;
	public ImageSelectHolder	mImageHolder;

	private SettingRequest		mSettingRequest;
	private MessageRequest		mRequest;										// 消息请求
	private ExaminationRequest	mExaminationRequest;
	private ImageLoader			mLoader;

	/**
	 * The same list object is handed to MessageAdapter in initData, so every add, remove or clear
	 * here must be followed by notifyDataSetChanged for the list view to match.
	 */
	private List<Message>		mMessages;
	private MessageAdapter		mAdapter;
	private LoadDialog			mLoadDialog;
	/**
	 * Holds the batch passed to the last deleteMessage call until deleteMessageListener removes it
	 * from mMessages on success.
	 */
	private List<Message>		mDeleteMessages;
	private View				mMenuClassTv;
	private View				mMenuCheckExamTv;
	private View				mMenuCreateExamTv;
	private View				mMenuAddFirendTv;
	private View				mMenuTaskTv;
	private View				mHasNewClassView;
	/**
	 * get_read marks a full refresh: the next successful list response clears mMessages first, and
	 * only this mode retries on error. none appends.
	 */
	enum RequestFlag {
		get_read, none
	}

	/**
	 * 消息通知工具
	 */
	private NotificationUtil	examNotificationUtil;
	private NotificationUtil	systemNotificationUtil;
	private NotificationUtil	friendNotificationUtil;

	/**
	 * Set by getExamination to remember whether the role was already student before opening
	 * statistics; onActivityResult restores TEACHER only when this is false.
	 */
	private boolean				isStudentRole				= false;
	private Timer				mTimer;

	private int					mTiming						= 60000;											// 定时器定时时间，默认1分钟
	/**
	 * Retry budget for failed refreshes, counted down on each retry and never restored in this
	 * class, so at most five retries happen over the fragment's life.
	 */
	private int					noConnectionErrorRequestCount	= 5;
	/**
	 * Read by both the response listener and the error listener of the latest list request, so it
	 * must be set before the request is queued.
	 */
	private RequestFlag			mRequestFlag				= RequestFlag.none;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_home, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initData must run first because it builds mAdapter, which initWidget attaches to the
		// list.
		this.initData();
		this.initWidget();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Re-reads the global login info each time the fragment starts, so name, motto and
		// last-login text edited elsewhere show up on return.
		this.setUserInfo();
	}

	private void initData() {
		// mContext and mActivity are the same host activity; the cast fails if the fragment sits
		// in any other activity.
		mContext = mActivity = (FragmentTabActivity) getActivity();
		mSettingRequest = SettingRequest.getInstance();
		mRequest = MessageRequest.getInstance();
		mExaminationRequest = ExaminationRequest.getInstance();

		// An existing list is kept across view recreation, so messages already loaded survive
		// while a new adapter wraps them.
		if (mMessages == null) {
			mMessages = new ArrayList<Message>();
		}
		mAdapter = new MessageAdapter(mContext, mMessages);
	}

	private void initWidget() {
		View statusView = getView().findViewById(R.id.status_height);
		statusView.setVisibility(View.VISIBLE);
		// Sizes the spacer to the host activity's measured status-bar height so the header is not
		// drawn under the status bar.
		statusView.getLayoutParams().height = (int) mActivity.statusHeight;
		mUserNameTv = (TextView) mActivity.findViewById(R.id.user_name);
		mUserMajorTv = (TextView) mActivity.findViewById(R.id.user_major);
		mNewFirendCountTv = (TextView) this.getView().findViewById(
				R.id.user_new_info_count);
		mNewFirendCountTv.setVisibility(View.GONE);
		this.getView().findViewById(R.id.user_new_info_count_rl)
				.setOnClickListener(this);
		mUserLastLoginTv = (TextView) mActivity
				.findViewById(R.id.user_last_login);
		mUserIv = (CircleImageView) mActivity.findViewById(R.id.user_image);
		mUserIv.setOnClickListener(this);
		setAllUserInfo();

		mMessageLv = (SwipeMenuListView) mActivity.findViewById(R.id.message_lv);
		// Load-more starts disabled; getMessageListener enables it only when fewer than totalCount
		// messages are held.
		mMessageLv.setPullLoadEnable(false);
		mMessageLv.setPullRefreshEnable(true);
		mMessageLv.setAdapter(mAdapter);
		mMessageLv.setMenuCreator(creator);
		// 侧滑菜单：打开或删除消息
		mMessageLv.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Menu index follows the order in which creator adds items: 0 is the open item and
				// 1 is the delete item. Delete sends a one-element list through the same batch
				// path.
				Message item = mMessages.get(position);

				switch (index) {
					case 0:
						open(item);
						break;
					case 1:
						List<Message> messages = new ArrayList<Message>();
						messages.add(item);
						deleteMessage(messages);
						break;
				}
			}
		});
		mMessageLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// List positions include header views, so the header count is subtracted to reach
				// the message index: with two headers, position 2 is mMessages index 0. Taps on
				// headers are ignored.
				int headerCout = mMessageLv.getHeaderViewsCount();
				if (position >= headerCout) {
					Message message = mMessages.get(position - headerCout);
					open(message);
				}
			}

		});

		View topMenuView = View.inflate(mContext, R.layout.include_home_top_menu, null);

		mMenuClassTv = topMenuView.findViewById(R.id.part_home_class);
		mMenuClassTv.setOnClickListener(this);

		mMenuCheckExamTv = topMenuView.findViewById(R.id.part_home_check_exam);
		mMenuCheckExamTv.setOnClickListener(this);

		mHasNewClassView = topMenuView.findViewById(R.id.has_new_class_flag);
		// The new-class dot is driven by the hasNewClass preference, which is cleared when the
		// class shortcut is tapped.
		if (SPUtil.getSharedPreferences(mContext).getBoolean("hasNewClass", false)) {
			mHasNewClassView.setVisibility(View.VISIBLE);
		} else {
			mHasNewClassView.setVisibility(View.GONE);
		}

		mMenuCreateExamTv = topMenuView.findViewById(R.id.part_home_menu_create_exam);
		mMenuCreateExamTv.setOnClickListener(this);

		mMenuAddFirendTv = topMenuView.findViewById(R.id.part_home_add_firend);
		mMenuAddFirendTv.setOnClickListener(this);

		mMenuTaskTv = topMenuView.findViewById(R.id.part_home_task);
		mMenuTaskTv.setOnClickListener(this);

		// The shortcut menu becomes a header of the message list, so it scrolls with the messages
		// and shifts item positions as handled in onItemClick.
		mMessageLv.addHeaderView(topMenuView);
		this.showTopMenu();
		// Installs the refresh and load-more listeners and then starts the first refresh.
		this.updateMessage();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// When the tab is shown again, the avatar and the new-class dot are reloaded, because
		// another screen may have changed the photo or the preference while it was hidden.
		if (!hidden) {

			ImageRequest.getInstance(mQueue).get(
					mUserIv);

			if (SPUtil.getSharedPreferences(mContext).getBoolean("hasNewClass", false)) {
				mHasNewClassView.setVisibility(View.VISIBLE);
			} else {
				mHasNewClassView.setVisibility(View.GONE);
			}
		}
	}

	private void open(Message message) {
		// An unread message ("0") is marked read locally at once and on the server in the
		// background, so the list updates without waiting for the response.
		if (message.messageRead.equals("0")) {
			readMessage(message.id);
			message.messageRead = "1";
			mAdapter.notifyDataSetChanged();
		}
		if (message.type.equals(MessageType.EXAMINATION.type)) {
			getExmaination(message.objectId);
		} else if (message.type.equals(MessageType.SYSTEM.type)) {
			// A system message with subType "register" opens the user guide; any other system
			// message only shows a toast.
			if (message.subType.equals("register")) {
				IntentUtil.startActivity(mActivity, UserGuideActivity.class, false,
						AnimEnum.TRANSLATE_HORIZONTAL);
			} else {
				MyToast.showLong(mContext, "系统消息");
			}
		} else if (message.type.equals(MessageType.FRIEND.type)) {
			IntentUtil.startActivity(mActivity, AddFriendActivity.class, false,
					AnimEnum.TRANSLATE_HORIZONTAL);
		} else if (message.type.equals(MessageType.MODIFICATION.type)) {

		}
	}

	private void setAllUserInfo() {
		setUserInfo();
		ImageRequest.getInstance(mQueue).get(
				mUserIv);
	}

	private void setUserInfo() {
		if (StringUtil.stringIsNull(Yeah100.loginInfo.userInfo.nickName)) {
			mUserNameTv.setText(Yeah100.loginInfo.userInfo.name);
		} else {
			mUserNameTv.setText(Yeah100.loginInfo.userInfo.nickName);
		}
		mUserMajorTv.setText(Yeah100.loginInfo.userInfo.motto);
		mUserLastLoginTv.setText(Yeah100.loginInfo.userInfo.lastLoginOn);
	}

	private void getMessageRequest(RequestFlag requestFlag, boolean isStart, boolean isRead,
			int startIndex, int selectCount) {
		// The flag is stored before queuing so that the listeners, which run later, see the mode
		// of this request.
		mRequestFlag = requestFlag;
		String readFlag = "0";
		if (isRead) {
			readFlag = "1";
		}
		// Type codes asked for in the list view; polling instead passes mMessageType.
		List<String> types = new ArrayList<String>();
		types.add("1");
		types.add("3");
		types.add("4");
		types.add("5");
		JsonObjectRequest messageRequest = mRequest.messageRequest(startIndex, selectCount, types,
				readFlag, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						getMessageListener(response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Only a refresh with budget left is retried, whatever the error class.
						// Load-more failures and exhausted retries fall through to the error
						// handling below.
						if (noConnectionErrorRequestCount > 0
								&& mRequestFlag == RequestFlag.get_read) {
							noConnectionErrorRequestCount--;
							// The one-second wait runs in doInBackground; onPostExecute then
							// issues the retry as a new refresh from index 0 with the default page
							// size.
							new AsyncTask<Void, Void, Void>() {

								@Override
								protected Void doInBackground(Void... params) {
									try {
										Thread.sleep(1000L);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									return null;
								}

								@Override
								protected void onPostExecute(Void result) {
									getMessageRequest(RequestFlag.get_read, true,
											true, 0, mSelectedCount);
								}
							}.execute();
						} else {
							// The refresh and load-more indicators are stopped before the error is
							// shown, so the list does not stay in its loading state.
							mMessageLv.stopRefresh();
							mMessageLv.stopLoadMore();
							mRequest.disposeError(
									mContext,
									mLoadDialog,
									error,
									"获取消息失败",
									true, false);
						}
					}
				});
		mQueue.add(messageRequest);
		// Polling passes false here: its requests are only added to the queue, on the assumption
		// that the queue has already been started by a foreground call.
		if (isStart) {
			mQueue.start();
		}
	}

	/**
	 * 
	 * @param isStart 是否请求队列立即执行
	 * @param isRead 是否读取
	 * @param startIndex 开始读取序号
	 * @param selectCount 读取数目
	 */
	private void getNoReadMessageRequest(boolean isStart, boolean isRead, int startIndex,
			int selectCount) {

		String readFlag = "0";
		if (isRead) {
			readFlag = "1";
		}
		// mMessageType is null, so the type filter is whatever MessageRequest builds from a null
		// list.
		JsonObjectRequest messageRequest = mRequest.messageRequest(startIndex, selectCount,
				mMessageType, readFlag, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						getNoReadMessageListener(response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Polling errors are silent: the indicators are stopped and any dialog is
						// dismissed, and the next timer tick tries again.
						mMessageLv.stopRefresh();
						mMessageLv.stopLoadMore();
						LoadDialog.dismiss(mLoadDialog);
					}
				});
		mQueue.add(messageRequest);
		if (isStart) {
			mQueue.start();
		}
	}

	/**
	 * Page size for refresh and load-more, and the type filter for polling; they are declared
	 * mid-class but are ordinary instance fields.
	 */
	private Integer	mSelectedCount	= 20;
	private String	mMessageType	= null;

	private void updateMessage() {
		mMessageLv.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				getMessageRequest(RequestFlag.get_read, true, true, 0, mSelectedCount);
			}

			@Override
			public void onLoadMore() {
				// Load-more starts at the current list size and passes the page size plus that
				// size: with 20 messages held, it requests start 20 and count 40.
				getMessageRequest(RequestFlag.none, true, true, mMessages.size(),
						mSelectedCount + mMessages.size());
			}
		});
		mMessageLv.startRefresh();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The polling timer outlives the view unless cancelled here.
		timerCancel();
	}

	/**
	 * 
	 * 定时 或 新消息时调用 获取在线消息 定时任务
	 */
	private Timer timerRequestMessage() {
		// A cancelled Timer cannot be rescheduled, which is why getMessageListener cancels the old
		// one and builds a new one through this method.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// Runs on the Timer's own thread: it asks for unread messages ("0") from index 0,
				// up to 100, and only adds the request to the queue.
				getNoReadMessageRequest(false, false, 0, 100);
			}
		}, 3000L, mTiming);
		return timer;
	}

	/**
	 * 标记消息已读
	 */
	private void readMessage(String id) {
		JsonObjectRequest request = mRequest.readMessageRequest(id,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						readMessageListener(response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						mMessageLv.stopRefresh();
						mMessageLv.stopLoadMore();
						LoadDialog.dismiss(mLoadDialog);
						// Timeouts and lost connections leave polling running; any other failure
						// stops the timer until the next successful refresh recreates it.
						if (!(error instanceof TimeoutError)
								&& !(error instanceof NoConnectionError)) {
							timerCancel();
						}
					}
				});

		mQueue.add(request);
	}

	/**
	 * 从服务器中删除消息
	 * 
	 * @param messages
	 */
	private void deleteMessage(List<Message> messages) {
		// The dialog is stored in mLoadDialog so that either callback can dismiss it.
		mLoadDialog = LoadDialog.show(mContext, null, "删除消息...", mQueue);
		mDeleteMessages = messages;
		// Ids go into a set, so a message passed twice is sent only once.
		Set<String> ids = new HashSet<String>();
		for (Message m : messages) {
			ids.add(m.id);
		}
		JsonObjectRequest request = mRequest.deleteMessageRequest(ids,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						deleteMessageListener(response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						mMessageLv.stopRefresh();
						mMessageLv.stopLoadMore();
						LoadDialog.dismiss(mLoadDialog);
						MyToast.showLong(mContext, "删除消息失败");
					}
				});
		mQueue.add(request);
	}

	private void getExmaination(String examinationId) {
		// Shares mLoadDialog with other requests; the latest call's dialog is the one dismissed in
		// getExamination's finally block.
		mLoadDialog = LoadDialog.show(mContext, null, "加载中...", mQueue);
		JsonObjectRequest request = mExaminationRequest.getExamination(examinationId,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						getExamination(response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						mMessageLv.stopRefresh();
						mMessageLv.stopLoadMore();
						LoadDialog.dismiss(mLoadDialog);
						MyToast.showLong(mContext, "加载考试失败");
					}
				});
		mQueue.add(request);
	}

	/**
	 * 获取考试并打开成绩统计
	 * 
	 * @param response
	 */
	private void getExamination(JSONObject response) {
		String resultCode;
		try {
			// A missing resultCode throws JSONException, which falls into the generic failure
			// toast; the finally block still closes the dialog.
			resultCode = response.getString("resultCode");
			if (resultCode.equals(ResultCode.result_ok.resultCode)) {
				JSONObject examJsonObject = response.getJSONObject("examination");
				Gson gson = new Gson();
				Examination examination = gson.fromJson(examJsonObject.toString(),
						Examination.class);

				if (null == examination) {
					MyToast.showLong(mContext, "加载考试失败!");
					return;
				}

				// Statistics open only when the examination's student status matches
				// StudentStatus.I, compared case-insensitively; otherwise the user is told no
				// score was recorded.
				if (StudentStatus.I.text.equalsIgnoreCase(examination.getStudentStatus())) {
					Intent intent = new Intent(mActivity, StudentStatisticsActivity.class);
					intent.putExtra("FragmentExam.examination", examination);

					this.startActivityForResult(intent,
							FRAGMENT_HOME_TO_STUDENT_STATISTICE_ACTIVITY_REQUEST_CODE);

					// The transition animation is applied right after startActivityForResult so it
					// affects the activity just launched.
					IntentUtil.startActivityTransition(mActivity, AnimEnum.TRANSLATE_HORIZONTAL);

					// A teacher is switched to the student role globally while viewing the
					// statistics, and isStudentRole=false records that onActivityResult must
					// switch back. A student keeps the role.
					if (Yeah100.mRoleEnum == RoleEnum.TEACHER) {
						this.isStudentRole = false;
						Yeah100.mRoleEnum = RoleEnum.STUDENT;
					} else {
						this.isStudentRole = true;
					}
				} else {
					MyToast.showLong(mContext,
							"您没有录入成绩，请联系老师！");
				}

			} else if (resultCode.equals(ResultCode.result_300001E.resultCode)) {
				MyToast.showLong(mContext, R.string.examination_08181_300001E);
			} else if (resultCode
					.equals(ResultCode.result_system_exception_999999E.resultCode)) {
				MyToast.showLong(mContext, R.string.examination_081899_999999E);
			} else {
				MyToast.showLong(mContext, "加载考试失败");
			}
		} catch (JSONException e) {
			LogUtil.e("JSON异常", e);
			MyToast.showLong(mContext, "加载考试失败");
		} finally {
			LoadDialog.dismiss(mLoadDialog);
		}
	}

	private void getMessageListener(JSONObject response) {
		String resultCode;
		try {
			resultCode = response.getString("resultCode");
			if (resultCode.equals(ResultCode.result_ok.resultCode)) {
				JSONArray msgJSONArray = response.getJSONArray("messages");
				Gson gson = new Gson();
				Type type = new TypeToken<LinkedList<Message>>() {
				}.getType();
				List<Message> readMessages = gson.fromJson(msgJSONArray.toString(), type);
				// On a refresh response the old list is cleared and the flag reset to none, so a
				// later load-more response appends instead of clearing again.
				if (mRequestFlag == RequestFlag.get_read) {
					mMessages.clear();
					mRequestFlag = RequestFlag.none;
				}

				mMessages.addAll(readMessages);
				int totalCount = response.getInt("totalCount");
				// Load-more is offered only while fewer messages are held than the server reports:
				// with 20 held and totalCount 35 it is enabled; with 35 held it is disabled.
				if (mMessages.size() >= totalCount) {
					mMessageLv.setPullLoadEnable(false);
				} else {
					mMessageLv.setPullLoadEnable(true);
				}
				mAdapter.notifyDataSetChanged();

				timerCancel(); // 取消定时器，重新添加,在添加定时器之前取消,以免重复
				mTimer = timerRequestMessage(); // 在读了所有消息后启动定时器

			} else if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
				MyToast.showLong(mContext, R.string.message_05011_000001E);
			} else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
				MyToast.showLong(mContext, R.string.message_050199_999999E);
			} else {
				MyToast.showLong(mActivity, "获取消息失败！");
			}
		} catch (JSONException e) {
			LogUtil.e("JSON异常", e);
		} finally {
			// Runs after success, error codes and JSON failures alike, so the pull indicators
			// always stop.
			mMessageLv.stopRefresh();
			mMessageLv.stopLoadMore();
		}
	}

	/**
	 * 获取新消息监听
	 * 
	 * @param response
	 */
	private void getNoReadMessageListener(JSONObject response) {
		// Initialised to "" so the comparison in finally works even when getString throws before
		// assignment.
		String resultCode = "";
		try {
			resultCode = response.getString("resultCode");
			if (resultCode.equals(ResultCode.result_ok.resultCode)) {
				JSONArray msgJSONArray = response.getJSONArray("messages");
				Gson gson = new Gson();
				Type type = new TypeToken<LinkedList<Message>>() {
				}.getType();
				List<Message> noReadMessages = gson.fromJson(msgJSONArray.toString(), type);
				List<Message> newFriendMessages = new ArrayList<Message>();
				List<Message> newMessages = new ArrayList<Message>();

				for (Message m : noReadMessages) {

					if (m.type != null && m.type.equals("2")) {// type为2消息处理
						newFriendMessages.add(m);
					} else {
						newMessages.add(m);
					}

				}

				// The global new-friend list is replaced, not appended, and only when this poll
				// returned some; the tab activity then recounts its badge.
				if (newFriendMessages.size() > 0) {
					Yeah100.newFriends = newFriendMessages;
					mActivity.setNewFriendCount();
				}

				// New messages go to the top in the order the server sent them; messages of type
				// "2" are kept out of the main list.
				mMessages.addAll(0, newMessages);
				mAdapter.notifyDataSetChanged();
				
					showMessageNotification( noReadMessages ); //显示在通知栏
					for(Message m : newMessages){ //标记消息已读
						readMessage( m.id );
					}

			} else if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
				MyToast.showLong(mContext, R.string.message_05011_000001E);
			} else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
				MyToast.showLong(mContext, R.string.message_050199_999999E);
			}
		} catch (JSONException e) {
			LogUtil.e("JSON异常", e);
		} finally {
			// On any non-ok result, including a JSON failure, the timer's cancelled tasks are
			// purged. The timer itself keeps running.
			if (!resultCode.equals(ResultCode.result_ok.resultCode)) {
				mTimer.purge(); // 获取失败时清理定时器中已取消的任务
			}
			mMessageLv.stopRefresh();
			mMessageLv.stopLoadMore();
		}
	}

	private void deleteMessageListener(JSONObject response) {
		String resultCode;
		try {
			resultCode = response.getString("resultCode");
			if (resultCode.equals(ResultCode.result_ok.resultCode)) {

				// Removal uses Message.equals against the batch stored by deleteMessage.
				mMessages.removeAll(mDeleteMessages);
				mAdapter.notifyDataSetChanged();
				MyToast.showLong(mContext, "删除消息成功");
			} else if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
				MyToast.showLong(mContext, R.string.message_05031_000001E);
			} else if (resultCode
					.equals(ResultCode.result_100013E.resultCode)) {
				MyToast.showLong(mContext, R.string.message_05032_100013E);
			} else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
				MyToast.showLong(mContext, R.string.message_050399_999999E);
			} else {
				MyToast.showLong(mContext, "删除消息失败");
			}
		} catch (Exception e) {
			LogUtil.e("", e);
		} finally {
			LoadDialog.dismiss(mLoadDialog);
		}
	}

	/**
	 * 已读消息监听
	 * 
	 * @param response
	 */
	private void readMessageListener(JSONObject response) {
		String resultCode;
		try {
			resultCode = response.getString("resultCode");
			// Success needs no action because open already set messageRead to "1" locally.
			if (resultCode.equals(ResultCode.result_ok.resultCode)) {

			} else if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
				MyToast.showLong(mContext, R.string.message_05021_000001E);
				timerCancel();
			} else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
				MyToast.showLong(mContext, R.string.message_050299_999999E);
				timerCancel();
			}
		} catch (Exception e) {
			LogUtil.e("", e);
			timerCancel();
		} finally {
			mMessageLv.stopRefresh();
			mMessageLv.stopLoadMore();
		}
	}

	/**
	 * 加载上传图片结果
	 * 
	 * @param response
	 */
	private void loadPhotoListener(JSONObject response) {
		try {
			String resultCode = response.getString("resultCode");
			if (resultCode.equals(ResultCode.result_ok.resultCode)) {
				MyToast.showLong(mContext, "上传图片成功");
				Yeah100.isUpdateImageId = true;
				
				// The image id is the photo id with ".jpg" removed: photoId "abc.jpg" gives
				// URL_IMAGE_GET + "abc".
				Yeah100.userImageUrl = new HttpURL().URL_IMAGE_GET + Yeah100.loginInfo.userInfo.photoId
						.replace( ".jpg", "" );
				imageReqeust();
				// The settings tab's avatar is reloaded too, when that fragment exists, so both
				// tabs show the new photo.
				if (mActivity.mFragmentSetting != null) {
					ImageRequest.getInstance( mQueue ).get(
							mActivity.mFragmentSetting.mUserIv );
				}
				
				if (exitPopup != null) {
					exitPopup.dismiss();
				}
			} else if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
				PromptDialog.showSimpleDialog(mContext, null, R.string.user_info_03051_000001E);
			} else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
				PromptDialog.showSimpleDialog(mContext, null, R.string.user_info_030599_999999E);
			} else {
				PromptDialog.showSimpleDialog(mContext, null, "上传图片失败");
			}
		} catch (JSONException e) {
			LogUtil.e("JSON异常", e);
			PromptDialog.showSimpleDialog(mContext, null, "上传图片失败");
		} finally {
			LoadDialog.dismiss(mLoadDialog);
		}
	}

	/**
	 * 
	 * <p>
	 * 停止定时器任务
	 */
	private void timerCancel() {
		// Safe to call before any timer exists or more than once; after cancel, mTimer still
		// refers to the dead timer until getMessageListener replaces it.
		if (mTimer != null) {
			mTimer.purge();
			mTimer.cancel();
		}
	}

	/**
	 * 显示通知
	 * 
	 * @param showMessages
	 *            　需显示的消息
	 */
	private void showMessageNotification(List<Message> showMessages) {
	
		// Each type is counted and notified separately over the same unread batch, so one poll can
		// post up to three notifications.
		this.showExamMessageNotification( showMessages );
		this.showFriendMessageNotification( showMessages );
		this.showSystemMessageNotification( showMessages );
	}
	
	
	private void showFriendMessageNotification(List<Message> showMessages) {
		int count = 0;
		for( Message m : showMessages ){
			// Counts are taken by type, compared with the MessageType type values.
			if( MessageType.FRIEND.type.equals( m.type ) ){
				count++;
			}
		}
		// Nothing is posted when the batch has no friend messages. The three notification methods
		// share the same PendingIntent request code, 4096.
		if( count != 0 ){
			Intent intent = new Intent( mContext, AddFriendActivity.class );
			PendingIntent pendingIntent = PendingIntent.getActivity( mContext,
					4096, intent, Intent.FILL_IN_DATA, null );
			
			friendNotificationUtil = new NotificationUtil( mContext );
			friendNotificationUtil.showNotification( "你有" + count + "个朋友消息通知", "你有" + count
					+ "个朋友消息通知", null, pendingIntent );
			
		}
	}
	
	private void showExamMessageNotification( List<Message> showMessages ){
		int count = 0;
		for( Message m : showMessages ){
			if( MessageType.EXAMINATION.type.equals( m.type ) ){
				count++;
			}
		}
		if( count != 0 ){
			// Tapping an exam or system notification reopens the tab activity rather than a
			// specific message.
			Intent intent = new Intent( mContext, FragmentTabActivity.class );
			examNotificationUtil = new NotificationUtil( mContext );
			PendingIntent pendingIntent = PendingIntent.getActivity( mContext,
					4096, intent, Intent.FILL_IN_DATA, null );
			examNotificationUtil.showNotification( "你有" + count + "个考试消息通知", "你有" + count
					+ "个考试消息通知", null, pendingIntent );
		}
	}
   
	private void showSystemMessageNotification( List<Message> showMessages ){
		int count = 0;
		for( Message m : showMessages ){
			if( MessageType.SYSTEM.type.equals( m.type ) ){
				count++;
			}
		}
		if( count != 0 ){
			Intent intent = new Intent( mContext, FragmentTabActivity.class );
			systemNotificationUtil = new NotificationUtil( mContext );
			PendingIntent pendingIntent = PendingIntent.getActivity( mContext,
					4096, intent, Intent.FILL_IN_DATA, null );
			systemNotificationUtil.showNotification( "你有" + count + "个系统消息通知", "你有" + count
					+ "个系统消息通知", null, pendingIntent );
		}
	}

	public void move2Top() {
		if (mMessageLv != null) {
			// Scrolls smoothly to adapter position 1 with a zero offset, over 100 ms.
			mMessageLv.smoothScrollToPositionFromTop(1, 0, 100);
		}
	}

	/**
	 * Builds the swipe menu for every row: item 0 is the grey "打开" text button and item 1 is the
	 * red delete icon, matching the indices handled in onMenuItemClick. Both are 80 dp wide.
	 */
	SwipeMenuCreator	creator	= new SwipeMenuCreator() {

									@Override
									public void create(SwipeMenu menu) {
										// create "open" item
										SwipeMenuItem openItem = new SwipeMenuItem(mContext);
										// set item background
										openItem.setBackground(new ColorDrawable(Color.rgb(0xC9,
												0xC9, 0xCE)));
										// set item width
										openItem.setWidth(CommonUtil.dip2px(mContext, 80));
										// set item title
										openItem.setTitle("打开");
										// set item title fontsize
										openItem.setTitleSize(18);
										// set item title font color
										openItem.setTitleColor(Color.WHITE);
										// add to menu
										menu.addMenuItem(openItem);

										// create "delete" item
										SwipeMenuItem deleteItem = new SwipeMenuItem(mContext);
										// set item background
										deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
												0x3F, 0x25)));
										// set item width
										deleteItem.setWidth(CommonUtil.dip2px(mContext, 80));
										// set a icon
										deleteItem.setIcon(R.drawable.ic_delete);
										// add to menu
										menu.addMenuItem(deleteItem);
									}
								};

	private ExitPopup				exitPopup				= null;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.user_image:
				// A fresh ImageSelectHolder is created on each tap and kept public in
				// mImageHolder, so the host activity can reach it.
				mImageHolder = ImageSelectHolder.newInstance(mActivity, mQueue);
				mImageHolder.open(v);
				break;

			case R.id.user_new_info_count_rl:
				// 将新消息读取
				for (Message m : Yeah100.newFriends) {
					readMessage(m.id);
				}
				Yeah100.newFriends.clear(); // 清空新消息
				mActivity.setNewFriendCount();
				IntentUtil.startActivity(mActivity, AddFriendActivity.class, false,
						AnimEnum.TRANSLATE_HORIZONTAL);
				break;

			case R.id.part_home_class:
				// 清除新班级标记

				SPUtil.getSharedPreferences(mContext).putBoolean("hasNewClass", false);
				mHasNewClassView.setVisibility(View.GONE);

				IntentUtil.startActivity(mActivity, ClassManageActivity.class, false,
						AnimEnum.TRANSLATE_HORIZONTAL);
				break;
			case R.id.part_home_menu_create_exam:

				Intent intent = new Intent(mActivity, EMenuActivity.class);
				// Request codes 256 and 200 have no handling in this class's onActivityResult,
				// which only acts on the statistics code.
				startActivityForResult(intent, 256);
				IntentUtil.startActivityTransition(mActivity, AnimEnum.TRANSLATE_HORIZONTAL);
				break;
			case R.id.part_home_task:
				MyToast.showLong(mContext, "该功能暂未开放，敬请期待！");
				break;
			case R.id.part_home_add_firend:
				Intent friendIntent = new Intent(mContext, FriendListActivity.class);
				startActivityForResult(friendIntent, 200);
				IntentUtil.startActivityTransition(mActivity, AnimEnum.TRANSLATE_HORIZONTAL);
				break;
			case R.id.part_home_check_exam:

				if (mMessages != null) {
					boolean flag = false;

					// Opens the first examination message in list order, which after polling is
					// the most recently prepended one.
					for (Message m : mMessages) {
						if (MessageType.EXAMINATION.type.equals(m.type)) {
							getExmaination(m.objectId);
							flag = true;
							break;
						}
					}

					if (!flag) {
						MyToast.showLong(mContext, "您还未参加考试！");
					}
				} else {
					MyToast.showLong(mContext, "正在加载考试，请稍后...");
				}
				break;
			default:
				break;
		}
	}

	private void showTopMenu() {
		// Teachers see class, create-exam and task shortcuts; every other role sees class,
		// add-friend and check-exam.
		if (Yeah100.mRoleEnum == RoleEnum.TEACHER) {
			this.mMenuClassTv.setVisibility(View.VISIBLE);
			this.mMenuAddFirendTv.setVisibility(View.GONE);
			this.mMenuCheckExamTv.setVisibility(View.GONE);
			this.mMenuCreateExamTv.setVisibility(View.VISIBLE);
			this.mMenuTaskTv.setVisibility(View.VISIBLE);
		} else {
			this.mMenuClassTv.setVisibility(View.VISIBLE);
			this.mMenuAddFirendTv.setVisibility(View.VISIBLE);
			this.mMenuCheckExamTv.setVisibility(View.VISIBLE);
			this.mMenuCreateExamTv.setVisibility(View.GONE);
			this.mMenuTaskTv.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Undoes the temporary role switch from getExamination when returning from statistics, but
		// only if the user was a teacher.
		if (requestCode == FRAGMENT_HOME_TO_STUDENT_STATISTICE_ACTIVITY_REQUEST_CODE) {
			if (!this.isStudentRole) {
				Yeah100.mRoleEnum = RoleEnum.TEACHER;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void setUserInfoRequest(UserInfo userInfo, LoadDialog loadDialog) {
		// The caller's dialog is stored so that loadPhotoListener or the error listener can close
		// it when the update ends.
		mLoadDialog = loadDialog; // 请求结束后关闭该对话框
		JsonObjectRequest request = mSettingRequest.userInfoUpdateRequest(
				userInfo, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						loadPhotoListener(response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						mMessageLv.stopRefresh();
						mMessageLv.stopLoadMore();
						LoadDialog.dismiss(mLoadDialog);
					}
				});
		mQueue.add(request);
		// Starts the queue explicitly, unlike the polling path, so the update is sent even if the
		// queue was idle.
		mQueue.start();
	}

	/**
	 * 请求服务器上的图片
	 */
	private void imageReqeust() {
		// A new loader with its own BitmapCache is built on every call and carries the base
		// request headers. The default avatar is shown while loading and on failure.
		mLoader = new ImageLoader(mQueue, new BitmapCache());
		mLoader.setHeaders(new BaseRequest().addRequestHeader());
		ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(mUserIv,
				R.drawable.user_image, R.drawable.user_image);
		mLoader.get(Yeah100.userImageUrl, imageListener);
	}

}
