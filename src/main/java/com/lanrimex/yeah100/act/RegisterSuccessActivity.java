/*
 * Shows the "verification email sent" screen, reached after registration or from a login whose
 * account is not activated. It reads userName, password and email from the intent. With no email
 * extra it sends a resend request at once, silently, and shows a generic message; otherwise it
 * names the address. The resend button sends again with a load dialog. Each request sets
 * isShowProgressDialog, which the shared listeners read to decide whether the call was silent.
 * Complete returns to LoginActivity, and both back paths finish the screen.
 */
package com.lanrimex.yeah100.act;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseActivity;
import com.lanrimex.yeah100.utils.IntentUtil;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.constant.AnimEnum;
import com.lanrimex.yeah100.utils.constant.ResultCode;
import com.lanrimex.yeah100.util.dialog.LoadDialog;
import com.lanrimex.yeah100.util.dialog.PromptDialog;
import com.lanrimex.yeah100.util.http.LoginAndRegisterRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterSuccessActivity extends BaseActivity implements
        View.OnClickListener {
    private String mUserName;
    private String mPassword;
    private String mEmail;
    private LoadDialog mLoadDialog;
    private LoginAndRegisterRequest mRequest;
    // 该标志创建对话框
    private boolean isShowProgressDialog = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_email);
        initData();
        initView();
    }

    private void initData() {
        mRequest = LoginAndRegisterRequest.getInstance();
        mUserName = getIntent().getStringExtra("userName");
        mPassword = getIntent().getStringExtra("password");
        mEmail = getIntent().getStringExtra("email");
    }

    private void initView() {
        findViewById(R.id.complete_register).setOnClickListener(this);
        findViewById(R.id.resend_email).setOnClickListener(this);
        findViewById(R.id.header_back).setOnClickListener(this);
        TextView msgTv = (TextView) findViewById(R.id.register_success_msg);
        if (mEmail == null) {
            // LoginActivity's activation path passes no email, so the mail is sent here without a
            // dialog and the text names no address.
            resendEmailRequest(mUserName, mPassword, false);
            msgTv.setText("验证邮件已发送到你的邮箱,请登录邮箱完成认证。");
        } else {
            msgTv.setText("验证邮件已发送到" + mEmail + ",请登录邮箱完成认证。");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                IntentUtil.finishActivity(this, AnimEnum.TRANSLATE_HORIZONTAL);
                break;
            case R.id.complete_register:
                IntentUtil.startActivity(this, LoginActivity.class, true,
                        AnimEnum.TRANSLATE_HORIZONTAL);
                break;
            case R.id.resend_email:
                resendEmailRequest(mUserName, mPassword, true);
                break;
            default:
                break;
        }
    }

    // 重发邮件
    private void resendEmailRequest(String name, String pas,
                                    boolean isShowProgressDialog) {
        this.isShowProgressDialog = isShowProgressDialog;
        // In silent mode no dialog is created, so mLoadDialog keeps its earlier value, null on the
        // first call.
        if (isShowProgressDialog)
            mLoadDialog = LoadDialog.show(mContext, null, "正在发送邮件...",
                    mQueue);
        JsonObjectRequest resendEmailRequest = mRequest.resendEmailRegister(
                name, pas, listener, errorListener);
        mQueue.add(resendEmailRequest);
        mQueue.start();
    }

    Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            try {
                String resultCode = response.getString("resultCode");
                // A silent success gets a short toast and returns early; the finally block still
                // runs.
                if (!isShowProgressDialog
                        && resultCode.equals(ResultCode.result_ok.resultCode)) {
                    MyToast.showLong(mContext, "已发送邮件至你的邮箱");
                    return;
                }
                if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                    MyToast.showLong(mContext, "发送邮件成功");
                } else if (resultCode
                        .equals(ResultCode.result_100001E.resultCode)) {
                    PromptDialog.showSimpleDialog(mContext, null,
                            R.string.regist_01012_100001E);
                } else if (resultCode
                        .equals(ResultCode.result_100002E.resultCode)) {
                    PromptDialog.showSimpleDialog(mContext, null,
                            R.string.regist_01013_100002E);
                } else
                    PromptDialog.showSimpleDialog(mContext, null, "注册失败");
            } catch (JSONException e) {
                e.printStackTrace();
                PromptDialog.showSimpleDialog(mContext, null, "发送邮件异常");

            } finally {
                // Runs on every path, the early return and a JSON failure included, so a shown
                // dialog never stays open.
                LoadDialog.dismiss(mLoadDialog);
            }
        }
    };
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Network errors of a silent request are dropped: nothing is shown and disposeError is
            // not called.
            if (isShowProgressDialog)
                mRequest.disposeError(mContext, mLoadDialog, error, "发送邮件异常",
                        true, false);
        }
    };

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The hardware back key finishes with a vertical transition, while the header back button
        // uses a horizontal one; returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            IntentUtil.finishActivity(this, AnimEnum.TRANSLATE_VERTICAL);
            return true;
        } else
            return super.onKeyUp(keyCode, event);
    }

}
