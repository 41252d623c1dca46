/*
 * Splash entry screen that fades in its root layout for one second, then decides where the user
 * goes: the welcome pages on first use, the login screen when no credentials are saved, or an
 * automatic login with the saved name and password. The Volley queue is created when the fade
 * starts, and the login request is sent when it ends. A successful login fills the shared static
 * state in Yeah100 and, for a teacher, opens the home screen. Other outcomes go through dialogs or
 * gotoLogin to the login screen.
 */
package com.lanrimex.yeah100.act.welcome;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseActivity;
import com.lanrimex.yeah100.act.menu.HomeActivity;
import com.lanrimex.yeah100.entity.userinfo.LoginInfo;
import com.lanrimex.yeah100.http.HttpURL;
import com.lanrimex.yeah100.util.EnvironmentConfig;
import com.lanrimex.yeah100.util.http.LoginAndRegisterRequest;
import com.lanrimex.yeah100.utils.IntentUtil;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.SPUtil;
import com.lanrimex.yeah100.utils.StringUtil;
import com.lanrimex.yeah100.utils.UMengUtil;
import com.lanrimex.yeah100.utils.Yeah100;
import com.lanrimex.yeah100.utils.constant.ResultCode;
import com.lanrimex.yeah100.utils.constant.RoleEnum;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用程序进入点
 */
public class StartActivity extends BaseActivity {

	protected static final String TAG = null;

	/**
	 * 启动页根布局
	 */
	private RelativeLayout mStartRl;

	/**
	 * Preferences file "yeah100.cfg", which holds the isFirstUse flag and the saved j_username and
	 * j_password read by autoLogin.
	 */
	private SPUtil spUtil;
	/**
	 * 请求
	 */
	private LoginAndRegisterRequest mRequest;

