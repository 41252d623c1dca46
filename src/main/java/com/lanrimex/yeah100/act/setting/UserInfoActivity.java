/*
 * Displays the logged-in user's profile from the global Yeah100.loginInfo.userInfo, plus a QR code
 * built from the username, and lets the user edit it or switch between teacher and student roles.
 * Text rows open UserInfoUpdateActivity for result with request code 0x100, and onActivityResult
 * redraws every text field from the global userInfo. The image row is handled by
 * ImageSelectHolder, which onActivityResult checks first. A checkbox tap goes through a confirm
 * dialog to roleUpdateRequest, whose success flips Yeah100.mRoleEnum, exits the system, stops
 * NetworkService and starts FragmentTabActivity.
 */
package com.lanrimex.yeah100.act.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrimex.yeah100.utils.Yeah100;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.ui.ExitPopup;
import com.lanrimex.yeah100.act.UserInfoUpdateActivity;
import com.lanrimex.yeah100.act.base.BaseActivity;
import com.lanrimex.yeah100.act.menu.FragmentTabActivity;
import com.lanrimex.yeah100.entity.userinfo.UserInfo;
import com.lanrimex.yeah100.service.NetworkService;
import com.lanrimex.yeah100.utils.ImageSelectHolder;
import com.lanrimex.yeah100.utils.IntentUtil;
import com.lanrimex.yeah100.utils.LogUtil;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.SystemApp;
import com.lanrimex.yeah100.utils.constant.AnimEnum;
import com.lanrimex.yeah100.util.constant.QRCodeType;
import com.lanrimex.yeah100.utils.constant.ResultCode;
import com.lanrimex.yeah100.utils.constant.RoleEnum;
import com.lanrimex.yeah100.util.dialog.LoadDialog;
import com.lanrimex.yeah100.util.dialog.PromptDialog;
import com.lanrimex.yeah100.http.HttpURL;
import com.lanrimex.yeah100.http.ImageRequest;
import com.lanrimex.yeah100.http.SettingRequest;
import com.zxing.encoding.EncodingHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton mBackBtn;
    private TextView mUserNameTv, mUserMailTv, mUserPhoneTv, mNickNameTv;
    private TextView mMottoTv;
    private ImageView mUserImageIv;
    private CheckBox mUserIdentityCB;
    private ImageView mUserQrcodeIv;

    /**
     * Trimmed text of the row last tapped, passed to UserInfoUpdateActivity as the content extra.
     */
    private String mOldContent;

    /**
     * Shared by the role prompt and the activation prompt; each call replaces it with a new
     * dialog.
     */
    private PromptDialog mPromptDialog = null;

    private SettingRequest mRequest = null;

    private LoadDialog mLoadDialog;

    private ExitPopup exitPopup = null;

    /**
     * Null until the image row is first tapped, so onActivityResult skips image handling before
     * that; each tap replaces it.
     */
    private ImageSelectHolder mImageHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        initData();
        initView();
    }


    private void initData() {
        mRequest = SettingRequest.getInstance();
    }

    private void initView() {
        mBackBtn = (ImageButton) findViewById(R.id.header_back);
        mBackBtn.setOnClickListener(this);

        findViewById(R.id.user_image_rl).setOnClickListener(this);
        findViewById(R.id.user_mail_rl).setOnClickListener(this);
        findViewById(R.id.user_phone_rl).setOnClickListener(this);
        findViewById(R.id.user_nickName_rl).setOnClickListener(this);
        findViewById(R.id.user_motto_rl).setOnClickListener(this);

        mUserImageIv = (ImageView) findViewById(R.id.user_image);
        mUserNameTv = (TextView) findViewById(R.id.user_name);
        mUserMailTv = (TextView) findViewById(R.id.user_mail);
        mUserPhoneTv = (TextView) findViewById(R.id.user_phone);
        mNickNameTv = (TextView) findViewById(R.id.user_nickName);
        mUserQrcodeIv = (ImageView) findViewById(R.id.user_qr_code);
        mMottoTv = (TextView) findViewById(R.id.user_motto);
        mUserIdentityCB = (CheckBox) findViewById(R.id.user_identity_cb);

        findViewById(R.id.user_password_update).setOnClickListener(this);

        mUserIdentityCB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A CheckBox flips its own state before the click listener runs; this line flips
                // it back so the box keeps showing the current role until a switch succeeds.
                // Example: a teacher (checked) taps, the box turns unchecked, is reset to checked,
                // and convertRole(false) asks about switching to the ordinary role.
                mUserIdentityCB.setChecked(!mUserIdentityCB.isChecked());
                // Users who are not activated get the activation prompt, whichever role they would
                // switch to.
                if (Yeah100.isActivated()) {
                    convertRole(mUserIdentityCB.isChecked() ? false : true);
                } else {
                    gotoActivate();
                }
            }
        });

        setUserInfo();

        // setChecked does not trigger the OnClickListener, so setting the initial state here sends
        // no request.
        if (Yeah100.mRoleEnum == RoleEnum.TEACHER) {
            mUserIdentityCB.setChecked(true);
        } else {
            mUserIdentityCB.setChecked(false);
        }
    }

    /**
     * isChecked only picks the prompt text; the target role is chosen when the user confirms, as
     * the opposite of Yeah100.mRoleEnum at that moment.
     */
    private void convertRole(boolean isChecked) {
        if (isChecked) {
            mPromptDialog = new PromptDialog(mContext, null, "确定要切换老师身份吗？");
        } else {
            mPromptDialog = new PromptDialog(mContext, null, "确定要切换普通身份吗？");
        }
        mPromptDialog.setOnConfirmButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (Yeah100.mRoleEnum == RoleEnum.TEACHER) {
                            roleUpdateRequest(RoleEnum.STUDENT);
                        } else {
                            roleUpdateRequest(RoleEnum.TEACHER);
                        }
                    }
                });
        mPromptDialog.setOnCancelButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        mPromptDialog.show();
    }

    private void roleUpdateRequest(RoleEnum roleEnum) {
        // The dialog is kept in mLoadDialog so both callbacks below can dismiss it.
        mLoadDialog = LoadDialog.show(mContext, null, "正在切换...", mQueue);
        JsonObjectRequest request = mRequest.roleUpdateRequest(roleEnum,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String result = response.getString("resultCode");
                            if (result.equals(ResultCode.result_ok.resultCode)) {
                                // Only a switched role leaves the system and stops NetworkService;
                                // on a failure reply the user stays on this screen.
                                SystemApp.getInstance().exitSystem();
                                IntentUtil.stopService(mContext, NetworkService.class);
                                // The global role is flipped only after the server returns
                                // result_ok, and before FragmentTabActivity is started, so it has
                                // already changed by the time that screen starts.
                                if (Yeah100.mRoleEnum == RoleEnum.TEACHER) {
                                    Yeah100.mRoleEnum = RoleEnum.STUDENT;
                                } else {
                                    Yeah100.mRoleEnum = RoleEnum.TEACHER;
                                }
                                IntentUtil.startActivity(UserInfoActivity.this, FragmentTabActivity.class, true, AnimEnum.TRANSLATE_HORIZONTAL);
                                MyToast.showLong(mContext, "切换成功");
                            } else if (result.equals(ResultCode.result_system_exception_999999E.resultCode)) {
                                MyToast.showLong(mContext, R.string.user_info_030999_999999E);
                            } else {
                                MyToast.showLong(mContext, "切换失败");
                            }
                        } catch (JSONException e) {
                            // A reply without resultCode is only printed here, with no message to
                            // the user; the finally block still dismisses the load dialog.
                            e.printStackTrace();
                        } finally {
                            LoadDialog.dismiss(mLoadDialog);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Transport and server errors go to disposeError with the load dialog and
                        // the fallback text 切换失败.
                        mRequest.disposeError(mContext, mLoadDialog, error, "切换失败", true, false);
                    }
                });
        mQueue.add(request);
        mQueue.start();
    }

    /**
     * Confirming opens ActivateActivity; cancelling only closes the dialog.
     */
    private void gotoActivate() {
        mPromptDialog = new PromptDialog(mContext, null, "你还不是老师身份，是否激活成为老师身份？");
        mPromptDialog.setOnConfirmButton("去激活", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                IntentUtil.startActivity(UserInfoActivity.this, ActivateActivity.class, false, AnimEnum.TRANSLATE_HORIZONTAL);
            }
        });
        mPromptDialog.setOnCancelButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        mPromptDialog.show();
    }

    /**
     * Requires Yeah100.loginInfo and its userInfo to be set before this screen starts, since their
     * fields are read without checks.
     */
    private void setUserInfo() {
        UserInfo userInfo = Yeah100.loginInfo.userInfo;
        mUserNameTv.setText(userInfo.name);
        mNickNameTv.setText(userInfo.nickName);
        mUserPhoneTv.setText(userInfo.phoneNo);
        mUserMailTv.setText(userInfo.email);
        mMottoTv.setText(userInfo.motto);
        // No URL is passed here; ImageRequest fills mUserImageIv itself.
        ImageRequest.getInstance(mQueue).get(mUserImageIv);
        setTwoCode();
    }

    /**
     * Encodes a JSON text of the form {"qrcode_type":type,"info":{"username":name}} into a QR
     * bitmap sized by the user_large_qr dimension; any failure is logged and the image view is
     * left as it was.
     */
    private void setTwoCode() {
        try {
            JSONObject obj = new JSONObject();
            // qrcode_type：二维码类型
            obj.put("qrcode_type", QRCodeType.QR_USER.type);
            // info：二维码内容信息
            JSONObject info = new JSONObject();
            info.put("username", Yeah100.loginInfo.userInfo.name);
            obj.put("info", info);
            String code = obj.toString();
            Bitmap bitmap = EncodingHandler.createQRCode(null, code, (int) mContext.getResources().getDimension(R.dimen.user_large_qr));
            mUserQrcodeIv.setImageBitmap(bitmap);
        } catch (Exception e) {
            LogUtil.e("", e);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.header_back:
                IntentUtil.finishActivity(this, AnimEnum.TRANSLATE_HORIZONTAL);
                break;
            // A new holder is created on each tap, replacing any earlier one that onActivityResult
            // would have used.
            case R.id.user_image_rl:
                mImageHolder = ImageSelectHolder.newInstance(UserInfoActivity.this, mQueue);
                mImageHolder.open(v);
                break;
            // All four text rows share request code 0x100 and differ only in the flag extra: 4097
            // phone, 4098 mail, 4099 nickname, 4100 motto, each with the row's current trimmed
            // text.
            case R.id.user_nickName_rl:
                mOldContent = mNickNameTv.getText().toString().trim();
                intent = new Intent(this, UserInfoUpdateActivity.class);
                intent.putExtra("flag", 4099);
                intent.putExtra("content", mOldContent);
                startActivityForResult(intent, 0X100);
                IntentUtil.startActivityTransition(this, AnimEnum.TRANSLATE_HORIZONTAL);
                break;
            case R.id.user_motto_rl:
                mOldContent = mMottoTv.getText().toString().trim();
                intent = new Intent(this, UserInfoUpdateActivity.class);
                intent.putExtra("flag", 4100);
                intent.putExtra("content", mOldContent);
                startActivityForResult(intent, 0X100);
                IntentUtil.startActivityTransition(this, AnimEnum.TRANSLATE_HORIZONTAL);
                break;
            case R.id.user_phone_rl:
                mOldContent = mUserPhoneTv.getText().toString().trim();
                intent = new Intent(this, UserInfoUpdateActivity.class);
                intent.putExtra("flag", 4097);
                intent.putExtra("content", mOldContent);
                startActivityForResult(intent, 0X100);
                IntentUtil.startActivityTransition(this, AnimEnum.TRANSLATE_HORIZONTAL);
                break;
            case R.id.user_mail_rl:
                mOldContent = mUserMailTv.getText().toString().trim();
                intent = new Intent(this, UserInfoUpdateActivity.class);
                intent.putExtra("flag", 4098);
                intent.putExtra("content", mOldContent);
                startActivityForResult(intent, 0X100);
                IntentUtil.startActivityTransition(this, AnimEnum.TRANSLATE_HORIZONTAL);
                break;
            case R.id.user_password_update:
                IntentUtil.startActivity(this, UpdatePasswordActivity.class, false, AnimEnum.TRANSLATE_HORIZONTAL);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Image results take priority: when the holder claims this requestCode and resultCode
        // pair, it gets the data and the text fields are not refreshed.
        if (mImageHolder != null && mImageHolder.isImageUpload(requestCode, resultCode)) {
            if (mImageHolder.isImageUpload(requestCode, resultCode)) {
                mImageHolder.onActivityResultDispose(requestCode, resultCode, data, mUserImageIv);
            }
        } else if (requestCode == 0x100) {
            UserInfo userInfo = Yeah100.loginInfo.userInfo;
            mUserNameTv.setText(userInfo.name);
            mUserMailTv.setText(userInfo.email);
            mUserPhoneTv.setText(userInfo.phoneNo);
            mNickNameTv.setText(userInfo.nickName);
            mMottoTv.setText(userInfo.motto);
        }
        // super runs last, for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends a profile update through SettingRequest using the listener and errorListener fields
     * below; unlike roleUpdateRequest, it shows no LoadDialog of its own.
     */
    public void setUserInfoRequest(UserInfo userInfo) {
        JsonObjectRequest request = mRequest.userInfoUpdateRequest(userInfo, listener, errorListener);
        mQueue.add(request);
        mQueue.start();
    }

    // =======================以下是更新资料请求回调函数===========================

    Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            try {
                String result = response.getString("resultCode");
                if (result.equals(ResultCode.result_ok.resultCode)) {
                    MyToast.showLong(mContext, "上传图片成功");
                    // On result_ok, userImageUrl is rebuilt from URL_IMAGE_GET plus photoId with
                    // ".jpg" removed, so for photoId "p1.jpg" the URL ends in "p1"; the image view
                    // is then reloaded.
                    Yeah100.isUpdateImageId = true;
                    Yeah100.userImageUrl = new HttpURL().URL_IMAGE_GET + Yeah100.loginInfo.userInfo.photoId.replace(".jpg", "");
                    ImageRequest.getInstance(mQueue).get(mUserImageIv);
                    // exitPopup is dismissed only when one is held.
                    if (exitPopup != null) {
                        exitPopup.dismiss();
                    }
                } else if (result.equals(ResultCode.result_000001E.resultCode)) {
                    PromptDialog.showSimpleDialog(mContext, null, R.string.user_info_03051_000001E);
                } else if (result.equals(ResultCode.result_system_exception_999999E.resultCode)) {
                    PromptDialog.showSimpleDialog(mContext, null, R.string.user_info_030599_999999E);
                } else {
                    PromptDialog.showSimpleDialog(mContext, null, "上传图片失败");
                }
            } catch (JSONException e) {
                // A reply without resultCode is logged and shown as 上传图片异常; the finally block
                // dismisses mLoadDialog in every case.
                LogUtil.e("JSON异常", e);
                PromptDialog.showSimpleDialog(mContext, null, "上传图片异常");
            } finally {
                LoadDialog.dismiss(mLoadDialog);
            }
        }
    };

    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Errors reuse disposeError with the same fallback text as the JSON failure case.
            mRequest.disposeError(mContext, mLoadDialog, error, "上传图片异常", false, true);
        }
    };
}
