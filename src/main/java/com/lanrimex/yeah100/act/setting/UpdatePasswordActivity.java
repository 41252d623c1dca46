/*
 * Lets the user change their password: three FormEditText fields are validated on save, and the
 * confirm field's extra validator compares its text with the field newPwd, which onClick fills
 * before validation runs. When all fields pass, updatePwdRequest shows a LoadDialog and queues a
 * SettingRequest call on mQueue. If the old and new passwords are equal, a PromptDialog asks
 * first. The listener maps the reply's resultCode to a message and closes the screen only after a
 * success dialog is confirmed; transport errors go to SettingRequest.disposeError with the same
 * LoadDialog.
 */
package com.lanrimex.yeah100.act.setting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.andreabaccega.formedittextvalidator.Validator;
import com.andreabaccega.widget.FormEditText;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseActivity;
import com.lanrimex.yeah100.utils.IntentUtil;
import com.lanrimex.yeah100.utils.LogUtil;
import com.lanrimex.yeah100.utils.ResourcesUtil;
import com.lanrimex.yeah100.utils.constant.AnimEnum;
import com.lanrimex.yeah100.utils.constant.ResultCode;
import com.lanrimex.yeah100.util.dialog.LoadDialog;
import com.lanrimex.yeah100.util.dialog.PromptDialog;
import com.lanrimex.yeah100.http.SettingRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePasswordActivity extends BaseActivity implements View.OnClickListener{

    private TextView mSaveRequestTv;
    private ImageButton mBackBtn;
    private FormEditText mOldPasswordTv, mNewPasswordTv, mConfirmNewPasswordTv;

    /**
     * Holds the trimmed new password from the last save press; the confirm validator reads it, so
     * it stays null and the confirm check fails until save is pressed.
     */
    private String newPwd = null;

    private SettingRequest mRequest;
    private LoadDialog mLoadDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_password);
        initData();
        initView();
    }

    private void initData(){
        mRequest = SettingRequest.getInstance();
    }

    private void initView(){
        mSaveRequestTv = (TextView) findViewById(R.id.save_password);
        mSaveRequestTv.setOnClickListener(this);
        
        mBackBtn = (ImageButton) findViewById(R.id.header_back);
        mBackBtn.setOnClickListener(this);

        mOldPasswordTv = (FormEditText) findViewById(R.id.old_password);
        mNewPasswordTv = (FormEditText) findViewById(R.id.new_password);
        mConfirmNewPasswordTv = (FormEditText) findViewById(R.id.confirm_new_password);
        // Passes only when newPwd equals the confirm text exactly; the confirm text is not
        // trimmed, so with newPwd "abc" a typed confirm of "abc " fails.
        mConfirmNewPasswordTv.addValidator(new Validator(ResourcesUtil.getString(mContext, R.string.regist_entered_passwords_differ)) {
            @Override
            public boolean isValid(EditText et) {
                if (newPwd == null) {
                    return false;
                }
                return newPwd.equals(et.getText().toString());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.header_back:
                IntentUtil.finishActivity(this, AnimEnum.TRANSLATE_HORIZONTAL);
                break;
            case R.id.save_password:
                boolean flag = true;
                final String oldPwd = mOldPasswordTv.getText().toString().trim();
                // Must be assigned before mConfirmNewPasswordTv.testValidity() below, since that
                // validator compares against this field.
                newPwd = mNewPasswordTv.getText().toString().trim();
                
                // Every field is tested with no early exit, so each invalid field shows its own
                // error at once; flag ends false if any of them fails.
                if(!mOldPasswordTv.testValidity()){
                    flag = false;
                }
                if(!mNewPasswordTv.testValidity()){
                    flag = false;
                }
                if(!mConfirmNewPasswordTv.testValidity()){
                    flag = false;
                }
                // Only a fully valid form with identical old and new passwords reaches the prompt;
                // the break below keeps the direct request from also being sent, so the request
                // goes out only when 是 is pressed.
                if (oldPwd.equals(newPwd) && flag) {
                    final PromptDialog promptDialog = new PromptDialog(this, null, "新旧密码相同，是否继续？");
                    promptDialog.setOnConfirmButton("是", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            updatePwdRequest(oldPwd, newPwd);
                        }
                    });
                    promptDialog.setOnCancelButton("否", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    promptDialog.show();
                    break;
                }
                if(flag){
                    updatePwdRequest(oldPwd, newPwd);
                }
                break;
        }
    }

    /**
     * The parameters shadow the field newPwd; mLoadDialog is kept so both callbacks can dismiss
     * it.
     */
    private void updatePwdRequest(String oldPwd, String newPwd){
        mLoadDialog = LoadDialog.show(mContext, null, "修改中...", mQueue);
        JsonObjectRequest request = mRequest.updatePwdRequest(oldPwd, newPwd, listener, errorListener);
        mQueue.add(request);
        mQueue.start();
    }


    Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            try {
                // A reply without resultCode throws JSONException and shows the exception message;
                // the finally block dismisses the load dialog on every path.
                String result = response.getString("resultCode");
                if (result.equals(ResultCode.result_ok.resultCode)) {
                    // On success the screen closes only when the user confirms this dialog.
                    PromptDialog mDialog = new PromptDialog(mContext, null, "密码修改成功");
                    mDialog.setOnConfirmButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            IntentUtil.finishActivity(UpdatePasswordActivity.this, AnimEnum.TRANSLATE_HORIZONTAL);
                        }
                    });
                    mDialog.show();
                } else if(result.equals(ResultCode.result_000001E.resultCode)){
                    PromptDialog.showSimpleDialog(mContext, null, R.string.user_info_03031_000001E);
                } else if(result.equals(ResultCode.result_100014E.resultCode)){
                    PromptDialog.showSimpleDialog(mContext,  null, R.string.user_info_03032_100014E);
                } else if(result.equals(ResultCode.result_system_exception_999999E.resultCode)){
                    PromptDialog.showSimpleDialog(mContext, null, R.string.user_info_030399_999999E);
                } else {
                    PromptDialog.showSimpleDialog(mContext, null, "修改密码失败");
                }
            } catch (JSONException e) {
                LogUtil.e("JSON异常", e);
                PromptDialog.showSimpleDialog(mContext, null, "修改密码发生异常");
            } finally {
                LoadDialog.dismiss(mLoadDialog);
            }
        }
    };

    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Network and server errors are handed to disposeError together with mLoadDialog and
            // the fallback message.
            mRequest.disposeError(mContext, mLoadDialog, error, "修改密码发生异常", false, true);
        }
    };
}
