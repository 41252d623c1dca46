/*
 * Runs the sign-up screen, where a user registers either by email or by phone number plus SMS
 * code, and, when class and student numbers arrive in the Intent, links the new account and logs
 * straight in. Clicks go to onClick, which checks the form fields and then sends requests through
 * the shared mQueue. Register and code responses share one listener pair, and the mRequestFlag
 * field tells that pair which kind of reply it is handling. SMS SDK callbacks go through eh into
 * mHandler. The login path fills the static Yeah100 state and shared preferences before opening
 * the main tab screen.
 */
package com.lanrimex.yeah100.act;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.UserInterruptException;

import com.andreabaccega.formedittextvalidator.Validator;
import com.andreabaccega.widget.FormEditText;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrimex.yeah100.utils.Yeah100;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseActivity;
import com.lanrimex.yeah100.act.menu.FragmentTabActivity;
import com.lanrimex.yeah100.entity.CountryModel;
import com.lanrimex.yeah100.entity.userinfo.LoginInfo;
import com.lanrimex.yeah100.utils.CommonUtil;
import com.lanrimex.yeah100.utils.IntentUtil;
import com.lanrimex.yeah100.utils.LogUtil;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.ResourcesUtil;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private FormEditText mUserNameEt, mPasswordEt, mConfirmPasswordEt,
			mEmailEt, mPhoneEt, mVerificationCodeEt;
	private LinearLayout mPhoneLL;
	private CheckBox mEmailCb, mPhoneCb;
	private TextView mRegisterTv, mVerificationCodeTv, mCountryTv;
	/**
	 * Length of the resend countdown in seconds; the countdown task shows each value from this one
	 * down to 1.
	 */
	private int mAwaitTime = 60;
	/**
	 * Stops the countdown early. It is written on the main thread by the error paths and read by
	 * the background countdown loop, which is why it is volatile.
	 */
	private volatile boolean isInterruptedCountdown = false;
	private String mUserName;
	private String mPassword;
	private String mEmail;
	private String mPhone;
	private CountryModel countryModel;
	private LoginAndRegisterRequest mRequest;
	private HashMap<String, String> countryRules;
	/**
	 * Tells the shared listener and errorListener which request a reply belongs to; each send sets
	 * it first.
	 */
	private RequestFlag mRequestFlag = RequestFlag.register;
	/**
	 * The chosen sign-up mode; it picks which input rows are shown, which fields are checked and
	 * which error texts apply.
	 */
	private CheckedFlag mCheckedFlag = CheckedFlag.phone;
	private SPUtil spPublicUtil;
	private String mClassNo;
	private String mStudentNo;
	private LoadDialog mLoadDialog;
	private SPUtil spUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate so the status-bar settings are in place before the base
		// class sets up the window.
		setStatusAttr(true, 0);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_old);
		// initData must run before initView, because initView reads countryModel and mClassNo.
		initData();
		initView();
	}

	/**
	 * Sets China with zone 86 as the default country, starts the SMS SDK and registers eh, which
	 * onDestroy unregisters. It also reads the optional classNo and studentNo extras that switch
	 * the screen into linking mode.
	 */
	private void initData() {
		mRequest = LoginAndRegisterRequest.getInstance();
		spPublicUtil = SPUtil.getSharedPreferences(mContext, "yeah100.cfg");
		countryModel = new CountryModel();
		countryModel.setName("中国");
		countryModel.setOrder("42");
		countryModel.setZone("86");

		SMSSDK.initSDK(mContext, "YOUR_SMSSDK_APP_KEY",
				"YOUR_SMSSDK_APP_SECRET");
		SMSSDK.registerEventHandler(eh);
		mClassNo = getIntent().getStringExtra("classNo");
		mStudentNo = getIntent().getStringExtra("studentNo");
	}

	/** 初始化视图组件 */
	private void initView() {

		mRegisterTv = (TextView) findViewById(R.id.user_register);
		mRegisterTv.setOnClickListener(this);
		mVerificationCodeTv = (TextView) findViewById(R.id.get_verification_code);
		mVerificationCodeTv.setOnClickListener(this);
		findViewById(R.id.go_login).setOnClickListener(this);

		mCountryTv = (TextView) findViewById(R.id.country);
		mCountryTv.setText(countryModel.getName() + "("
				+ countryModel.getZone() + ")");
		mUserNameEt = (FormEditText) findViewById(R.id.user_name);
		mPasswordEt = (FormEditText) findViewById(R.id.password);
		mConfirmPasswordEt = (FormEditText) findViewById(R.id.confirm_password);
		// The confirm check compares against the mPassword field, not the live password box.
		// onClick sets mPassword before it calls this validator, and until then the field is null,
		// so the check fails.
		mConfirmPasswordEt.addValidator(new Validator(
				ResourcesUtil.getString(mContext,
						R.string.regist_entered_passwords_differ)) {

			@Override
			public boolean isValid(EditText v) {
				return mPassword == null ? false : mPassword.equals(v
						.getText().toString());
			}
		});
		mEmailEt = (FormEditText) findViewById(R.id.email);
		mPhoneEt = (FormEditText) findViewById(R.id.phone);

		mVerificationCodeEt = (FormEditText) findViewById(R.id.verification_code);

		findViewById(R.id.part_check_ll_1).setOnClickListener(this);
		findViewById(R.id.part_check_ll_2).setOnClickListener(this);
		mPhoneLL = (LinearLayout) findViewById(R.id.phone_ll);
		mEmailCb = (CheckBox) findViewById(R.id.part_check_1);
		mPhoneCb = (CheckBox) findViewById(R.id.part_check_2);
		// Clears both boxes and then checks the phone box, so phone is the starting mode, in step
		// with mCheckedFlag's default.
		clearCheckBox();
		mPhoneCb.setChecked(true);

		// 初始化显示界面
		setVisibility();
		// When neither extra is present this is a plain sign-up; otherwise the button links the
		// account and logs in.
		if (mClassNo == null && mStudentNo == null) {
			mRegisterTv.setText("马上注册");
		} else {
			mRegisterTv.setText("马上关联");
		}
	}

	/** 清除选中状态 */
	private void clearCheckBox() {
		mEmailCb.setChecked(false);
		mPhoneCb.setChecked(false);
	}

	/** 根据选中状态，设置显示界面，默认选中为手机注册，即隐藏EMAIL输入框 */
	private void setVisibility() {
		// Hides both inputs first so that exactly one of them, the one for the current mode, ends
		// up visible.
		mPhoneLL.setVisibility(View.GONE);
		mEmailEt.setVisibility(View.GONE);
		if (mCheckedFlag == CheckedFlag.phone) {
			mPhoneLL.setVisibility(View.VISIBLE);
		} else {
			mEmailEt.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Running result of the checks on one click. Each check sets it to false on failure, and it is
	 * reset to true at the start of every click.
	 */
	private boolean flag = true;

	/** 按钮点击事件 */
	@Override
	public void onClick(View v) {
		// Starts each click as valid; any failing check below turns it off.
		flag = true;
		switch (v.getId()) {
		case R.id.part_check_ll_1:
			clearCheckBox();
			mEmailCb.setChecked(true);
			mCheckedFlag = CheckedFlag.email;
			setVisibility();
			break;
		case R.id.part_check_ll_2:
			clearCheckBox();
			mPhoneCb.setChecked(true);
			mCheckedFlag = CheckedFlag.phone;
			setVisibility();
			break;
		case R.id.country_ll:
			// 已有国家列表时直接打开，否则先向短信sdk请求
			if (countryRules != null && countryRules.size() != 0) {
				gotoCountryListActivity();
				break;
			}
			mLoadDialog = LoadDialog.show(mContext, null, "正在获取国家列表...",
					mQueue);
			SMSSDK.getSupportedCountries();
			break;
		case R.id.get_verification_code:
			// 手机号验证
			mPhone = mPhoneEt.getText().toString().trim();
			if (!mPhoneEt.testValidity()) {
				flag = false;
			}
			if (flag) {
				// Asks for a code both from the SMS SDK and from the app's own server; the two
				// replies arrive through different callbacks.
				SMSSDK.getVerificationCode(countryModel.getZone(), mPhone);
				getVerificationCodeRequest(countryModel.getZone(), mPhone);
				// Countdown that locks the button while a code is pending. With mAwaitTime 60 it
				// shows 60, 59 and so on down to 1, once per second, then turns the button back on
				// and resets its text.
				new AsyncTask<Void, Integer, Void>() {
					private Drawable normalDrawable = null;
					private Drawable invalidDrawable = null;

					@Override
					protected void onPreExecute() {
						invalidDrawable = mContext.getResources().getDrawable(
								R.drawable.button_invalid_selector);
						mVerificationCodeTv
								.setBackgroundDrawable(invalidDrawable);
						mVerificationCodeTv.setClickable(false);
						// Clears any stop left over from an earlier failed send, so the new
						// countdown is not cut short at once.
						isInterruptedCountdown = false;
					}

					@Override
					protected Void doInBackground(Void... params) {
						try {
							for (int i = mAwaitTime; i > 0; i--) {
								publishProgress(i);
								Thread.sleep(1000);
								// The flag is checked after each sleep, so an error reply ends the
								// countdown within about one second.
								if (isInterruptedCountdown) {
									return null;
								}
							}
						} catch (InterruptedException e) {
							LogUtil.e("中断异常", e);
						}
						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						normalDrawable = mContext.getResources().getDrawable(
								R.drawable.button_green_selector);
						mVerificationCodeTv
								.setBackgroundDrawable(normalDrawable);
						mVerificationCodeTv.setClickable(true);
						mVerificationCodeTv.setText("获取验证码");
					}

					@Override
					protected void onProgressUpdate(Integer... values) {
						int time = 0;
						if (values.length > 0) {
							time = values[0];
						}
						mVerificationCodeTv.setText("" + time);
					}

				}.execute();
			}
			break;
		case R.id.go_login:
			IntentUtil.finishActivity(this, AnimEnum.TRANSLATE_VERTICAL);
			break;
		case R.id.user_register:
			// 用户名验证
			mUserName = mUserNameEt.getText().toString().trim();
			// 密码验证
			mPassword = mPasswordEt.getText().toString().trim();
			// Each field is tested on its own, with no early exit, so every invalid field shows
			// its error in one pass.
			if (!mUserNameEt.testValidity()) {
				flag = false;
			}
			if (!mPasswordEt.testValidity()) {
				flag = false;
			}
			if (!mConfirmPasswordEt.testValidity()) {
				flag = false;
			}

			if (mCheckedFlag == CheckedFlag.email) { // Email注册
				mEmail = mEmailEt.getText().toString().trim();
				if (!mEmailEt.testValidity()) {
					flag = false;
				}
				// A send happens only if all common fields and the mode's own fields passed.
				if (flag && CheckedFlag.email == mCheckedFlag) {
					userEmailRegister(mUserName, mPassword, mEmail);
				}
			} else if (mCheckedFlag == CheckedFlag.phone) { // 手机注册
				// 手机号验证
				mPhone = mPhoneEt.getText().toString().trim();
				if (!mPhoneEt.testValidity()) {
					flag = false;
				}
				String verificationCode = mVerificationCodeEt.getText()
						.toString().trim();
				if (!mVerificationCodeEt.testValidity()) {
					flag = false;
				}
				if (flag && CheckedFlag.phone == mCheckedFlag) {
					userPhoneRegister(mUserName, mPassword,
							countryModel.getZone(), mPhone, verificationCode);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Reuses the shared listeners for the server code request. It switches mRequestFlag to
	 * verification_code only while that reply is being handled, then puts back the previous value
	 * so later register replies still route as register.
	 */
	private void getVerificationCodeRequest(String phoneZone, String phoneNo) {
		JsonObjectRequest request = mRequest.getVerificationCodeRequest(phoneZone,
				phoneNo, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						RequestFlag last = mRequestFlag;
						mRequestFlag = RequestFlag.verification_code;
						listener.onResponse(response);
						mRequestFlag = last;
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						RequestFlag last = mRequestFlag;
						mRequestFlag = RequestFlag.verification_code;
						errorListener.onErrorResponse(error);
						mRequestFlag = last;
					}
				});
		mQueue.add(request);
		mQueue.start();
	}

	/**
	 * Marks the next shared reply as a register reply and shows a progress dialog until
	 * registerListener or the error path closes it.
	 */
	private void userEmailRegister(String username, String password,
			String email) {
		mRequestFlag = RequestFlag.register;
		mLoadDialog = LoadDialog.show(mContext, null, "正在注册中...");

		JsonObjectRequest userLoginRequest = mRequest.userEmailRegister(
				username, password, email, listener, errorListener);

		mQueue.add(userLoginRequest);
		mQueue.start();
	}

	private void userPhoneRegister(String username, String password,
			String phoneZone, String phoneNo, String verificationCode) {
		mRequestFlag = RequestFlag.register;
		// Closes any dialog still open, for example from the country fetch, before showing the new
		// one; the text depends on whether this is a sign-up or a link.
		LoadDialog.dismiss(mLoadDialog);
		if (mClassNo == null && mStudentNo == null) {
			mLoadDialog = LoadDialog.show(mContext, null, "正在注册中...");
		} else {
			mLoadDialog = LoadDialog.show(mContext, null, "正在登录中...");
		}
		JsonObjectRequest userLoginRequest = mRequest.userPhoneRegister(
				username, password, phoneZone, phoneNo, verificationCode,
				listener, errorListener);

		mQueue.add(userLoginRequest);
		mQueue.start();
	}

	// 销毁时取消短信sdk的事件注册
	@Override
	protected void onDestroy() {
		// Unregistering eh here ties the SDK callback to this screen's life; registration happens
		// in initData.
		super.onDestroy();
		// 销毁回调监听接口
		SMSSDK.unregisterEventHandler(eh);
	}

	/**
	 * Shared success callback for both register and server code requests, routed by mRequestFlag
	 * at the moment the reply arrives.
	 */
	Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			if (mRequestFlag == RequestFlag.register) {
				registerListener(response);
			} else if (mRequestFlag == RequestFlag.verification_code) {
				verificationCodeListener(response);
			}
		}

		// Turns the code-request result into a toast. resultCode starts as an empty string, so if
		// the JSON lacks the key the finally block still sees "not ok" and stops the countdown,
		// and the button becomes usable again.
		private void verificationCodeListener(JSONObject response) {
			String resultCode = "";
			try {
				resultCode = response.getString("resultCode");
				if (resultCode.equals(ResultCode.result_ok.resultCode)) {
					MyToast.showLong(mContext, "验证码已发送至你的手机");
				} else if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
					MyToast.showLong(mContext, R.string.regist_01021_000001E);
				} else if (resultCode.equals(ResultCode.result_100005E.resultCode)) {
					MyToast.showLong(mContext, R.string.regist_01022_100005E);
				} else if (resultCode.equals(ResultCode.result_100017E.resultCode)) {
					MyToast.showLong(mContext, R.string.regist_01023_100017E);
				} else if (resultCode
						.equals(ResultCode.result_system_exception_999999E.resultCode)) {
					MyToast.showLong(mContext, R.string.regist_010299_999999E);
				} else {
					MyToast.showLong(mContext, "发送验证码失败");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				PromptDialog.showSimpleDialog(mContext, null,
						R.string.login_020299_999999E);
			} finally {
				if (!resultCode.equals(ResultCode.result_ok.resultCode)) {
					isInterruptedCountdown = true;
				}
			}

		}

		// On success, a plain email sign-up opens the success screen with the credentials, and a
		// phone sign-up asks whether to log in now; in linking mode it logs in at once with the
		// MD5 of the password. Failures map each result code to a message for the current mode.
		// The finally block dismisses the loading dialog on every path, including parse failures.
		private void registerListener(JSONObject response) {
			try {
				String resultCode = response.getString("resultCode");
				if (resultCode.equals(ResultCode.result_ok.resultCode)) { // 成功

					if (mClassNo == null && mStudentNo == null) {
						if (mCheckedFlag == CheckedFlag.email) {
							Intent it = new Intent(mContext,
									RegisterSuccessActivity.class);
							it.putExtra("userName", mUserName);
							it.putExtra("password", mPassword);
							it.putExtra("email", mEmail);
							startActivity(it);
							IntentUtil.startActivityTransition(
									RegisterActivity.this,
									AnimEnum.TRANSLATE_HORIZONTAL);
							finish();
						} else {
							PromptDialog promptDialog = new PromptDialog(
									mContext, "注册成功", "是否立马登录?");
							promptDialog.setOnConfirmButton("是",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Closing this screen leads back to the screen that
											// opened it, which is used here as the way to log in.
											IntentUtil
													.finishActivity(
															RegisterActivity.this,
															AnimEnum.TRANSLATE_VERTICAL);
											dialog.dismiss();
										}
									});
							promptDialog.setOnCancelButton("否",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});
							promptDialog.show();
						}
					} else {
						userLogin(mUserName, CommonUtil.string2MD5(mPassword),
								mClassNo, mStudentNo);
					}

				} else { // 失败
					// The same result code can mean different things in each mode, so the email
					// and phone paths have their own message tables.
					if (mCheckedFlag == CheckedFlag.email) {
						if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
							PromptDialog.showSimpleDialog(mContext, null,
									R.string.regist_01011_000001E);
						} else if (resultCode.equals(ResultCode.result_100001E.resultCode)) {
							PromptDialog.showSimpleDialog(mContext, null,
									R.string.regist_01012_100001E);
						} else if (resultCode.equals(ResultCode.result_100002E.resultCode)) {
							PromptDialog.showSimpleDialog(mContext, null,
									R.string.regist_01013_100002E);
						} else if (resultCode
								.equals(ResultCode.result_system_exception_999999E.resultCode)) {
							PromptDialog.showSimpleDialog(mContext, null,
									R.string.regist_010199_999999E);
						} else {
							PromptDialog.showSimpleDialog(mContext, null,
									"注册失败");
						}
					} else {
						if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
							PromptDialog.showSimpleDialog(mContext, null,
									R.string.regist_01031_000001E);
						} else if (resultCode.equals(ResultCode.result_100002E.resultCode)) {
							PromptDialog.showSimpleDialog(mContext, null,
									R.string.regist_01032_100002E);
						} else if (resultCode.equals(ResultCode.result_100005E.resultCode)) {
							PromptDialog.showSimpleDialog(mContext, null,
									R.string.regist_01033_100005E);
						} else if (resultCode.equals(ResultCode.result_100017E.resultCode)) {
							PromptDialog.showSimpleDialog(mContext, null,
									R.string.regist_01034_100017E);
						} else if (resultCode.equals(ResultCode.result_100007E.resultCode)) {
							PromptDialog.showSimpleDialog(mContext, null,
									R.string.regist_01035_100007E);
						} else if (resultCode
								.equals(ResultCode.result_system_exception_999999E.resultCode)) {
							PromptDialog.showSimpleDialog(mContext, null,
									R.string.regist_010399_999999E);
						} else {
							PromptDialog.showSimpleDialog(mContext, null,
									"注册失败");
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if (mCheckedFlag == CheckedFlag.email) {
					PromptDialog.showSimpleDialog(mContext, null,
							R.string.regist_010199_999999E);
				} else {
					PromptDialog.showSimpleDialog(mContext, null,
							R.string.regist_010399_999999E);
				}
			} finally {
				LoadDialog.dismiss(mLoadDialog);
			}

		}

	};

	/**
	 * Shared network-error callback, routed by mRequestFlag in the same way as listener. For a
	 * failed code request it first stops the countdown so the button unlocks.
	 */
	Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			if (mRequestFlag == RequestFlag.register) {
				mRequest.disposeError(mContext, mLoadDialog, error, "注册发生异常",
						false, true);
			} else if (mRequestFlag == RequestFlag.verification_code) {
				isInterruptedCountdown = true;
				mRequest.disposeError(mContext, mLoadDialog, error, "发送验证码出现异常",
						true, false);
			}
		}

	};

	/**
	 * Kind of request whose reply the shared listeners are about to handle.
	 */
	enum RequestFlag {
		register, verification_code
	}

	/**
	 * Sign-up mode chosen with the two check rows.
	 */
	enum CheckedFlag {
		email, phone
	}

	// 创建事件句柄对象
	EventHandler eh = new EventHandler() {

		@Override
		public void afterEvent(int event, int result, Object data) {
			Message msg = new Message();
			msg.arg2 = event; // 接受短信后的通知事件
			msg.arg1 = result; // 保存服务器返回值
			msg.obj = data;
			mHandler.sendMessage(msg);
		}
	};

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Every SDK reply ends any loading dialog, such as the one shown while fetching
			// countries.
			LoadDialog.dismiss(mLoadDialog);
			int result = msg.arg1;
			int event = msg.arg2;
			Object data = msg.obj;
			// A result of -1 is handled as success. Event 1 is treated as the country-list reply
			// and event 2 as the code-sent reply.
			if (result == -1) {
				// 请求支持国家列表
				if (event == 1) {
					onCountryListGot((ArrayList<HashMap<String, Object>>) data);
					gotoCountryListActivity();
				} else if (event == 2) {
					MyToast.showLong(mContext, "验证码已发送至你的手机");
				}
			} else {
				// A stop of code verification that the app itself asked for is not an error to
				// show.
				if (event == 2 && data instanceof UserInterruptException) { // 开发者手动关闭短信验证
					return;
				}

				// Error payloads are expected to be a Throwable whose message is JSON. A payload
				// of another type, a null message or non-JSON text throws, is caught and logged,
				// and falls through to the generic toast.
				try {
					((Throwable) data).printStackTrace();
					Throwable throwable = (Throwable) data;

					JSONObject object = new JSONObject(
							throwable.getMessage());
					String des = object.optString("detail");// 错误描述
					String description = object.optString("description");
					// When a detail text exists it is shown with the description as title, and the
					// countdown is stopped, skipping the generic toast.
					if (!TextUtils.isEmpty(des)) {
						PromptDialog.showSimpleDialog(mContext,
								description, des);
						isInterruptedCountdown = true;
						return;
					}
				} catch (Exception e) {
					LogUtil.e("", e);
				}
				MyToast.showLong(mContext, "网络异常，请稍后重试");
			}
		}
	};

	/**
	 * 按返回键时
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is consumed here and closes the screen with the vertical animation; other keys go
		// to the default handling.
		boolean flag = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			IntentUtil.finishActivity(this, AnimEnum.TRANSLATE_VERTICAL);
			flag = true;
			break;
		default:
			flag = super.onKeyUp(keyCode, event);
			break;
		}
		return flag;
	}

	/** 打开国家列表页 */
	private void gotoCountryListActivity() {
		Intent intent = new Intent(this, CountryListActivity.class);
		intent.putExtra("country_rules", countryRules);
		// Request code 1 is the one onActivityResult checks to read the chosen country.
		startActivityForResult(intent, 1);
		IntentUtil.startActivityTransition(this, AnimEnum.TRANSLATE_HORIZONTAL);
	}

	/**
	 * Builds zone to pattern pairs from the SDK list, skipping entries with no zone or no rule;
	 * for a repeated zone the last one wins. The map is created only on the first valid entry, so
	 * with none it stays null and the next tap fetches again.
	 */
	private void onCountryListGot(ArrayList<HashMap<String, Object>> countries) {
		// 解析國家列表
		for (HashMap<String, Object> country : countries) {
			String code = (String) country.get("zone");
			String rule = (String) country.get("rule");
			if (TextUtils.isEmpty(code) || TextUtils.isEmpty(rule)) {
				continue;
			}

			if (countryRules == null) {
				countryRules = new HashMap<String, String>();
			}
			countryRules.put(code, rule);
		}
	}

	/**
	 * Checks a number against the chosen zone's pattern. A leading "+" is removed first, so "+86"
	 * is looked up as "86". If no rules were fetched and the zone is 86, it uses
	 * StringUtil.isPhone instead and returns false without a toast when that fails.
	 */
	public boolean checkPhoneNum(String phone, String zone) {
		boolean isPassed = false;
		String code = zone;
		if (code.startsWith("+")) {
			code = code.substring(1);
		}

		if (StringUtil.stringIsNull(phone)) {
			MyToast.showLong(mContext, "手机号码不能为空");
		} else {
			if (countryRules == null && code.equals("86")) {
				if (StringUtil.isPhone(phone)) {
					isPassed = true;
				}
			} else {
				String rule = countryRules.get(code);
				// matches() needs the whole number to fit the rule, not just a part of it.
				Pattern p = Pattern.compile(rule);
				Matcher m = p.matcher(phone);
				if (!m.matches()) {
					MyToast.showLong(mContext, "请填写正确的手机号码");
				} else {
					isPassed = true;
				}
			}
		}

		return isPassed;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick leaves the current country and its label as they were.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				countryModel = (CountryModel) data
						.getSerializableExtra("country_model");
				mCountryTv.setText(countryModel.getName() + "("
						+ countryModel.getZone() + ")");
				break;
			}
		}
	}

	/**
	 * Logs in after linking and fills the static Yeah100 state from the reply. On success it opens
	 * the main tab screen and saves the user name and MD5 password in the "yeah100.cfg" file, and
	 * the password again in the default preferences.
	 */
	private void userLogin(String userName, String password, String classNo,
			String studentNo) {
		mLoadDialog = LoadDialog.show(mContext, null, "正在登录中...", mQueue);
		JsonObjectRequest userLoginRequest = mRequest.userLogin(userName,
				password, classNo, studentNo,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						LoadDialog.dismiss(mLoadDialog);
						Gson gson = new Gson();
						// The whole reply is parsed into the global login info; if it is null or
						// has no resultCode, the "login error" toast below is shown.
						Yeah100.loginInfo = gson.fromJson(
								response.toString(),
								LoginInfo.class);
						if (Yeah100.loginInfo != null
								&& Yeah100.loginInfo.resultCode != null) {
							String resultCode = Yeah100.loginInfo.resultCode;
							if (resultCode.equals(ResultCode.result_ok.resultCode)) {
								// The teacher role is chosen only for an activated account whose
								// lastRole matches TEACHER; every other case logs in as a student.
								if (Yeah100.isActivated()) {
									if (!StringUtil
											.stringIsNull(Yeah100.loginInfo.userInfo.lastRole)
											&& Yeah100.loginInfo.userInfo.lastRole
													.equals(RoleEnum.TEACHER.name)) {
										Yeah100.mRoleEnum = RoleEnum.TEACHER;
									} else {
										Yeah100.mRoleEnum = RoleEnum.STUDENT;
									}
								} else {
									Yeah100.mRoleEnum = RoleEnum.STUDENT;
								}
								Yeah100.userId = Yeah100.loginInfo.userInfo.id;
								if (Yeah100.loginInfo.userInfo.photoId != null) {
									// The picture URL is the image base plus photoId with ".jpg"
									// removed, so a photoId of "abc.jpg" gives the base followed
									// by "abc".
									Yeah100.userImageUrl = new HttpURL().URL_IMAGE_GET
											+ Yeah100.loginInfo.userInfo.photoId
													.replace(".jpg", "");
									LogUtil.d("头像url" + Yeah100.userImageUrl);
								} else {
									Yeah100.userImageUrl = "";
								}
								UMengUtil.onProfileSignIn(mUserName);
								IntentUtil.startActivity(
										RegisterActivity.this,
										FragmentTabActivity.class, true,
										AnimEnum.TRANSLATE_HORIZONTAL);

								spPublicUtil = SPUtil
										.getSharedPreferences(mContext, "yeah100.cfg");
								spPublicUtil.putString("j_username", mUserName);
								spPublicUtil.putString("j_password",
										CommonUtil.string2MD5(mPassword));
								spUtil = SPUtil
										.getSharedPreferences(mContext);
								spUtil.putBoolean("hasNewClass", true);

								spUtil.putString("j_password",
										CommonUtil.string2MD5(mPassword));
								// firstLogin defaults to true when the key is absent, so
								// initConfig runs on the first successful login and then turns
								// itself off.
								if (spUtil.getBoolean("firstLogin", true)) {
									initConfig();
								}
							} else {
								// For 100009E nothing is shown; each other known code has its own
								// message.
								if (resultCode
										.equals(ResultCode.result_100009E.resultCode)) {

								} else if (resultCode
										.equals(ResultCode.result_100008E.resultCode)) {
									PromptDialog.showSimpleDialog(mContext,
											null, R.string.login_02012_100008E);
								} else if (resultCode
										.equals(ResultCode.result_000001E.resultCode)) {
									PromptDialog.showSimpleDialog(mContext,
											null, R.string.login_02011_000001E);
								} else if (resultCode
										.equals(ResultCode.result_100010E.resultCode)) {
									PromptDialog.showSimpleDialog(mContext,
											null, R.string.login_02014_100010E);
								} else if (resultCode
										.equals(ResultCode.result_system_exception_999999E.resultCode)) {
									PromptDialog.showSimpleDialog(mContext,
											null,
											R.string.login_020199_999999E);
								} else if (resultCode
										.equals(ResultCode.result_000001E.resultCode)) {
									PromptDialog.showSimpleDialog(mContext,
											null, R.string.class_06111_000001E);
								} else if (resultCode
										.equals(ResultCode.result_200001E.resultCode)) {
									PromptDialog.showSimpleDialog(mContext,
											null, R.string.class_06112_200001E);
								} else if (resultCode
										.equals(ResultCode.result_200003E.resultCode)) {
									PromptDialog.showSimpleDialog(mContext,
											null, R.string.class_06113_200003E);
								} else if (resultCode
										.equals(ResultCode.result_200005E.resultCode)) {
									PromptDialog.showSimpleDialog(mContext,
											null, R.string.class_06114_200005E);
								} else if (resultCode
										.equals(ResultCode.result_system_exception_999999E.resultCode)) {
									PromptDialog.showSimpleDialog(mContext,
											null,
											R.string.class_061199_999999E);
								} else {
									PromptDialog.showSimpleDialog(mContext,
											null, "登陆失败");
								}
							}
						} else {
							MyToast.showLong(mContext, "登录异常！");
						}

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						mRequest.disposeError(mContext, mLoadDialog, error,
								"登录失败", false, true);
					}
				});
		mQueue.add(userLoginRequest);
		mQueue.start();
	}

	/**
	 * Sets the first-run defaults, with mute and vibration on, and clears firstLogin so they are
	 * not applied again.
	 */
	private void initConfig() {
		spUtil.putBoolean("firstLogin", false);
		spUtil.putBoolean("mute", true);
		spUtil.putBoolean("vibration", true);
	}
}
