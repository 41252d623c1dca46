/*
 * Shows teacher search results for a condition passed in the intent, lets the user tick teachers,
 * and returns the ticked ones. On create it hides the search view and sends one search request
 * through SettingRequest on the Volley queue. The response is parsed with Gson into NewFriend
 * entries and the entry named like the logged-in user is dropped. Entries with the teacher role
 * become TeacherModel rows, pre-ticked from the "checkedTeachers" extra. Leaving by the toolbar
 * arrow or the back key returns the ticked models under "friends" with RESULT_OK.
 */
package com.lanrimex.yeah100.act.markingsystem;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseActivity;
import com.lanrimex.yeah100.adapter.TeacherSearchAdapter;
import com.lanrimex.yeah100.entity.NewFriend;
import com.lanrimex.yeah100.entity.marking.Teacher;
import com.lanrimex.yeah100.entity.model.TeacherModel;
import com.lanrimex.yeah100.http.SettingRequest;
import com.lanrimex.yeah100.util.dialog.LoadDialog;
import com.lanrimex.yeah100.utils.IntentUtil;
import com.lanrimex.yeah100.utils.LogUtil;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.Yeah100;
import com.lanrimex.yeah100.utils.collections.NewFriendCollections;
import com.lanrimex.yeah100.utils.constant.ResultCode;
import com.lanrimex.yeah100.utils.constant.RoleEnum;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lapism.searchview.SearchView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索教师的Activity
 */
public class TeacherSearchActivity extends BaseActivity {

	private Toolbar mToolBar;

	private SearchView mSearchView;

	private RecyclerView mTeacherList;

	private SettingRequest mSettingRequest;

	/**
	 * Rows shown by the adapter; the adapter receives this same list, so setTeacherList appends to
	 * it and then notifies.
	 */
	private ArrayList<TeacherModel> mList;

	/**
	 * Teachers already chosen by the caller; they may be null if the extra is absent, and
	 * setTeacherList replaces null with an empty list.
	 */
	private ArrayList<TeacherModel> mCheckedTeacherModels;

	private TeacherSearchAdapter mAdapter;

	/**
	 * Search text from the "condition" extra, sent once in configView with start index and count
	 * both 0.
	 */
	private String mCondition;

