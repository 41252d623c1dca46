/*
 * Settings screen for the logged-in user: it shows the profile held in Yeah100.loginInfo.userInfo,
 * edits nickname, motto, phone, email and password through dialogs, switches between teacher and
 * student, and logs out. Each profile edit follows the same steps: the dialog validates input,
 * setTempUserInfo snapshots the global user info, the global is changed, and a Volley request goes
 * on mQueue. The request's listener maps the server resultCode to a toast and restores the
 * snapshot on any failure. A verification code that is sent successfully starts a background
 * countdown on the button that requested it, and the static SMS SDK handler can stop that
 * countdown early through the shared volatile flag isInterruptedCountdown.
 */
package com.lanrimex.yeah100.act.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import cn.smssdk.UserInterruptException;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseFragment;
import com.lanrimex.yeah100.act.welcome.LoginActivity;
import com.lanrimex.yeah100.entity.CountryModel;
import com.lanrimex.yeah100.entity.userinfo.UserInfo;
import com.lanrimex.yeah100.http.ImageRequest;
import com.lanrimex.yeah100.util.http.LoginAndRegisterRequest;
import com.lanrimex.yeah100.http.SettingRequest;
import com.lanrimex.yeah100.ui.ClearEditText;
import com.lanrimex.yeah100.util.dialog.LoadDialog;
import com.lanrimex.yeah100.utils.KeyBoardUtils;
import com.lanrimex.yeah100.utils.LogUtil;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.SPUtil;
import com.lanrimex.yeah100.utils.StringUtil;
import com.lanrimex.yeah100.utils.SystemApp;
import com.lanrimex.yeah100.utils.UMengUtil;
import com.lanrimex.yeah100.utils.VersionUtil;
import com.lanrimex.yeah100.utils.Yeah100;
import com.lanrimex.yeah100.utils.constant.ResultCode;
import com.lanrimex.yeah100.utils.constant.RoleEnum;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSetting extends BaseFragment implements View.OnClickListener {

    /**
     * Singleton builder for the password, profile, phone, email, role and logout requests. Its
     * disposeError method receives every network failure from those requests, together with the
     * current loading dialog and a failure label.
     */
    private SettingRequest mRequest;
    /**
     * Singleton builder for the two verification-code requests, one for the email change and one
     * for the phone change.
     */
    private LoginAndRegisterRequest mLoginAndRegisterRequest;

    private TextView mNickNameTv;
    private LinearLayout mNickNameLl;
    private TextView mMottoTv;
    private LinearLayout mMottoLl;
    private TextView mPhoneTv;
    private LinearLayout mPhoneLl;
    private TextView mEmailTv;
    private LinearLayout mEmailLl;
    private LinearLayout mUpdatePasswordLl;
    private TextView mUpdatePasswordTv;
    private Activity mActivity;
    /** 头像与新朋友数（FragmentTabActivity更新它们） */
    public ImageView mUserIv;
    public TextView mNewFrientCountTv;
    private TextView mLogoutTv;
    private TextView mRoleTv;
    private Switch mConvertRoleSwitch;
    private TextView mVersionTv;
    /**
     * Snapshot taken by setTempUserInfo just before an edit overwrites a field of
     * Yeah100.loginInfo.userInfo. Every failure path assigns it back as the global user info. Only
     * one snapshot is held at a time, so each new edit replaces the previous one.
     */
    private UserInfo mTempUserInfo;
    private int mAwaitTime = 60; // 发送验证码倒计时秒数
    /**
     * Built in initData with a fixed zone. Its zone is sent as phoneZone with every
     * verification-code request and with the phone and email updates, since this screen offers no
     * way to change it.
     */
    private CountryModel countryModel;
    /**
     * Volatile because two threads share it: mHandler writes it on its looper thread, and the
     * countdown's background thread in sendPhoneMessage reads it after every one-second sleep.
     */
    private static volatile boolean isInterruptedCountdown = false;// 倒计时是否中断
    /**
     * Assigned only after a successful logout, where it removes the saved password entry.
     */
    private SPUtil mSputil;

    /**
     * Static so the static EventHandler eh can reach it. Being static, it can touch only static
     * state, which is why it uses mContext (set in initData) and isInterruptedCountdown. It is
     * built without a Looper argument, so it runs on the looper of the thread that first
     * initializes this class. Each message carries the result in arg1, the event in arg2 and the
     * SDK payload in obj.
     */
    @SuppressLint("HandlerLeak")
    static Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            int result = msg.arg1;
            int event = msg.arg2;
            Object data = msg.obj;
            // A result of -1 is handled as success. Only event 2 then shows a toast. Any other
            // successful event does nothing here and falls straight through to the unregister call
            // at the end.
            if (result == -1) {
                // 获取验证码成功
                if (event == 2) {
                    MyToast.showShort(mContext, "验证码已发送至你的手机");
                }
            } else {
                // A UserInterruptException for event 2 returns at once. That skips both the toast
                // and the unregister call below, so eh stays registered after an interrupted code
                // request.
                if (event == 2
                        && data != null
                        && data instanceof UserInterruptException) {
                    // 中断验证码后不弹此提示
                    return;
                }

                // The failure payload is treated as a Throwable whose message is a JSON object. If
                // the cast or the JSON parse throws, the catch block logs it and control moves on
                // to the generic network-error toast.
                try {
                    ((Throwable) data).printStackTrace();
                    Throwable throwable = (Throwable) data;
                    JSONObject object = new JSONObject(throwable.getMessage());
                    String des = object.optString("detail");
                    object.optString("description");
                    // A non-empty "detail" is shown as the toast text and sets
                    // isInterruptedCountdown. The countdown loop in sendPhoneMessage sees the flag
                    // after its current sleep and ends early. This path also returns before the
                    // unregister call.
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
            // Reached after any success and after the generic failure toast. The handler is
            // registered only in initData, so once this runs the fragment gets no more SDK events
            // until onActivityCreated runs again.
            SMSSDK.unregisterEventHandler(eh);
        }
    };

    /**
     * Copies each SDK callback into a Message and hands it to mHandler. The toasts and the flag
     * update therefore run on the handler's looper thread, not on the thread that called
     * afterEvent. Note the order: arg1 gets result and arg2 gets event, which is the reverse of
     * the parameter order.
     */
    static EventHandler eh = new EventHandler() {
        @Override
        public void afterEvent(int event, int result, Object data) {
            Message message = new Message();
            message.arg2 = event;
            message.arg1 = result;
            message.obj = data;
            mHandler.sendMessage(message);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment framework adds the returned view
        // to the container itself.
        return inflater.inflate(R.layout.fragment_settting, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // All setup waits until onActivityCreated because getView() returns the layout only after
        // onCreateView has returned. The order matters: initData sets mContext, which initView
        // needs for VersionUtil, and setUserInfo fills the text views that initView has just
        // looked up.
        initData();

        initView();

        setUserInfo();
    }

    private void initData() {
        // The same activity is stored twice. mContext is shared with the base class and the static
        // handler, and mActivity is the one logoutListener finishes.
        mContext = mActivity = getActivity();
        mRequest = SettingRequest.getInstance();
        mLoginAndRegisterRequest = LoginAndRegisterRequest.getInstance();
        // Default country for all phone work on this screen. Only its zone is read later, through
        // countryModel.getZone().
        countryModel = new CountryModel();
        countryModel.setName("中国");
        countryModel.setOrder("42");
        countryModel.setZone("86");

        // Initializes the SMS SDK and registers eh each time the fragment's activity is created.
        // eh is a single static instance, so repeated calls register the same object again.
        SMSSDK.initSDK(mContext, "YOUR_SMSSDK_APP_KEY",
                "YOUR_SMSSDK_APP_SECRET");
        // 注册监听器
        SMSSDK.registerEventHandler(eh);
    }

    private void initView() {
        mNickNameTv = (TextView) getView().findViewById(R.id.setting_nickname_tv);
        mNickNameLl = (LinearLayout) getView().findViewById(R.id.setting_nickname_ll);
        mMottoTv = (TextView) getView().findViewById(R.id.setting_motto_tv);
        mMottoLl = (LinearLayout) getView().findViewById(R.id.setting_motto_ll);
        mPhoneTv = (TextView) getView().findViewById(R.id.setting_phone_tv);
        mPhoneLl = (LinearLayout) getView().findViewById(R.id.setting_phone_ll);
        mEmailTv = (TextView) getView().findViewById(R.id.setting_email_tv);
        mEmailLl = (LinearLayout) getView().findViewById(R.id.setting_email_ll);
        mUpdatePasswordLl = (LinearLayout) getView().findViewById(R.id.setting_password_ll);
        mUpdatePasswordTv = (TextView) getView().findViewById(R.id.setting_update_password);
        mLogoutTv = (TextView) getView().findViewById(R.id.setting_logout_tv);
        mRoleTv = (TextView) getView().findViewById(R.id.setting_role_tv);
        mConvertRoleSwitch = (Switch) getView().findViewById(R.id.setting_convert_switch);
        mVersionTv = (TextView) getView().findViewById(R.id.y100_version_tv);
        mUserIv = (ImageView) getView().findViewById(R.id.setting_user_iv);
        mNewFrientCountTv = (TextView) getView().findViewById(R.id.setting_new_friend_count_tv);

        mNickNameLl.setOnClickListener(this);
        mMottoLl.setOnClickListener(this);
        mPhoneLl.setOnClickListener(this);
        mEmailLl.setOnClickListener(this);
        mUpdatePasswordLl.setOnClickListener(this);
        mLogoutTv.setOnClickListener(this);

        // The switch is set here before its listener is attached at the end of this method, so
        // this first setChecked does not open the role-change confirmation. Checked means teacher,
        // and roleUpdateRequest relies on the same mapping.
        if (Yeah100.mRoleEnum == RoleEnum.TEACHER) {
            mRoleTv.setText("老师");
            mConvertRoleSwitch.setChecked(true);
        } else {
            mRoleTv.setText("学生");
            mConvertRoleSwitch.setChecked(false);
        }

        Log.d("ggg", VersionUtil.getVersionName(mContext));
        // The label is the version name from VersionUtil with a "v" in front. The same value is
        // also logged just above.
        mVersionTv.setText("v" + VersionUtil.getVersionName(mContext));

        mConvertRoleSwitch.setOnCheckedChangeListener(new MyCheckedChangeListener());
    }

    /**
     * 将用户信息页面上的数据全部更新
     */
    private void setUserInfo() {
        // Reads the global login info on every call, so after a successful edit a call here shows
        // the confirmed values. Any field that TextUtils.isEmpty treats as empty, whether null or
        // a zero-length string, is shown as "空".
        UserInfo userInfo = Yeah100.loginInfo.userInfo;
        if (TextUtils.isEmpty(userInfo.nickName)) {
            mNickNameTv.setText("空");
        } else {
            mNickNameTv.setText(userInfo.nickName);
        }
        if (TextUtils.isEmpty(userInfo.phoneNo)) {
            mPhoneTv.setText("空");
        } else {
            mPhoneTv.setText(userInfo.phoneNo);
        }
        if (TextUtils.isEmpty(userInfo.email)) {
            mEmailTv.setText("空");
        } else {
            mEmailTv.setText(userInfo.email);
        }
        if (TextUtils.isEmpty(userInfo.motto)) {
            mMottoTv.setText("空");
        } else {
            mMottoTv.setText(userInfo.motto);
        }
    }

    private void setTempUserInfo() {
        // Copies field by field into a fresh object, so later writes to fields of
        // Yeah100.loginInfo.userInfo leave this snapshot unchanged. Only these eleven fields are
        // copied. A restore makes this object the new global user info rather than copying the
        // values back.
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

    @Override
    public void onClick(View v) {
        // Routes clicks from the five settings rows and the logout text registered in initView.
        // The nickname and motto rows share one dialog, chosen by a string flag.
        switch (v.getId()) {
            case R.id.setting_nickname_ll:
                setUserInfoDialog("nickname");
                break;
            case R.id.setting_motto_ll:
                setUserInfoDialog("motto");
                break;
            case R.id.setting_phone_ll:
                setTelPhoneDialog();
                break;
            case R.id.setting_email_ll:
                setEmailDialog();
                break;
            case R.id.setting_password_ll:
                setUpdatePasswordDialog();
                break;
            case R.id.setting_logout_tv:
                // 退出当前账号
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage("是否要退出当前账号？");
                builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        logoutRequest();
                    }
                });
                builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
                break;
            default:
                break;
        }
    }

    /**
     * 修改用户的昵称和座右铭
     */
    private void setUserInfoDialog(final String infoFlag) {
        // One layout serves both edits. infoFlag, either "nickname" or "motto", picks the title,
        // the floating hint and the current value to prefill. The same flag is checked again in
        // the confirm handler to choose the length limit and the field to write.
        LinearLayout updateNicknameLl = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_setting_nickname, null);
        final TextInputLayout nickNameTil = (TextInputLayout) updateNicknameLl.findViewById(R.id.setting_nickname_update_til);
        final EditText nickNameEt = (EditText) updateNicknameLl.findViewById(R.id.setting_nickname_update_et);
        final TextView nickNameTv = (TextView) updateNicknameLl.findViewById(R.id.setting_update_title);
        if (infoFlag.equals("nickname")) {
            // 修改昵称
            nickNameTv.setText("修改昵称");
            nickNameTil.setHint("昵称");
            if (TextUtils.isEmpty(Yeah100.loginInfo.userInfo.nickName)) {
                nickNameTv.setHint("昵称");
            } else {
                nickNameEt.setText(Yeah100.loginInfo.userInfo.nickName);
                nickNameEt.setSelection(nickNameEt.getText().toString().length());// 设置光标移至文末
            }
        } else if (infoFlag.equals("motto")) {
            // 修改座右铭
            nickNameTv.setText("修改座右铭");
            nickNameTil.setHint("座右铭");
            // 座右铭为空时不显示提示
            if (TextUtils.isEmpty(Yeah100.loginInfo.userInfo.motto)) {
                nickNameEt.setHint("");
            } else {
                nickNameEt.setText(Yeah100.loginInfo.userInfo.motto);
                nickNameEt.setSelection(nickNameEt.getText().toString().length());// 设置光标移至文末
            }
        }

        // The positive button gets a null listener here and its real one after show(). getButton
        // returns the button only once the dialog is shown, and a listener set this way does not
        // dismiss the dialog by itself, so a validation error keeps the dialog open for
        // correction.
        final AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setView(updateNicknameLl)
                .setPositiveButton("确定", null)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        KeyBoardUtils.closeKeybord(nickNameEt, mContext);
                        dialog.dismiss();
                    }
                }).create();
        // Not cancelable, so back presses and taps outside do nothing. The dialog closes only
        // through Cancel or a valid confirm, and both of those close the keyboard first.
        dialog.setCancelable(false);
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                KeyBoardUtils.closeKeybord(nickNameEt, mContext);
                // The text is checked without trimming, and the limits are inclusive. A
                // 32-character nickname passes and a 33-character one shows the error; for a motto
                // the cut-off is 100. An empty value passes and is sent as a blank field.
                String nickNameStr = nickNameEt.getText().toString();
                if (infoFlag.equals("nickname")) {
                    if (nickNameStr.length() > 32) {
                        nickNameTil.setError("昵称格式：0~32个字符");
                    } else {
                        nickNameTil.setErrorEnabled(false);
                        nickNameTil.setError(null);
                        // The order matters: the snapshot is taken before the global field is
                        // overwritten, and the request sends the changed global object. The dialog
                        // closes before the server answers, so any later failure shows only as a
                        // toast, and userInfoUpdateListener or the error listener restores the
                        // snapshot.
                        setTempUserInfo();
                        Yeah100.loginInfo.userInfo.nickName = nickNameStr;
                        userInfoUpdateRequest(Yeah100.loginInfo.userInfo);
                        dialog.dismiss();
                    }
                } else if (infoFlag.equals("motto")) {
                    if (nickNameStr.length() > 100) {
                        nickNameTil.setError("座右铭格式：0~100个字符");
                    } else {
                        nickNameTil.setErrorEnabled(false);
                        nickNameTil.setError(null);
                        setTempUserInfo();
                        Yeah100.loginInfo.userInfo.motto = nickNameStr;
                        userInfoUpdateRequest(Yeah100.loginInfo.userInfo);
                        dialog.dismiss();
                    }
                }
            }
        });
        KeyBoardUtils.openKeybord(nickNameEt, mContext);
    }

    /**
     * 修改手机号
     */
    private void setTelPhoneDialog() {
        LinearLayout updateNicknameLl = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_setting_phone, null);
        final TextInputLayout phoneNumTil = (TextInputLayout) updateNicknameLl.findViewById(R.id.setting_update_phone_til);
        final ClearEditText phoneNumEt = (ClearEditText) updateNicknameLl.findViewById(R.id.setting_update_phone_et);
        final TextInputLayout verificationTil = (TextInputLayout) updateNicknameLl.findViewById(R.id.setting_update_verification_til);
        final ClearEditText verificationEt = (ClearEditText) updateNicknameLl.findViewById(R.id.setting_update_verification_et);
        final TextView mVerificationTv = (TextView) updateNicknameLl.findViewById(R.id.setting_update_verification_tv);
        // Tapping the code text passes the typed number to getVerificationCode, which validates it
        // before any request is sent. The same TextView is handed on so the countdown can disable
        // and relabel it.
        mVerificationTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.setting_update_verification_tv:
                        // 获取验证码
                        getVerificationCode(phoneNumEt.getText().toString(), phoneNumTil, mVerificationTv);
                        break;
                    default:
                        break;
                }
            }
        });

        final AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setView(updateNicknameLl)
                .setPositiveButton("确定", null)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        KeyBoardUtils.closeKeybord(verificationEt, mContext);
                        dialog.dismiss();
                    }
                }).create();
        dialog.setCancelable(false);
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the verification code is checked here, trimmed and non-empty. The phone
                // number is sent as it is currently typed in the field.
                String verificationCodeStr = verificationEt.getText().toString().trim();
                if (TextUtils.isEmpty(verificationCodeStr)) {
                    verificationTil.setError("请输入验证码");
                } else {
                    verificationTil.setErrorEnabled(false);
                    verificationTil.setError(null);
                    // Snapshot first. Then the new number goes into the global user info so
                    // setUserInfo can show it on success, and the failure listeners restore the
                    // snapshot otherwise. The dialog is handed to the request and closed only on
                    // an ok result, so the entries stay available for another try.
                    setTempUserInfo();
                    Yeah100.loginInfo.userInfo.phoneNo = phoneNumEt.getText().toString();
                    userSettingUpdatePhoneRequest(phoneNumEt.getText().toString(), countryModel.getZone(), verificationEt.getText().toString(), dialog);
                    KeyBoardUtils.closeKeybord(verificationEt, mContext);
                }
            }
        });

        KeyBoardUtils.openKeybord(phoneNumEt, mContext);
    }

    /**
     * 修改邮箱
     */
    private void setEmailDialog() {
        LinearLayout updateNicknameLl = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_setting_email, null);
        final TextInputLayout emailTil = (TextInputLayout) updateNicknameLl.findViewById(R.id.setting_update_email_til);
        final ClearEditText emailEt = (ClearEditText) updateNicknameLl.findViewById(R.id.setting_update_email_et);
        final TextInputLayout phoneNumTil = (TextInputLayout) updateNicknameLl.findViewById(R.id.setting_update_email_phone_til);
        final ClearEditText phoneNumEt = (ClearEditText) updateNicknameLl.findViewById(R.id.setting_update_email_phone_et);
        final TextInputLayout verificationTil = (TextInputLayout) updateNicknameLl.findViewById(R.id.setting_update_email_verification_til);
        final ClearEditText verificationEt = (ClearEditText) updateNicknameLl.findViewById(R.id.setting_update_email_verification_et);
        final TextView mVerificationTv = (TextView) updateNicknameLl.findViewById(R.id.setting_update_email_verification_tv);
        // The email dialog's code button reads the phone field, not the email field.
        // getEmailVerificationCode validates the number the same way as the phone dialog but calls
        // a different request builder.
        mVerificationTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.setting_update_email_verification_tv:
                        // 获取验证码
                        getEmailVerificationCode(phoneNumEt.getText().toString(), phoneNumTil, mVerificationTv);
                        break;
                    default:
                        break;
                }
            }
        });

        final AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setView(updateNicknameLl)
                .setPositiveButton("确定", null)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        KeyBoardUtils.closeKeybord(verificationEt, mContext);
                        dialog.dismiss();
                    }
                }).create();
        dialog.setCancelable(false);
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in a fixed order: email present, email format via StringUtil.isEmail,
                // then a non-empty code. The first check that fails sets its own error and stops
                // the rest, and the phone number is not checked again here.
                String emailStr = emailEt.getText().toString().trim();
                if (TextUtils.isEmpty(emailStr)) {
                    emailTil.setError("请输入新邮箱");
                } else {
                    if (!StringUtil.isEmail(emailStr)) {
                        emailTil.setError("邮箱格式有误，请重新输入");
                    } else {
                        emailTil.setErrorEnabled(false);
                        emailTil.setError(null);
                        String verificationCodeStr = verificationEt.getText().toString().trim();
                        if (TextUtils.isEmpty(verificationCodeStr)) {
                            verificationTil.setError("请输入验证码");
                        } else {
                            verificationTil.setErrorEnabled(false);
                            verificationTil.setError(null);
                            // Snapshot first, then the global email is set so a success can
                            // display it. The request carries the phone number, the fixed zone,
                            // the code and the trimmed email. userSettingUpdateEmailListener
                            // closes the dialog only on an ok result.
                            setTempUserInfo();
                            Yeah100.loginInfo.userInfo.email = emailEt.getText().toString();
                            userSettingUpdateEmailRequest(phoneNumEt.getText().toString(), countryModel.getZone(), verificationEt.getText().toString(), emailStr, dialog);
                            KeyBoardUtils.closeKeybord(verificationEt, mContext);
                        }
                    }
                }

            }
        });

        KeyBoardUtils.openKeybord(phoneNumEt, mContext);
    }

    /**
     * 修改密码
     */
    private void setUpdatePasswordDialog() {
        LinearLayout updateNicknameLl = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_setting_password, null);
        final TextInputLayout oldPasswordTil = (TextInputLayout) updateNicknameLl.findViewById(R.id.setting_update_old_password_til);
        final ClearEditText oldPasswordEt = (ClearEditText) updateNicknameLl.findViewById(R.id.setting_update_old_password_et);
        final TextInputLayout newPasswordTil = (TextInputLayout) updateNicknameLl.findViewById(R.id.setting_update_new_password_til);
        final ClearEditText newPasswordEt = (ClearEditText) updateNicknameLl.findViewById(R.id.setting_update_new_password_et);
        final TextInputLayout confirmPasswordTil = (TextInputLayout) updateNicknameLl.findViewById(R.id.setting_update_confirm_password_til);
        final ClearEditText confirmPasswordEt = (ClearEditText) updateNicknameLl.findViewById(R.id.setting_update_confirm_password_et);
        final AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setView(updateNicknameLl)
                .setPositiveButton("确定", null)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        KeyBoardUtils.closeKeybord(confirmPasswordEt, mContext);
                        dialog.dismiss();
                    }
                }).create();
        dialog.setCancelable(false);
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each stage runs only when the one before it passed. First the old password must
                // be present and pass StringUtil.isPassword, then the new one is checked the same
                // way, then the confirmation must be present and equal to the new password. Every
                // stage that passes clears its own error.
                String oldPasswordStr = oldPasswordEt.getText().toString().trim();
                if (TextUtils.isEmpty(oldPasswordStr)) {
                    oldPasswordTil.setError("请输入密码");
                } else {
                    if (!StringUtil.isPassword(oldPasswordStr)) {
                        oldPasswordTil.setError("6-20位字符，支持数字和字母，区分大小写");
                    } else {
                        oldPasswordTil.setErrorEnabled(false);
                        oldPasswordTil.setError(null);

                        String newPasswordStr = newPasswordEt.getText().toString().trim();
                        if (TextUtils.isEmpty(newPasswordStr)) {
                            newPasswordTil.setError("请输入新密码");
                        } else {
                            if (!StringUtil.isPassword(newPasswordStr)) {
                                newPasswordTil.setError("6-20位字符，支持数字和字母，区分大小写");
                            } else {
                                newPasswordTil.setErrorEnabled(false);
                                newPasswordTil.setError(null);
                                String confirmPasswordStr = confirmPasswordEt.getText().toString().trim();
                                if (TextUtils.isEmpty(confirmPasswordStr)) {
                                    confirmPasswordTil.setError("请输入确认密码");
                                } else {
                                    // The comparison is exact and case-sensitive, but both values
                                    // were trimmed first. For example, "abc123 " and "abc123"
                                    // count as the same.
                                    if (!newPasswordStr.equals(confirmPasswordStr)) {
                                        confirmPasswordTil.setError("两次输入的密码不一致");
                                    } else {
                                        confirmPasswordTil.setErrorEnabled(false);
                                        confirmPasswordTil.setError(null);

                                        KeyBoardUtils.closeKeybord(oldPasswordEt, mContext);
                                        // The global user info is not touched, so no snapshot is
                                        // taken here. The dialog is passed along and
                                        // updatePwdListener closes it only when the server returns
                                        // ok.
                                        updatePwdRequest(oldPasswordStr, newPasswordStr, dialog);
                                    }
                                }
                            }

                        }

                    }
                }

            }
        });

        KeyBoardUtils.openKeybord(oldPasswordEt, mContext);
    }


    /**
     * 修改密码请求
     */
    private void updatePwdRequest(String oldPwd, String newPwd, final AlertDialog dialog) {
        // Stored in the inherited mLoadDialog field so the finally block of updatePwdListener, or
        // disposeError on a network error, can close it later.
        mLoadDialog = LoadDialog.show(mContext, null, "正在修改...", false);
        JsonObjectRequest request = mRequest.updatePwdRequest(oldPwd, newPwd,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        updatePwdListener(response, dialog);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mRequest.disposeError(mContext, mLoadDialog, error, "修改密码失败");
                    }
                });
        // The request is queued on the inherited mQueue. Its listeners run later, after this
        // method has returned.
        mQueue.add(request);
    }

    /**
     * 更新用户的信息
     */
    private void userInfoUpdateRequest(UserInfo userInfo) {
        mLoadDialog = LoadDialog.show(mContext, null, "正在修改...", false);
        // Sends the global user info object itself, which already holds the edited field. A
        // rejection is handled in userInfoUpdateListener; the error listener below handles network
        // failures.
        JsonObjectRequest userInfoUpdateRequest = mRequest.userInfoUpdateRequest(userInfo, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                userInfoUpdateListener(response);

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // 修改失败将原有data数据赋值回去
                Yeah100.loginInfo.userInfo = mTempUserInfo;
                mRequest.disposeError(mContext, mLoadDialog, error, "修改失败");

            }
        });
        mQueue.add(userInfoUpdateRequest);

    }

    /**
     * 退出当前账号的请求
     */
    public void logoutRequest() {
        mLoadDialog = LoadDialog.show(mContext, null, "正在退出...", false);

        // Responses go to logoutListener, and only an ok result there ends the local session.
        JsonObjectRequest request = mRequest.logoutRequest(
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        logoutListener(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // This path dismisses mLoadDialog and shows a toast.
                        LoadDialog.dismiss(mLoadDialog);
                        MyToast.showLong(mContext, "退出当前账号失败");
                    }
                });

        mQueue.add(request);

    }

    /**
     * Validates the number before requesting a code for the email change. An empty field gets one
     * error and a number that fails StringUtil.isPhoneNo gets another. Only a valid number clears
     * the error and sends the request, together with the fixed zone and the button to count down.
     */
    private void getEmailVerificationCode(String mPhoneNumber, TextInputLayout phoneNumTil, TextView mVerificationTv) {
        // 获取手机验证码
        if (TextUtils.isEmpty(mPhoneNumber)) {
            phoneNumTil.setError("请输入手机号码");
        } else {
            if (!StringUtil.isPhoneNo(mPhoneNumber)) {
                phoneNumTil.setError("手机号码格式有误，请重新输入");
            } else {
                phoneNumTil.setErrorEnabled(false);
                phoneNumTil.setError(null);
                getEmailVerificationCodeRequest(countryModel.getZone(), mPhoneNumber, mVerificationTv);
            }
        }
    }

    /**
     * Same checks as getEmailVerificationCode, but on success it sends the request used by the
     * phone-change dialog.
     */
    private void getVerificationCode(String mPhoneNumber, TextInputLayout phoneNumTil, TextView mVerificationTv) {
        // 获取手机验证码
        if (TextUtils.isEmpty(mPhoneNumber)) {
            phoneNumTil.setError("请输入手机号码");
        } else {
            if (!StringUtil.isPhoneNo(mPhoneNumber)) {
                phoneNumTil.setError("手机号码格式有误，请重新输入");
            } else {
                phoneNumTil.setErrorEnabled(false);
                phoneNumTil.setError(null);
                getPhoneVerificationCodeRequest(countryModel.getZone(), mPhoneNumber, mVerificationTv);
            }
        }
    }

    /**
     * 获取验证码的请求
     */
    private void getEmailVerificationCodeRequest(final String phoneZone, final String phoneNo, final TextView mVerificationTv) {
        // Built with the password-phone code request. The response goes to
        // emailVerificationCodeListener together with the button and the number, and that listener
        // starts the countdown only on an ok result.
        JsonObjectRequest request = mLoginAndRegisterRequest.getPasswordPhoneVerificationCodeRequest(phoneZone, phoneNo,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        emailVerificationCodeListener(response, mVerificationTv, phoneNo);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mRequest.disposeError(mContext, mLoadDialog,
                                error, "发送验证码失败");
                    }
                });

        mQueue.add(request);
    }

    /**
     * Phone-change counterpart of getEmailVerificationCodeRequest. It is built with
     * getVerificationCodeRequest and its response goes to phoneVerificationCodeListener.
     */
    private void getPhoneVerificationCodeRequest(final String phoneZone, final String phoneNo, final TextView mVerificationTv) {
        JsonObjectRequest request = mLoginAndRegisterRequest.getVerificationCodeRequest(phoneZone, phoneNo,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        phoneVerificationCodeListener(response, mVerificationTv, phoneNo);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mRequest.disposeError(mContext, mLoadDialog,
                                error, "发送验证码失败");
                    }
                });

        mQueue.add(request);
    }

    /**
     * 修改邮箱请求
     */
    private void userSettingUpdateEmailRequest(String phoneNo, String phoneZone, String verificationCode, String email, final AlertDialog dialog) {
        mLoadDialog = LoadDialog.show(mContext, null, "正在修改...");
        // The dialog is captured so userSettingUpdateEmailListener can close it only on success. A
        // network error restores the snapshot, which removes the email written into the global
        // user info.
        JsonObjectRequest request = mRequest.userSettingUpdateEmailRequest(phoneNo, phoneZone, verificationCode, email,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        userSettingUpdateEmailListener(response, dialog);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // 修改失败将原有data数据赋值回去
                        Yeah100.loginInfo.userInfo = mTempUserInfo;
                        mRequest.disposeError(mContext, mLoadDialog, error, "修改邮箱失败");
                    }
                });
        mQueue.add(request);
    }

    /**
     * 修改手机号码
     */
    private void userSettingUpdatePhoneRequest(String phoneNo, String phoneZone, String verificationCode, final AlertDialog dialog) {
        mLoadDialog = LoadDialog.show(mContext, null, "正在修改...");
        // The dialog is captured so userSettingUpdatePhoneListener can close it only on success. A
        // network error restores the snapshot, which removes the number written into the global
        // user info.
        JsonObjectRequest request = mRequest.userSettingUpdatePhoneRequest(phoneNo, phoneZone, verificationCode,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        userSettingUpdatePhoneListener(response, dialog);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // 修改失败将原有data数据赋值回去
                        Yeah100.loginInfo.userInfo = mTempUserInfo;
                        mRequest.disposeError(mContext, mLoadDialog, error, "修改手机号码失败");
                    }
                });
        mQueue.add(request);
    }

    // ---------------------------------------------------------- Listener方法 ----------------------------------------------------------
    private void updatePwdListener(JSONObject response, AlertDialog dialog) {
        // Each result code maps to a string resource. The dialog is dismissed only for ok, so any
        // other code leaves it open with the entries still filled in. The finally block dismisses
        // the loading dialog on every path, including a response with no resultCode.
        try {
            String resultCode = response.getString("resultCode");
            if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                dialog.dismiss();
                MyToast.showShort(mContext, "修改成功");
            } else if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
                MyToast.showShort(mContext, R.string.user_info_03031_000001E);
            } else if (resultCode.equals(ResultCode.result_100014E.resultCode)) {
                MyToast.showShort(mContext, R.string.user_info_03032_100014E);
            } else if (resultCode.equals(ResultCode.result_system_exception_999999E
                    .resultCode)) {
                MyToast.showShort(mContext, R.string.user_info_030399_999999E);
            } else {
                MyToast.showShort(mContext, "修改密码失败成功");
            }
        } catch (JSONException e) {
            LogUtil.e("JSON异常", e);
            MyToast.showShort(mContext, "修改密码失败成功");
        } finally {
            LoadDialog.dismiss(mLoadDialog);
        }
    }

    /**
     * Handles the email-change code. An ok result shows a toast and starts the countdown on the
     * button, which lasts mAwaitTime, 60 seconds. The 100019E case appears here but not in
     * phoneVerificationCodeListener. No loading dialog is involved.
     */
    private void emailVerificationCodeListener(JSONObject response, TextView mVerificationTv, String phone) {
        try {
            String resultCode = response.getString("resultCode");
            if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                MyToast.showShort(mContext, "验证码已发送至你的手机");
                sendPhoneMessage(mVerificationTv, phone);
            } else if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
                MyToast.showShort(mContext, R.string.regist_01021_000001E);
            } else if (resultCode.equals(ResultCode.result_100005E.resultCode)) {
                MyToast.showShort(mContext, R.string.regist_01022_100005E);
            } else if (resultCode.equals(ResultCode.result_100017E.resultCode)) {
                MyToast.showShort(mContext, R.string.regist_01023_100017E);
            } else if (resultCode.equals(ResultCode.result_100019E.resultCode)) {
                MyToast.showShort(mContext, R.string.regist_01023_100019E);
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
     * Same mapping as emailVerificationCodeListener except for 100019E, which falls to the generic
     * failure toast here.
     */
    private void phoneVerificationCodeListener(JSONObject response, TextView mVerificationTv, String phone) {
        try {
            String resultCode = response.getString("resultCode");
            if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                MyToast.showShort(mContext, "验证码已发送至你的手机");
                sendPhoneMessage(mVerificationTv, phone);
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

    private void userInfoUpdateListener(JSONObject response) {
        // Declared outside the try block so the finally block can read it even when getString
        // throws. Any value other than the ok code makes the finally block restore the snapshot.
        String resultCode = "";
        try {
            resultCode = response.getString("resultCode");
            if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                // Redraws the labels from the global user info, which now holds the value the
                // server accepted.
                setUserInfo();
                MyToast.showLong(mContext, "修改成功");
            } else if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
                MyToast.showShort(mContext, R.string.user_info_03021_000001E);
            } else if (resultCode.equals(ResultCode.result_100012E.resultCode)) {
                MyToast.showShort(mContext, R.string.user_info_03022_100012E);
            } else if (resultCode.equals(ResultCode.result_100002E.resultCode)) {
                MyToast.showShort(mContext, R.string.user_info_03023_100002E);
            } else if (resultCode.equals(ResultCode.result_100005E.resultCode)) {
                MyToast.showShort(mContext, R.string.user_info_03024_100005E);
            } else if (resultCode.equals(ResultCode.result_100013E.resultCode)) {
                MyToast.showShort(mContext, R.string.user_info_03025_100013E);
            } else if (resultCode
                    .equals(ResultCode.result_system_exception_999999E.resultCode)) {
                MyToast.showShort(mContext, R.string.user_info_030299_999999E);
            } else {
                MyToast.showShort(mContext, "修改失败");
            }
        } catch (JSONException e) {
            LogUtil.e("JSON异常", e);
        } finally {
            LoadDialog.dismiss(mLoadDialog);
            if (!resultCode.equals(ResultCode.result_ok.resultCode)) {
                // 修改失败将原有data数据赋值回去
                Yeah100.loginInfo.userInfo = mTempUserInfo;
            }
        }
    }

    private void logoutListener(JSONObject response) {
        try {
            String resultCode = response.getString("resultCode");
            if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                // The order matters on success. ImageRequest is reset, the queue is stopped so no
                // further Volley responses reach this screen, and exitSystem runs. Only then is
                // LoginActivity started and this activity finished.
                ImageRequest.init();

                // 停止请求队列
                mQueue.stop();
                SystemApp.getInstance().exitSystem();
                LogUtil.d("logout success");
                // 退出成功重新登陆
                Intent intent = new Intent(mContext, LoginActivity.class);
                startActivity(intent);
                mActivity.finish();
                mSputil = SPUtil.getSharedPreferences(mContext, "yeah100.cfg");
                // Removes the entry stored under "j_password" in the "yeah100.cfg" preferences, so
                // the saved password does not outlive the logout.
                mSputil.remove("j_password");
            } else {
                MyToast.showLong(mContext, "退出当前账号失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Runs for every response, including refusals and parse errors. The loading dialog is
            // dismissed and UMengUtil.onProfileSignOff is called even when the logout was not
            // accepted.
            LoadDialog.dismiss(mLoadDialog);
            UMengUtil.onProfileSignOff();
        }
    }

    private void userSettingUpdatePhoneListener(JSONObject response, AlertDialog dialog) {
        // The phone update follows the same pattern as the email update. An ok result redraws the
        // labels and closes the dialog. Any other result restores the snapshot, which removes the
        // number written in setTelPhoneDialog, and leaves the dialog open.
        String resultCode = "";
        try {
            resultCode = response.getString("resultCode");
            if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                setUserInfo();
                dialog.dismiss();
                MyToast.showShort(mContext, "修改成功");
            } else if (resultCode.equals(ResultCode.result_000001E
                    .resultCode)) {
                MyToast.showShort(mContext, R.string.user_info_03153_000001E);
            } else if (resultCode.equals(ResultCode.result_100012E
                    .resultCode)) {
                MyToast.showShort(mContext, R.string.user_info_03152_000012E);
            } else if (resultCode.equals(ResultCode.result_100005E
                    .resultCode)) {
                MyToast.showShort(mContext, R.string.user_info_03154_100005E);
            } else if (resultCode.equals(ResultCode.result_100017E
                    .resultCode)) {
                MyToast.showShort(mContext, R.string.user_info_03155_100017E);
            } else if (resultCode.equals(ResultCode.result_100007E
                    .resultCode)) {
                MyToast.showShort(mContext, R.string.user_info_03156_100007E);
            } else if (resultCode.equals(ResultCode.result_100019E
                    .resultCode)) {
                MyToast.showShort(mContext, R.string.user_info_03157_100019E);
            } else if (resultCode.equals(ResultCode.result_100020E
                    .resultCode)) {
                MyToast.showShort(mContext, R.string.user_info_03158_100020E);
            } else if (resultCode.equals(ResultCode.result_system_exception_999999E
                    .resultCode)) {
                MyToast.showShort(mContext, R.string.user_info_030299_999999E);
            } else {
                MyToast.showShort(mContext, "修改手机号码失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            MyToast.showShort(mContext, "修改手机号码失败");
        } finally {
            LoadDialog.dismiss(mLoadDialog);
            if (!resultCode.equals(ResultCode.result_ok.resultCode)) {
                // 修改失败将原有data数据赋值回去
                Yeah100.loginInfo.userInfo = mTempUserInfo;
            }
        }
    }

    private void userSettingUpdateEmailListener(JSONObject response, AlertDialog dialog) {
        // The email update follows the same pattern. Compared with the phone listener, it handles
        // 100004E instead of 100005E and shares the other error strings.
        String resultCode = "";
        try {
            resultCode = response.getString("resultCode");
            if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                setUserInfo();
                dialog.dismiss();
                MyToast.showShort(mContext, "修改成功");
            } else if (resultCode.equals(ResultCode.result_000001E
                    .resultCode)) {
                MyToast.showShort(mContext, R.string.user_info_03153_000001E);
            } else if (resultCode.equals(ResultCode.result_100012E
                    .resultCode)) {
                MyToast.showShort(mContext, R.string.user_info_03152_000012E);
            } else if (resultCode.equals(ResultCode.result_100004E
                    .resultCode)) {
                MyToast.showShort(mContext, R.string.user_info_03155_100004E);
            } else if (resultCode.equals(ResultCode.result_100017E
                    .resultCode)) {
                MyToast.showShort(mContext, R.string.user_info_03155_100017E);
            } else if (resultCode.equals(ResultCode.result_100007E
                    .resultCode)) {
                MyToast.showShort(mContext, R.string.user_info_03156_100007E);
            } else if (resultCode.equals(ResultCode.result_100019E
                    .resultCode)) {
                MyToast.showShort(mContext, R.string.user_info_03157_100019E);
            } else if (resultCode.equals(ResultCode.result_100020E
                    .resultCode)) {
                MyToast.showShort(mContext, R.string.user_info_03158_100020E);
            } else if (resultCode.equals(ResultCode.result_system_exception_999999E
                    .resultCode)) {
                MyToast.showShort(mContext, R.string.user_info_030299_999999E);
            } else {
                MyToast.showShort(mContext, "修改邮箱失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            MyToast.showShort(mContext, "修改邮箱失败");
        } finally {
            LoadDialog.dismiss(mLoadDialog);
            if (!resultCode.equals(ResultCode.result_ok.resultCode)) {
                // 修改失败将原有data数据赋值回去
                Yeah100.loginInfo.userInfo = mTempUserInfo;
            }
        }
    }

    /**
     * Called after the switch has already moved, so isChecked is its new position. The prompt
     * wording comes from the role before the change; for example, a teacher turning the switch off
     * is asked about becoming a student.
     */
    private class MyCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
            String message = "";
            if (Yeah100.mRoleEnum == RoleEnum.TEACHER) {
                message = "是否要切换为学生身份？";
            } else {
                message = "是否要切换为老师身份？";
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage(message);
            // Confirming asks the server for the role the switch now shows (checked: teacher).
            builder.setPositiveButton("切换", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    roleUpdateRequest(isChecked);
                }
            });
            builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    resetConvertRoleSwitch(isChecked);
                    dialog.dismiss();
                }
            });
            // Not cancelable, so the user must pick a button. "否", or a refused switch, reverts it.
            builder.setCancelable(false);
            builder.show();
        }
    }


    /** 开关回到切换前的位置 */
    private void resetConvertRoleSwitch(boolean isChecked) {
        // 切换开关取消监听回调
        mConvertRoleSwitch.setOnCheckedChangeListener(null);
        // Sets the switch to the opposite of the requested state, so a switch just turned on
        // (isChecked true) goes back off. If the listener were not detached first, this setChecked
        // would fire onCheckedChanged and open a second confirmation.
        mConvertRoleSwitch.setChecked(!isChecked);
        // 设置新的监听回调
        mConvertRoleSwitch.setOnCheckedChangeListener(new MyCheckedChangeListener());
    }

    /**
     * 切换身份请求：成功后改本地身份和显示，否则开关回到原位
     */
    private void roleUpdateRequest(final boolean isChecked) {
        // Checked maps to TEACHER and unchecked to STUDENT, the same mapping initView uses when it
        // sets the switch.
        final RoleEnum roleEnum = isChecked ? RoleEnum.TEACHER : RoleEnum.STUDENT;
        mLoadDialog = LoadDialog.show(mContext, null, "正在切换...", false);
        JsonObjectRequest request = mRequest.roleUpdateRequest(roleEnum, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String resultCode = "";
                try {
                    resultCode = response.getString("resultCode");
                    // The local role and the label change only after the server accepts. The
                    // switch has already shown the new position since the user moved it.
                    if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                        Yeah100.mRoleEnum = roleEnum;
                        mRoleTv.setText(isChecked ? "老师" : "学生");
                        MyToast.showLong(mContext, "切换成功");
                    } else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
                        MyToast.showLong(mContext, R.string.user_info_030999_999999E);
                    } else {
                        MyToast.showLong(mContext, "切换失败");
                    }
                } catch (JSONException e) {
                    LogUtil.e("JSON异常", e);
                } finally {
                    LoadDialog.dismiss(mLoadDialog);
                    // Any result other than ok moves the switch back. This is done with the
                    // listener detached, so no new prompt appears.
                    if (!resultCode.equals(ResultCode.result_ok.resultCode)) {
                        resetConvertRoleSwitch(isChecked);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error moves the switch back first; then disposeError receives the
                // loading dialog and the "切换失败" label.
                resetConvertRoleSwitch(isChecked);
                mRequest.disposeError(mContext, mLoadDialog, error, "切换失败");
            }
        });
        mQueue.add(request);
    }

    /**
     * 验证码发送后的倒计时
     */
    private void sendPhoneMessage(TextView mVerificationTv, String phone) {
        // The countdown runs on an AsyncTask. The sleep loop runs on a background thread, and the
        // label updates run on the main thread through publishProgress.
        new AsyncTask<Void, Integer, Void>() {
            @Override
            protected void onPreExecute() {
                // Runs on the main thread before the loop starts. It disables the button so no
                // second code can be requested mid-countdown, and it clears any interrupt left
                // over from an earlier run.
                mVerificationTv.setClickable(false);
                isInterruptedCountdown = false;
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // With mAwaitTime at 60, the label shows 60, 59 and so on down to 1, one
                    // number per second, about 60 seconds in all. The flag is read only after each
                    // sleep, so an interruption takes effect within about a second.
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

                // An early return because of the flag, an InterruptedException and a normal finish
                // all return here. onPostExecute therefore runs in every case.
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Makes the button clickable again and restores its label, whether the countdown
                // finished or was stopped.
                mVerificationTv.setClickable(true);
                mVerificationTv.setText("获取验证码");
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                // Falls back to 0 when called with no values. publishProgress in this class always
                // passes exactly one.
                int countdown = 0;
                if (values.length > 0) {
                    countdown = values[0];
                }
                mVerificationTv.setText(countdown + "");
            }
        }.execute();
    }
}
