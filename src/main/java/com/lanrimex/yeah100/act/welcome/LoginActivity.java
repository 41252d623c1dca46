/*
 * Login screen that checks the account and password fields and sends an MD5-hashed login request
 * through the shared LoginAndRegisterRequest, queued on the inherited mQueue. The JSON reply is
 * parsed with Gson into the global Yeah100.loginInfo, and userId and the avatar URL are set from
 * it. When Yeah100.isActivated() holds and the last role is teacher, it opens HomeActivity and
 * saves the credentials to the "yeah100.cfg" preferences. Otherwise it offers a role switch
 * request, which ends the same way on success, or shows a notice. Each request first shows a
 * LoadDialog, which its response listener dismisses in a finally block; on a network error the
 * dialog is passed to disposeError instead.
 */
package com.lanrimex.yeah100.act.welcome;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseActivity;
import com.lanrimex.yeah100.act.menu.HomeActivity;
import com.lanrimex.yeah100.entity.userinfo.LoginInfo;
import com.lanrimex.yeah100.http.HttpURL;
import com.lanrimex.yeah100.util.http.LoginAndRegisterRequest;
import com.lanrimex.yeah100.util.dialog.LoadDialog;
import com.lanrimex.yeah100.utils.CommonUtil;
import com.lanrimex.yeah100.utils.IntentUtil;
import com.lanrimex.yeah100.utils.LogUtil;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.SPUtil;
import com.lanrimex.yeah100.utils.UMengUtil;
import com.lanrimex.yeah100.utils.Yeah100;
import com.lanrimex.yeah100.utils.constant.ResultCode;
import com.lanrimex.yeah100.utils.constant.RoleEnum;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    // 帐号和密码控件，并添加了错误提示
    private TextInputLayout mUserNameTil;
    private TextInputLayout mUserPasswordTil;
    private EditText mUserNameEt;
    private EditText mUserPasswordEt;
    private TextView mLoginTv;
    private TextView mFindPasswordTv;
    private TextView mRegisterTv;
    /**
     * Assigned only on a successful teacher login, just before initConfig, which writes through it
     * and so must run after that assignment.
     */
    private SPUtil spUtil;
    // 网络请求
    private LoginAndRegisterRequest mRequest;
    /**
     * Holds the dialog of the most recent request; starting a new request overwrites it.
     */
    private LoadDialog mLoadDialog;
    // 账号名和密码
    private String mUserName;
    /**
     * Kept as trimmed plain text so it can be hashed again when the credentials are saved after
     * the reply arrives.
     */
    private String mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // initData runs first so mRequest exists before initView attaches the click listeners that
        // can start a request.
        initData();
        initView();
        configView();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        mRequest = LoginAndRegisterRequest.getInstance();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mUserNameTil = (TextInputLayout) findViewById(R.id.login_user_name_til);
        mUserNameEt = (EditText) findViewById(R.id.login_user_name_et);

        mUserPasswordTil = (TextInputLayout) findViewById(R.id.login_user_password_til);
        mUserPasswordEt = (EditText) findViewById(R.id.login_user_password_et);

        mLoginTv = (TextView) findViewById(R.id.login_tv);
        mFindPasswordTv = (TextView) findViewById(R.id.find_password_tv);
        mRegisterTv = (TextView) findViewById(R.id.register_tv);

        mLoginTv.setOnClickListener(this);
        mFindPasswordTv.setOnClickListener(this);
        mRegisterTv.setOnClickListener(this);
    }

    /**
     * 配置控件
     */
    private void configView() {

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
        // Stops the request queue inherited from BaseActivity when this screen is destroyed.
        mQueue.stop();
    }

    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 登录
            case R.id.login_tv:

                // 账号判空
                mUserName = mUserNameEt.getText().toString().trim();
                // The break leaves the switch, so no request is sent and the password is not
                // checked until the account is filled in.
                if (TextUtils.isEmpty(mUserName)) {
                    mUserNameTil.setError("请输入账号");
                    break;
                } else {
                    // 设置此字符类型的错误提示不可见
                    mUserNameTil.setErrorEnabled(false);
                    // 清空错误提示
                    mUserNameTil.setError(null);
                }

                // 密码判空
                mPassword = mUserPasswordEt.getText().toString().trim();
                // Reached only when the account is non-empty; an empty password likewise ends the
                // click without a request.
                if (TextUtils.isEmpty(mPassword)) {
                    mUserPasswordTil.setError("请输入密码");
                    break;
                } else {
                    mUserPasswordTil.setErrorEnabled(false);
                    mUserPasswordTil.setError(null);
                }

                // MD5加密，执行登录请求
                userLogin(mUserName, CommonUtil.string2MD5(mPassword));
                break;

            // 找回密码
            case R.id.find_password_tv:
                IntentUtil.startActivity(this, FindPasswordActivity.class);
                break;

            // 注册
            case R.id.register_tv:
                IntentUtil.startActivity(this, RegisterActivity.class);
                break;
        }
    }

    /**
     * 用户登录
     *
     * @param userName
     * @param password
     */
    private void userLogin(String userName, String password) {
        // Shown before the request is queued; the finally block in userLoginListener closes it on
        // every parsed reply.
        mLoadDialog = LoadDialog.show(mContext, null, "登录中...");

        JsonObjectRequest userLoginRequest = mRequest.userLogin(userName, password,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        userLoginListener(response);
                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mRequest.disposeError(mContext, mLoadDialog, error, "登录失败");
                    }
                }
        );
        // Adding to the queue sends the request asynchronously; one of the two listeners above
        // receives the result.
        mQueue.add(userLoginRequest);
    }

    /**
     * 登录请求的监听事件
     *
     * @param response
     */
    private void userLoginListener(JSONObject response) {
        try {
            // json 转换成实体类
            Gson gson = new Gson();
            // The parsed result replaces any earlier global login info even when the login fails;
            // a body Gson cannot parse throws and is reported by the catch below.
            Yeah100.loginInfo = gson.fromJson(response.toString(), LoginInfo.class);
            // A reply without resultCode is treated as a plain failure, and the finally block
            // still closes the dialog.
            if (Yeah100.loginInfo == null || Yeah100.loginInfo.resultCode == null) {
                MyToast.showShort(mContext, "登录失败");
                return;
            }
            // 取出状态
            String resultCode = Yeah100.loginInfo.resultCode;
            if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                // userInfo is read without a null check; a missing object throws
                // NullPointerException, which the generic catch reports as "登录失败".
                Yeah100.userId = Yeah100.loginInfo.userInfo.id;
                if (Yeah100.loginInfo.userInfo.photoId != null) {
                    // For example, a photoId of "abc.jpg" gives URL_IMAGE_GET + "abc"; replace
                    // removes every ".jpg" in the string, not just a trailing one.
                    Yeah100.userImageUrl = new HttpURL().URL_IMAGE_GET
                            + Yeah100.loginInfo.userInfo.photoId.replace(".jpg", "");
                    LogUtil.d("头像url" + Yeah100.userImageUrl);
                } else {
                    Yeah100.userImageUrl = "";
                }

                // When this is false, the role is set to STUDENT and only a notice is shown, so
                // the user stays on this screen.
                if (Yeah100.isActivated()) {
                    UMengUtil.onProfileSignIn(mUserName);
                    UMengUtil.onEvent(mContext, "login_id");
                    // The isEmpty check keeps equals from running on a null lastRole; any other
                    // role, including none, leads to the switch dialog.
                    if (!TextUtils.isEmpty(Yeah100.loginInfo.userInfo.lastRole)
                            && Yeah100.loginInfo.userInfo.lastRole.equals(RoleEnum.TEACHER.name)) {
                        Yeah100.mRoleEnum = RoleEnum.TEACHER;
                        IntentUtil.startActivity(this, HomeActivity.class, true);
                        // 保存密码和账号
                        spUtil = SPUtil.getSharedPreferences(mContext, "yeah100.cfg");
                        spUtil.putString("j_username", mUserName);
                        // The saved password is the MD5 of the trimmed input, the same value sent
                        // in the login request.
                        spUtil.putString("j_password", CommonUtil.string2MD5(mPassword));
                        // The default of true makes initConfig run when the key has never been
                        // written; initConfig then stores false, so it runs once.
                        if (spUtil.getBoolean("firstLogin", true)) {
                            initConfig();
                        }

                    } else {
                        // 切换为教师身份登录
                        showConvertRoleDialog();
                    }
                } else {
                    Yeah100.mRoleEnum = RoleEnum.STUDENT;
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage("尊敬的用户，目前手机端暂不支持普通身份登录，请登录官网www.exam-portal.example进行老师身份激活" +
                            "操作，激活成功后导入花名册再进行手机阅卷。");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }

            } else if (resultCode.equals(ResultCode.result_100009E.resultCode)) {
                // This code's message comes from the enum's describe field, while the other codes
                // use string resources.
                MyToast.showShort(mContext, ResultCode.result_100009E.describe);
            } else if (resultCode.equals(ResultCode.result_100008E.resultCode)) {
                MyToast.showShort(mContext, R.string.login_02012_100008E);

            } else if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
                MyToast.showShort(mContext, R.string.login_02011_000001E);

            } else if (resultCode.equals(ResultCode.result_100010E.resultCode)) {
                MyToast.showShort(mContext, R.string.login_02014_100010E);

            } else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
                MyToast.showShort(mContext, R.string.login_020199_999999E);
            } else {

                // Any unrecognised code gets the same message as the system-exception code.
                MyToast.showShort(mContext, R.string.login_020199_999999E);
            }
        } catch (Exception e) {
            // Catches parse errors and null fields alike, so any unexpected reply shape ends as a
            // failure toast.
            MyToast.showShort(mContext, "登录失败");
            LogUtil.e("json异常", e);
        } finally {
            // Runs on every path, including the early return for a missing resultCode.
            LoadDialog.dismiss(mLoadDialog);
        }
    }


    /**
     * 显示切换角色弹窗
     */
    private void showConvertRoleDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("暂不支持学生身份登录，是否切换为教师身份登录？");
        builder.setPositiveButton("切换并登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Sends the role change for the session that has just logged in; the login info is
                // already stored globally.
                roleUpdateRequest(RoleEnum.TEACHER);
            }
        });
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * 切换登录身份
     *
     * @param roleEnum
     */
    private void roleUpdateRequest(RoleEnum roleEnum) {
        // The login dialog was closed by userLoginListener's finally before this dialog appeared,
        // so only the new one is tracked here.
        mLoadDialog = LoadDialog.show(mContext, null, "正在切换并登录...");
        JsonObjectRequest request = mRequest.roleUpdateRequest(roleEnum,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        roleUpdateListener(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mRequest.disposeError(mContext, mLoadDialog, error, "登录失败");
                    }
                }
        );
        mQueue.add(request);
    }

    private void roleUpdateListener(JSONObject response) {
        try {
            // A missing resultCode key throws JSONException, which is only printed: no toast
            // appears, but the dialog is still dismissed.
            String resultCode = response.getString("resultCode");
            if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                // Success follows the same steps as a teacher login in userLoginListener: set the
                // role, open HomeActivity, save the credentials and apply first-login defaults.
                Yeah100.mRoleEnum = RoleEnum.TEACHER;
                IntentUtil.startActivity(this, HomeActivity.class, true);
                // 保存密码和账号
                spUtil = SPUtil.getSharedPreferences(mContext,"yeah100.cfg");
                spUtil.putString("j_username", mUserName);
                spUtil.putString("j_password", CommonUtil.string2MD5(mPassword));
                if(spUtil.getBoolean("firstLogin", true)) {
                    initConfig();
                }

            } else {
                MyToast.showLong(mContext, "登录失败");
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        } finally {
            LoadDialog.dismiss(mLoadDialog);
        }
    }

    /**
     * 初始化配置
     */
    private void initConfig(){
        // Clearing the flag first keeps later logins from resetting mute and vibration back to
        // these defaults.
        spUtil.putBoolean("firstLogin", false);
        spUtil.putBoolean("mute", true);
        spUtil.putBoolean("vibration",true);
    }

}
