/*
 * Lets a user who has passed the class student-number check link that class and student number to
 * an account. The two numbers come from the launching intent and are shown on screen. "Go
 * register" forwards both numbers to RegisterActivity. "Log in" checks that both fields are filled
 * and sends a Volley login request that carries both numbers. A successful response fills the
 * global Yeah100 fields, writes credentials and flags to two preference stores, and opens
 * FragmentTabActivity. Known failure codes show specific dialogs.
 */
package com.lanrimex.yeah100.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrimex.yeah100.utils.Yeah100;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseActivity;
import com.lanrimex.yeah100.act.menu.FragmentTabActivity;
import com.lanrimex.yeah100.entity.userinfo.LoginInfo;
import com.lanrimex.yeah100.ui.ClearEditText;
import com.lanrimex.yeah100.utils.CommonUtil;
import com.lanrimex.yeah100.utils.IntentUtil;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.SPUtil;
import com.lanrimex.yeah100.utils.StringUtil;
import com.lanrimex.yeah100.utils.UMengUtil;
import com.lanrimex.yeah100.utils.constant.AnimEnum;
import com.lanrimex.yeah100.utils.constant.ResultCode;
import com.lanrimex.yeah100.utils.constant.RoleEnum;
import com.lanrimex.yeah100.util.dialog.LoadDialog;
import com.lanrimex.yeah100.util.dialog.PromptDialog;
import com.lanrimex.yeah100.http.HttpURL;
import com.lanrimex.yeah100.util.http.LoginAndRegisterRequest;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * 班级登录：学号验证通过后，用已有账号关联班级学号，或注册新账号关联
 */
public class ClassLoginActivity extends BaseActivity implements View.OnClickListener {

