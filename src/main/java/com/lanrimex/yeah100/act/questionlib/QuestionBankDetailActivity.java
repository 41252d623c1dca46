/*
 * Shows a paged list of questions for one question tag, fetched from the server in pages of ten.
 * onCreate reads the tag from the launching intent, wires the views and triggers a first refresh.
 * Pull-to-refresh and the list's load-more callback both go through getQuestionBankDetailList,
 * which computes the start offset and sends a Volley request. The response handler replaces or
 * extends mList, which the adapter displays, and adds or removes the load-more listener based on
 * the server's totalCount. The flags isLoadMore and isRefreshOrLoadMore are shared by these steps
 * and are reset after each success or failure.
 */
package com.lanrimex.yeah100.act.questionlib;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseActivity;
import com.lanrimex.yeah100.adapter.QuestionBankDetailAdapter;
import com.lanrimex.yeah100.entity.question.Question;
import com.lanrimex.yeah100.entity.question.QuestionTag;
import com.lanrimex.yeah100.http.QuestionRequest;
import com.lanrimex.yeah100.ui.AutoLoadRecylerView;
import com.lanrimex.yeah100.ui.animator.CustomItemAnimator;
import com.lanrimex.yeah100.utils.IntentUtil;
import com.lanrimex.yeah100.utils.LogUtil;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.constant.ResultCode;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QuestionBankDetailActivity extends BaseActivity implements AutoLoadRecylerView.LoadMoreListener {


    /**
     * True while the pending request is a next-page load rather than a refresh; it decides whether
     * the offset advances and whether results are appended or replace the list, and it is reset
     * after each response.
     */
    private boolean isLoadMore = false;

    /**
     * 是否刷新或加载中
     */
    private boolean isRefreshOrLoadMore = false;

    /**
     * Page size sent to the server and the step by which mStartIndex moves.
     */
    private int mSelectCount = 10;

    /**
     * Offset of the first question requested: 0 on a refresh, then 10, 20 and so on for successive
     * load-more calls.
     */
    private int mStartIndex = 0;

    private String mTagId;

    private QuestionTag mQuestionTag;

    private QuestionBankDetailAdapter mAdapter;

    public QuestionRequest mRequest;

    private Toolbar mToolBar;

    /**
     * Sent back to the caller as the QUESTION_IS_UPDATE result extra when this screen closes.
     */
    public boolean isUpdate;

    public SwipeRefreshLayout.OnRefreshListener mRefreshListener;

    public SwipeRefreshLayout mSwipeRefreshLayout;

    private AutoLoadRecylerView mQuestionRecylerView;

    private List<Question> mList;

    private TextView mEmptyTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_bank_detail);
        initData();
        initView();
        configView();
    }

    private void initData() {
        mRequest = QuestionRequest.getInstance();
        mTagId = getIntent().getStringExtra("question_tag_id");
        mQuestionTag = (QuestionTag) getIntent().getSerializableExtra("question");
        mList = new ArrayList<>();
        // The intent must carry a serializable QuestionTag under "question"; if it is absent,
        // getTagId throws here before any view is set up.
        mAdapter = new QuestionBankDetailAdapter(mContext, mList, this, mQuestionTag.getTagId());

    }

    private void initView() {
        mEmptyTv = (TextView) findViewById(R.id.question_bank_empty_tv);
        mToolBar = (Toolbar) findViewById(R.id.toolbar_question_bank_detail);
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.question_bank_list_swipe);
        mQuestionRecylerView = (AutoLoadRecylerView) findViewById(R.id.question_bank_detail_list);

        mToolBar.setTitle(mQuestionTag.getTagName());
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishMenuActivity();
            }
        });
    }

    private void configView() {
        mQuestionRecylerView.setLayoutManager(new LinearLayoutManager(this));
        mQuestionRecylerView.setItemAnimator(new CustomItemAnimator());
        mQuestionRecylerView.setAdapter(mAdapter);

        mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isLoadMore = false;
                getQuestionBankDetailList();
            }
        };

        mSwipeRefreshLayout.setColorScheme(R.color.colorAccent);
        mSwipeRefreshLayout.setOnRefreshListener(mRefreshListener);
        // Runs from the view's message queue after onCreate returns, rather than being called
        // directly.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });
        // The listener is invoked by hand for the initial load, because setting the refreshing
        // state in code does not fire onRefresh.
        mRefreshListener.onRefresh();
        // The list stays hidden until the response handler makes it visible; the network-error
        // path does not change its visibility.
        mQuestionRecylerView.setVisibility(View.GONE);
    }

    @Override
    public void onLoadMore() {
        // Scroll-triggered loads are ignored while another request is in flight, so the offset is
        // not advanced twice for one page.
        if (!isRefreshOrLoadMore) {
            isLoadMore = true;
            getQuestionBankDetailList();
        }
    }


    /**
     * 设置开始数和加载数量
     */
    public void getQuestionBankDetailList() {
        // Example with a page size of 10: a refresh sends start 0, the first load-more sends 10
        // and the next sends 20.
        if (isLoadMore) {
            mStartIndex += mSelectCount;
        } else {
            mStartIndex = 0;
        }
        getQuestionBankDetailRequest(mStartIndex, mSelectCount);
    }


    private void getQuestionBankDetailRequest(int startIndex, int selectCount) {
        // Set before sending and cleared by both the success and error paths; onLoadMore checks
        // it.
        isRefreshOrLoadMore = true;

        mEmptyTv.setVisibility(View.GONE);
        JsonObjectRequest request = mRequest.getQuestionBankDetailRequest(startIndex, selectCount, mTagId, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        questionBankDetail(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Rolls back the offset advanced for the failed page. If the load-more for
                        // 20 fails, the offset returns to 10, and the next attempt asks for 20
                        // again.
                        if (isLoadMore) {
                            mStartIndex -= mSelectCount;
                        }
                        isRefreshOrLoadMore = false;
                        isLoadMore = false;
                        mRequest.disposeError(mContext, null, error, "获取题目列表失败");
                        mSwipeRefreshLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                        });
                        // Releases the list's loading state so that scrolling can trigger another
                        // load-more.
                        mQuestionRecylerView.setLoading(false);
                    }
                });
        mQueue.add(request);
    }

    private void questionBankDetail(JSONObject response) {
        // Stays 0 if parsing fails before totalCount is read, and the size check in the finally
        // block then removes the load-more listener.
        int totalCount = 0;
        try {
            String resultCode = response.getString("resultCode");
            // Read before resultCode is checked, so a response without totalCount goes to the
            // catch block even when it carries an error code.
            totalCount = response.getInt("totalCount");
            if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                JSONArray jsonArray = response.getJSONArray("questionsList");
                Gson gson = new Gson();
                Type type = new TypeToken<List<Question>>() {
                }.getType();
                List<Question> questionListList = gson.fromJson(jsonArray.toString(), type);
                // An empty page on a refresh clears the list and shows the empty hint; an empty
                // load-more page keeps the items already loaded.
                if (!isLoadMore && (questionListList == null || questionListList.size() == 0)) {
                    mEmptyTv.setVisibility(View.VISIBLE);
                    mList.clear();
                }

                // A refresh replaces the list, while a load-more appends the new page after the
                // existing items.
                if (!isLoadMore) {
                    mList.clear();
                }
                mList.addAll(questionListList);
                mAdapter.notifyDataSetChanged();
            } else if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
                MyToast.showShort(mContext, R.string.questionlib_09101_000001E);
            } else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
                MyToast.showShort(mContext, R.string.questionlib_091099_999999E);
            } else {
                MyToast.showShort(mContext, "获取题目列表失败");
            }
        } catch (Exception e) {
            LogUtil.e("Json异常", e);
            MyToast.showShort(mContext, "获取题目列表失败");
        } finally {
            isRefreshOrLoadMore = false;
            isLoadMore = false;
            mQuestionRecylerView.setLoading(false);
            mQuestionRecylerView.setVisibility(View.VISIBLE);
            mAdapter.notifyDataSetChanged();
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            });
            // Paging stops once every question is loaded. With totalCount 25 and pages of 10,
            // mList holds 25 after the third page and the listener is removed; a later refresh
            // that returns fewer items registers it again.
            if (mList.size() >= totalCount) {
                mQuestionRecylerView.setLoadMoreListener(null);
            } else {
                mQuestionRecylerView.setLoadMoreListener(this);
            }
        }
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishMenuActivity();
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

    private void finishMenuActivity() {
        // Reuses the launching intent as the result, so its original extras go back to the caller
        // together with the update flag.
        Intent resultIntent = getIntent();
        resultIntent.putExtra("QUESTION_IS_UPDATE", isUpdate);
        setResult(RESULT_OK, resultIntent);
        IntentUtil.finishActivity(this);
    }

    @Override
    protected void onDestroy() {
        // Stops this screen's request queue and the adapter's own queue, so requests still waiting
        // are not dispatched once the activity is destroyed.
        super.onDestroy();
        mQueue.stop();
        mAdapter.stopQueue();
    }


}
