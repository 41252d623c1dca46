/*
 * Edits one field of the logged-in user's profile, picked by the int extra "flag": 4097 phone
 * number, 4098 email, 4099 nickname, 4100 motto. initView sets the title, hint, length limit and
 * validators for that field. On send, setTempUserInfo snapshots the shared
 * Yeah100.loginInfo.userInfo, and the new value is written straight into that shared object.
 * updateUserInfo then sends the object through SettingRequest on the Volley queue. Phone and email
 * first need the password field to pass in checkPwd. Whenever the server answer is not result_ok,
 * or the request fails, the callbacks put the snapshot back as the shared user info.
 */
package com.lanrimex.yeah100.act;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.andreabaccega.formedittextvalidator.EmptyValidator;
import com.andreabaccega.formedittextvalidator.Validator;
import com.andreabaccega.widget.FormEditText;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrimex.yeah100.utils.Yeah100;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseActivity;
import com.lanrimex.yeah100.entity.userinfo.UserInfo;
import com.lanrimex.yeah100.utils.CommonUtil;
import com.lanrimex.yeah100.utils.IntentUtil;
import com.lanrimex.yeah100.utils.LogUtil;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.ResourcesUtil;
import com.lanrimex.yeah100.utils.SPUtil;
import com.lanrimex.yeah100.utils.StringUtil;
import com.lanrimex.yeah100.utils.constant.AnimEnum;
import com.lanrimex.yeah100.utils.constant.ResultCode;
import com.lanrimex.yeah100.util.dialog.InputDialog;
import com.lanrimex.yeah100.util.dialog.LoadDialog;
import com.lanrimex.yeah100.util.dialog.PromptDialog;
import com.lanrimex.yeah100.http.SettingRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户信息更新
 */
