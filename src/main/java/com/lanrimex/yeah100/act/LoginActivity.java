/*
 * Offers two sign-in modes on one screen: a user name and password login, and a class number and
 * student number check, with one input block shown and the other hidden. initData loads the server
 * config and a prefilled user name, and initView wires the views and starts in mode 1. Pressing
 * login checks the active mode's fields, shows a load dialog and queues a Volley request. The
 * response listeners dismiss the dialog and branch on resultCode. A good login fills the static
 * Yeah100 state, opens the tab screen and stores the user name and hashed password; a good class
 * check opens ClassLoginActivity.
 */
package com.lanrimex.yeah100.act;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrimex.yeah100.utils.Yeah100;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseActivity;
import com.lanrimex.yeah100.act.markingsystem.EMenuActivity;
import com.lanrimex.yeah100.act.menu.FragmentTabActivity;
import com.lanrimex.yeah100.entity.userinfo.LoginInfo;
import com.lanrimex.yeah100.ui.ClearEditText;
import com.lanrimex.yeah100.utils.CommonUtil;
import com.lanrimex.yeah100.utils.IntentUtil;
import com.lanrimex.yeah100.utils.LogUtil;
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
import com.lanrimex.yeah100.util.EnvironmentConfig;
import com.lanrimex.yeah100.util.http.LoginAndRegisterRequest;
import com.lanrimex.yeah100.act.welcome.FindPasswordActivity;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    protected static final String TAG = "LoginActivity";
    /**
     * Hold the trimmed text of the last normal login attempt. The response listener and
     * resendEmail read them after the request returns, so onClick must set them before userLogin
     * runs; mPassword stays plaintext and is hashed only when sent or stored.
     */
    private String mUserName, mPassword;
    // 普通登陆名
    private ClearEditText mUserNameEt;
    // 普通登陆密码
    private ClearEditText mPasswordEt;
    // 班级号,学号
    private String mClassNo, mStudentNo;
    // checkBox选中的标识
    // 普通登陆1,班级登陆2
    private int mLoginFlag = 1;

    /**
     * mRequest is the shared request builder; mLoadDialog is replaced on each login so the
     * callbacks dismiss the dialog of the latest request.
     */
    private LoginAndRegisterRequest mRequest;

    private LoadDialog mLoadDialog;

    private CheckBox mClassLoginCb, mCommonLoginCb;
    private View mClassLoginLL, mCommonLoginLL;
    private TextView mFindPasswordTv;
    private TextView mLoginTv;
    private TextView mOtherLoginTv;

    private ClearEditText mClassNoEt, mStudentNoEt;
    private SPUtil spPublicUtil;
    private SPUtil spUtil;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusAttr(true, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_old);
        // initData must run first, because initView copies the mUserName it resolves into the user
        // name field.
        initData();
        initView();

    }

    private void initData() {
        // 旧版入口：与StartActivity一样先读取res/raw/config中的服务器地址
        EnvironmentConfig.init(mContext);
        mRequest = LoginAndRegisterRequest.getInstance();

        spPublicUtil = SPUtil.getSharedPreferences(mContext,
                "yeah100.cfg");
        // When the launching intent carries a user name, the intent's error message is shown in a
        // dialog and the stored name is ignored; otherwise the name saved in "yeah100.cfg" by the
        // last good login is used, null on a first run, which leaves the field empty.
        mUserName = getIntent().getStringExtra("userName");
        String errorMsg = getIntent().getStringExtra("errorMsg");
        if (mUserName != null)
            PromptDialog.showSimpleDialog(mContext, null, errorMsg);
        else {
            mUserName = spPublicUtil.getString("j_username", null);
        }
    }

    private void initView() {

        mLoginTv = (TextView) findViewById(R.id.user_login);
        mLoginTv.setOnClickListener(this);
        mOtherLoginTv = (TextView) findViewById(R.id.user_other_login);
        mOtherLoginTv.setOnClickListener(this);
        mFindPasswordTv = (TextView) findViewById(R.id.find_password);
        mFindPasswordTv.setOnClickListener(this);
        findViewById(R.id.go_register).setOnClickListener(this);

        mUserNameEt = (ClearEditText) findViewById(R.id.user_name);
        mPasswordEt = (ClearEditText) findViewById(R.id.password);
        if(mUserName!=null) mUserNameEt.setText(mUserName);
        if(mPassword!=null) mPasswordEt.setText(mPassword.subSequence(0, 8));
        // checkbox提示框
        mCommonLoginLL = findViewById(R.id.common_login_ll);
        mClassLoginLL = findViewById(R.id.class_login_ll);
        mClassLoginCb = (CheckBox) findViewById(R.id.part_check_1);
        mCommonLoginCb = (CheckBox) findViewById(R.id.part_check_2);

        // 班级登录
        mClassNoEt = (ClearEditText) findViewById(R.id.class_no_tv);
        mStudentNoEt = (ClearEditText) findViewById(R.id.student_no_tv);
        findViewById(R.id.part_check_ll_1).setOnClickListener(this);
        findViewById(R.id.part_check_ll_2).setOnClickListener(this);

        // Starts in normal login mode, so the normal block is visible and its box checked.
        checkBoxSelect(1);
    }

    /**
     * CheckBox选中逻辑,使一次只能有一个选中
     * @param loginFlag 标记状态<br>1是普通登陆<br>2是班级登陆
     */
    private void checkBoxSelect(int loginFlag) {
        // Only 1 and 2 change the views; any other value is stored but shows nothing, and the
        // login button then sends no request.
        mLoginFlag = loginFlag;
        if (mLoginFlag == 1) {
            setLoginState(View.VISIBLE, View.GONE, true, false);
        } else if (mLoginFlag == 2) {
            setLoginState(View.GONE, View.VISIBLE, false, true);
        }
    }

    /**
     * 设置登录状态的UI
     */
    private void setLoginState(int commonLoginVisibility,
                               int classLoginVisibility, boolean commonLoginIsChecked,
                               boolean classLoginIsChecked) {
        mCommonLoginLL.setVisibility(commonLoginVisibility);
        mClassLoginLL.setVisibility(classLoginVisibility);
        mCommonLoginCb.setChecked(commonLoginIsChecked);
        mClassLoginCb.setChecked(classLoginIsChecked);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_register:
                IntentUtil.startActivity(this, RegisterActivity.class, false,
                        AnimEnum.TRANSLATE_VERTICAL);
                break;
            case R.id.find_password:
                IntentUtil.startActivity(this, FindPasswordActivity.class,
                        false, AnimEnum.TRANSLATE_HORIZONTAL);
                break;
            // 登录逻辑:普通登录或班级登录
            case R.id.user_login:
                // Each failed check toasts, shakes the empty field and breaks out of the switch,
                // so no request is sent until both fields pass StringUtil.stringIsNull.
                if (mLoginFlag == 1) {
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
                    // The server gets the MD5 of the password from CommonUtil.string2MD5, while
                    // mPassword keeps the plaintext for saving and for the activation screen.
                    userLogin(mUserName, CommonUtil.string2MD5(mPassword));
                } else if (mLoginFlag == 2) {
                    mClassNo = mClassNoEt.getText().toString().trim();
                    mStudentNo = mStudentNoEt.getText().toString().trim();
                    if (StringUtil.stringIsNull(mClassNo)) {
                        MyToast.showLong(mContext, "班号不能为空");
                        mClassNoEt.setShakeAnimation();
                        break;
                    }
                    if (StringUtil.stringIsNull(mStudentNo)) {
                        MyToast.showLong(mContext, "学号不能为空");
                        mStudentNoEt.setShakeAnimation();
                        break;
                    }
                    verificationStudent(mClassNo, mStudentNo);
                }
                break;
            case R.id.user_other_login:
                IntentUtil.startActivity(this, EMenuActivity.class, false, AnimEnum.TRANSLATE_HORIZONTAL);
                break;
            // The row part_check_ll_2 selects mode 1 (normal login) and part_check_ll_1 selects
            // mode 2 (class login).
            case R.id.part_check_ll_2:
                checkBoxSelect(1);
                break;
            case R.id.part_check_ll_1:
                checkBoxSelect(2);
                break;
            default:
                break;
        }
    }

    private void verificationStudent(String classNo, String studentNo) {
        // The dialog is tied to mQueue and is closed either first thing in onResponse or by
        // disposeError on a network failure.
        mLoadDialog = LoadDialog.show(mContext, null, "正在登录中...", mQueue);
        JsonObjectRequest userLoginRequest = mRequest.studentVerification(
                classNo, studentNo, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LoadDialog.dismiss(mLoadDialog);
                try {
                    String resultCode = response.getString("resultCode");
                    // Each known code maps to its own string resource, and any other code shows a
                    // generic class login failure. A response with no resultCode throws
                    // JSONException, which is only printed, with the dialog already gone.
                    if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                        Intent intent = new Intent(mContext,
                                ClassLoginActivity.class);
                        // Reads the fields mClassNo and mStudentNo rather than the method
                        // parameters; onClick assigns both just before the call.
                        intent.putExtra("classNo", mClassNo);
                        intent.putExtra("studentNo", mStudentNo);
                        startActivity(intent);
                        IntentUtil.startActivityTransition(
                                LoginActivity.this,
                                AnimEnum.TRANSLATE_VERTICAL);
                    }

                    else if (resultCode
                            .equals(ResultCode.result_000001E.resultCode)) {
                        PromptDialog.showSimpleDialog(mContext, null,
                                R.string.class_06111_000001E);
                    }
                    else if (resultCode
                            .equals(ResultCode.result_200001E.resultCode)) {
                        PromptDialog.showSimpleDialog(mContext, null,
                                R.string.class_06112_200001E);
                    }
                    else if (resultCode
                            .equals(ResultCode.result_200003E.resultCode)) {
                        PromptDialog.showSimpleDialog(mContext, null,
                                R.string.class_06113_200003E);
                    }
                    else if (resultCode
                            .equals(ResultCode.result_200005E.resultCode)) {
                        PromptDialog.showSimpleDialog(mContext, null,
                                R.string.class_06114_200005E);
                    }
                    else if (resultCode
                            .equals(ResultCode.result_system_exception_999999E.resultCode)) {
                        PromptDialog.showSimpleDialog(mContext, null,
                                R.string.class_061199_999999E);
                    } else {
                        PromptDialog.showSimpleDialog(mContext, null,
                                "班级登录失败!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mRequest.disposeError(mContext, mLoadDialog, error,
                        "班级登录失败!", false, true);
            }
        });
        // The request is added and the queue started on each login.
        mQueue.add(userLoginRequest);
        mQueue.start();
    }

    Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            Log.i(TAG, response.toString());
            LoadDialog.dismiss(mLoadDialog);
            Gson gson = new Gson();
            // Gson maps the whole response into LoginInfo and stores it in the static
            // Yeah100.loginInfo, which other screens read; it is overwritten on error codes too.
            Yeah100.loginInfo = gson.fromJson(response.toString(),
                    LoginInfo.class);
            if (Yeah100.loginInfo != null
                    && Yeah100.loginInfo.resultCode != null) {
                String resultCode = Yeah100.loginInfo.resultCode;
                if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                    // The role is TEACHER only when the account is activated and lastRole is
                    // non-empty and equals RoleEnum.TEACHER.name. For example, an activated
                    // account with an empty lastRole gets STUDENT, and so does any account that is
                    // not activated.
                    if (Yeah100.isActivated()) {
                        if (!StringUtil.stringIsNull(Yeah100.loginInfo.userInfo.lastRole) &&
                                Yeah100.loginInfo.userInfo.lastRole.equals(RoleEnum.TEACHER.name)) {
                            Yeah100.mRoleEnum = RoleEnum.TEACHER;
                        } else {
                            Yeah100.mRoleEnum = RoleEnum.STUDENT;
                        }
                    } else {
                        Yeah100.mRoleEnum = RoleEnum.STUDENT;
                    }
                    // 记录用户id,方便其他界面直接获取
                    Yeah100.userId = Yeah100.loginInfo.userInfo.id;
                    if (Yeah100.loginInfo.userInfo.photoId != null) {
                        // Avatar URL is URL_IMAGE_GET followed by photoId with ".jpg" removed, so
                        // photoId "abc.jpg" gives the base URL plus "abc"; replace removes every
                        // ".jpg" in the id.
                        Yeah100.userImageUrl = new HttpURL().URL_IMAGE_GET + Yeah100.loginInfo.userInfo.photoId.replace(".jpg", "");
                        LogUtil.d("头像url"+ Yeah100.userImageUrl);
                    } else
                        Yeah100.userImageUrl = "";
                    UMengUtil.onProfileSignIn(mUserName);
                    IntentUtil.startActivity(LoginActivity.this, FragmentTabActivity.class,
                            true, AnimEnum.TRANSLATE_HORIZONTAL);
                    // The name and MD5 password go to "yeah100.cfg", the file initData reads
                    // j_username from on the next start; the hash is also written to the default
                    // preferences.
                    spPublicUtil = SPUtil.getSharedPreferences(mContext, "yeah100.cfg");
                    spPublicUtil.putString("j_username", mUserName);
                    spPublicUtil.putString("j_password", CommonUtil.string2MD5(mPassword));
                    spUtil = SPUtil.getSharedPreferences(mContext);
                    spUtil.putString("j_password", CommonUtil.string2MD5(mPassword));
                    // firstLogin defaults to true, so initConfig runs once, until it writes false.
                    if (spUtil.getBoolean("firstLogin", true)) {
                        initConfig();
                    }
                } else if (resultCode
                        .equals(ResultCode.result_100009E.resultCode)) {
                    // Code 100009E opens the dialog that leads to the activation screen instead of
                    // a plain message.
                    resendEmail();
                } else if (resultCode
                        .equals(ResultCode.result_100008E.resultCode)) {
                    PromptDialog.showSimpleDialog(mContext, null,
                            R.string.login_02012_100008E);
                    // Code 100008E shakes both fields, since either the name or the password may
                    // be the wrong one.
                    mUserNameEt.setShakeAnimation();
                    mPasswordEt.setShakeAnimation();
                } else if (resultCode
                        .equals(ResultCode.result_000001E.resultCode)) {
                    PromptDialog.showSimpleDialog(mContext, null,
                            R.string.login_02011_000001E);
                } else if (resultCode
                        .equals(ResultCode.result_100010E.resultCode)) {
                    PromptDialog.showSimpleDialog(mContext, null,
                            R.string.login_02014_100010E);
                } else if (resultCode
                        .equals(ResultCode.result_system_exception_999999E.resultCode)) {
                    PromptDialog.showSimpleDialog(mContext, null,
                            R.string.login_020199_999999E);

                } else
                    PromptDialog.showSimpleDialog(mContext, null, "登陆失败");
            } else
                MyToast.showLong(mContext, "登录异常！");

        }

        // The confirm button opens RegisterSuccessActivity with the user name and plaintext
        // password but no "email" extra, which makes that screen send the verification email at
        // once without a load dialog.
        private void resendEmail() {
            PromptDialog promptDialog = new PromptDialog(mContext, null,
                    ResultCode.result_100009E.describe);
            promptDialog.setOnConfirmButton("激活",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(mContext,
                                    RegisterSuccessActivity.class);
                            intent.putExtra("userName", mUserName);
                            intent.putExtra("password", mPassword);
                            startActivity(intent);
                            IntentUtil.startActivityTransition(
                                    LoginActivity.this,
                                    AnimEnum.TRANSLATE_HORIZONTAL);
                            dialog.dismiss();
                        }
                    });
            promptDialog.setOnCancelButton("取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            promptDialog.show();
        }
    };
    /**
     * Shared by every normal login; disposeError gets the dialog of the latest request.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            mRequest.disposeError(mContext, mLoadDialog, error,
                    "登录失败", false, true);
        }
    };

    /**
     * The password argument is already the MD5 hash; listener and errorListener handle the
     * response.
     */
    private void userLogin(String userName, String password) {
        mLoadDialog = LoadDialog.show(mContext, null, "正在登录中...", mQueue);
        JsonObjectRequest userLoginRequest = mRequest.userLogin(userName,
                password, listener, errorListener);
        mQueue.add(userLoginRequest);
        mQueue.start();
    }

    /**
     * 初始化配置
     */
    private void initConfig() {
        // Called only after spUtil is assigned in the success branch; writes default settings once
        // per install.
        spUtil.putBoolean("firstLogin", false);
        spUtil.putBoolean("mute", true);
        spUtil.putBoolean("vibration", true);
    }
}
