/*
 * Screen where the user types feedback and submits it to the server. onCreate gets the shared
 * SettingRequest and wires the submit and back buttons to onClick. Submit checks the FormEditText,
 * then feedbackRegister shows a loading dialog and queues a JSON request on mQueue. The response
 * listener turns resultCode into a prompt dialog and always closes the loading dialog; the error
 * listener hands that dialog to disposeError.
 */
package com.lanrimex.yeah100.act.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.andreabaccega.widget.FormEditText;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseActivity;
import com.lanrimex.yeah100.utils.IntentUtil;
import com.lanrimex.yeah100.utils.LogUtil;
import com.lanrimex.yeah100.utils.constant.AnimEnum;
import com.lanrimex.yeah100.utils.constant.ResultCode;
import com.lanrimex.yeah100.util.dialog.LoadDialog;
import com.lanrimex.yeah100.util.dialog.PromptDialog;
import com.lanrimex.yeah100.http.SettingRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 反馈信息
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	private FormEditText mFeedbackEt;
	private TextView mSubmitTv;
	private ImageButton mBackBtn;
	/**
	 * Set in initData before any click can happen; it builds the feedback request and handles
	 * Volley errors.
	 */
	private SettingRequest mRequest;
	/**
	 * Replaced on each submit, then closed by the response listener or passed to disposeError.
	 */
	private LoadDialog mLoadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initData();
		initView();
	}

	private void initData() {
		mRequest = SettingRequest.getInstance();
	}

	private void initView() {
		mSubmitTv = (TextView) findViewById(R.id.user_submit);
		mSubmitTv.setOnClickListener(this);
		mBackBtn = (ImageButton) findViewById(R.id.header_back);
		mBackBtn.setOnClickListener(this);

		mFeedbackEt = (FormEditText) findViewById(R.id.user_feedback);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			// 跳转到上一个activity
			IntentUtil.finishActivity(FeedbackActivity.this,
					AnimEnum.TRANSLATE_HORIZONTAL);
			break;
		case R.id.user_submit:
			// Stays true only when testValidity passes on the field; the text sent is the trimmed
			// copy.
			boolean flag = true;
			String userFeedback = mFeedbackEt.getText().toString().trim();
			if (!mFeedbackEt.testValidity()) {
				flag = false;
			}

			if (flag) {
				feedbackRegister(userFeedback);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 用户反馈
	 */
	private void feedbackRegister(String userFeedback) {
		// Shown before the request is queued, so it stays up while the app waits for either
		// listener.
		mLoadDialog = LoadDialog.show(mContext, null, "提交中...", false, mQueue);
		JsonObjectRequest request = mRequest.feedbackRequest(userFeedback,
				listener, errorListener);
		mQueue.add(request);
		mQueue.start();
	}

	// 接收反馈信息提交响应
	Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			try {
				String resultCode = response.getString("resultCode");
				// Each known code gets its own message; any code not matched falls through to a
				// generic "提交失败".
				if (resultCode.equals(ResultCode.result_ok.resultCode)) {// 反馈信息提交成功
					PromptDialog dia = new PromptDialog(mContext, null,"反馈信息已提交");
					// The dialog can't be cancelled, so only the confirm button closes it, and
					// that button also finishes the activity.
					dia.setCanceledOnTouchOutside(false);
					dia.setCancelable(false);
					dia.setOnConfirmButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							//跳转到上一个activity
							IntentUtil.finishActivity(FeedbackActivity.this,
									AnimEnum.TRANSLATE_HORIZONTAL);
						}
					});
					dia.show();
					
				} else if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
					PromptDialog.showSimpleDialog(mContext, null,
							R.string.user_info_03061_000001E);

				} else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {// 系统异常
					PromptDialog.showSimpleDialog(mContext, null,
							R.string.user_info_030699_999999E);

				} else {// 出现其他异常
					PromptDialog
							.showSimpleDialog(mContext, null, "提交失败");
				}
			} catch (JSONException e) {
				LogUtil.e("JSON异常", e);
				PromptDialog
						.showSimpleDialog(mContext, null, "提交出现异常");
			} finally {
				// Runs on success, on an unknown code and on a JSONException alike, so the loading
				// dialog never stays open after a response.
				LoadDialog.dismiss(mLoadDialog);
			}
		}
	};
	// 接收反馈信息提交错误
	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			mRequest.disposeError(mContext, mLoadDialog, error, "提交出现异常",
					false, true);
		}
	};

}
