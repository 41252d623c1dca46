/*
 * Shows a countdown after activation and then asks the server to switch the user's role. The
 * countdown starts at mAwaitTime and runs in an AsyncTask. It ends in roleUpdateRequest, either
 * when it reaches zero or when the display area is tapped first. A successful response clears both
 * activity stacks, flips the global Yeah100.mRoleEnum and opens FragmentTabActivity. The activity
 * adds itself to ActivateTermsDataActivity.termsStack in initData and removes itself in onDestroy.
 */
package com.lanrimex.yeah100.act.setting;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.lanrimex.yeah100.utils.Yeah100;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseActivity;
import com.lanrimex.yeah100.act.menu.FragmentTabActivity;
import com.lanrimex.yeah100.utils.IntentUtil;
import com.lanrimex.yeah100.utils.LogUtil;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.SystemApp;
import com.lanrimex.yeah100.util.TermsStack;
import com.lanrimex.yeah100.utils.constant.AnimEnum;
import com.lanrimex.yeah100.utils.constant.ResultCode;
import com.lanrimex.yeah100.utils.constant.RoleEnum;
import com.lanrimex.yeah100.util.dialog.LoadDialog;
import com.lanrimex.yeah100.http.SettingRequest;

import org.json.JSONObject;

/**
 * <Pre>
 *  激活成功
 *  格式：激活成功，<b>5</b>秒后自动返回首页
 * </Pre>
 */
public class ActivateTermsSuccessActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout mDisplayLl;

	private TextView mMessageTv;

	private TextView mCountTime;

	private TextView mTextView1;

	private TextView mTextView2;

	/**
	 * Set true in onDestroy or when the display area is tapped. The background loop checks it after each sleep, and onPostExecute
	 * checks it too, so no role switch is requested once the activity is gone.
	 */
	private volatile boolean isInterruptedCountdown = false;

	/**
	 * Starting value of the countdown: with 5 the task publishes 5, 4, 3, 2, 1, one second apart,
	 * and onPostExecute then shows 0.
	 */
	private int mAwaitTime = 5;

	private LoadDialog mLoadDialog;

	private SettingRequest mRequest;// 设置的类

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activate_terms_success);
		initData();
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Raising the flag makes the background loop return after its current sleep and stops
		// onPostExecute from sending a request for an activity that is gone.
		isInterruptedCountdown = true;
		if (mLoadDialog != null) {
			LoadDialog.dismiss(mLoadDialog);
		}
		if (mQueue != null) {
			mQueue.stop();
		}
		ActivateTermsDataActivity.termsStack.delActivity(this);
	}

	private void initData() {
		ActivateTermsDataActivity.termsStack.addStack(this);
		// The queue belongs to this activity: it is passed to LoadDialog.show, and onDestroy stops
		// it.
		mQueue = Volley.newRequestQueue(mContext);
		mRequest = SettingRequest.getInstance();
	}

	private void initView() {

		mDisplayLl = (LinearLayout) findViewById(R.id.display);
		mDisplayLl.setOnClickListener(this);

		mMessageTv = (TextView) findViewById(R.id.back);
		mMessageTv.setOnClickListener(this);

		mCountTime = (TextView) findViewById(R.id.timer);

		mTextView1 = (TextView) findViewById(R.id.tv1);
		mTextView2 = (TextView) findViewById(R.id.tv2);

		countDown();

	}

	//倒计时
	private void countDown() {
		new AsyncTask<Void, Integer, Void>() {

			@Override
			protected void onPreExecute() {
				// Runs on the UI thread before doInBackground, so every countdown starts with the
				// flag cleared.
				isInterruptedCountdown = false;
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					// The flag is checked only after each one-second sleep, so a tap or onDestroy
					// is noticed within about a second; an InterruptedException also ends the
					// loop, but leaves the flag false, so the role request still follows.
					for (int i = mAwaitTime; i > 0; i--) {
						publishProgress(i);
						Thread.sleep(1000);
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
				// Runs after both a finished and an interrupted loop; only the flag decides
				// whether the request is sent.
				mCountTime.setText("0");
				// 判断没有中断，表示倒计时结束，进行结束处理
				if (!isInterruptedCountdown) {
					roleUpdateRequest(RoleEnum.TEACHER);
				}
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				// Falls back to showing 0 if no value was published with the update.
				int index = 0;
				if (values.length > 0) {
					index = values[0];
				}
				mCountTime.setText(index + "");
			}
		}.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.display:
			// 显示老师
			isInterruptedCountdown = true;
			// The flag is raised first so the running countdown's onPostExecute does not send a
			// second request; taps on the message view reach the default branch and do nothing.
			roleUpdateRequest(RoleEnum.TEACHER);
			break;
		default:
			break;
		}
	}

	/**
	 * 身份切换请求
	 * @param roleEnum
	 */
	private void roleUpdateRequest(final RoleEnum roleEnum) {
		// The dialog is kept in mLoadDialog so the response handlers and onDestroy can dismiss it.
		mLoadDialog = LoadDialog.show(mContext, null, "切换中...", mQueue);
		JsonObjectRequest request = mRequest.roleUpdateRequest(roleEnum, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				roleUpdateListener(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network failure, the countdown texts are replaced with a retry prompt, and
				// disposeError handles the dialog and the user message.
				mTextView1.setText("点击重试");
				mTextView2.setText("");
				mCountTime.setText("");
				mMessageTv.setText("切换失败，点击重试按钮");
				mRequest.disposeError(mContext, mLoadDialog, error, "切换失败", true, false);
			}
		});
		mQueue.add(request);
		mQueue.start();
	}

	/**
	 * 身份切换监听
	 * @param response
	 */
	private void roleUpdateListener(JSONObject response) {
		// Starts as an empty string so the finally block can compare it even when getString
		// throws.
		String resultCode = "";
		try {
			resultCode = response.getString("resultCode");
			if (resultCode.equals(ResultCode.result_ok.resultCode)) {
				// Both stacks are cleared before FragmentTabActivity starts; the role is toggled
				// locally (TEACHER becomes STUDENT, anything else becomes TEACHER), whatever role
				// was sent.
				TermsStack.getInstance().exitSystem();
				SystemApp.getInstance().exitSystem();
				if (Yeah100.mRoleEnum == RoleEnum.TEACHER) {
					Yeah100.mRoleEnum = RoleEnum.STUDENT;
				} else {
					Yeah100.mRoleEnum = RoleEnum.TEACHER;
				}
				IntentUtil.startActivity(this, FragmentTabActivity.class, true, AnimEnum.TRANSLATE_HORIZONTAL);
				MyToast.showLong(mContext, "切换成功");
			} else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
				MyToast.showLong(mContext, "切换失败");
			} else {
				MyToast.showLong(mContext, "切换失败");
			}
		} catch (Exception e) {
			LogUtil.e("JSON异常", e);
		} finally {
			// On any result other than ok, including a JSON error, the countdown texts become the
			// retry prompt; the dialog is dismissed in every case.
			if (!resultCode.equals(ResultCode.result_ok.resultCode)) {
				mTextView1.setText("点击重试");
				mTextView2.setText("");
				mCountTime.setText("");
			}
			LoadDialog.dismiss(mLoadDialog);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Consuming the back key keeps the user on this screen until the switch finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
}
