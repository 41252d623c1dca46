/*
 * Lets the user file one question under one or more new tags, typed as space-separated words,
 * while listing the tags the server already has. onCreate reads the question from the intent,
 * looks up the views, then configView starts a tag query whose results are added as unchecked
 * QuestionTagModel rows for the adapter. The toolbar's submit item checks the typed words and
 * sends a favorite request for that question; on success isUpdate is set and the activity
 * finishes, putting the flag into the result intent. Both requests share mLoadDialog and the
 * inherited mQueue, which onDestroy stops.
 */
package com.lanrimex.yeah100.act.questionlib;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseActivity;
import com.lanrimex.yeah100.adapter.QuestionTagsAdapter;
import com.lanrimex.yeah100.entity.question.Question;
import com.lanrimex.yeah100.entity.question.QuestionTag;
import com.lanrimex.yeah100.entity.question.QuestionTagModel;
import com.lanrimex.yeah100.http.QuestionRequest;
import com.lanrimex.yeah100.ui.animator.CustomItemAnimator;
import com.lanrimex.yeah100.util.dialog.LoadDialog;
import com.lanrimex.yeah100.utils.IntentUtil;
import com.lanrimex.yeah100.utils.KeyBoardUtils;
import com.lanrimex.yeah100.utils.LogUtil;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.ResourcesUtil;
import com.lanrimex.yeah100.utils.StringUtil;
import com.lanrimex.yeah100.utils.constant.ResultCode;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionFavoriteActivity extends BaseActivity {

    private Toolbar mToolBar;

    private String mExaminationId;
    private Question mQuestion;

    /**
     * Page size for the tag query; together with mStartIndex 0 it asks for the first nine tags,
     * and no other page is requested here.
     */
    private int mSelectCount = 9;
    private int mStartIndex = 0;

    private QuestionTagsAdapter mAdapter;
    private List<QuestionTagModel> mList;

    public TextInputLayout mQuestionTagTil;
    public EditText mQuestionTagTv;
    public TextView mQuestionTagRuleTv;
    private RecyclerView mQuestionTagRv;

    public QuestionRequest mRequest;
    private LoadDialog mLoadDialog;

    //更新状态
    private boolean isUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_favorite);

        // The order matters: configView attaches mAdapter, created in initData, to views found in
        // initView.
        initData();
        initView();
        configView();
    }

    private void initData() {
        mList = new ArrayList<QuestionTagModel>();
        mRequest = QuestionRequest.getInstance();

        // The question being favorited; its id is the only one sent by the submit action.
        mQuestion = (Question) getIntent().getSerializableExtra("question_update");
        mExaminationId = getIntent().getStringExtra("examinationId");
        // The adapter is given the same mList instance, so rows added to mList by
        // setQuestionTagList appear after notifyDataSetChanged.
        mAdapter = new QuestionTagsAdapter(mContext, QuestionFavoriteActivity.this, mList);
    }

    private void initView() {
        mQuestionTagTv = (EditText) findViewById(R.id.question_tag_et);
        mQuestionTagTil = (TextInputLayout) findViewById(R.id.question_tag_til);
        mQuestionTagRuleTv = (TextView) findViewById(R.id.question_tag_rule_tv);
        mQuestionTagRv = (RecyclerView) findViewById(R.id.question_tag_list);

        mToolBar = (Toolbar) findViewById(R.id.toolbar_question_tag);
        mToolBar.setTitle("添加标签");
        setSupportActionBar(mToolBar);
        // Shows the navigation icon whose click is handled in configView.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    private void configView() {
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving through finishActivity, not finish, so the caller still receives the
                // isUpdate flag.
                finishActivity();
            }
        });

        mToolBar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean result = false;

                switch (item.getItemId()) {
                    case R.id.question_tag_favorite_summit:
                        // Trimmed so input made only of spaces counts as empty.
                        String tagNameStr = mQuestionTagTv.getText().toString().trim();
                        // Empty input shows the field error and breaks out of the switch; no
                        // request is sent, and the listener still returns true.
                        if (tagNameStr.equals("")) {
                            mQuestionTagTil.setError("请输入标签");
                            break;
                        } else {
                            // Clears an error left by an earlier empty submit.
                            mQuestionTagTil.setErrorEnabled(false);
                            mQuestionTagTil.setError(null);
                        }

                        // Words are split on single spaces, e.g. "math algebra" gives ["math",
                        // "algebra"], each sent as its own tag name.
                        String[] tagNameArray = tagNameStr.split(" ");
                        List<String> tagNames = new ArrayList<String>();
                        for (int i = 0; i < tagNameArray.length; i++) {
                            tagNames.add(tagNameArray[i]);

                            // A word that fails StringUtil.is9Str turns the rule text to the error
                            // color and returns false before any request. The local tagNames list
                            // is then dropped.
                            if (!StringUtil.is9Str(tagNameArray[i])) {
                                mQuestionTagRuleTv.setTextColor(ResourcesUtil.getColor(mContext, R.color.error));
                                return result;
                            }
                        }

                        // The request API takes a list of question ids; this screen always sends
                        // exactly one.
                        List<String> questionIds = new ArrayList<String>();
                        questionIds.add(mQuestion.getQuestionId());
                        favoriteQuestionRequest(tagNames, questionIds);
                        break;
                }

                // Reached on every path except the failed word check, including item ids other
                // than submit.
                return true;
            }
        });

        mQuestionTagRv.setLayoutManager(new LinearLayoutManager(this));
        mQuestionTagRv.setItemAnimator(new CustomItemAnimator());
        mQuestionTagRv.setAdapter(mAdapter);

        // First load: start index 0, nine tags, no filter.
        getQuestionTagListRequest(mStartIndex, mSelectCount, null);
    }

    /**
     * 标签查询
     */
    private void getQuestionTagListRequest(int startIndex, int selectCount, String filter) {
        // The field is overwritten on each request; the listeners below dismiss or hand over
        // whichever dialog it holds at that moment.
        mLoadDialog = LoadDialog.show(mContext, null, "获取标签...", mQueue);
        JsonObjectRequest request = mRequest.getQuestionTagListRequest(startIndex, selectCount, filter,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        questionTagListListener(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Transport failures go to disposeError with the dialog and a fallback
                        // message instead of through questionTagListListener.
                        mRequest.disposeError(mContext, mLoadDialog, error, "获取标签失败");
                    }
                });
        mQueue.add(request);
    }

    /**
     * 收藏一个或多个题目
     */
    private void favoriteQuestionRequest(List<String> tagNames, List<String> questionIds) {
        mLoadDialog = LoadDialog.show(mContext, null, "收藏中...", mQueue);
        JsonObjectRequest request = mRequest.favoriteQuestionRequest(questionIds, tagNames,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        favoriteQuestionListener(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mRequest.disposeError(mContext, mLoadDialog, error, "收藏题目失败");
                    }
                });
        mQueue.add(request);
    }


    /**
     * 标签查询监听
     *
     * @param response
     */
    private void questionTagListListener(JSONObject response) {
        try {
            String resultCode = response.getString("resultCode");
            // The value is not kept, but a response without totalCount throws here and goes to the
            // catch branch, so no tags are shown.
            response.getInt("totalCount");
            if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                JSONArray jsonArray = response.getJSONArray("tags");
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic type List<QuestionTag>, which
                // Gson needs to build typed elements instead of raw maps.
                Type type = new TypeToken<List<QuestionTag>>() {
                }.getType();
                List<QuestionTag> questionTags = gson.fromJson(jsonArray.toString(), type);

                // Only this branch fills the list; each known error code shows its own message and
                // any other code a generic one.
                setQuestionTagList(questionTags);
            } else if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
                MyToast.showShort(mContext, R.string.questionlib_09171_000001E);
            } else if (resultCode.equals(ResultCode.result_300026E.resultCode)) {
                MyToast.showShort(mContext, R.string.questionlib_09174_300026E);
            } else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
                MyToast.showShort(mContext, R.string.questionlib_091799_999999E);
            } else {
                MyToast.showShort(mContext, "获取标签失败");
            }
        } catch (Exception e) {
            LogUtil.e("Json异常", e);
            MyToast.showShort(mContext, "获取标签失败");
        } finally {
            // Runs after success, error codes and parse exceptions alike, so the keyboard is
            // closed and the dialog never stays on screen.
            KeyBoardUtils.closeKeybord(mQuestionTagTv, mContext);
            LoadDialog.dismiss(mLoadDialog);
        }
    }

    /**
     * 收藏一个或多个题目监听
     *
     * @param response
     */
    private void favoriteQuestionListener(JSONObject response) {
        try {
            String resultCode = response.getString("resultCode");
            if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                // Set before finishActivity so the result intent carries true.
                isUpdate = true;
                finishActivity();
            } else if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
                MyToast.showShort(mContext, R.string.questionlib_09181_000001E);
            } else if (resultCode.equals(ResultCode.result_300005E.resultCode)) {
                MyToast.showShort(mContext, R.string.questionlib_09182_300005E);
            } else if (resultCode.equals(ResultCode.result_300025E.resultCode)) {
                MyToast.showShort(mContext, R.string.questionlib_09183_300025E);
            } else if (resultCode.equals(ResultCode.result_300028E.resultCode)) {
                MyToast.showShort(mContext, R.string.questionlib_09184_300028E);
            } else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
                MyToast.showShort(mContext, R.string.questionlib_091899_999999E);
            } else {
                MyToast.showShort(mContext, "收藏题目失败");
            }
        } catch (Exception e) {
            LogUtil.e("Json异常", e);
            MyToast.showShort(mContext, "收藏题目失败");
        } finally {
            // On any error code the activity stays open with the typed tags, so the user can edit
            // and submit again.
            LoadDialog.dismiss(mLoadDialog);
        }
    }


    /**
     * 设置标签数据
     *
     * @param list
     */
    private void setQuestionTagList(List<QuestionTag> list) {
        // Rows are appended and mList is never cleared, so a second call would add the same tags
        // again.
        for (QuestionTag questionTag : list) {
            QuestionTagModel questionTagModel = new QuestionTagModel();
            questionTagModel.setQuestionTag(questionTag);
            // Every fetched tag starts unchecked.
            questionTagModel.setIsChecked(false);
            mList.add(questionTagModel);
        }

        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back is handled on key release through finishActivity so the result is set, and true is
        // returned so the default handling does not run as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishActivity();
            result = true;
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    private void finishActivity() {
        // The launching intent is reused as the result, so the caller receives its own extras plus
        // QUESTION_IS_UPDATE. The result code is always RESULT_OK; whether a favorite was saved is
        // known only from that flag.
        Intent intent = getIntent();
        intent.putExtra("QUESTION_IS_UPDATE", isUpdate);
        // 设置结果，并进行传送
        this.setResult(RESULT_OK, intent);
        IntentUtil.finishActivity(this);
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
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_question_tag, menu);
        // Returning true makes the inflated menu, which holds the submit item, appear in the
        // toolbar.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts dispatch of any requests still pending once the screen is gone.
        mQueue.stop();
    }
}