	/**
	 * Saved credentials are kept in fields so the asynchronous callbacks and dialog buttons can
	 * pass them on to the login screen.
	 */
	private String mUserName;
	private String mPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initData must run before initView, because the animation started in initView ends in
		// autoLogin, which needs spUtil.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		initData();
		initView();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// res/raw/config names the server: it must be read before the first request singleton
		EnvironmentConfig.init(mContext);
		UMengUtil.init(mContext);
		spUtil = SPUtil.getSharedPreferences(mContext, "yeah100.cfg");
	}

	private void initView() {
		mStartRl = (RelativeLayout) findViewById(R.id.start_rl);
		showAlphaAnimation();
	}

	/**
	 * 动画效果 1s
	 */
	private void showAlphaAnimation() {
		// Fades from fully transparent to fully opaque over 1000 ms, and this timing sets when the
		// login starts.
		AlphaAnimation aa = new AlphaAnimation(0, 1);
		aa.setDuration(1000);
		aa.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// The queue is created when the fade starts, so it already exists when
				// onAnimationEnd leads to userLogin adding a request.
				mQueue = Volley.newRequestQueue(mContext);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// 自动登录
				autoLogin();
			}
		});
		// Keeps the layout opaque after the fade instead of snapping back to transparent.
		aa.setFillAfter(true);
		mStartRl.setAnimation(aa);
		aa.startNow();
	}

	/**
	 * 自动登录
	 */
	private void autoLogin() {
		mRequest = LoginAndRegisterRequest.getInstance();
		// A missing key defaults to true, so a fresh install counts as first use.
		boolean isFirstUse = spUtil.getBoolean("isFirstUse", true);
		if (isFirstUse) {// 是否是第一次使用
			IntentUtil.startActivity(StartActivity.this, WelcomeActivity.class,
					true);
		} else {
			mUserName = spUtil.getString("j_username", null);
			mPassword = spUtil.getString("j_password", null);
			// isEmpty is true for both null and "", so a missing or blank name or password opens
			// the login screen without any extras.
			if (TextUtils.isEmpty(mUserName) || TextUtils.isEmpty(mPassword)) {
				
				IntentUtil.startActivity(StartActivity.this,
						LoginActivity.class, true);
			} else {
				userLogin(mUserName, mPassword);
			}
		}
	}
	
	/**
	 * 用户登录
	 * @param userName
	 * @param password
	 */
	private void userLogin(String userName, String password) {
		// Success goes to loginListener; any Volley error sends the saved credentials to the login
		// screen with a failure message.
		JsonObjectRequest userLoginRequest = mRequest.userLogin(userName, password, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				loginListener(response);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				gotoLogin(mUserName, mPassword, "自动登录失败");
			}
		});
		mQueue.add(userLoginRequest);
	}
	/**
	 * 登录监听
	 * @param response
	 */
	private void loginListener(JSONObject response) {
		Gson gson = new Gson();
		// The parsed response is stored in the static Yeah100.loginInfo, so other screens read the
		// same login result.
		Yeah100.loginInfo = gson.fromJson(response.toString(), LoginInfo.class);
		// With no parsable body or no resultCode, a toast is shown and the login screen is opened.
		if (Yeah100.loginInfo != null && Yeah100.loginInfo.resultCode != null) {
			if (Yeah100.loginInfo.resultCode
					.equals(ResultCode.result_ok.resultCode)) {
				Yeah100.userId = Yeah100.loginInfo.userInfo.id;
				// 获取用户头像
				if (Yeah100.loginInfo.userInfo.photoId != null) {					
					// The image URL is the image base URL plus the photo id with ".jpg" removed: a
					// photoId of "p42.jpg" becomes URL_IMAGE_GET + "p42".
					Yeah100.userImageUrl = new HttpURL().URL_IMAGE_GET
							+ Yeah100.loginInfo.userInfo.photoId.replace(".jpg",
									"");
				} else {
					Yeah100.userImageUrl = "";
				}
				if (Yeah100.isActivated()) {
					UMengUtil.onProfileSignIn(mUserName);
					UMengUtil.onEvent(mContext, "login_id");
					// Only a lastRole equal to the teacher role name goes straight to home; a
					// null, empty or any other role opens the role-switch dialog.
					if (!StringUtil.stringIsNull(Yeah100.loginInfo.userInfo.lastRole) && Yeah100.loginInfo.userInfo.lastRole.equals(RoleEnum.TEACHER.name)) {
						Yeah100.mRoleEnum = RoleEnum.TEACHER;
						IntentUtil.startActivity(this, HomeActivity.class, true);
					} else {
						showConvertRoleDialog();
					}
				} else {
					// 还没有认证，提示后跳转到登录界面
					Yeah100.mRoleEnum = RoleEnum.STUDENT;
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setMessage("暂不支持学生身份登录，关注易100微信公众号，即可轻松查询考试成绩！");
					builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							IntentUtil.startActivity(StartActivity.this, LoginActivity.class, true);
						}
					});
					builder.show();
				}
			} else {
				gotoLogin(mUserName, mPassword, "自动登录失败");
			}
		} else {
			MyToast.showLong(mContext, "登录失败");
			gotoLogin(mUserName, mPassword, "自动登录失败");
		}
	}

	/**
	 * 自动登录失败跳回登录界面
	 * @param userName
	 * @param password
	 * @param errorMsg
	 */
	private void gotoLogin(String userName, String password, String errorMsg) {
		// The name, password and error text travel as extras, and finish() removes the splash
		// screen from the back stack.
		Intent intent = new Intent(mContext, LoginActivity.class);
		intent.putExtra("userName", userName);
		intent.putExtra("password", password);
		intent.putExtra("errorMsg", errorMsg);
		startActivity(intent);
		finish();
	}
	
	/**
	 * 显示切换成教师身份的对话框
	 */
	private void showConvertRoleDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		// The dialog can't be cancelled, so the user must choose either to switch to teacher or to
		// go to login.
		builder.setCancelable(false);
		builder.setMessage("暂不支持学生身份登录，是否切换为教师身份登录？");
		builder.setPositiveButton("切换并登录", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// 请求切换身份
				roleUpdateRequest(RoleEnum.TEACHER);
			}
		});
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				gotoLogin(mUserName, mPassword, "自动登录失败");
				dialog.dismiss();
			}
		});
		builder.show();
	}
	
	/**
	 * 角色更新请求
	 */
	private void roleUpdateRequest(RoleEnum roleEnum) {
		JsonObjectRequest request = mRequest.roleUpdateRequest(roleEnum, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				roleUpdateListener(response);
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed role update is passed to disposeError; this method itself opens no
				// other screen.
				mRequest.disposeError(mContext, null, error, "自动登录失败");
			}
		});
		mQueue.add(request);
	}
	
	/**
	 * 角色更新监听
	 * @param response
	 */
	private void roleUpdateListener(JSONObject response) {
		String resultCode = "";
		try {
			resultCode = response.getString("resultCode");
			if (resultCode.equals(ResultCode.result_ok.resultCode)) {
				Yeah100.mRoleEnum = RoleEnum.TEACHER;
				IntentUtil.startActivity(this, HomeActivity.class, true);
			} else {
				MyToast.showLong(mContext, "自动登录失败");
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		} finally {
			// The finally check runs after every path, so any result other than the ok code,
			// including a failed toast path, also opens the login screen.
			if (!resultCode.equals(ResultCode.result_ok.resultCode)) {
				IntentUtil.startActivity(this, LoginActivity.class, true);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatchers so pending requests are not delivered to a destroyed
		// activity.
		mQueue.stop();
	}

}
