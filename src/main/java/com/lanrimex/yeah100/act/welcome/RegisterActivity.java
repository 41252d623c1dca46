/*
 * Runs the phone-number registration screen: it validates the form fields, asks the server to send
 * an SMS verification code, and submits the registration through requests built by
 * LoginAndRegisterRequest and added to mQueue. Server responses arrive in registerPhoneListener
 * and verificationCodeListener, which map result codes to toasts. A successful code request starts
 * a background countdown that locks the code button, and isInterruptedCountdown lets onDestroy or
 * the SMSSDK handler stop it early. SMSSDK events come in off the main thread and are forwarded
 * through mHandler, so onDestroy must unregister the handler and stop the queue.
 */
package com.lanrimex.yeah100.act.welcome;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.UserInterruptException;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseActivity;
import com.lanrimex.yeah100.entity.CountryModel;
import com.lanrimex.yeah100.util.http.LoginAndRegisterRequest;
import com.lanrimex.yeah100.util.dialog.LoadDialog;
import com.lanrimex.yeah100.utils.IntentUtil;
import com.lanrimex.yeah100.utils.LogUtil;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.StringUtil;
import com.lanrimex.yeah100.utils.UMengUtil;
import com.lanrimex.yeah100.utils.constant.ResultCode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for both the "get code" text view and the "register" text view,
 * telling them apart by view id in onClick.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private Toolbar mToolbar;
    private EditText mUserNameEt;
    private TextInputLayout mUserNameTil;
    private EditText mRegisterPhoneEt;
    private TextInputLayout mRegisterPhoneTil;
    private EditText mVerificationCodeEt;
    private TextInputLayout mVerificationCodeTil;
    private EditText mUserPasswordEt;
    private TextInputLayout mUserPasswordTil;
    private EditText mPasswordConfirmEt;
    private TextInputLayout mPasswordConfirmTil;
    private TextView mRegisterGoTv;
    private TextView mVerificationCodeTv;
    /**
     * Shared request builder from LoginAndRegisterRequest.getInstance(); it also formats network
     * errors through disposeError.
     */
    private LoginAndRegisterRequest mRequest;
    private LoadDialog mLoadDialog;
    /**
     * Countdown length in seconds; with 60 the button shows 60, 59, … 1 and then resets its label.
     */
    private int mAwaitTime = 60;
    /**
     * Fixed country for every request; only its zone is sent, as the phoneZone argument of both
     * server calls.
     */
    private CountryModel countryModel;
    /**
     * Overwritten from the phone field each time a code is requested or a registration is
     * submitted, so it always holds the last value that passed validation.
     */
    private String mPhoneNumber;
    /**
     * Volatile because the countdown loop reads it on an AsyncTask worker thread while onDestroy
     * and mHandler write it on the main thread.
     */
    private volatile boolean isInterruptedCountdown = false;
    private boolean registerFlag = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // initData must run before initView and configView, because it registers eventHandler,
        // which onDestroy later unregisters.
        initData();
        initView();
        configView();
    }

    private void initData() {
        mRequest = LoginAndRegisterRequest.getInstance();
        countryModel = new CountryModel();
        countryModel.setName("中国");
        countryModel.setOrder("42");
        countryModel.setZone("86");
        // 初始化短信验证
        SMSSDK.initSDK(mContext, "YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
        // From here on, SMSSDK callbacks reach eventHandler, which forwards them to mHandler on
        // the main thread.
        SMSSDK.registerEventHandler(eventHandler);
    }

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.register_toolbar);
        mUserNameEt = (EditText) findViewById(R.id.register_user_name_et);
        mUserNameTil = (TextInputLayout) findViewById(R.id.register_user_name_til);
        mRegisterPhoneEt = (EditText) findViewById(R.id.register_user_phone_et);
        mRegisterPhoneTil = (TextInputLayout) findViewById(R.id.register_user_phone_til);
        mVerificationCodeTv = (TextView) findViewById(R.id.register_verification_tv);
        mVerificationCodeEt = (EditText) findViewById(R.id.register_user_verification_et);
        mVerificationCodeTil = (TextInputLayout) findViewById(R.id.register_user_verification_til);
        mUserPasswordEt = (EditText) findViewById(R.id.register_user_password_et);
        mUserPasswordTil = (TextInputLayout) findViewById(R.id.register_user_password_til);
        mPasswordConfirmEt = (EditText) findViewById(R.id.register_password_confirm_et);
        mPasswordConfirmTil = (TextInputLayout) findViewById(R.id.register_password_confirm_til);
        mRegisterGoTv = (TextView) findViewById(R.id.register_go_tv);
        // Both clickable text views share this activity's onClick.
        mVerificationCodeTv.setOnClickListener(this);
        mRegisterGoTv.setOnClickListener(this);
    }

    private void configView() {
        mToolbar.setTitle("注册");
        setSupportActionBar(mToolbar);
        // The toolbar's up arrow and the back key (onKeyUp) both close the screen through
        // finishActivity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Returning true for the back key consumes it, so only IntentUtil.finishActivity closes
        // the screen; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishActivity();
            flag = true;
        } else {
            flag = super.onKeyUp(keyCode, event);
        }
        return flag;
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
        // Stops the request queue, so responses that arrive after the screen is destroyed are not
        // delivered to the listeners below.
        mQueue.stop();
        SMSSDK.unregisterEventHandler(eventHandler);
        // Makes a running countdown loop return within at most one more sleep of one second.
        isInterruptedCountdown = true;
    }

    private void finishActivity() {
        IntentUtil.finishActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_verification_tv:
                registerFlag = false;
                getVerificationCode();
                break;
            case R.id.register_go_tv:
                // Fields are checked top to bottom; the first failing field gets an error and the
                // method returns, so later fields keep their old error state until the earlier
                // ones pass.
                String mUserNameStr = mUserNameEt.getText().toString().trim();
                if (TextUtils.isEmpty(mUserNameStr)) {
                    mUserNameTil.setError("请输入用户名");
                    return;
                } else if (!StringUtil.isUserName(mUserNameStr)) {
                    mUserNameTil.setError("6-20位字符，支持字母、数字及_，需以字母开头");
                    return;
                }
                // Each field that passes has its error turned off and cleared, so a message from
                // an earlier failed attempt does not stay on screen.
                mUserNameTil.setErrorEnabled(false);
                mUserNameTil.setError(null);

                // The phone number is validated here as well as when a code is requested, because
                // the user may edit it after the code was sent.
                mPhoneNumber = mRegisterPhoneEt.getText().toString().trim();
                if (TextUtils.isEmpty(mPhoneNumber)) {
                    mRegisterPhoneTil.setError("请输入手机号码");
                    return;
                } else if (!StringUtil.isPhoneNo(mPhoneNumber)) {
                    mRegisterPhoneTil.setError("手机号码格式有误，请重新输入");
                    return;
                }
                mRegisterPhoneTil.setErrorEnabled(false);
                mRegisterPhoneTil.setError(null);

                String verificationCodeStr = mVerificationCodeEt.getText().toString().trim();
                if (TextUtils.isEmpty(verificationCodeStr)) {
                    mVerificationCodeTil.setError("请输入验证码");
                    return;
                }
                mVerificationCodeTil.setErrorEnabled(false);
                mVerificationCodeTil.setError(null);

                String mUserPasswordStr = mUserPasswordEt.getText().toString().trim();
                if (TextUtils.isEmpty(mUserPasswordStr)) {
                    mUserPasswordTil.setError("请输入密码");
                    return;
                } else if (!StringUtil.isPassword(mUserPasswordStr)) {
                    mUserPasswordTil.setError("6-20位字符，支持数字和字母，区分大小写");
                    return;
                }
                mUserPasswordTil.setErrorEnabled(false);
                mUserPasswordTil.setError(null);

                String mConfirmPasswordStr = mPasswordConfirmEt.getText().toString().trim();
                if (TextUtils.isEmpty(mConfirmPasswordStr)) {
                    mPasswordConfirmTil.setError("请输入确认密码");
                    return;
                } else if (!mUserPasswordStr.equals(mConfirmPasswordStr)) {
                    mPasswordConfirmTil.setError("两次输入的密码不一致");
                    return;
                }
                mPasswordConfirmTil.setErrorEnabled(false);
                mPasswordConfirmTil.setError(null);
                // Only reached when all five fields pass; the zone comes from countryModel, not
                // from the form.
                userPhoneRegister(mUserNameStr, mUserPasswordStr, countryModel.getZone(), mPhoneNumber, verificationCodeStr);
                break;
        }
    }

    /**
     * Applies the same phone checks as the register path but does not return early; the request is
     * sent only from the final else.
     */
    private void getVerificationCode() {
        mPhoneNumber = mRegisterPhoneEt.getText().toString().trim();
        if (TextUtils.isEmpty(mPhoneNumber)) {
            mRegisterPhoneTil.setError("请输入手机号码");
        } else if (!StringUtil.isPhoneNo(mPhoneNumber)) {
            mRegisterPhoneTil.setError("手机号码格式有误，请重新输入");
        } else {
            mRegisterPhoneTil.setErrorEnabled(false);
            mRegisterPhoneTil.setError(null);
            getVerificationCodeRequest(countryModel.getZone(), mPhoneNumber);
        }
    }

    private void userPhoneRegister(String username, String password, String phoneZone, String phoneNo, String verificationCode) {
        // The dialog is kept in a field so that registerPhoneListener or disposeError can dismiss
        // it once the response or error arrives.
        mLoadDialog = LoadDialog.show(mContext, null, "正在注册中...");
        JsonObjectRequest userLoginRequest = mRequest.userPhoneRegister(username, password,
                phoneZone, phoneNo, verificationCode, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        registerPhoneListener(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mRequest.disposeError(mContext, mLoadDialog, error, "注册失败");
                    }
                });
        mQueue.add(userLoginRequest);
    }

    private void registerPhoneListener(JSONObject response) {
        try {
            String resultCode = response.getString("resultCode");
            // Each known server code maps to its own string resource; any unmatched code falls
            // through to the generic failure toast.
            if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                UMengUtil.onEvent(mContext,"register_id");
                MyToast.showShort(mContext, "注册成功，请登录");
                // Success closes this screen right away, and the toast tells the user to log in.
                IntentUtil.finishActivity(this);
            } else if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
                MyToast.showShort(mContext, R.string.regist_01031_000001E);
            } else if (resultCode.equals(ResultCode.result_100002E.resultCode)) {
                MyToast.showShort(mContext, R.string.regist_01032_100002E);
            } else if (resultCode.equals(ResultCode.result_100005E.resultCode)) {
                MyToast.showShort(mContext, R.string.regist_01033_100005E);
            } else if (resultCode.equals(ResultCode.result_100017E.resultCode)) {
                MyToast.showShort(mContext, R.string.regist_01034_100017E);
            } else if (resultCode.equals(ResultCode.result_100007E.resultCode)) {
                MyToast.showShort(mContext, R.string.regist_01035_100007E);
            } else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
                MyToast.showShort(mContext, R.string.regist_010399_999999E);
            } else {
                MyToast.showShort(mContext, "注册失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            MyToast.showShort(mContext, "注册失败");
        } finally {
            // In finally, so the loading dialog is dismissed for every outcome, including a
            // response without a "resultCode" key.
            LoadDialog.dismiss(mLoadDialog);
        }
    }

    /**
     * 发送手机验证码请求
     */
    private void getVerificationCodeRequest(String phoneZone, String phoneNo) {
        // Sends the code request to the app's own server; the countdown starts only after that
        // server answers with the OK result.
        JsonObjectRequest request = mRequest.getVerificationCodeRequest(phoneZone, phoneNo, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                verificationCodeListener(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mRequest.disposeError(mContext, mLoadDialog, error, "发送验证码失败");
            }
        });
        mQueue.add(request);
    }

    /**
     * 发送手机验证码监听
     */
    private void verificationCodeListener(JSONObject response) {
        try {
            String resultCode = response.getString("resultCode");
            // A JSONException from a missing "resultCode" is caught below and shown as the generic
            // send failure.
            if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                MyToast.showShort(mContext, "验证码已发送至你的手机");
                sendPhoneMessage();
            } else if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
                MyToast.showShort(mContext, R.string.regist_01021_000001E);
            } else if (resultCode.equals(ResultCode.result_100005E.resultCode)) {
                MyToast.showShort(mContext, R.string.regist_01022_100005E);
            } else if (resultCode.equals(ResultCode.result_100017E.resultCode)) {
                MyToast.showShort(mContext, R.string.regist_01023_100017E);
            } else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
                MyToast.showShort(mContext, R.string.regist_010299_999999E);
            } else {
                MyToast.showShort(mContext, "发送验证码失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            MyToast.showShort(mContext, "发送验证码失败");
        }
    }

    /**
     * A fresh AsyncTask is created for each countdown, since an AsyncTask instance can be executed
     * only once.
     */
    private void sendPhoneMessage() {
        new AsyncTask<Void, Integer, Void>() {
            @Override
            protected void onPreExecute() {
                // Disabling the button here, on the main thread before the worker starts, prevents
                // a second countdown while this one runs.
                mVerificationCodeTv.setClickable(false);
                // Clears any stop request left over from an earlier countdown so this one can run.
                isInterruptedCountdown = false;
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Publishes the value before sleeping and checks the stop flag after it, so
                    // the label changes once per second and a stop request is noticed within one
                    // second.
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
            protected void onPostExecute(Void aVoid) {
                // Runs both when the loop finishes and when it returns early on the flag, so the
                // button is always re-enabled.
                mVerificationCodeTv.setClickable(true);
                mVerificationCodeTv.setText("获取验证码");
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                // Falls back to 0 if publishProgress gave no value; in practice each call passes
                // one number.
                int countdown = 0;
                if (values.length > 0) {
                    countdown = values[0];
                }
                mVerificationCodeTv.setText(countdown + "");
            }
        }.execute();
    }

    /**
     * SMSSDK reports events off the main thread, so the result, event and data are packed into a
     * Message and posted to mHandler.
     */
    EventHandler eventHandler = new EventHandler() {
        @Override
        public void afterEvent(int event, int result, Object data) {
            // 回调不在主线程，交给主线程的Handler处理
            Message message = new Message();
            // arg1 holds the result and arg2 the event; handleMessage reads them back in that
            // order.
            message.arg2 = event;
            message.arg1 = result;
            message.obj = data;
            mHandler.sendMessage(message);
        }
    };

    /**
     * An anonymous Handler holds a reference to the activity; the annotation only silences the
     * lint warning about that.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int result = msg.arg1;
            int event = msg.arg2;
            Object data = msg.obj;
            // A successful code-request event only shows a toast; successful events of any other
            // type are ignored.
            if (result == SMSSDK.RESULT_COMPLETE) {
                if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) { // 获取验证码成功
                    MyToast.showShort(mContext, "验证码已发送至你的手机");
                }
            } else if (!(event == SMSSDK.EVENT_GET_VERIFICATION_CODE && data instanceof UserInterruptException)) {
                try {
                    ((Throwable) data).printStackTrace();
                    Throwable throwable = (Throwable) data;
                    // Treats the throwable's message as JSON; if the message is not JSON, the
                    // catch logs it and the generic network toast below is shown.
                    JSONObject object = new JSONObject(throwable.getMessage());
                    String des = object.optString("detail");//错误描述
                    object.optString("description");
                    // A non-empty "detail" is shown as the message and also stops the countdown,
                    // so the user can request a code again.
                    if (!TextUtils.isEmpty(des)) {
                        MyToast.showShort(mContext, des);
                        isInterruptedCountdown = true;
                        return;
                    }
                } catch (Exception e) {
                    LogUtil.e("", e);
                }
                // Reached when there is no usable "detail" or parsing failed.
                MyToast.showShort(mContext, "网络异常，请稍后重试");
            }
        }
    };
}
