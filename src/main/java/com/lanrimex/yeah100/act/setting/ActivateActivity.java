/*
 * Lets a user enter a serial number, activates it with a Volley JSON request and, once the server
 * accepts it, sends a second request that updates the user's role to teacher. Both requests share
 * one success listener and one error listener, so the mRequestFlag field records which request was
 * sent last and tells the listener how to read the reply. On success the in-memory role and login
 * roles change and the tab screen opens. One result code instead offers to open the terms-data
 * form with the serial number. Other codes each show their own prompt.
 */
package com.lanrimex.yeah100.act.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.lanrimex.yeah100.utils.Yeah100;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseActivity;
import com.lanrimex.yeah100.act.menu.FragmentTabActivity;
import com.lanrimex.yeah100.entity.userinfo.Role;
import com.lanrimex.yeah100.utils.IntentUtil;
import com.lanrimex.yeah100.utils.LogUtil;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.StringUtil;
import com.lanrimex.yeah100.utils.constant.AnimEnum;
import com.lanrimex.yeah100.utils.constant.ResultCode;
import com.lanrimex.yeah100.utils.constant.RoleEnum;
import com.lanrimex.yeah100.util.dialog.LoadDialog;
import com.lanrimex.yeah100.util.dialog.PromptDialog;
import com.lanrimex.yeah100.http.SettingRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：激活注册
 */