	private LoadDialog mLoadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_share);

		initData();

		initView();

		configView();

	}

	private void initData() {

		mSettingRequest = SettingRequest.getInstance();
		mList = new ArrayList<TeacherModel>();
		mCheckedTeacherModels = (ArrayList<TeacherModel>) getIntent().getSerializableExtra(
				"checkedTeachers");
		mCondition = getIntent().getStringExtra("condition");
		mAdapter = new TeacherSearchAdapter(mContext, mList, mQueue);
	}

	private void initView() {
		mToolBar = (Toolbar) findViewById(R.id.teacher_toolbar);
		mTeacherList = (RecyclerView) findViewById(R.id.teacher_share_list);
		mSearchView = (SearchView) findViewById(R.id.teacher_share_searchView);
		// 隐藏搜索框
		mSearchView.setVisibility(View.GONE);
	}

	private void configView() {

		// 配置TOOLBAR
		mToolBar.setTitle("搜索老师");
		setSupportActionBar(mToolBar);

		// 获取到toolbar的ActionBar对象
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);// 设置默认的返回箭头
		mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishMenuActivity();
			}
		});

		mTeacherList.setLayoutManager(new LinearLayoutManager(mContext));
		mTeacherList.setAdapter(mAdapter);
		// 发起搜索
		searchRegister(mCondition, 0, 0);

	}

	/**
	 * 进行搜索
	 * 
	 * @param condition
	 * @param startIndex
	 * @param selectedCount
	 */
	private void searchRegister(String condition, Integer startIndex, Integer selectedCount) {

		// The dialog is shown before the request is queued; the error path hands it to
		// disposeError, and the success path dismisses it in searchRegisterListener's finally
		// block.
		mLoadDialog = LoadDialog.show(mContext, null, "正在搜索老师中...", mQueue);

		JsonObjectRequest userLoginRequest = mSettingRequest.searchRequest(condition, startIndex, selectedCount,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						searchRegisterListener(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mSettingRequest.disposeError(mContext, mLoadDialog, error, "搜索老师失败");
					}
				});
		mQueue.add(userLoginRequest);
	}

	/**
	 * 搜索请求的回调函数
	 * 
	 * @param response
	 */
	private void searchRegisterListener(JSONObject response) {
		try {
			String resultCode = response.getString("resultCode");
			if (resultCode.equals(ResultCode.result_ok.resultCode)) {
				JSONArray jsonArray = response.getJSONArray("userInfos");
				Gson gson = new Gson();
				java.lang.reflect.Type type = new TypeToken<List<NewFriend>>() {
				}.getType();
				ArrayList<NewFriend> friendList = gson.fromJson(jsonArray.toString(), type);
				// With no results only a toast is shown, but the finally block still dismisses the
				// loading dialog.
				if (friendList == null || friendList.size() == 0) {
					MyToast.showShort(mContext, "没有找到");
					return;
				}
				// 排除自己
				for (NewFriend f : friendList) {
					// Removes the first entry whose name equals the logged-in user's name. The
					// break right after remove is required, because continuing a for-each after
					// removing would throw ConcurrentModificationException.
					if (f.getName().equals(Yeah100.loginInfo.userInfo.name)) {
						friendList.remove(f);
						break;
					}
				}
				Collections.sort(friendList, new NewFriendCollections(false));
				setTeacherList(friendList);
			} else {
				if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
					MyToast.showShort(mContext, R.string.friend_040299_999999E);
				} else if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
					MyToast.showShort(mContext, R.string.friend_04021_000001E);
				} else {
					MyToast.showShort(mContext, "搜索老师失败");
				}
			}
		} catch (JSONException e) {
			LogUtil.e("JSON异常", e);
			MyToast.showShort(mContext, "搜索老师失败");
		} finally {
			// Runs on success, on an empty result, on a server error code and on a JSON failure,
			// so the dialog never stays open after a response.
			LoadDialog.dismiss(mLoadDialog);
		}

	}

	/**
	 * 将搜得到的教师存入recyclerview
	 */
	private void setTeacherList(ArrayList<NewFriend> list) {
		if (list != null) {
			Collections.sort(list, new NewFriendCollections(true));
		}

		if (mCheckedTeacherModels == null) {
			mCheckedTeacherModels = new ArrayList<TeacherModel>();
		}

		for (NewFriend newFriend : list) {
			// Only entries whose role equals the teacher role name become rows; other roles are
			// skipped.
			if (RoleEnum.TEACHER.name.equals(newFriend.getRole())) {
				TeacherModel teacherModel = new TeacherModel();
				Teacher teacher = new Teacher();
				teacher.setUserId(newFriend.getId());
				teacher.setUserName(newFriend.getName());
				teacher.setNickName(newFriend.getNickName());
				teacherModel.setTeacher(teacher);
				mList.add(teacherModel);
			}
		}

		// 默认选定老师
		for (TeacherModel teacherModel : mCheckedTeacherModels) {
			// Copies the tick state of each previously chosen teacher to every row with the same
			// user id. Example: a row with id 12 is ticked when the caller passed a ticked model
			// for id 12.
			for (TeacherModel model : mList) {
				Teacher teacher = model.getTeacher();
				if (teacher.getUserId().equals(teacherModel.getTeacher().getUserId())) {
					model.setIsCheck(teacherModel.isCheck());
				}
			}
		}

		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 获取到选中的老师
	 * 
	 * @return
	 */
	private ArrayList<TeacherModel> getCheckedNewFriends() {
		// Collects only the ticked rows, so unticking a teacher the caller had passed removes them
		// from the result.
		ArrayList<TeacherModel> checkedTeachers = new ArrayList<TeacherModel>();
		for (TeacherModel t : mList) {
			if (t.isCheck()) {
				checkedTeachers.add(t);
			}
		}
		return checkedTeachers;
	}

	/**
	 * 关闭本页面并传回选中的老师
	 */
	private void finishMenuActivity() {
		// The launching intent is reused as the result, with the ticked models under "friends".
		Intent resultIntent = getIntent();
		resultIntent.putExtra("friends", getCheckedNewFriends());
		setResult(Activity.RESULT_OK, resultIntent);
		IntentUtil.finishActivity(this);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 返回刷新界面
			finishMenuActivity();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops mQueue after the activity is destroyed, so no further queued requests are
		// dispatched for it.
		mQueue.stop();
	}

}
