/*
 * Drives a password-reset screen: the user enters a phone number, asks for a verification code,
 * then submits the code with a new password typed twice. onClick checks input field by field,
 * shows the error on the matching TextInputLayout and stops at the first failure. Valid input is
 * sent through LoginAndRegisterRequest requests queued on mQueue, and each JSON resultCode is
 * mapped to a toast. A successful code request starts a countdown AsyncTask that locks the code
 * button; SMS SDK events are forwarded as Messages to mHandler, which can stop that countdown
 * through the shared isInterruptedCountdown flag, as onDestroy also does.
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
import com.lanrimex.yeah100.utils.constant.ResultCode;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码
 */
public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar mToolbar;
    /** 找回密码布局，填写手机号 */
    private EditText mFindPasswordPhoneEt;
    /**
     * Each EditText has a TextInputLayout partner, and validation errors are shown on the partner
     * rather than on the EditText itself.
     */
    private TextInputLayout         mFindPasswordPhoneTil;
    private TextView                mVerificationCodeTv;
    /** 填写验证码 */
    private EditText                mVerificationCodeEt;
    private TextInputLayout         mVerificationCodeTil;
    /** 填写密码 */
    private EditText                mUserPasswordEt;
    private TextInputLayout         mUserPasswordTil;
    /** 填写确认密码 */
    private EditText                mPasswordConfirmEt;
    private TextInputLayout         mPasswordConfirmTil;
    /** 完成按钮 */
    private TextView                mFindPasswordGoTv;

    /**
     * 变量
     */
    private String        mPhoneNumber;
    /**
     * Set only by changePasswordByPhoneRequest; it is dismissed in changePasswordByPhoneListener's
     * finally block and is also passed to disposeError when a request fails.
     */
    private LoadDialog    mLoadDialog;
    /**
     * Seconds for the code-button countdown: doInBackground publishes 60, 59, … 1, sleeping one
     * second after each, so the button stays locked for about 60 seconds.
     */
    private int           mAwaitTime = 60;          //等待时间
    /**
     * Filled with fixed values in initData; only its zone is read, and it is sent as phoneZone
     * with both the code request and the change-password request.
     */
    private CountryModel  countryModel;             //网络请求数据model
    /** 网络请求 */
    private LoginAndRegisterRequest mRequest;

    /**
     * initData runs first so mRequest and the SMS handler are ready, and initView must precede
     * configView because configView uses mToolbar.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);

        initData();
        initView();
        configView();
    }

    /**
     * 初始化数据和事件
     */
    private void initData() {
        mRequest = LoginAndRegisterRequest.getInstance();
        countryModel = new CountryModel();
        countryModel.setName("中国");
        countryModel.setOrder("42");
        countryModel.setZone("86");
        // 初始化短信验证码
        SMSSDK.initSDK(mContext,"YOUR_SMSSDK_APP_KEY", "YOUR_SMSSDK_APP_SECRET");
        // eventHandler is a field initializer, so it is already built when onCreate runs; the same
        // instance is unregistered in onDestroy.
        SMSSDK.registerEventHandler(eventHandler);
    }

    /**
     * 初始化Views
     */
    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.find_password_toolbar);
        mFindPasswordPhoneEt      = (EditText) findViewById(R.id.find_user_phone_et);
        mFindPasswordPhoneTil = (TextInputLayout) findViewById(R.id.find_user_phone_til);
        mVerificationCodeTv = (TextView) findViewById(R.id.find_verification_tv);
        mVerificationCodeEt        = (EditText) findViewById(R.id.find_user_verification_et);
        mVerificationCodeTil = (TextInputLayout) findViewById(R.id.find_user_verification_til);
        mUserPasswordEt    = (EditText) findViewById(R.id.find_user_password_et);
        mUserPasswordTil = (TextInputLayout) findViewById(R.id.find_user_password_til);
        mPasswordConfirmEt = (EditText) findViewById(R.id.find_password_confirm_et);
        mPasswordConfirmTil = (TextInputLayout) findViewById(R.id.find_password_confirm_til);
        mFindPasswordGoTv = (TextView) findViewById(R.id.find_password_go_tv);

        // Only these two views are routed to onClick, and the switch there matches on exactly
        // their ids.
        mVerificationCodeTv.setOnClickListener(this);
        mFindPasswordGoTv.setOnClickListener(this);
    }

    /**
     * 配置Views
     */
    private void configView() {
        mToolbar.setTitle("找回密码");
        setSupportActionBar(mToolbar);
        // getSupportActionBar returns the toolbar installed on the line above, so it is non-null
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //关闭页面
                finishActivity();
            }
        });
    }
    /**
     * 返回键被监听
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key is consumed and sent to finishActivity so IntentUtil closes the screen
        // instead of the default back handling; every other key goes to the superclass.
        boolean r = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {//返回键
            finishActivity();
            r = true;
        } else {
            r = super.onKeyUp(keyCode, event);
        }
        return r;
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
        //销毁所有请求
        mQueue.stop();
        SMSSDK.unregisterEventHandler(eventHandler);
        // doInBackground checks this flag after each one-second sleep, so a running countdown loop
        // ends within about a second of destruction.
        isInterruptedCountdown = true;
    }
    private void finishActivity() {
        IntentUtil.finishActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.find_verification_tv:
                getVerificationCode();
                break;
            case R.id.find_password_go_tv:
                //先对输入进行检查
                mPhoneNumber = mFindPasswordPhoneEt.getText().toString().trim();
                if (TextUtils.isEmpty(mPhoneNumber)) {
                    mFindPasswordPhoneTil.setError("请输入手机号码");
                    break;
                } else if (!(StringUtil.isPhoneNo(mPhoneNumber))) {
                    mFindPasswordPhoneTil.setError("手机号码格式有误，请重新输入");
                    break;
                } else {
                    // Disabling the error and clearing its text removes an error left from an
                    // earlier failed attempt.
                    mFindPasswordPhoneTil.setErrorEnabled(false);
                    mFindPasswordPhoneTil.setError(null);
                }
                String verificationCodeStr = mVerificationCodeEt.getText().toString().trim();
                if(TextUtils.isEmpty(verificationCodeStr)) {
                    mVerificationCodeTil.setError("请输入验证码");
                    break;
                } else {
                    mVerificationCodeTil.setErrorEnabled(false);
                    mVerificationCodeTil.setError(null);
                }
                String mUserPasswordStr = mUserPasswordEt.getText().toString().trim();
                if (TextUtils.isEmpty(mUserPasswordStr)) {
                    mUserPasswordTil.setError("请输入密码");
                    break;
                } else if (!StringUtil.isPassword(mUserPasswordStr)) {
                    mUserPasswordTil.setError("6-20位字符，支持数字和字母，区分大小写");
                    break;
                } else {
                    mUserPasswordTil.setErrorEnabled(false);
                    mUserPasswordTil.setError(null);
                }
                String  mConfirmPasswordStr = mPasswordConfirmEt.getText().toString().trim();
                if (TextUtils.isEmpty(mConfirmPasswordStr)) {
                    mPasswordConfirmTil.setError("请输入确认密码");
                    break;
                } else if (!mUserPasswordStr.equals(mConfirmPasswordStr)) {
                    mPasswordConfirmTil.setError("两次输入的密码不一致");
                    break;
                } else {
                    mPasswordConfirmTil.setErrorEnabled(false);
                    mPasswordConfirmTil.setError(null);
                }
                //请求网络修改密码
                changePasswordByPhoneRequest(mPhoneNumber, countryModel.getZone(), mUserPasswordStr, verificationCodeStr);
        }
    }

    /** 获取验证码,开始计时 */
    private void getVerificationCode() {
        // No countdown check is needed here, because onPreExecute makes the code button
        // unclickable until onPostExecute restores it.
        mPhoneNumber = mFindPasswordPhoneEt.getText().toString().trim();
        if (TextUtils.isEmpty(mPhoneNumber)) {
            //提示输入手机号码
            mFindPasswordPhoneTil.setError("请输入手机号码");
        } else if (!StringUtil.isPhoneNo(mPhoneNumber)) {
            //提示输入手机号码格式问题
            mFindPasswordPhoneTil.setError("手机号码格式有误，请重新输入");
        } else {
            mFindPasswordPhoneTil.setErrorEnabled(false);
            mFindPasswordPhoneTil.setError(null);
            //请求网络
            getPhoneVerificationCodeRequest(countryModel.getZone(),mPhoneNumber);
        }
    }

    /**
     * 根据手机号找回密码
     * 网络请求
     * @param phoneNo 手机号
     * @param phoneZone 行政号
     * @param password 密码
     * @param verificationCode 验证码
     */
    private void changePasswordByPhoneRequest(String phoneNo, String phoneZone, String password, String verificationCode) {
        // The dialog is shown before the request is queued and is dismissed either by the response
        // listener's finally block or through disposeError.
        mLoadDialog = LoadDialog.show(mContext, null, "正在修改...");
        JsonObjectRequest request = mRequest.changePasswordByPhoneRequest(phoneNo, phoneZone, password, verificationCode, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                changePasswordByPhoneListener(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mRequest.disposeError(mContext, mLoadDialog, error, "修改密码失败");
            }
        });
        mQueue.add(request);
    }

    /**
     * 根据手机找回密码成功的监听
     * @param response
     */
    private void changePasswordByPhoneListener(JSONObject response) {
        try {
            // getString throws JSONException when "resultCode" is missing, which lands in the
            // catch block and shows the generic failure toast.
            String resultCode = response.getString("resultCode");
            if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                MyToast.showShort(mContext, "修改密码成功");
                // Only a successful change closes the screen; every other code shows a message and
                // leaves the form open for another try.
                IntentUtil.finishActivity(this);
            } else if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
                MyToast.showShort(mContext, R.string.login_02031_000001E);
            } else if (resultCode.equals(ResultCode.result_100019E.resultCode)) {
                MyToast.showShort(mContext, R.string.login_02032_100019E);
            } else if (resultCode.equals(ResultCode.result_100017E.resultCode)) {
                MyToast.showShort(mContext, R.string.login_02033_100017E);
            } else if (resultCode.equals(ResultCode.result_100007E.resultCode)) {
                MyToast.showShort(mContext, R.string.login_02034_100007E);
            } else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
                MyToast.showShort(mContext, R.string.login_020399_999999E);
            } else {
                MyToast.showShort(mContext, "修改密码失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            MyToast.showShort(mContext, "修改密码失败");
        } finally {
            // Runs for every response, including a JSONException, so the loading dialog never
            // stays up after the server answers.
            LoadDialog.dismiss(mLoadDialog);
        }
    }

    /**
     * 网络请求
     * 获取手机号验证码
     * @param phoneNo    手机号
     * @param phoneZone   电话行政号
     */
    private void getPhoneVerificationCodeRequest(String phoneZone, String phoneNo) {
        // No loading dialog is shown for this request; the user sees only toasts.
        JsonObjectRequest request = mRequest.getPasswordPhoneVerificationCodeRequest(phoneZone, phoneNo, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                phoneVerificationCodeListener(response);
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
     * 发送手机短信验证码成功的监听
     * @param response
     */
    private void phoneVerificationCodeListener(JSONObject response) {
        try {
            String resultCode = response.getString("resultCode");
            if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                MyToast.showShort(mContext, "验证码已发送至你的手机");
                // The countdown starts only when the server returns result_ok, so a failed request
                // leaves the code button clickable.
                sendPhoneMessage();
            } else if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
                MyToast.showShort(mContext, R.string.login_02021_000001E);
            } else if (resultCode.equals(ResultCode.result_100019E.resultCode)) {
                MyToast.showShort(mContext, R.string.login_02022_100019E);
            } else if (resultCode.equals(ResultCode.result_100017E.resultCode)) {
                MyToast.showShort(mContext, R.string.login_02023_100017E);
            } else if (resultCode.equals(ResultCode.result_100022E.resultCode)) {
                MyToast.showShort(mContext, R.string.login_02024_100022E);
            } else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
                MyToast.showShort(mContext, R.string.login_020299_999999E);
            } else {
                MyToast.showShort(mContext, "发送验证码失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            MyToast.showShort(mContext, "发送验证码失败");
        }
    }

    /** 设置计时器 */
    private volatile boolean isInterruptedCountdown = false;  //是否打断计时
    /**
     * isInterruptedCountdown is volatile because it is written on the UI thread (onPreExecute,
     * mHandler, onDestroy) and read on the AsyncTask worker thread in doInBackground.
     */
    private void sendPhoneMessage() {

        AsyncTask<Void, Integer, Void> countDownTask = new AsyncTask<Void, Integer, Void>() {
            @Override
            protected void onPreExecute() {
                //在子任务开始前调用
                mVerificationCodeTv.setClickable(false);
                // Resetting the flag here keeps a stop left over from an earlier countdown or SMS
                // error from ending this one at once.
                isInterruptedCountdown = false;
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Trace: i=60 publishes "60" and sleeps, down to i=1 publishing "1"; then the
                    // loop ends and onPostExecute restores the label, while a set flag returns
                    // early after the current sleep.
                    for (int i = mAwaitTime; i > 0; i--) {
                        publishProgress(i);//进行进度广播
                        Thread.sleep(1000);  //广播进度后睡眠一秒
                        if (isInterruptedCountdown) {
                            return null;
                        }
                    }
                } catch (InterruptedException e) {
                    // An interruption ends the loop but doInBackground still returns normally, so
                    // onPostExecute still unlocks the button.
                    LogUtil.e("中断异常", e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                //子任务执行结束后调用
                mVerificationCodeTv.setClickable(true);
                mVerificationCodeTv.setText("获取验证码");
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                //更新进度的方法
                int i = 0;
                // With no values published, the label would show 0.
                if (values.length > 0) {
                    i = values[0];
                }
                mVerificationCodeTv.setText("" + i);
            }


        };
        // A new task is built for each successful code request; the unclickable button prevents a
        // second one from starting during a countdown.
        countDownTask.execute();
    }

    // 返回事件监听
    EventHandler eventHandler = new EventHandler() {
        @Override
        public void afterEvent(int event, int result, Object data) {
            // result goes into arg1 and event into arg2; handleMessage reads the same fields, so
            // swapping them would confuse success with event type.
            Message msg = new Message();
            msg.arg2 = event;
            msg.arg1 = result;
            msg.obj = data;
            // Handing the event to mHandler lets the toasts and the flag change run on the thread
            // whose looper created the handler, the activity's main thread.
            mHandler.sendMessage(msg);
        }
    };

    /**
     * 发送短信验证码，返回结果状态监听
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            int result = msg.arg1;
            int event = msg.arg2;
            Object data = msg.obj;

            // result -1 表示成功，event 2 为获取验证码
            if (result == -1) {
                if (event == 2) {
                    MyToast.showShort(mContext, "验证码已发送至你的手机");
                }
            } else {
                // A UserInterruptException on the code event is dropped without any toast.
                if ((event == 2) && (data != null) && (data instanceof UserInterruptException)) {
                    return;
                }
                try {
                    Throwable throwable = (Throwable) data;
                    throwable.printStackTrace();
                    // If data is null, is not a Throwable, or its message is not JSON, an
                    // exception is thrown, caught below, and the generic network toast is shown.
                    JSONObject object = new JSONObject(throwable.getMessage());
                    String des = object.optString("detail");
                    String error = object.optString("description");

                    // A non-empty "detail" is shown as the toast and stops the countdown;
                    // otherwise control falls through to the generic network message.
                    if (!TextUtils.isEmpty(des)) {
                        MyToast.showShort(mContext, des);
                        isInterruptedCountdown = true;
                        return;
                    }
                } catch (Exception e) {
                    LogUtil.e("", e);
                }
                MyToast.showShort(mContext, "网络异常，请稍后重试");
            }
        }
    };


}
