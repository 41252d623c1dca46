/*
 * Loads an examination's question types over Volley and lists them, waiting until the fragment is
 * both created and visible. onCreateView sets isPrepared and onActivityCreated calls lazyLoad,
 * which builds the widgets and sends the request only when MarkingMenuActivity.mExamination is
 * set. The response handler puts parent topics in mTopics, appends every sorted group of
 * sub-topics converted to TopicNew, stores the response's last-modified time on the examination
 * and binds an adapter. Known error codes show toasts, and the progress wheel shown before the
 * request is hidden again on each way the request can end.
 */
package com.lanrimex.yeah100.act.markingsystem;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseFragment;
import com.lanrimex.yeah100.adapter.TopicNewSettingAdapter;
import com.lanrimex.yeah100.entity.marking.SubTopic;
import com.lanrimex.yeah100.entity.marking.TopicModel;
import com.lanrimex.yeah100.entity.marking.TopicNew;
import com.lanrimex.yeah100.http.MarkingSystemRequest;
import com.lanrimex.yeah100.utils.AnswerUtil;
import com.lanrimex.yeah100.utils.JsonUtil;
import com.lanrimex.yeah100.utils.LogUtil;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.collections.TopicListMapCollections;
import com.lanrimex.yeah100.utils.constant.ResultCode;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentTopicNewSetting extends BaseFragment implements View.OnClickListener {

    private ListView mListView;
    private MarkingSystemRequest mRequest;
    /**
     * Replaced on each successful response; it holds the parent topics first, followed by the
     * sub-topics in the order of the response's outer groups.
     */
    public List<TopicNew> mTopics;
    private TopicNewSettingAdapter mAdapter;

    private Context mContext;
    private List<TopicModel> mList;
    private ProgressWheel mProgress;
    private FrameLayout mRefreshFl;
    private TextView mRefreshTv;
    private boolean isUpload = true;
    /**
     * True once the view is inflated and cleared after the first load, so lazyLoad does its setup
     * and request only once per created view.
     */
    private boolean isPrepared;
    public MarkingMenuActivity mMarkingMenuActivity;
    private LinearLayout mTopicEditLl;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_topic_new_setting, container, false);
        isPrepared = true;
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        lazyLoad();
    }

    @Override
    protected void lazyLoad() {
        // Both checks are needed: initWidget calls getView(), which is null before onCreateView,
        // and isVisible from BaseFragment keeps a hidden page from loading early.
        if (isPrepared && isVisible) {
            // initData must run first, because initWidget reads colours through mContext.
            initData();
            initWidget();
            configWidget();
            isPrepared = false;
        }
    }

    private void initData() {
        // Both fields point at the same host activity; the cast throws ClassCastException if the
        // fragment is hosted by any other activity.
        mContext = mMarkingMenuActivity = (MarkingMenuActivity) getActivity();
        mRequest = MarkingSystemRequest.getInstance();
        mList = new ArrayList<>();
    }

    private void initWidget() {
        //获取listView布局
        mListView = (ListView) getView().findViewById(R.id.item_topic_list);
        mProgress = (ProgressWheel) getView().findViewById(R.id.topic_progress);
        mRefreshFl = (FrameLayout) getView().findViewById(R.id.topic_refresh_fl);
        mRefreshTv = (TextView) getView().findViewById(R.id.include_refresh_tv);
        mRefreshTv.setTextColor(mContext.getResources().getColor(R.color.marking_appbar_primaryDark));
        mRefreshTv.setOnClickListener(this);
    }

    private void configWidget() {

        // The examination is a static field shared through the activity; when it is null no
        // request is sent and the list stays empty.
        if (MarkingMenuActivity.mExamination != null) {
            getNewTopicsRequest();
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * @Title: getNewTopicsRequest
     * @Description: 题型页面请求
     */
    public void getNewTopicsRequest() {
        mProgress.setVisibility(View.VISIBLE);
        JsonObjectRequest request = mRequest.getAggregateRequest(MarkingMenuActivity.mExamination.getId(), true, true, true,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        getNewTopicsListener(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network failure the wheel is hidden, disposeError reports the
                        // error, and the refresh frame is revealed.
                        mProgress.setVisibility(View.GONE);
                        mRequest.disposeError(mContext, mLoadDialog, error, "获取题型失败");
                        mRefreshFl.setVisibility(View.VISIBLE);
                    }
                });

        // mQueue comes from BaseFragment; the request runs asynchronously and the listeners above
        // are called later.
        mQueue.add(request);
    }

    public void getNewTopicsListener(JSONObject response) {
        try {
            // A missing resultCode throws JSONException, which the generic catch below turns into
            // the failure toast.
            String resultCode = response.getString("resultCode");
            if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                mTopics = AnswerUtil.getParentTopics(response);
                //子题
                ArrayList<ArrayList<SubTopic>> mSubTopicJsonArray = getSubTopics(response);
                for (ArrayList<SubTopic> subTopics : mSubTopicJsonArray) {
                    // Each group is sorted in place with TopicListMapCollections(false) before
                    // conversion, so the order of the appended sub-topics follows that comparator.
                    Collections.sort(subTopics, new TopicListMapCollections(false));
                    for (SubTopic subTopic : subTopics) {
                        TopicNew topicNew = new TopicNew();
                        topicNew.setId(subTopic.getId());
                        // The parent id prefers subTopicId and falls back to topicId; when both
                        // are null, pId is left unset.
                        if (subTopic.getSubTopicId() != null) {
                            topicNew.setpId(subTopic.getSubTopicId());
                        } else if (subTopic.getTopicId() != null) {
                            topicNew.setpId(subTopic.getTopicId());
                        }
                        // If the begin or end value is text that is not a number, Integer.valueOf
                        // throws, the catch below shows the failure toast, and no adapter is bound
                        // for this response.
                        int beginNo = Integer.valueOf(subTopic.getTopicBegin());
                        int endNo = Integer.valueOf(subTopic.getTopicEnd());
                        //子题
                        topicNew.setTopicBegin(beginNo);
                        topicNew.setTopicEnd(endNo);
                        topicNew.setTopicName(subTopic.getTopicName());
                        topicNew.setTopicType(subTopic.getSubTopicType());
                        topicNew.setTopicPoint(subTopic.getSubPoint());
                        topicNew.setTotalPoint(subTopic.getTotalPoint());
                        mTopics.add(topicNew);
                    }

                }
                // The last-modified time is written onto the shared examination object, so other
                // users of mExamination see the value from this response.
                MarkingMenuActivity.mExamination.setLastModifiedTime(JsonUtil.getLastModifiedTime(response, null));
                mAdapter = new TopicNewSettingAdapter(mListView, mContext, mTopics, 10);
                mListView.setAdapter(mAdapter);

            } else if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
                MyToast.showShort(mContext, R.string.readcard_07081_000001E);
            } else if (resultCode.equals(ResultCode.result_000012E.resultCode)) {
                MyToast.showShort(mContext, R.string.readcard_07082_000012E);
            } else if (resultCode.equals(ResultCode.result_300001E.resultCode)) {
                MyToast.showShort(mContext, R.string.readcard_07083_300001E);
            } else {
                MyToast.showShort(mContext, "获取题型失败");
            }
        } catch (Exception e) {
            LogUtil.e("JSON异常", e);
            MyToast.showShort(mContext, "获取题型失败");
        } finally {
            // Runs after success, after an error-code toast and after an exception, so the wheel
            // never stays visible once a response has arrived.
            mProgress.setVisibility(View.GONE);
        }
    }

    /**
     * @Title: getSubTopics
     * @Description: 将响应中的 allOrmSubTopics 解析为子题列表
     */
    public static ArrayList<ArrayList<SubTopic>> getSubTopics(
            JSONObject responseContent)
            throws JSONException {
        ArrayList<ArrayList<SubTopic>> topics;
        // A missing or JSON-null allOrmSubTopics yields an empty outer list, so the caller's loop
        // adds nothing and only the parent topics are shown.
        if (responseContent != null && !responseContent.isNull("allOrmSubTopics")) {
            JSONArray jsonArray = responseContent.getJSONArray("allOrmSubTopics");
            Gson gson = new Gson();
            // Gson builds ArrayList instances for List types by default, which is why the result
            // can be assigned to the ArrayList-typed variable.
            Type type = new TypeToken<List<List<SubTopic>>>() {
            }.getType();
            topics = gson.fromJson(jsonArray.toString(), type);
        } else {
            topics = new ArrayList<>();
        }
        return topics;
    }
}
