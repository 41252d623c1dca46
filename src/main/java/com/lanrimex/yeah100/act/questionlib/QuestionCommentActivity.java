/*
 * Edits the explanation text of a single question and saves it to the server. The Question and an
 * examination id arrive in the launching intent, and the editor is prefilled with the question's
 * current comment. The submit menu item packs the ids and the edited text into a
 * QuestionUploadImage and sends it through a Volley request. A success response with a non-empty
 * questionId sets isUpdate and finishes with that flag in the result; other response outcomes show
 * a message and leave the screen open. A loading dialog covers the request.
 */
package com.lanrimex.yeah100.act.questionlib;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseActivity;
import com.lanrimex.yeah100.entity.question.Question;
import com.lanrimex.yeah100.entity.question.QuestionUploadImage;
import com.lanrimex.yeah100.http.QuestionRequest;
import com.lanrimex.yeah100.util.dialog.LoadDialog;
import com.lanrimex.yeah100.utils.IntentUtil;
import com.lanrimex.yeah100.utils.LogUtil;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.StringUtil;
import com.lanrimex.yeah100.utils.constant.PaperType;
import com.lanrimex.yeah100.utils.constant.ResultCode;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionCommentActivity extends BaseActivity {

    /**
     * Becomes true only after the server confirms the save, and is returned to the caller as
     * QUESTION_IS_UPDATE.
     */
    private boolean isUpdate = false;

    private Question mQuestion;

    public QuestionRequest mRequest;

    private LoadDialog mLoadDialog;

    private String mExaminationId;

    private Toolbar mToolBar;

    private EditText mCommentTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_comment);
        initData();
        initView();

    }

    private void initData() {
        mRequest = QuestionRequest.getInstance();
        // The intent must carry the Question under "question_update", because initView
        // dereferences it to prefill the editor.
        mQuestion = (Question) getIntent().getSerializableExtra("question_update");
        mExaminationId = getIntent().getStringExtra("examinationId");
    }

    private void initView() {
        mCommentTv = (EditText) findViewById(R.id.question_comment_input);
        mCommentTv.setText(mQuestion.getComment());
        // Puts the cursor after the existing text so that typing continues the current
        // explanation.
        mCommentTv.setSelection(mCommentTv.getText().length());
        mToolBar = (Toolbar) findViewById(R.id.toolbar_question_comment);
        mToolBar.setTitle("题目解析");
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });

        mToolBar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.question_comment_summit:
                        // The upload fields are built from the editor text at the moment the item
                        // is tapped.
                        questionUpdateRequest(setUploadImagePara());
                        break;
                }
                return true;
            }
        });

    }


    private void questionUpdateRequest(QuestionUploadImage questionUploadImage) {
        // Kept in a field so that both the response handler and the error handler can reach the
        // same dialog; the dialog also receives the request queue.
        mLoadDialog = LoadDialog.show(mContext, null, "正在修改...", mQueue);

        JsonObjectRequest request = mRequest.questionUpdateRequest(questionUploadImage, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                questionUpdateListener(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures go to the shared error handler together with the dialog, and
                // the screen stays open for another try.
                mRequest.disposeError(mContext, mLoadDialog, error, "添加解析失败");
            }
        });
        mQueue.add(request);
    }

    private void questionUpdateListener(JSONObject response) {
        try {
            String resultCode = response.getString("resultCode");
            if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                String questionId = response.getString("questionId");
                // An ok code without a usable questionId counts as a failure. The return still
                // runs the finally block, so the dialog is dismissed.
                if (StringUtil.stringIsNull(questionId)) {
                    MyToast.showLong(mContext, "添加解析失败");
                    return;
                }
                // Set before finishActivity so that the result intent reports the change.
                isUpdate = true;
                finishActivity();
                MyToast.showShort(mContext, "添加解析成功");
            } else if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
                MyToast.showShort(mContext, R.string.questionlib_09161_000001E);
            } else if (resultCode.equals(ResultCode.result_300001E.resultCode)) {
                MyToast.showShort(mContext, R.string.questionlib_09162_300001E);
            } else if (resultCode.equals(ResultCode.result_300024E.resultCode)) {
                MyToast.showShort(mContext, R.string.questionlib_09163_300024E);
            } else if (resultCode.equals(ResultCode.result_300025E.resultCode)) {
                MyToast.showShort(mContext, R.string.questionlib_09164_300025E);
            } else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
                MyToast.showShort(mContext, R.string.questionlib_091699_999999E);
            } else {
                MyToast.showShort(mContext, "添加解析失败");
            }
        } catch (JSONException e) {
            LogUtil.e("JSON异常", e);
            MyToast.showShort(mContext, "添加解析失败");
        }
        finally {
            // Runs after every branch, including the early return and JSON errors, so the dialog
            // is closed once a response has been handled.
            LoadDialog.dismiss(mLoadDialog);
        }
    }


    /**
     * Collects the request fields: the examination id from the intent, the question's id, paper
     * type NONE and the raw editor text, which is sent without any check on emptiness or length.
     */
    private QuestionUploadImage setUploadImagePara() {
        QuestionUploadImage questionUploadImage = new QuestionUploadImage();
        questionUploadImage.setExaminationId(mExaminationId);
        questionUploadImage.setQuestionId(mQuestion.getQuestionId());
        questionUploadImage.setPaperType(PaperType.NONE);
        questionUploadImage.setComment(mCommentTv.getText().toString());
        return questionUploadImage;
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The back key is consumed so the result intent with the update flag is set before the
        // activity finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishActivity();
            return true;
        }
        return super.onKeyUp(keyCode, event);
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
        // Stops the request queue with the activity, so an update still waiting is not dispatched
        // after the screen is gone.
        mQueue.stop();
    }

    private void finishActivity() {
        // Reuses the launching intent, so the original question extras are returned along with
        // QUESTION_IS_UPDATE; RESULT_OK is used even when nothing was saved.
        Intent resultIntent = getIntent();
        resultIntent.putExtra("QUESTION_IS_UPDATE", isUpdate);
        setResult(RESULT_OK, resultIntent);
        IntentUtil.finishActivity(this);
    }

    /**
     * Inflates the menu that supplies the submit item handled by the toolbar listener in initView.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_question_comment, menu);
        return true;
    }
}