public class UserInfoUpdateActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Loading dialog shown by updateUserInfo and dismissed by both response callbacks.
     */
    private LoadDialog mLoadDialog;
    private SettingRequest mRequest;
    private InputDialog inputDialog;
    /**
     * Trimmed text of the content field, read on each send and used by checkPwd.
     */
    private String mEtContent;

    private FormEditText mPwdFet;
    private FormEditText mContentEd;

    private TextView mTitleTv;
    private ImageButton mBackBt;
    private TextView mSendRequestTv;

    /**
     * Holds the "flag" extra and decides which profile field this screen edits and saves; it is -1
     * when the extra is absent.
     */
    private int flag = 0;
    /**
     * Assigned only in the send branch of onClick, before checkPwd runs the password validator
     * that reads it, so that validator depends on this order.
     */
    private SPUtil spUtil;
    /**
     * Copy of the user info taken before each send; the failure paths assign this object itself
     * back as the shared user info.
     */
    private UserInfo mTempUserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo_update);
        initData();
        initView();
    }


    private void initData() {
        mRequest = SettingRequest.getInstance();
    }


    private void initView() {
        mContentEd = (FormEditText) findViewById(R.id.info_update_fet);
        mPwdFet = (FormEditText) findViewById(R.id.pwd_fet);
        mPwdFet.setOnClickListener(this);
        // The password passes when the MD5 of the typed text, via CommonUtil.string2MD5, equals
        // the value stored under "j_password".
        mPwdFet.addValidator(new Validator("密码不正确") {
            @Override
            public boolean isValid(EditText et) {
                String inputPwd = et.getText().toString();
                String pwd = spUtil.getString("j_password", null);
                return pwd.equals(CommonUtil.string2MD5(inputPwd));
            }
        });
        mTitleTv = (TextView) findViewById(R.id.update_title);
        mBackBt = (ImageButton) findViewById(R.id.header_back);
        mSendRequestTv = (TextView) findViewById(R.id.send_request);
        mBackBt.setOnClickListener(this);
        mSendRequestTv.setOnClickListener(this);
        // With no matching flag, none of the branches below applies, so the limit stays 128 and
        // the field gets only the empty check.
        flag = getIntent().getIntExtra("flag", -1);
        int maxLength = 128;

        if (flag == 4097) {
            mPwdFet.setVisibility(View.VISIBLE);
            mTitleTv.setText("修改手机号码");
            mContentEd.setHint("请输入手机号码");
            mContentEd.setText(getIntent().getStringExtra("content"));
            mContentEd.addValidator(new Validator("请填写正确的手机号码") {
                @Override
                public boolean isValid(EditText et) {
                    return StringUtil.isPhoneNo(et.getText().toString());
                }
            });
            // Eleven characters is also the length StringUtil.isPhoneNo is checked against by the
            // validator above.
            maxLength = 11;
        } else if (flag == 4098) {
            mPwdFet.setVisibility(View.VISIBLE);
            mTitleTv.setText("修改邮箱");
            mContentEd.setHint("请输入邮箱地址");
            mContentEd.setText(getIntent().getStringExtra("content"));
            mContentEd.addValidator(new Validator("请输入正确的邮箱") {
                @Override
                public boolean isValid(EditText et) {
                    return StringUtil.isEmail(et.getText().toString());
                }
            });
            maxLength = 64;
        } else if (flag == 4099) {
            mTitleTv.setText(ResourcesUtil.getString(mContext, R.string.update_nickname));
            mContentEd.setHint("请输入昵称");
            mContentEd.setText(getIntent().getStringExtra("content"));
            maxLength = 256;
        } else if (flag == 4100) {

            mTitleTv.setText("修改座右铭");
            mContentEd.setHint("请输入座右铭");
            mContentEd.setText(getIntent().getStringExtra("content"));
            // The motto is the only multi-line field, so it gets a top-aligned box at least four
            // lines tall that grows with its content.
            mContentEd.setSingleLine(false);
            mContentEd.setMinLines(4);
            mContentEd.setGravity(Gravity.TOP);
            int padding = CommonUtil.dip2px(mContext, 12);
            mContentEd.setPadding(padding, padding, padding, padding);
            mContentEd.setMinHeight(CommonUtil.dip2px(mContext, 45));
            ViewGroup.LayoutParams params = mContentEd.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mContentEd.setLayoutParams(params);
            maxLength = 1024;
        }

        // setFilters replaces the whole filter array, so this length cap is the only input filter
        // the field keeps.
        mContentEd.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        // The hint set above doubles as the message shown when the field is left empty.
        mContentEd.addValidator(new EmptyValidator(mContentEd.getHint().toString()));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                IntentUtil.finishActivity(this, AnimEnum.TRANSLATE_HORIZONTAL);
                break;
            case R.id.send_request:

                // The snapshot must be taken before any field of the shared user info is changed,
                // so the callbacks can roll back to it.
                setTempUserInfo();

                spUtil = SPUtil.getSharedPreferences(mContext);
                mEtContent = mContentEd.getText().toString().trim();

                // Runs every validator added in initView: the empty check, plus the phone or email
                // format check for 4097 and 4098.
                if (mContentEd.testValidity()) {
                    // 手机号码和邮箱需先校验密码，由checkPwd()发起更新
                    if (flag == 4097) {
                        if (mContentEd.testValidity()) {
                            checkPwd();
                        }
                        break;
                    }
                    if (flag == 4098) {
                        if (mContentEd.testValidity()) {
                            checkPwd();
                        }
                        break;
                    }
                    if (flag == 4099) {
                        // The shared object is changed before the server confirms; listener and
                        // errorListener roll it back if the update fails.
                        Yeah100.loginInfo.userInfo.nickName = mEtContent;
                    } else if (flag == 4100) {
                        Yeah100.loginInfo.userInfo.motto = mEtContent;
                    }

                    updateUserInfo(Yeah100.loginInfo.userInfo);
                }

                break;
            default:
                break;
        }
    }


    /**
     * Sends the phone or email change only when the password field validates. Any flag other than
     * 4098 is treated as a phone change and also sets the zone to "86". When the password is
     * rejected, nothing is sent and the snapshot is put back.
     */
    private void checkPwd() {
        if (mPwdFet.testValidity()) {
            if (flag == 4098) {
                Yeah100.loginInfo.userInfo.email = mEtContent;
            } else {
                Yeah100.loginInfo.userInfo.phoneNo = mEtContent;
                Yeah100.loginInfo.userInfo.phoneZone = "86";
            }
            updateUserInfo(Yeah100.loginInfo.userInfo);
        } else {
            Yeah100.loginInfo.userInfo = mTempUserInfo;
        }
    }

    /**
     * Copies field by field into a new UserInfo; a field not listed here would be lost when the
     * snapshot replaces the shared object.
     */
    private void setTempUserInfo() {
        mTempUserInfo = new UserInfo();
        mTempUserInfo.id = Yeah100.loginInfo.userInfo.id;
        mTempUserInfo.name = Yeah100.loginInfo.userInfo.name;
        mTempUserInfo.nickName = Yeah100.loginInfo.userInfo.nickName;
        mTempUserInfo.motto = Yeah100.loginInfo.userInfo.motto;
        mTempUserInfo.photoId = Yeah100.loginInfo.userInfo.photoId;
        mTempUserInfo.phoneNo = Yeah100.loginInfo.userInfo.phoneNo;
        mTempUserInfo.phoneZone = Yeah100.loginInfo.userInfo.phoneZone;
        mTempUserInfo.email = Yeah100.loginInfo.userInfo.email;
        mTempUserInfo.lastLoginOn = Yeah100.loginInfo.userInfo.lastLoginOn;
        mTempUserInfo.classId = Yeah100.loginInfo.userInfo.classId;
        mTempUserInfo.className = Yeah100.loginInfo.userInfo.className;
    }

    /**
     * Handles the server answer. result_ok shows a toast and closes the screen. The listed error
     * codes each show their own string resource, and any other code shows a generic failure
     * dialog.
     */
    Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
            LoadDialog.dismiss(mLoadDialog);
            // Starts as "" so the finally block can compare it even when reading "resultCode"
            // throws; in that case it is not ok and the snapshot is restored.
            String resultCode = "";
            try {
                resultCode = response.getString("resultCode");
                if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                    MyToast.showLong(mContext, "修改成功");
                    IntentUtil.finishActivity(UserInfoUpdateActivity.this, AnimEnum.TRANSLATE_HORIZONTAL);

                } else if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
                    PromptDialog.showSimpleDialog(mContext, null, R.string.user_info_03021_000001E);

                } else if (resultCode.equals(ResultCode.result_100012E.resultCode)) {
                    PromptDialog.showSimpleDialog(mContext, null, R.string.user_info_03022_100012E);

                } else if (resultCode.equals(ResultCode.result_100002E.resultCode)) {
                    PromptDialog.showSimpleDialog(mContext, null, R.string.user_info_03023_100002E);

                } else if (resultCode.equals(ResultCode.result_100005E.resultCode)) {
                    PromptDialog.showSimpleDialog(mContext, null, R.string.user_info_03024_100005E);

                } else if (resultCode.equals(ResultCode.result_100013E.resultCode)) {
                    PromptDialog.showSimpleDialog(mContext, null, R.string.user_info_03025_100013E);

                } else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
                    PromptDialog.showSimpleDialog(mContext, null, R.string.user_info_030299_999999E);

                } else {
                    PromptDialog.showSimpleDialog(mContext, null, "信息更新失败");
                }

            } catch (JSONException e) {
                LogUtil.e("JSON异常", e);
            } finally {
                LoadDialog.dismiss(mLoadDialog);
                if (!resultCode.equals(ResultCode.result_ok.resultCode)) Yeah100.loginInfo.userInfo = mTempUserInfo;
            }
        }

    };

    /**
     * Transport failures also restore the snapshot before SettingRequest reports the error and
     * handles the loading dialog.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            Yeah100.loginInfo.userInfo = mTempUserInfo;
            mRequest.disposeError(mContext, mLoadDialog, error, "更新出现失败", false, true);
        }

    };

    private void updateUserInfo(UserInfo userInfo) {

        // inputDialog is dismissed only if one has been set.
        if (inputDialog != null) {
            inputDialog.dismiss();
        }

        // The loading dialog is tied to mQueue, and both callbacks dismiss it through mLoadDialog.
        mLoadDialog = LoadDialog.show(mContext, null, "更新中...", mQueue);
        JsonObjectRequest userInfoUpdateRequest = mRequest.userInfoUpdateRequest(userInfo, listener, errorListener);
        mQueue.add(userInfoUpdateRequest);
        mQueue.start();
    }
}
