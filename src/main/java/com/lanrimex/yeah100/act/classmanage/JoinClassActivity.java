/*
 * Sends a request to join a class using a class number and a student number from validated form
 * fields. It then fetches that class's details and opens ClassInfoActivity with them. Both
 * requests travel on a RequestQueue the activity creates in initData and stops in onDestroy.
 * Because one listener serves both calls, mRequestFlag records which request was sent last. An ok
 * reply to the join triggers the class-info request, and that second reply closes the loading
 * dialog, finishes the screen and sets Yeah100.isRefreshClass.
 */
package com.lanrimex.yeah100.act.classmanage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.andreabaccega.widget.FormEditText;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.lanrimex.yeah100.utils.Yeah100;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseActivity;
import com.lanrimex.yeah100.entity.clazz.ClassManage;
import com.lanrimex.yeah100.utils.IntentUtil;
import com.lanrimex.yeah100.utils.LogUtil;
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
 * 申请加入班级
 */
public class JoinClassActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton mBackBtn;
    private FormEditText mClassNoEt;

    private LoadDialog mLoadDialog;
    /**
     * This field hides the mQueue used by the other BaseActivity screens. Every request here and
     * the stop in onDestroy go through the queue created in initData.
     */
    private RequestQueue mQueue;
    private ClassManageRequest mRequest;
    private TextView mHeaderTitleTv;
    /**
     * Starts as none, is set to join before the first request and to class_info before the second,
     * and is read by listener to tell the replies apart. A reply that arrives while the flag is
     * none reaches neither branch, and the dialog is dismissed only if the code is not ok.
     */
    private RequestFlag mRequestFlag = RequestFlag.none;
    private FormEditText mStudentNoEt;
    private FormEditText mStudentNameEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_class);
        initData();
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue created in initData when the screen is destroyed.
        mQueue.stop();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        mQueue = Volley.newRequestQueue(mContext);
        mRequest = ClassManageRequest.getInstance();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        mBackBtn = (ImageButton) findViewById(R.id.header_back);
        mBackBtn.setOnClickListener(this);
        mHeaderTitleTv = (TextView) findViewById(R.id.header_title);
        findViewById(R.id.send_request).setOnClickListener(this);
        mClassNoEt = (FormEditText) findViewById(R.id.join_class_no);
        mStudentNoEt = (FormEditText) findViewById(R.id.join_student_no);
        mStudentNameEt = (FormEditText) findViewById(R.id.join_student_name);
    }

    /**
     * 控件点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.send_request:
            boolean isSend = true;
            // The class number and student number are read untrimmed for the join. The follow-up
            // class-info call reads the class field again and trims it.
            String classNo = mClassNoEt.getText().toString();
            if (!mClassNoEt.testValidity()) {
                isSend = false;
            }
            String studentNo = mStudentNoEt.getText().toString();
            // The second check runs even when the first has failed, so both fields are always
            // tested before the request is skipped.
            if (!mStudentNoEt.testValidity()) {
                isSend = false;
            }
            String studentName = mStudentNameEt.getText().toString();
            if (isSend) {
                joinClassRegister(classNo, studentNo, studentName);
            }
            break;
        case R.id.header_back:
            IntentUtil.finishActivity(this, AnimEnum.TRANSLATE_HORIZONTAL);
            break;
        default:
            break;
        }
    }

    /**
     * 申请加入班级
     * 
     * @param studentName
     * @param studentNo
     * @param classNo
     */
    private void joinClassRegister(String classNo, String studentNo, String studentName) {
        // The flag must be set before the request goes out, because listener reads it when the
        // reply arrives.
        mRequestFlag = RequestFlag.join;
        mLoadDialog = LoadDialog.show(mContext, null, "加入中...", mQueue);
        JsonObjectRequest userLoginRequest = mRequest.joinClassRequest(classNo, studentNo, listener, errorListener);
        mQueue.add(userLoginRequest);
        mQueue.start();
    }

    /**
     * 获取班级信息
     * 
     * @param classId
     */
    private void classInfoRegister(String classId) {
        // No new loading dialog is opened here. The one from joinClassRegister stays up across the
        // chained request, because an ok join reply leaves it open.
        mRequestFlag = RequestFlag.class_info;
        JsonObjectRequest userLoginRequest = mRequest.classInfoRequest(classId, listener, errorListener);
        mQueue.add(userLoginRequest);
        mQueue.start();
    }

    /**
     * 页面返回结果回调
     * 
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, and the "result" string from the extras is shown as
        // a toast.
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");
            MyToast.showLong(mContext, scanResult);
        }
    }

    /**
     * 网络请求响应
     */
    Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            try {
                String resultCode = response.getString("resultCode");
                // Dismissal is decided first. A class_info reply always closes the dialog, shows
                // the join-success toast, finishes the screen and sets the refresh flag, whatever
                // its code. A join reply closes the dialog only when its code is not ok, which
                // keeps it open for the follow-up.
                if (mRequestFlag == RequestFlag.class_info) {
                    LoadDialog.dismiss(mLoadDialog);
                    MyToast.showLong(mContext, "加入班级成功");
                    IntentUtil.finishActivity(JoinClassActivity.this, AnimEnum.TRANSLATE_HORIZONTAL);
                    Yeah100.isRefreshClass = true;
                } else if (!resultCode.equals(ResultCode.result_ok.resultCode)) {
                    LoadDialog.dismiss(mLoadDialog);
                }
                if (mRequestFlag == RequestFlag.class_info) {
                    // On an ok class_info reply, classInfo is parsed into a ClassManage and handed
                    // to ClassInfoActivity under the same extra key.
                    if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                        Gson gson = new Gson();
                        JSONObject classInfoObject = response.getJSONObject("classInfo");
                        Intent intent = new Intent(JoinClassActivity.this, ClassInfoActivity.class);
                        ClassManage clazz = gson.fromJson(classInfoObject.toString(), ClassManage.class);
                        intent.putExtra("ClassManageActivity.clazz", clazz);
                        startActivityForResult(intent, 3);
                        IntentUtil.startActivityTransition(JoinClassActivity.this,AnimEnum.TRANSLATE_HORIZONTAL);
                        finish();
                    }
                } else if (mRequestFlag == RequestFlag.join) {
                    if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                        // Trace: an ok join reply calls classInfoRegister, which switches the flag
                        // to class_info. The next reply is then handled by the class_info branches
                        // above.
                        classInfoRegister(mClassNoEt.getText().toString().trim());
                    } else if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
                        // Each known join error code maps to its own string resource, and any
                        // other code shows a generic dialog.
                        PromptDialog.showSimpleDialog(mContext, null, R.string.class_06111_000001E);
                    } else if (resultCode.equals(ResultCode.result_200001E.resultCode)) {
                        PromptDialog.showSimpleDialog(mContext, null, R.string.class_06112_200001E);
                    } else if (resultCode.equals(ResultCode.result_200002E.resultCode)) {
                        PromptDialog.showSimpleDialog(mContext, null, R.string.class_06115_200002E);
                    } else if (resultCode.equals(ResultCode.result_200003E.resultCode)) {
                        PromptDialog.showSimpleDialog(mContext, null, R.string.class_06113_200003E);
                    } else if (resultCode.equals(ResultCode.result_200005E.resultCode)) {
                        PromptDialog.showSimpleDialog(mContext, null, R.string.class_06114_200005E);
                    } else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
                        PromptDialog.showSimpleDialog(mContext, null, R.string.class_061199_999999E);
                    } else {
                        PromptDialog.showSimpleDialog(mContext, null, "加入班级出现异常");
                    }
                }
            } catch (JSONException e) {
                // A reply without the expected keys is only logged, and nothing is shown to the
                // user.
                LogUtil.e("JSON异常", e);
            }
        };
    };

    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Both requests share this handler, so a failed class-info call shows the same join
            // message as a failed join.
            mRequest.disposeError(mContext, mLoadDialog, error, "加入班级出现异常", false, true);
        };
    };

    /**
     * The values mRequestFlag takes; none is used only before the first request.
     */
    enum RequestFlag {
        none, join, class_info;
    }

}
