/*
 * Shows the details of one class passed in through the intent extra "ClassManageActivity.clazz"
 * and lets the user open its QR code, rename it, view its members or leave it. Views are filled
 * from the in-memory ClassManage object by setClassInfo, both on every start and after a child
 * screen returns a changed copy. Network calls go through ClassManageRequest into the Volley
 * queue, and the single listener pair tells apart which call answered through mRequestFlag, so
 * that flag must be set before each request is queued.
 */
package com.lanrimex.yeah100.act.classmanage;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrimex.yeah100.utils.Yeah100;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.ui.ExitPopup;
import com.lanrimex.yeah100.act.base.BaseActivity;
import com.lanrimex.yeah100.entity.clazz.ClassManage;
import com.lanrimex.yeah100.utils.BitmapCache;
import com.lanrimex.yeah100.utils.IntentUtil;
import com.lanrimex.yeah100.utils.LogUtil;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.constant.AnimEnum;
import com.lanrimex.yeah100.utils.constant.ResultCode;
import com.lanrimex.yeah100.utils.constant.RoleEnum;
import com.lanrimex.yeah100.util.dialog.LoadDialog;
import com.lanrimex.yeah100.util.dialog.PromptDialog;
import com.lanrimex.yeah100.http.ClassManageRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassInfoActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView mClassNameTv;

	private ImageView mClassIv;

	private TextView mSudentCountTv;

	private TextView mClassNoTv;

	private TextView mDelAndExitTv;

	private ImageLoader mLoader;

	private ClassManage clazz;

	private View mTeacherPathV;

	private ClassManageRequest mRequest;

	private LoadDialog mLoadDialog;

	private ImageButton mBackBtn;

	private PromptDialog mPromptDialog;

	private TextView mClassShareNoTv;

	// -1默认，等于1获取单个班级，等于2退出班级
	private int mRequestFlag = -1;

	/**
	 * Handles the JSON reply for both the detail request and the exit request, branching on
	 * mRequestFlag for success and on the user's role for the error toast.
	 */
	Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			LoadDialog.dismiss(mLoadDialog);
			try {
				String resultCode = response.getString("resultCode");
				if (resultCode.equals(ResultCode.result_ok.resultCode)) {
					// 获取班级信息列表数据
					if (mRequestFlag == 1) {
						setClassInfo();
						// 退出班级
					} else if (mRequestFlag == 2) {
						Yeah100.isRefreshClass = true;
						showDialog("已退出班级", mRequestFlag, true);
					}
					// Reset only on success; a non-ok result code leaves the flag as the request
					// method set it.
					mRequestFlag = -1;
				} else {
					// 老师 退出班级
					if (Yeah100.mRoleEnum == RoleEnum.TEACHER) {
						if (resultCode
								.equals(ResultCode.result_000012E.resultCode)) {
							MyToast.showLong(mContext,
									R.string.class_06141_000012E);
						} else if (resultCode
								.equals(ResultCode.result_200001E.resultCode)) {
							MyToast.showLong(mContext,
									R.string.class_06142_200001E);
						} else if (resultCode
								.equals(ResultCode.result_200005E.resultCode)) {
							MyToast.showLong(mContext,
									R.string.class_06143_200005E);
						} else if (resultCode
								.equals(ResultCode.result_system_exception_999999E.resultCode)) {
							MyToast.showLong(mContext,
									R.string.class_061499_999999E);
						}
					} else {
						if (resultCode
								.equals(ResultCode.result_000001E.resultCode)) {
							MyToast.showLong(mContext,
									R.string.class_06121_000001E);
						} else if (resultCode
								.equals(ResultCode.result_200001E.resultCode)) {
							MyToast.showLong(mContext,
									R.string.class_06122_200001E);
						} else if (resultCode
								.equals(ResultCode.result_200003E.resultCode)) {
							MyToast.showLong(mContext,
									R.string.class_06123_200003E);
						} else if (resultCode
								.equals(ResultCode.result_system_exception_999999E.resultCode)) {
							MyToast.showLong(mContext,
									R.string.class_061399_999999E);
						}
					}
				}
			} catch (JSONException e) {
				LogUtil.e("JSON异常", e);
				// This message mentions leaving the class even when the failed reply came from the
				// detail request.
				MyToast.showLong(mContext, "退出班级发生异常");
			}
		}
	};

	/**
	 * A failed detail load closes the screen, since there is nothing to show, while a failed exit
	 * keeps the user here; the two boolean arguments differ between the cases.
	 */
	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			if (mRequestFlag == 1) {
				mRequest.disposeError(mContext, mLoadDialog, error, "获取班级信息失败",
						true, false);
				IntentUtil.finishActivity(ClassInfoActivity.this,
						AnimEnum.TRANSLATE_HORIZONTAL);
			} else if (mRequestFlag == 2) {
				mRequest.disposeError(mContext, mLoadDialog, error, "退出班级发生失败",
						false, true);
			}
			mRequestFlag = -1;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_info);

		initData();
		// 没有班级数据时页面已关闭，不再初始化控件
		if (clazz == null) {
			return;
		}
		initView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every return to the foreground, so values changed in child screens reach the
		// views.
		setClassInfo();
	}

	private void initData() {
		mRequest = ClassManageRequest.getInstance();
		clazz = (ClassManage) getIntent()
				.getSerializableExtra("ClassManageActivity.clazz");
		if (clazz == null) {
			IntentUtil.finishActivity(ClassInfoActivity.this,
					AnimEnum.TRANSLATE_HORIZONTAL);
			MyToast.showLong(mContext, "数据发生异常");
		}
	}

	/**
	 * Binds views and wires clicks; the member row only gets a listener for teachers, so students
	 * cannot open the member list.
	 */
	private void initView() {

		mDelAndExitTv = (TextView) findViewById(R.id.class_info_del);
		mDelAndExitTv.setOnClickListener(this);

		mBackBtn = (ImageButton) findViewById(R.id.header_back);
		mBackBtn.setOnClickListener(this);

		findViewById(R.id.class_info_two_code_rl).setOnClickListener(this);
		findViewById(R.id.class_name_ll).setOnClickListener(this);

		mClassNameTv = (TextView) findViewById(R.id.class_name);
		mClassIv = (ImageView) findViewById(R.id.class_image);
		mSudentCountTv = (TextView) findViewById(R.id.class_info_student_count);
		mClassNoTv = (TextView) findViewById(R.id.class_no);
		mClassShareNoTv = (TextView) findViewById(R.id.class_share_no);

		mTeacherPathV = findViewById(R.id.class_info_teacher_path);

		if (Yeah100.mRoleEnum == RoleEnum.TEACHER) {
			mTeacherPathV.setVisibility(View.VISIBLE);
			findViewById(R.id.class_info_student_count_rl).setOnClickListener(
					this);
		} else {
			mTeacherPathV.setVisibility(View.GONE);
			// Students cannot open the member list, so the drawables set on the count text are
			// cleared.
			mSudentCountTv.setCompoundDrawables(null, null, null, null);
		}

		// The class image uses R.drawable.class_image both while loading and when loading fails.
		mLoader = new ImageLoader(mQueue, new BitmapCache());
		ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(mClassIv,
				R.drawable.class_image, R.drawable.class_image);
		mLoader.get(clazz.getImagePath(), imageListener);
	}

	private void setClassInfo() {
		mClassNameTv.setText(clazz.getName());
		// Size is suffixed with the count unit, e.g. 30 becomes "30人".
		mSudentCountTv.setText(clazz.getSize() + "人");
		mClassNoTv.setText(clazz.getId() + "");
		mClassShareNoTv.setText(clazz.getSharingNo());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			IntentUtil.finishActivity(ClassInfoActivity.this,
					AnimEnum.TRANSLATE_HORIZONTAL);
			break;
		case R.id.class_info_two_code_rl:
			Intent intent1 = new Intent(ClassInfoActivity.this,
					ClassQrcodeActivity.class);
			intent1.putExtra("ClassManageActivity.clazz", clazz);
			startActivity(intent1);
			IntentUtil.startActivityTransition(ClassInfoActivity.this,
					AnimEnum.TRANSLATE_HORIZONTAL);
			break;
		// 修改班级名称
		case R.id.class_name_ll:
			if (Yeah100.mRoleEnum == RoleEnum.TEACHER) {
				Intent intent2 = new Intent(ClassInfoActivity.this,
						ClassNameUpdateActivity.class);
				intent2.putExtra("ClassManageActivity.clazz", clazz);
				startActivityForResult(intent2, 1);
				IntentUtil.startActivityTransition(ClassInfoActivity.this,
						AnimEnum.TRANSLATE_HORIZONTAL);
			}
			break;
		// Request code 2 lets the member screen report a changed student count back.
		case R.id.class_info_student_count_rl:
			Intent intent3 = new Intent(ClassInfoActivity.this,
					ClassMemberActivity.class);
			intent3.putExtra("ClassManageActivity.clazz", clazz);
			startActivityForResult(intent3, 2);
			IntentUtil.startActivityTransition(ClassInfoActivity.this,
					AnimEnum.TRANSLATE_HORIZONTAL);
			break;
		case R.id.class_info_del:
			// The popup is anchored to the parent of the tapped view; confirming sends the exit
			// request before the popup closes.
			ExitPopup exitPopup = new ExitPopup(ClassInfoActivity.this,
					getResources().getString(R.string.class_exit_msg));
			exitPopup.setConfirmListener("确定", new ExitPopup.OnClickListener() {
				@Override
				public void onClick(ExitPopup exitPopup) {
					delClassRequest(clazz.getId());
					exitPopup.dismiss();
				}
			});
			exitPopup.setCancelListener("取消", new ExitPopup.OnClickListener() {
				@Override
				public void onClick(ExitPopup exitPopup) {
					exitPopup.dismiss();
				}
			});
			exitPopup.show((View) v.getParent());
			break;
		}
	}

	/**
	 * 详细班级信息
	 * 
	 * @param classId
	 */
	private void classInfoRequest(String classId) {
		// Set before the request is built so the shared listener routes a success to setClassInfo.
		mRequestFlag = 1;
		mLoadDialog = LoadDialog.show(mContext, null, "加载中...", mQueue);
		JsonObjectRequest userLoginRequest = mRequest.classInfoRequest(classId,
				listener, errorListener);
		mQueue.add(userLoginRequest);
		mQueue.start();
	}

	/**
	 * 退出班级
	 * 
	 * @param classId
	 */
	private void delClassRequest(String classId) {
		// Teachers unfollow the class and students are moved out of it, through different request
		// builders.
		mRequestFlag = 2;
		mLoadDialog = LoadDialog.show(mContext, null, "正在退出班级...", mQueue);
		JsonObjectRequest request = null;
		if (Yeah100.mRoleEnum == RoleEnum.TEACHER) {
			request = mRequest.unfollowClassRequest(classId, listener,
					errorListener);
		} else {
			request = mRequest.moveClassRequest(classId, listener,
					errorListener);
		}
		// When no request was built, only the loading dialog is closed and nothing is queued.
		if (request == null) {
			LoadDialog.dismiss(mLoadDialog);
		} else {
			mQueue.add(request);
			mQueue.start();
		}
	}

	/**
	 * requestFlag is passed in rather than read from the field because the listener resets
	 * mRequestFlag to -1 right after calling this, before the user can tap.
	 */
	private void showDialog(String msg, final int requestFlag,
			final boolean isFinish) {
		mPromptDialog = new PromptDialog(mContext, null, msg);
		// The dialog cannot be dismissed by touch or back, so the screen only closes through the
		// confirm button.
		mPromptDialog.setCanceledOnTouchOutside(false);
		mPromptDialog.setCancelable(false);
		mPromptDialog.setOnConfirmButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only a completed exit closes the screen, since the class no longer
						// applies to this user.
						if (requestFlag == 2 && isFinish) {
							IntentUtil.finishActivity(ClassInfoActivity.this,
									AnimEnum.TRANSLATE_HORIZONTAL);
						}
						dialog.dismiss();
					}
				});
		mPromptDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				// The rename screen returns the whole updated class, which replaces the local
				// copy.
				clazz = (ClassManage) data
						.getSerializableExtra("ClassManageActivity.clazz");
				break;
			case 2:
				// Defaults to the current size when the extra is absent, so no change is recorded.
				// E.g. size 30 and returned 28: isRefreshClass becomes true, size becomes 28 and
				// the text shows "28人".
				int studentNum = data.getIntExtra("student_num",
						clazz.getSize());
				if (clazz.getSize() != studentNum) {
					Yeah100.isRefreshClass = true;
					clazz.setSize(studentNum);
				}
				break;
			}
			setClassInfo(); // onStart ran before this result arrived
		}
	}
}