public class ActivateActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set just before each request is queued and read by the shared listeners; because there is
     * only one field, every reply is interpreted as belonging to whichever request was queued most
     * recently.
     */
    private RequestFlag mRequestFlag;// 请求标记

    /** 发送请求Tv */
    private TextView mSendRequestTv;
    /** 返回btn */
    private ImageButton mBackBtn;
    /** 请求Request */
    private SettingRequest mRequest;
    /** Loading Dialog */
    private LoadDialog mLoadDialog;
    /** 输入序列号 */
    private EditText mSerialNumberEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activate);
        // initData comes first so the queue and the request helper exist before initView attaches
        // the click listener that uses them.
        initData();
        initView();
    }

    private void initData() {
        mQueue = Volley.newRequestQueue(mContext);
        mRequest = SettingRequest.getInstance();
    }

    private void initView() {
        mSendRequestTv = (TextView) findViewById(R.id.send_request);
        mSendRequestTv.setOnClickListener(this);

        mBackBtn = (ImageButton) findViewById(R.id.header_back);
        mBackBtn.setOnClickListener(this);
        mSerialNumberEt = (EditText) findViewById(R.id.serial_number);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back:
                IntentUtil.finishActivity(this, AnimEnum.TRANSLATE_HORIZONTAL);
                break;
            case R.id.send_request:
                // Trimmed, so a serial number made only of spaces counts as empty and sends no
                // request.
                String serialNumber = mSerialNumberEt.getText().toString().trim();
                if (StringUtil.stringIsNull(serialNumber)) {
                    MyToast.showShort(mContext, "序列号不能为空");
                } else {
                    activateRegister(serialNumber);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 激活注册
     */
    private void activateRegister(String serialNumber) {
        // The flag is set before queueing so the shared listener treats the reply as an activation
        // result; the loading dialog it opens is dismissed by that listener.
        mRequestFlag = RequestFlag.activate;
        mLoadDialog = LoadDialog.show(mContext, null, "激活中...", mQueue);
        JsonObjectRequest userLoginRequest = mRequest.activateRequest(serialNumber, listener, errorListener);
        mQueue.add(userLoginRequest);
        mQueue.start();
    }

    /**
     * Only called after a successful activation; unlike activation it opens no loading dialog, and
     * its reply only produces a prompt when it fails.
     */
    private void roleUpdateRequest(RoleEnum roleEnum) {
        mRequestFlag = RequestFlag.identity;
        JsonObjectRequest request = mRequest.roleUpdateRequest(roleEnum, listener, errorListener);
        mQueue.add(request);
        mQueue.start();
    }

    /**
     * Shared success listener for both requests. It branches on mRequestFlag, and a reply without
     * a "resultCode" string raises JSONException, which shows the failure prompt for that same
     * flag. The finally block dismisses mLoadDialog on every path.
     */
    Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
        public void onResponse(JSONObject response) {
            try {
                if (mRequestFlag == RequestFlag.activate) {
                    LoadDialog.dismiss(mLoadDialog);
                    String resultCode = response.getString("resultCode");
                    if (resultCode.equals(ResultCode.result_ok.resultCode)) {// 激活成功后，更新为教师身份
                        // The role update is only queued here; the local role and the cached login
                        // roles below change at once, without waiting for its reply.
                        roleUpdateRequest(RoleEnum.TEACHER);
                        if (Yeah100.mRoleEnum == RoleEnum.TEACHER) {
                            Yeah100.mRoleEnum = RoleEnum.STUDENT;
                        } else {
                            Yeah100.mRoleEnum = RoleEnum.TEACHER;
                        }
                        // Adds a teacher Role to the cached login info, so later screens see the
                        // new role without logging in again.
                        Yeah100.loginInfo.roles.add(new Role(RoleEnum.TEACHER.name));
                        IntentUtil.startActivity(ActivateActivity.this, FragmentTabActivity.class, true,
                                AnimEnum.TRANSLATE_HORIZONTAL);
                        MyToast.showLong(mContext, "激活成功");
                    } else if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
                        PromptDialog.showSimpleDialog(mContext, null, R.string.user_info_03081_000001E);
                    } else if (resultCode.equals(ResultCode.result_000008E.resultCode)) {
                        PromptDialog.showSimpleDialog(mContext, null, R.string.user_info_03082_000008E);
                    } else if (resultCode.equals(ResultCode.result_000010E.resultCode)) {
                        PromptDialog.showSimpleDialog(mContext, null, R.string.user_info_03083_000010E);
                    } else if (resultCode.equals(ResultCode.result_000011E.resultCode)) {
                        PromptDialog.showSimpleDialog(mContext, null, R.string.user_info_03084_000011E);
                    } else if (resultCode.equals(ResultCode.result_000014E.resultCode)) {
                        // This code means the reading machine tied to the serial number has not
                        // been activated yet; rather than a plain message, a confirm dialog leads
                        // on to the terms-data form.
                        showPromtdialog();
                    } else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
                        PromptDialog.showSimpleDialog(mContext, null, R.string.user_info_030899_999999E);
                    } else {
                        PromptDialog.showSimpleDialog(mContext, null, "激活失败");
                    }
                } else if (mRequestFlag == RequestFlag.identity) {
                    String resultCode = response.getString("resultCode");
                    // For the follow-up role update, result_000014E is handled the same as
                    // success, and nothing is shown.
                    if (resultCode.equals(ResultCode.result_ok.resultCode)
                            || resultCode.equals(ResultCode.result_000014E.resultCode)) {
                        // do nothing
                    } else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
                        PromptDialog.showSimpleDialog(mContext, null, R.string.user_info_030999_999999E);
                    } else {
                        PromptDialog.showSimpleDialog(mContext, null, "切换失败");
                    }
                }
            } catch (JSONException e) {
                LogUtil.e("JSON异常", e);
                if (mRequestFlag == RequestFlag.activate) {
                    PromptDialog.showSimpleDialog(mContext, null, "激活发生失败");
                } else if (mRequestFlag == RequestFlag.identity) {
                    PromptDialog.showSimpleDialog(mContext, null, "切换发生失败");
                }
            } finally {
                LoadDialog.dismiss(mLoadDialog);
            }
        }
    };

    Response.ErrorListener errorListener = new Response.ErrorListener() {
        public void onErrorResponse(VolleyError error) {
            // Network and HTTP failures from either request go to the shared disposeError helper,
            // together with the current loading dialog.
            mRequest.disposeError(mContext, mLoadDialog, error, "", false, true);
        }
    };

    private void showPromtdialog() {
        final PromptDialog promptDialog = new PromptDialog(mContext, "确认提示", "您序列号所对应的阅卷机还未首次激活，请先激活阅卷机");
        promptDialog.setOnConfirmButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(ActivateActivity.this, ActivateTermsDataActivity.class);
                // The serial number is read again from the field when the user confirms, trimmed,
                // and passed as the "series" extra, which ActivateTermsDataActivity reads in
                // initData.
                String num = mSerialNumberEt.getText().toString().trim();
                intent.putExtra("series", num);
                startActivity(intent);
                IntentUtil.startActivityTransition(ActivateActivity.this, AnimEnum.TRANSLATE_HORIZONTAL);
                promptDialog.dismiss();
            }
        });
        promptDialog.show();
    }

    /**
     * 请求标记
     */
    enum RequestFlag {
        identity,// 身份
        activate;// 激活
    }
}
