/*
 * Lets the user either rename an existing class or create a new one from a single validated name
 * field. The mode depends on whether a ClassManage extra arrived under
 * "ClassManageActivity.clazz". onCreate reads that extra and binds the views, onStart fills the
 * title and field, and onClick validates the name and then sends an update or a create request on
 * the inherited queue. One listener and one errorListener serve both requests and branch on the
 * same clazz field to pick their messages. A successful rename returns the changed object to the
 * caller as RESULT_OK, while a successful create opens ClassInfoActivity with the class returned
 * by the server.
 */
package com.lanrimex.yeah100.act.classmanage;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.andreabaccega.widget.FormEditText;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrimex.yeah100.utils.Yeah100;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseActivity;
import com.lanrimex.yeah100.entity.clazz.ClassManage;
import com.lanrimex.yeah100.utils.IntentUtil;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.constant.AnimEnum;
import com.lanrimex.yeah100.utils.constant.ResultCode;
import com.lanrimex.yeah100.util.dialog.LoadDialog;
import com.lanrimex.yeah100.util.dialog.PromptDialog;
import com.lanrimex.yeah100.http.ClassManageRequest;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改班级名称
 */
public class ClassNameUpdateActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton mBackBtn;
    private TextView mSaveTv;
    private FormEditText mClassNameEt;
    private LoadDialog mLoadDialog;
    private ClassManageRequest mRequest;
    /**
     * Null means create mode and non-null means rename mode. Every later branch reads this field,
     * and a successful create overwrites it with the object parsed from the server reply.
     */
    private ClassManage clazz;
    private TextView mHeaderTitleTv;
    /**
     * Used only by showDialog, which runs when a reply cannot be read as expected JSON.
     */
    private PromptDialog mPromptDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_name_update);
        // initData runs first so that clazz is already set when onStart chooses the header title.
        initData();
        initView();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The same request builder creates both request kinds and handles network errors in
        // errorListener.
        mRequest = ClassManageRequest.getInstance();
        // 获取班级对象，创建和修改共享
        clazz = (ClassManage) getIntent().getSerializableExtra("ClassManageActivity.clazz");
        if (clazz == null) {
        }
    }

    /**
     * 初始化视图
     */
    private void initView() {
        mSaveTv = (TextView) findViewById(R.id.save_reqeust);
        mSaveTv.setOnClickListener(this);
        mBackBtn = (ImageButton) findViewById(R.id.header_back);
        mBackBtn.setOnClickListener(this);
        mClassNameEt = (FormEditText) findViewById(R.id.class_name);
        mHeaderTitleTv = (TextView) findViewById(R.id.header_title);
    }

    /**
     * 数据设置到界面上
     */
    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs again whenever the activity becomes visible, so the field is refilled from
        // clazz each time and replaces any text typed since.
        if (clazz != null) {
            mClassNameEt.setText(clazz.getName());
            mHeaderTitleTv.setText("修改班级");
        } else {
            mHeaderTitleTv.setText("创建班级");
        }
    }

    /**
     * 控件点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.save_reqeust:
            boolean isSend = true;
            // The trimmed text is what gets sent. If testValidity returns false, isSend stays
            // false and neither request branch runs.
            String className = mClassNameEt.getText().toString().trim();
            if (!mClassNameEt.testValidity()) {
                isSend = false;
            }
            if (clazz != null && isSend) {
                // The new name is written into clazz before the request is sent, so the object
                // already carries it whatever the server replies.
                clazz.setName(className);
                updateClassRegister(clazz);
            } else if (clazz == null && isSend) {
                createClassRegister(className);
            }
            break;
        case R.id.header_back:
            IntentUtil.finishActivity(this, AnimEnum.TRANSLATE_HORIZONTAL);
            break;
        default:
            break;
        }
    }
    
    private void updateClassRegister(ClassManage clazz) {
        // The loading dialog is given the queue. It is closed in listener, or passed to
        // disposeError on a network error.
        mLoadDialog = LoadDialog.show(mContext, null, "加载中...", mQueue);
        JsonObjectRequest userLoginRequest = mRequest.updateClassRequest(clazz, listener, errorListener);
        mQueue.add(userLoginRequest);
        mQueue.start();
    }

    private void createClassRegister(String className) {
        mLoadDialog = LoadDialog.show(mContext, null, "加载中...", mQueue);
        JsonObjectRequest userLoginRequest = mRequest.createClassRequest(className, listener, errorListener);
        mQueue.add(userLoginRequest);
        mQueue.start();
    }

    /**
     * 网络请求响应
     */
    Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            LoadDialog.dismiss(mLoadDialog);
            try {
                String resultCode = response.getString("resultCode");
                // The mode is read from clazz when the reply arrives. A create only assigns clazz
                // after an ok reply has been parsed, so a null clazz here still means the request
                // was a create.
                if (clazz != null) {
                    if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                        MyToast.showLong(mContext, "保存成功");
                        Intent intent = getIntent();
                        // The edited object goes back into the launching Intent under the same key
                        // and is returned as RESULT_OK, so the caller receives the new name.
                        intent.putExtra("ClassManageActivity.clazz", clazz);
                        setResult(RESULT_OK, intent);
                        finish();
                        IntentUtil.closeActivityTransition(ClassNameUpdateActivity.this, AnimEnum.TRANSLATE_HORIZONTAL);
                        // Sets the static refresh flag to true only after a successful save.
                        Yeah100.isRefreshClass = true;
                    } else if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
                        // Each known error code has its own string resource, and any other code
                        // gets a generic dialog.
                        PromptDialog.showSimpleDialog(mContext, null, R.string.class_06091_000001E);
                    } else if (resultCode.equals(ResultCode.result_200001E.resultCode)) {
                        PromptDialog.showSimpleDialog(mContext, null, R.string.class_06092_200001E);
                    } else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
                        PromptDialog.showSimpleDialog(mContext, null, R.string.class_060999_999999E);
                    } else {
                        PromptDialog.showSimpleDialog(mContext, null, "保存班级失败");
                    }
                } else {
                    if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                        // On create success, the reply's classInfo object is parsed with Gson into
                        // a ClassManage. It is stored in clazz and passed to ClassInfoActivity
                        // under the same extra key before this screen finishes.
                        JSONObject classInfoObject = response.getJSONObject("classInfo");
                        Gson gson = new Gson();
                        clazz = gson.fromJson(classInfoObject.toString(), ClassManage.class);
                        Intent intent = new Intent(mContext, ClassInfoActivity.class);
                        intent.putExtra("ClassManageActivity.clazz", clazz);
                        startActivity(intent);
                        IntentUtil.startActivityTransition(ClassNameUpdateActivity.this, AnimEnum.TRANSLATE_HORIZONTAL);
                        MyToast.showLong(mContext, "创建班级成功");
                        finish();
                        Yeah100.isRefreshClass = true;
                    } else if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
                        PromptDialog.showSimpleDialog(mContext, null, R.string.class_06061_000001E);
                    } else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
                        PromptDialog.showSimpleDialog(mContext, null, R.string.class_060699_999999E);
                    } else {
                        PromptDialog.showSimpleDialog(mContext, null, "创建班级失败");
                    }
                }
            } catch (JSONException e) {
                // getString and getJSONObject throw for a missing key. The catch uses clazz again
                // to choose between the save and create messages, then shows the message through
                // showDialog.
                e.printStackTrace();
                if (clazz != null) {
                    showDialog("保存班级发生异常");
                } else {
                    showDialog("创建班级发生异常");
                }
            }
        };
    };

    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (clazz != null) {
                // Network failures go to disposeError along with the loading dialog. Only the
                // message text differs between modes, and the two boolean arguments are the same
                // in both.
                mRequest.disposeError(mContext, mLoadDialog, error, "保存班级名字发生异常", false, true);
            } else {
                mRequest.disposeError(mContext, mLoadDialog, error, "创建班级发生异常", false, true);
            }
        };
    };

    /**
     * 显示一个自定义对话框
     * 
     * @param msg
     */
    private void showDialog(String msg) {
        // A new PromptDialog is built on each call. Its only button dismisses it, and nothing else
        // happens after confirmation.
        mPromptDialog = new PromptDialog(mContext, null, msg);
        mPromptDialog.setOnConfirmButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        mPromptDialog.show();
    }
}