	private ClearEditText mUserNameEt, mPasswordEt;
	private String mUserName, mPassword;
	/**
	 * Copied from the intent once in onCreate and reused by both the register intent and the login
	 * request.
	 */
	private String mClassNo, mStudentNo;
	private LoginAndRegisterRequest mRequest;
	/**
	 * Kept as a field so the response listener can dismiss it and the error listener can pass it
	 * to disposeError.
	 */
	private LoadDialog mLoadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setStatusAttr(true, 0);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_login);
		mRequest = LoginAndRegisterRequest.getInstance();
		// getStringExtra gives null when the extra is absent; string concatenation below then
		// shows the text "null", and null is forwarded unchanged.
		mClassNo = getIntent().getStringExtra("classNo");
		mStudentNo = getIntent().getStringExtra("studentNo");

		((TextView) findViewById(R.id.class_login_msg)).setText("班号：" + mClassNo
				+ "  学号：" + mStudentNo + "\n请登录已有账号或注册新账号以关联班级");
		mUserNameEt = (ClearEditText) findViewById(R.id.user_name);
		mPasswordEt = (ClearEditText) findViewById(R.id.password);
		findViewById(R.id.user_login).setOnClickListener(this);
		findViewById(R.id.go_register).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_register:
			Intent intent = new Intent(mContext, RegisterActivity.class);
			intent.putExtra("classNo", mClassNo);
			intent.putExtra("studentNo", mStudentNo);
			startActivity(intent);
			IntentUtil.startActivityTransition(this, AnimEnum.TRANSLATE_VERTICAL);
			break;
		case R.id.user_login:
			// Both values are trimmed before the empty check and before use, so surrounding spaces
			// never reach the request or the stored credentials.
			mUserName = mUserNameEt.getText().toString().trim();
			mPassword = mPasswordEt.getText().toString().trim();
			if (StringUtil.stringIsNull(mUserName)) {
				MyToast.showLong(mContext, "用户名不能为空");
				mUserNameEt.setShakeAnimation();
				break;
			}
			if (StringUtil.stringIsNull(mPassword)) {
				MyToast.showLong(mContext, "密码不能为空");
				mPasswordEt.setShakeAnimation();
				break;
			}
			// The request gets the string2MD5 form of the password, while mPassword keeps the
			// trimmed plain value until it is converted again for storage on success.
			userLogin(mUserName, CommonUtil.string2MD5(mPassword));
			break;
		default:
			break;
		}
	}

	private void userLogin(String userName, String password) {
		// The dialog is given mQueue, and it stays up until one of the two listeners below runs.
		mLoadDialog = LoadDialog.show(mContext, null, "正在登录中...", mQueue);
		JsonObjectRequest request = mRequest.userLogin(userName, password,
				mClassNo, mStudentNo, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						LoadDialog.dismiss(mLoadDialog);
						// The global loginInfo is replaced before the result code is checked, so a
						// rejected login also overwrites whatever loginInfo held before.
						Yeah100.loginInfo = new Gson().fromJson(
								response.toString(), LoginInfo.class);
						// An unparsable or code-less response stops here with a toast; no role, id
						// or preference is touched.
						if (Yeah100.loginInfo == null
								|| Yeah100.loginInfo.resultCode == null) {
							MyToast.showLong(mContext, "登录异常！");
							return;
						}
						String resultCode = Yeah100.loginInfo.resultCode;
						if (resultCode.equals(ResultCode.result_ok.resultCode)) {
							// The role is TEACHER only when the account is activated and the
							// server's lastRole equals the teacher name. Every other case,
							// including an unactivated teacher, becomes STUDENT. Comparing from
							// the constant side keeps a null lastRole from throwing.
							if (Yeah100.isActivated()
									&& RoleEnum.TEACHER.name.equals(Yeah100.loginInfo.userInfo.lastRole)) {
								Yeah100.mRoleEnum = RoleEnum.TEACHER;
							} else {
								Yeah100.mRoleEnum = RoleEnum.STUDENT;
							}
							Yeah100.userId = Yeah100.loginInfo.userInfo.id;
							// The URL is URL_IMAGE_GET plus the photo id with every ".jpg"
							// removed. For example, photoId "p12.jpg" gives URL_IMAGE_GET + "p12".
							// No photo id gives an empty string.
							Yeah100.userImageUrl = Yeah100.loginInfo.userInfo.photoId == null ? ""
									: new HttpURL().URL_IMAGE_GET
											+ Yeah100.loginInfo.userInfo.photoId.replace(".jpg", "");
							// Username and converted password go to the named file yeah100.cfg,
							// the same file WelcomeActivity uses for isFirstUse. The converted
							// password is also written to the default store below.
							SPUtil spPublicUtil = SPUtil.getSharedPreferences(mContext, "yeah100.cfg");
							spPublicUtil.putString("j_username", mUserName);
							spPublicUtil.putString("j_password", CommonUtil.string2MD5(mPassword));
							SPUtil spUtil = SPUtil.getSharedPreferences(mContext);
							spUtil.putBoolean("hasNewClass", true);
							spUtil.putString("j_password", CommonUtil.string2MD5(mPassword));
							// firstLogin defaults to true, so only the first successful login on
							// this preference store switches mute and vibration on; later logins
							// leave the user's settings alone.
							if (spUtil.getBoolean("firstLogin", true)) {
								spUtil.putBoolean("firstLogin", false);
								spUtil.putBoolean("mute", true);
								spUtil.putBoolean("vibration", true);
							}
							UMengUtil.onProfileSignIn(mUserName);
							IntentUtil.startActivity(ClassLoginActivity.this,
									FragmentTabActivity.class, true,
									AnimEnum.TRANSLATE_HORIZONTAL);
						} else if (resultCode.equals(ResultCode.result_100008E.resultCode)) {
							// Each recognised failure code maps to its own string resource, and
							// any other non-OK code falls through to the generic message.
							PromptDialog.showSimpleDialog(mContext, null, R.string.login_02012_100008E);
						} else if (resultCode.equals(ResultCode.result_200005E.resultCode)) {
							PromptDialog.showSimpleDialog(mContext, null, R.string.class_06114_200005E);
						} else {
							PromptDialog.showSimpleDialog(mContext, null, "登陆失败");
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Failure handling, including what happens to the loading dialog, is left
						// to the shared request helper with this screen's message.
						mRequest.disposeError(mContext, mLoadDialog, error,
								"登录失败", false, true);
					}
				});
		// The request is queued first, then the queue is started so it is processed.
		mQueue.add(request);
		mQueue.start();
	}
}
