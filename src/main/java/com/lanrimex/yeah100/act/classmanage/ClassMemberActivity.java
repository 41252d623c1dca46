/*
 * Shows and edits the students of one class, in one of two modes chosen by the position extra.
 * With position -1, each add, edit or delete goes straight to the server and, on success, is
 * followed by a reload of the student list. Otherwise changes are made to the class object in
 * memory, and a user name given for a student is first checked against the server. All requests
 * share one success listener and one error listener that route each answer by mRequestFlag, so
 * that flag must be set before a request is queued. The visible rows (mList) are a search-filtered
 * view of the full rows (mStandbyList), and leaving the screen hands back either the student count
 * or the edited class.
 */
package com.lanrimex.yeah100.act.classmanage;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseActivity;
import com.lanrimex.yeah100.adapter.ClassMenberAdapter;
import com.lanrimex.yeah100.entity.clazz.ClassManage;
import com.lanrimex.yeah100.entity.marking.Student;
import com.lanrimex.yeah100.ui.XListView;
import com.lanrimex.yeah100.utils.KeyBoardUtils;
import com.lanrimex.yeah100.utils.IntentUtil;
import com.lanrimex.yeah100.utils.LogUtil;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.ResourcesUtil;
import com.lanrimex.yeah100.utils.StringUtil;
import com.lanrimex.yeah100.utils.constant.AnimEnum;
import com.lanrimex.yeah100.utils.constant.ResultCode;
import com.lanrimex.yeah100.util.dialog.AddMemberDialog;
import com.lanrimex.yeah100.util.dialog.LoadDialog;
import com.lanrimex.yeah100.util.dialog.PromptDialog;
import com.lanrimex.yeah100.http.ClassManageRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassMemberActivity extends BaseActivity implements
		View.OnClickListener {

	private Button mHeaderBt; // 编辑或者完成按钮
	private ImageView mAddIv, mSearchIv;
	private ClassManage clazz;
	/**
	 * Rows the adapter shows. Each map holds the Student under "student" and a per-row flag under
	 * "isMore", which is set to false whenever rows are rebuilt. Search filtering rewrites this
	 * list in place.
	 */
	private List<Map<String, Object>> mList;
	/**
	 * Every row of the class, regardless of search. The filter reads from it, duplicate numbers
	 * are checked against it, and its size is the count returned in server mode.
	 */
	private List<Map<String, Object>> mStandbyList;
	private ClassMenberAdapter mAdapter;
	private TextView mHeaderTitleTv; // 顶部标题
	private EditText mSearchEt;
	private XListView mXListView;

	private ClassManageRequest mRequest;
	private LoadDialog mLoadDialog;
	private PromptDialog mPromptDialog;
	/**
	 * Dialog and student captured at the latest confirm click. verifyUserNameListener reads them
	 * when the verify answer arrives, so a newer submit made before then replaces what gets
	 * stored.
	 */
	private AddMemberDialog tempDialog;
	private Student s;
	/**
	 * -1 selects server mode. Any other value selects local editing and is handed back as-is in
	 * setFinishData.
	 */
	private int mPosition = -1; // 传递的position
	private boolean isPublish; // 是否已发布，已发布时不支持修改学生

	enum RequestFlag {
		none, add, edit, delete, list, verify
	}

	/**
	 * The kind of request in flight. The shared listener and errorListener branch on it, so each
	 * request method sets it before queueing. Only one value is kept, so an answer is routed by
	 * whichever request was started last.
	 */
	private RequestFlag mRequestFlag = RequestFlag.none;
	/**
	 * Set to the completed add, edit or delete just before the follow-up list reload, so the list
	 * answer can show the matching toast. It is reset to none after that, or on any network error.
	 */
	private RequestFlag mPreviousRequestFlag = RequestFlag.none;

	enum Flag {
		none, edit, add
	}

	/**
	 * Local-mode action kept while a user name is verified. On success, add appends the student
	 * and edit copies it onto mStudent.
	 */
	private Flag mEditFlag = Flag.none;

	/**
	 * Target of local edits through copyValue. It is public and never assigned in this class, so
	 * it must be set before editStudentRequest runs in local mode.
	 */
	public Student mStudent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_member);
		// initData must run first, because it reads the extras and creates the adapter that
		// initView attaches. If the class extra is missing, the views are never wired.
		initData();
		if (clazz == null) {
			return;
		}
		initView();
	}

	private void initData() {
		mHeaderBt = (Button) findViewById(R.id.header_edit);
		mHeaderBt.setOnClickListener(this);

		mRequest = ClassManageRequest.getInstance();
		mList = new ArrayList<>();
		mStandbyList = new ArrayList<>();

		clazz = (ClassManage) getIntent().getSerializableExtra(
				"ClassManageActivity.clazz");
		mPosition = getIntent().getIntExtra("position", -1);
		isPublish = getIntent().getBooleanExtra("isPublish", false);

		// Server mode without a class has nothing to load, so the screen closes with a toast. In
		// local mode the rows come from the passed class, and the header button is hidden when the
		// exam is published.
		if (mPosition == -1) {
			if (clazz == null) {
				IntentUtil.finishActivity(this,
						AnimEnum.TRANSLATE_HORIZONTAL);
				MyToast.showLong(mContext, "数据发生异常");
			}
		} else {
			if (clazz != null && clazz.getStudents() != null) {
				if (isPublish) {
					mHeaderBt.setVisibility(View.GONE);
				} else {
					mHeaderBt.setVisibility(View.VISIBLE);
				}
				setList(clazz.getStudents());
			}
		}
		// Created after setList has run, which is why setList tolerates a null adapter. The
		// adapter is given mList, so later edits to that list appear after notifyDataSetChanged.
		mAdapter = new ClassMenberAdapter(this, mList,isPublish);
	}

	/**
	 * Replaces the class's student list and rebuilds both row lists from it. Both lists hold the
	 * same map objects, so a change to a row map is seen through either list until the next
	 * rebuild. A null list throws.
	 */
	private void setList(ArrayList<Student> list) {
		clazz.setStudents(list);
		mList.clear();
		mStandbyList.clear();
		for (Student s : list) {
			Map<String, Object> map = new HashMap<>();
			map.put("student", s);
			map.put("isMore", false);
			mList.add(map);
		}
		mStandbyList.addAll(mList);
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	private void initView() {
		mHeaderTitleTv = (TextView) findViewById(R.id.class_name);
		mHeaderTitleTv.setText(clazz.getName() + "");
		findViewById(R.id.header_back).setOnClickListener(this);
		mSearchIv = (ImageView) findViewById(R.id.header_search);
		mSearchIv.setOnClickListener(this);
		mSearchEt = (EditText) findViewById(R.id.search);
		mSearchEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2,
					int arg3) {
				// Rebuilds the visible rows from the full list on every text change. Matching is a
				// case-sensitive substring test on the name: with "Li", the names "Li Ming" and
				// "Wang Li" stay and "li lei" is dropped. Each kept row gets a new map, so its
				// isMore flag starts false again.
				mList.clear();
				if (StringUtil.stringIsNull(s.toString())) {
					mList.addAll(mStandbyList);
				} else {
					for (int i = 0; i < mStandbyList.size(); i++) {
						Student student = (Student) mStandbyList.get(i).get(
								"student");
						Map<String, Object> map = new HashMap<>();
						map.put("student", student);
						map.put("isMore", false);
						if (student.getName().contains(s)) {
							mList.add(map);
						}
					}
				}
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

		mAddIv = (ImageView) findViewById(R.id.add);
		mAddIv.setOnClickListener(this);

		mXListView = (XListView) findViewById(R.id.class_member_lv);
		// Pull-to-refresh reloads from the server. Load-more is off because one list answer
		// replaces the whole list.
		mXListView.setPullRefreshEnable(true);
		mXListView.setPullLoadEnable(false);
		mXListView.setAdapter(mAdapter);
		mXListView.setRollHiddenView(mAddIv);
		mXListView.setRollBottonIsMoveHiddenView(true);
		mXListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				getStudentListRequest();
			}

			@Override
			public void onLoadMore() {
			}
		});
		// In local mode with students in hand, pull-to-refresh is turned off, because a reload
		// would pass the server list to setList and replace the in-memory edits. Otherwise the
		// list opens in the refresh state, whose onRefresh above fetches the students.
		if (mPosition != -1 && clazz.getStudents() != null) {
			mXListView.setPullRefreshEnable(false);
		} else {
			mXListView.startRefresh();
		}
		// Starts with the search box hidden. Hiding also clears the text.
		setSearchStatus(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			setFinishData();
			break;
		case R.id.header_search:
			if (mSearchEt.getVisibility() == View.GONE) {
				setSearchStatus(true);
			} else {
				setSearchStatus(false);
			}
			break;
		// The header button leaves the screen the same way back does, returning the results.
		case R.id.header_edit:
			setFinishData();
			break;
		case R.id.add:
			// 添加操作
			if (isPublish) {
				MyToast.showLong(mContext, "该考试已发布，不支持修改学生信息！");
			} else {
				showAddStudentDialog(null, -1);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Swaps the title for the search box and switches the icon between search and cancel. Hiding
	 * sets the text to empty, and through the watcher that restores all rows.
	 */
	private void setSearchStatus(boolean isVisible) {
		if (isVisible) {
			mSearchEt.setVisibility(View.VISIBLE);
			mHeaderTitleTv.setVisibility(View.GONE);
			Drawable drawable = ResourcesUtil.getDrawable(mContext,
					R.drawable.header_cancel_search_selector);
			mSearchIv.setImageDrawable(drawable);
		} else {
			mSearchEt.setVisibility(View.GONE);
			mSearchEt.setText("");// 清空文本域中的数据
			mHeaderTitleTv.setVisibility(View.VISIBLE);
			Drawable drawable = ResourcesUtil.getDrawable(mContext,
					R.drawable.header_search_selector);
			mSearchIv.setImageDrawable(drawable);
		}
	}

	/**
	 * Opens the add/edit dialog: student is null for an add and the row's Student for an edit. The
	 * dialog closes only when every check passes, so after a toast the user can fix the input in
	 * place. Checks run in order: name, number, duplicate number, number format, optional phone,
	 * optional email.
	 */
	public void showAddStudentDialog(final Student student, final int postion) {
		AddMemberDialog dialog = new AddMemberDialog(mContext, null, student);
		KeyBoardUtils.showInputMethod(100, dialog.getAddMenberEt());
		dialog.setOnConfirmButton("提交", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				tempDialog = (AddMemberDialog) dialog;
				s = tempDialog.getStudent();
				if (StringUtil.stringIsNull(s.getName())) {
					MyToast.showLong(mContext, "请输入学生姓名");
				} else if (StringUtil.stringIsNull(s.getNumber())) {
					MyToast.showLong(mContext, "请输入学号");
				} else {
					// Duplicates are searched in mStandbyList, so rows hidden by the current
					// search still count. Example: with 1001 present, submitting 1001 for a new
					// student shows the clash and keeps the dialog open.
					for (int i = 0; i < mStandbyList.size(); i++) {
						Student tempStudent = (Student) mStandbyList.get(i).get(
								"student");
						// student is the row being edited. That row is skipped so a student keeps
						// its own number without being reported as a duplicate. For an add it is
						// null, and every row is checked.
						if (student != null && tempStudent == student) {
							continue;
						}
						if (tempStudent.getNumber().equals(s.getNumber())) {
							MyToast.showLong(mContext, tempStudent.getNumber()
									+ "[" + tempStudent.getName() + "]" + "学号已经存在");
							return;
						}
					}

					if (!StringUtil.isNonNegativeNumber(s.getNumber())) {
						MyToast.showLong(mContext, "请输入正确的学号");
					} else if (!StringUtil.stringIsNull(s.getPhoneNo())
							&& !StringUtil.isPhoneNo(s.getPhoneNo())) {
						MyToast.showShort(mContext, "请输入正确的手机号码");
					} else if (!StringUtil.stringIsNull(s.getEmail())
							&& !StringUtil.isEmail(s.getEmail())) {
						MyToast.showLong(mContext, "请输入正确的邮箱");
					} else {
						// An empty sex is stored as "N" before the student is sent or kept.
						if (StringUtil.stringIsNull(s.getSex())) {
							s.setSex("N");
						}
						// Add versus edit is chosen by whether a Student was passed in, not by the
						// dialog's content.
						if (student == null) {
							addStudentRequest(s);
						} else {
							editStudentRequest(s);
						}
						// The dialog closes as soon as the request is started; the outcome arrives
						// later through the listeners.
						KeyBoardUtils.hideInputMethod(100,
								tempDialog.getAddMenberEt());
						tempDialog.dismiss();
					}
				}
			}
		});
		dialog.setOnCancelButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Marks the list request so the shared listeners route its answer to studentListListener.
	 * Successful adds, edits and deletes call this too, which overwrites their flag, so
	 * mPreviousRequestFlag carries it instead.
	 */
	private void getStudentListRequest() {
		mRequestFlag = RequestFlag.list;
		JsonObjectRequest request = mRequest.studentListRequest(clazz.getId(),
				listener, errorListener);
		mQueue.add(request);
		mQueue.start();
	}
	
	private void addStudentRequest(final Student student) {

		if (mPosition == -1) { // 立即发送请求

			mRequestFlag = RequestFlag.add;
			mLoadDialog = LoadDialog.show(mContext, null, "正在提交中...");

			// The request takes a list, here holding a single student.
			List<Student> students = new ArrayList<Student>();
			students.add(student);
			
			JsonObjectRequest request = mRequest.addStudentRequest(
					clazz.getId(), students, listener, errorListener);
			mQueue.add(request);
			mQueue.start();
		} else {

			// Local add: without a user name the student is added at once. With one, the name is
			// verified first, and the add happens in verifyUserNameListener using s.
			if (StringUtil.stringIsNull(student.getUserName())) {
				mEditFlag = Flag.add;
				setStudentList(student);
			} else {
				mEditFlag = Flag.add;
				mRequestFlag = RequestFlag.verify;
				// Cancelling drops the pending request so its answer is never delivered to a later
				// request's handler.
				mLoadDialog = LoadDialog.show(mContext, null, "正在提交中...", mQueue);
				JsonObjectRequest request = mRequest.verifyUserRequest(
						student.getUserName(), listener, errorListener);
				mQueue.add(request);
				mQueue.start();
			}
		}
	}

	/**
	 * Appends one row to both lists and to the class. The same map goes into both, so the new row
	 * shows even while a search is active, whether or not it matches.
	 */
	private void setStudentList(Student student) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("student", student);
		map.put("isMore", false);
		mList.add(map);
		mStandbyList.add(map);
		clazz.getStudents().add(student);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Same split as addStudentRequest. In local mode the dialog's values are copied onto mStudent,
	 * so an existing Student object changes in place and the adapter only redraws.
	 */
	public void editStudentRequest(Student student) {
		if (mPosition == -1) {

			mRequestFlag = RequestFlag.edit;
			mLoadDialog = LoadDialog.show(mContext, null, "正在提交中...");
			List<Student> students = new ArrayList<Student>();
			students.add(student);
			JsonObjectRequest request = mRequest.updateStudentRequest(
					clazz.getId(), students, listener, errorListener);
			mQueue.add(request);
			mQueue.start();
		} else {

			// 修改本地数据
			mEditFlag = Flag.edit;
			if (StringUtil.stringIsNull(student.getUserName())) {
				mStudent.copyValue(student);
				mAdapter.notifyDataSetChanged();
			} else {
				mRequestFlag = RequestFlag.verify;
				// Unlike the add path, this loading dialog is not given mQueue.
				mLoadDialog = LoadDialog.show(mContext, null, "正在提交中...");

				JsonObjectRequest request = mRequest.verifyUserRequest(
						student.getUserName(), listener, errorListener);
				mQueue.add(request);
				mQueue.start();
			}

		}

	}

	/**
	 * Asks for confirmation before deleting. Server mode sends the id and reloads on success.
	 * Local mode removes the student from the class list (List.remove matches by equals) and
	 * rebuilds all rows, which also drops any search filtering of mList.
	 */
	public void deleteStudentRequest(final Student student) {
		mPromptDialog = new PromptDialog(mContext, "删除提示", "确定要删除该学生("
				+ student.getName() + ")吗?");
		mPromptDialog.setOnConfirmButton("删除", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				if (mPosition == -1) {
					mRequestFlag = RequestFlag.delete;
					mLoadDialog = LoadDialog.show(mContext, null, "删除中...");

					List<String> studentIds = new ArrayList<String>();
					studentIds.add(student.getId());

					JsonObjectRequest request = mRequest.deleteStudentRequest(
							clazz.getId(), studentIds, listener, errorListener);
					mQueue.add(request);
					mQueue.start();
				} else {
					clazz.getStudents().remove(student);
					setList(clazz.getStudents());
				}
				dialog.dismiss();
			}

		});
		mPromptDialog.setOnCancelButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		mPromptDialog.show();
	}

	/**
	 * Network failures: add, edit, delete and verify go to disposeError with their own message. A
	 * failed list load closes the loading dialog, stops the refresh animation, and leaves the
	 * screen if no rows were ever loaded.
	 */
	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			mPreviousRequestFlag = RequestFlag.none;
			if (mRequestFlag == RequestFlag.add) { // 添加学生
				mRequest.disposeError(mContext, mLoadDialog, error,
						"添加学生失败！", false, true);
			} else if (mRequestFlag == RequestFlag.edit) { // 修改学生
				mRequest.disposeError(mContext, mLoadDialog, error,
						"修改学生发生失败!", true, false);
			} else if (mRequestFlag == RequestFlag.delete) { // 删除学生
				mRequest.disposeError(mContext, mLoadDialog, error,
						"删除学生发生失败!", true, false);
			} else if (mRequestFlag == RequestFlag.list) { // 获取班级列表
				LoadDialog.dismiss(mLoadDialog);
				MyToast.showLong(mContext, "获取班级列表发失败");
				if (mList.size() == 0) {
					IntentUtil.finishActivity(ClassMemberActivity.this,
							AnimEnum.TRANSLATE_HORIZONTAL);
				}
				mXListView.stopRefresh();
			} else if (mRequestFlag == RequestFlag.verify) { // 添加学生验证用户名
				mRequest.disposeError(mContext, mLoadDialog, error,
						"添加学生失败！", true, false);
			}
		}
	};

	Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {

			// A list answer either follows a successful add, edit or delete, or is a plain
			// refresh. The loading dialog opened by the change stays up through the reload and is
			// closed here. An edit shows no toast.
			if (mRequestFlag == RequestFlag.list) {
				LoadDialog.dismiss(mLoadDialog);
				if (mPreviousRequestFlag == RequestFlag.add) {
					MyToast.showLong(mContext, "添加成功");
				} else if (mPreviousRequestFlag == RequestFlag.edit) {

				} else if (mPreviousRequestFlag == RequestFlag.delete) {
					MyToast.showLong(mContext, "删除成功");
				}
				mPreviousRequestFlag = RequestFlag.none;
			}

			// Routes the answer by the flag of the request started last.
			if (mRequestFlag == RequestFlag.add) {
				addStudentListener(response);
			} else if (mRequestFlag == RequestFlag.edit) {
				editStudentListener(response);
			} else if (mRequestFlag == RequestFlag.delete) {
				deleteStudentListener(response);
			} else if (mRequestFlag == RequestFlag.list) {
				studentListListener(response);
			} else if (mRequestFlag == RequestFlag.verify) {
				verifyUserNameListener(response);
			}
		}

		// On success the loading dialog is left open and the list reload takes over. Every other
		// outcome, including a parse error, leaves resultCode different from the ok code and
		// closes the dialog below.
		private void deleteStudentListener(JSONObject response) {
			String resultCode = "";
			try {
				resultCode = response.getString("resultCode");
				if (resultCode.equals(ResultCode.result_ok.resultCode)) {// 返回正常

					mPreviousRequestFlag = mRequestFlag;
					getStudentListRequest();

				} else if (resultCode
						.equals(ResultCode.result_000001E.resultCode)) {
					PromptDialog.showSimpleDialog(mContext, null,
							R.string.class_06041_000001E);
				} else if (resultCode
						.equals(ResultCode.result_000012E.resultCode)) {
					PromptDialog.showSimpleDialog(mContext, null,
							R.string.class_06042_000012E);
				} else if (resultCode
						.equals(ResultCode.result_200001E.resultCode)) {
					PromptDialog.showSimpleDialog(mContext, null,
							R.string.class_06043_200001E);
				} else if (resultCode
						.equals(ResultCode.result_200003E.resultCode)) {
					PromptDialog.showSimpleDialog(mContext, null,
							R.string.class_06044_200003E);
				} else if (resultCode
						.equals(ResultCode.result_system_exception_999999E.resultCode)) {
					PromptDialog.showSimpleDialog(mContext, null,
							R.string.class_060499_999999E);
				} else {
					PromptDialog.showSimpleDialog(mContext, null, "删除学生发生异常");
				}
			} catch (JSONException e) {
				LogUtil.e("JSON异常", e);
				promptDialog("删除学生发生异常!");
			}

			if (!resultCode.equals(ResultCode.result_ok.resultCode)) {
				LoadDialog.dismiss(mLoadDialog);
			}
		}

		private void editStudentListener(JSONObject response) {
			String resultCode = "";
			try {
				resultCode = response.getString("resultCode");
				// 200004E counts as success here: the list is reloaded and that code's describe
				// text is shown as well. Because the finally block compares only against the ok
				// code, the loading dialog is closed for 200004E while the reload is still
				// running.
				if (resultCode.equals(ResultCode.result_ok.resultCode)
						||resultCode.equals(ResultCode.result_200004E.resultCode)) {// 返回正常

					mPreviousRequestFlag = mRequestFlag;
					getStudentListRequest();

					if(resultCode.equals(ResultCode.result_200004E.resultCode)){
						PromptDialog.showSimpleDialog(mContext,
								null, ResultCode.result_200004E.describe);
					}
					
				} else if (resultCode
						.equals(ResultCode.result_000001E.resultCode)) {
					PromptDialog.showSimpleDialog(mContext, null,
							R.string.class_06021_000001E);
				} else if (resultCode
						.equals(ResultCode.result_000012E.resultCode)) {
					PromptDialog.showSimpleDialog(mContext, null,
							R.string.class_06022_000012E);
				} else if (resultCode
						.equals(ResultCode.result_200001E.resultCode)) {
					PromptDialog.showSimpleDialog(mContext, null,
							R.string.class_06023_200001E);
				} else if (resultCode
						.equals(ResultCode.result_200002E.resultCode)) {
					PromptDialog.showSimpleDialog(mContext, null,
							R.string.class_06024_200002E);
				} else if (resultCode
						.equals(ResultCode.result_200003E.resultCode)) {
					PromptDialog.showSimpleDialog(mContext, null,
							R.string.class_06025_200003E);
				} else if (resultCode
						.equals(ResultCode.result_200004E.resultCode)) {
					PromptDialog.showSimpleDialog(mContext, null,
							R.string.class_06026_200004E);
				} else if (resultCode
						.equals(ResultCode.result_system_exception_999999E.resultCode)) {
					PromptDialog.showSimpleDialog(mContext, null,
							R.string.class_060299_999999E);
				} else {
					PromptDialog.showSimpleDialog(mContext, null, "修改学生发生异常");
				}
			} catch (JSONException e) {
				LogUtil.e("JSON异常", e);
				promptDialog("修改学生发生异常!");
			} finally {
				if (!resultCode.equals(ResultCode.result_ok.resultCode)) {
					LoadDialog.dismiss(mLoadDialog);
				}
			}
		}

		// Only the ok code triggers the reload. Each known error code maps to its own string
		// resource, and anything else gets a generic message.
		private void addStudentListener(JSONObject response) {
			String resultCode = "";
			try {
				resultCode = response.getString("resultCode");
				if (resultCode.equals(ResultCode.result_ok.resultCode)) {// 返回正常

					mPreviousRequestFlag = mRequestFlag;
					getStudentListRequest();
				} else if (resultCode
						.equals(ResultCode.result_000001E.resultCode)) {
					PromptDialog.showSimpleDialog(mContext, null,
							R.string.class_06011_000001E);
				} else if (resultCode
						.equals(ResultCode.result_000012E.resultCode)) {
					PromptDialog.showSimpleDialog(mContext, null,
							R.string.class_06012_000012E);
				} else if (resultCode
						.equals(ResultCode.result_200001E.resultCode)) {
					PromptDialog.showSimpleDialog(mContext, null,
							R.string.class_06013_200001E);
				} else if (resultCode
						.equals(ResultCode.result_200002E.resultCode)) {
					PromptDialog.showSimpleDialog(mContext, null,
							R.string.class_06014_200002E);
				} else if (resultCode
						.equals(ResultCode.result_200004E.resultCode)) {
					PromptDialog.showSimpleDialog(mContext, null,
							R.string.class_06015_200004E);
				} else if (resultCode
						.equals(ResultCode.result_system_exception_999999E.resultCode)) {
					PromptDialog.showSimpleDialog(mContext, null,
							R.string.class_060199_999999E);
				} else {
					PromptDialog.showSimpleDialog(mContext, null, "添加学生失败");
				}
			} catch (JSONException e) {
				LogUtil.e("JSON异常", e);
				promptDialog("添加学生发生异常!");
			}

			if (!resultCode.equals(ResultCode.result_ok.resultCode)) {
				LoadDialog.dismiss(mLoadDialog);
			}
		}

		// Parses studentInfos with Gson into Students and makes them the class's list through
		// setList. The search text is cleared first so the new rows are not left under an old
		// filter. A parse error closes the screen only when nothing was ever loaded; the refresh
		// animation is stopped in every case.
		private void studentListListener(JSONObject response) {
			try {
				String resultCode = response.getString("resultCode");
				if (resultCode.equals(ResultCode.result_ok.resultCode)) {// 返回正常

					JSONArray jsonArray = response
							.getJSONArray("studentInfos");

					Gson gson = new Gson();
					Type type = new TypeToken<List<Student>>() {
					}.getType();
					ArrayList<Student> studentList = gson.fromJson(
							jsonArray.toString(), type);

					mSearchEt.setText("");
					mList.clear();
					setList(studentList);
					mAdapter.notifyDataSetChanged();
					
				} else if (resultCode
						.equals(ResultCode.result_000012E.resultCode)) {
					MyToast.showLong(mContext, R.string.class_06051_000012E);
				} else if (resultCode
						.equals(ResultCode.result_200001E.resultCode)) {
					MyToast.showLong(mContext, R.string.class_06052_200001E);
				} else if (resultCode
						.equals(ResultCode.result_system_exception_999999E.resultCode)) {
					MyToast.showLong(mContext, R.string.class_060599_999999E);
				} else {
					MyToast.showLong(mContext, "获取学生列表失败");
				}
			} catch (JSONException e) {
				LogUtil.e("JSON异常", e);
				MyToast.showLong(mContext, "获取班级列表异常");
				if (mList.size() == 0) {
					IntentUtil.finishActivity(ClassMemberActivity.this,
							AnimEnum.TRANSLATE_HORIZONTAL);
				}
			} finally {
				mXListView.stopRefresh();
			}
		}

	};

	/**
	 * Completes a local add or edit after the server accepts the user name, using s and mEditFlag
	 * from the latest submit. Codes other than those listed get no message, and the loading dialog
	 * is closed whatever the result.
	 */
	private void verifyUserNameListener(JSONObject response) {
		try {
			String resultCode = response.getString("resultCode");
			if (resultCode.equals(ResultCode.result_ok.resultCode)) {
				if (mEditFlag == Flag.add) {
					setStudentList(s);
				} else if (mEditFlag == Flag.edit) {
					mStudent.copyValue(s);
					mAdapter.notifyDataSetChanged();
				}
				if (tempDialog != null) {
					tempDialog.dismiss();
				}
			} else if (resultCode.equals(ResultCode.result_200004E.resultCode)) {
				PromptDialog.showSimpleDialog(mContext, null,
						R.string.class_06031_200004E);
			} else if (resultCode.equals(ResultCode.result_000012E.resultCode)) {
				PromptDialog.showSimpleDialog(mContext, null,
						R.string.class_06032_000012E);
			} else if (resultCode
					.equals(ResultCode.result_system_exception_999999E.resultCode)) {
				PromptDialog.showSimpleDialog(mContext, null,
						R.string.class_060399_999999E);
			}
		} catch (JSONException e) {
			LogUtil.e("JSON异常", e);
			PromptDialog.showSimpleDialog(mContext, null, "验证学生用户名失败");
		} finally {
			LoadDialog.dismiss(mLoadDialog);
		}
	}

	/**
	 * Shows msg in a new dialog with a single close button, replacing mPromptDialog.
	 */
	private void promptDialog(String msg) {
		mPromptDialog = null;
		mPromptDialog = new PromptDialog(mContext, null, msg);
		mPromptDialog.setOnConfirmButton("关闭", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		mPromptDialog.show();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean flag;
		switch (keyCode) {
		// Back is consumed here, so leaving by the back key also goes through setFinishData.
		case KeyEvent.KEYCODE_BACK:
			setFinishData();
			flag = true;
			break;
		default:
			flag = super.onKeyUp(keyCode, event);
			break;
		}
		return flag;
	}

	/**
	 * Returns the launching intent with results. Server mode sends only the row count; local mode
	 * sends the edited class and its position. Example: three students and one delete in server
	 * mode return student_num 2.
	 */
	private void setFinishData() {
		Intent intent = getIntent();
		if (mPosition == -1) {
			intent.putExtra("student_num", mStandbyList.size());
		} else {
			intent.putExtra("ClassManageActivity.clazz", clazz);
			intent.putExtra("position", mPosition);
		}
		setResult(RESULT_OK, intent);
		finish();
		IntentUtil.closeActivityTransition(this, AnimEnum.TRANSLATE_HORIZONTAL);
	}

}
