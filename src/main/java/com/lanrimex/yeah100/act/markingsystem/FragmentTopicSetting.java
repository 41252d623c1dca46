/*
 * Shows and edits the question types (topics) of the exam held in MarkingMenuActivity's static
 * mExamination, talking to the server through Volley requests. Once the view exists and the
 * fragment is visible, lazyLoad sets up data, widgets and adapter, then loads the exam's topics.
 * Each loaded Topic is wrapped in a TopicModel in mList, which TopicSettingAdapter displays; the
 * adapter also receives this fragment, whose public upload and delete methods take one changed
 * model. Both of those rebuild mTopics from mList and send the whole list together with the exam's
 * last-modified time. A successful reply stores the new time on the exam and refreshes the
 * standard-answer and read-paper fragments when they exist.
 */
package com.lanrimex.yeah100.act.markingsystem;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseFragment;
import com.lanrimex.yeah100.adapter.TopicSettingAdapter;
import com.lanrimex.yeah100.entity.marking.Topic;
import com.lanrimex.yeah100.entity.marking.TopicModel;
import com.lanrimex.yeah100.http.MarkingSystemRequest;
import com.lanrimex.yeah100.utils.JsonUtil;
import com.lanrimex.yeah100.utils.LogUtil;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.TopicUtil;
import com.lanrimex.yeah100.utils.constant.ResultCode;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc: 题型设置
 */
public class FragmentTopicSetting extends BaseFragment implements View.OnClickListener{
    // Activity上下文
    private Context mContext;
    // 网络请求
    private MarkingSystemRequest mRequest;

    /**
     * Public and assigned only in initWidget, so it stays null until lazyLoad has run.
     */
    public RecyclerView mTopicRecyclerView;
    private LinearLayout mTopicEditLl;
    private TextView mAddTopicTv;
    private ProgressWheel mProgress;
    private FrameLayout mRefreshFl;
    private TextView mRefreshTv;
    /**
     * Public and assigned only in initWidget; clicking it asks the server to copy the previous
     * exam's topics.
     */
    public Button btnGetpreExam;
    /**
     * Built in initData over mList, so every change to mList must be followed by a notify call for
     * the list to redraw.
     */
    private TopicSettingAdapter mAdapter;
    /**
     * One TopicModel per row, holding the Topic plus the isAdd and isEdit flags; it is the source
     * from which mTopics is rebuilt.
     */
    private List<TopicModel> mList;
    /**
     * The model passed to the latest uploadTopicsRequest; its add and edit flags are cleared only
     * when that upload succeeds.
     */
    private TopicModel mCurrentTopic;
    /**
     * Rebuilt from mList before every upload or delete; empty until the first successful
     * load.
     */
    public List<Topic> mTopics;
    /**
     * Starts true; when false, uploadTopicsRequest drops the given model from mList before
     * sending.
     */
    private boolean isUpload = true;
    /**
     * Set once the view is inflated and cleared after the first full setup, so lazyLoad
     * initialises at most once per view.
     */
    private boolean isPrepared;
    /**
     * Assigned in initData from getActivity(); used to reach the standard-answer fragment after a
     * successful change.
     */
    public MarkingMenuActivity mMarkingMenuActivity;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_topic_setting, container, false);
        // Marks that getView() can now be used, because initWidget looks up every widget through
        // it.
        isPrepared = true;
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first chance to load: the activity exists and the view is inflated.
        lazyLoad();
    }

    @Override
    protected void lazyLoad() {
        // Setup needs both the inflated view and the inherited isVisible flag; if either is
        // missing nothing happens.
        if (!isPrepared || !isVisible) {
            return;
        }
        initData();
        initWidget();
        configWidget();
        // Cleared last, so a later lazyLoad call returns at the guard and does not create a second
        // list or adapter.
        isPrepared = false;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // 获取Activity上下文
        mContext = mMarkingMenuActivity = (MarkingMenuActivity) getActivity();
        // 初始化请求
        mRequest = MarkingSystemRequest.getInstance();
        // 初始化List
        mList = new ArrayList<>();
        // Starts empty and is replaced by the parsed server list on each successful load.
        mTopics = new ArrayList<>();
        // 初始化适配器
        mAdapter = new TopicSettingAdapter(mContext, mList,FragmentTopicSetting.this);
    }

    /**
     * 初始化UI控件
     */
    private void initWidget() {
        // RecyclerView
        mTopicRecyclerView = (RecyclerView) getView().findViewById(R.id.item_topic_list);
        // 编辑题型添加题型
        mTopicEditLl = (LinearLayout) getView().findViewById(R.id.fragment_topic_edit);
        // 添加题型
        mAddTopicTv = (TextView) getView().findViewById(R.id.topic_add_tv);
        // The add button, the refresh text and the previous-exam button all route to onClick.
        mAddTopicTv.setOnClickListener(this);
        // 进度条
        mProgress = (ProgressWheel) getView().findViewById(R.id.topic_progress);
        // 刷新父布局 TextView
        mRefreshFl = (FrameLayout) getView().findViewById(R.id.topic_refresh_fl);
        // This text sits inside mRefreshFl, which is shown when a load fails and hidden again when
        // the text is tapped.
        mRefreshTv = (TextView) getView().findViewById(R.id.include_refresh_tv);
        btnGetpreExam = (Button) getView().findViewById(R.id.btn_getpreExam);

        // 设置颜色及监听器
        mRefreshTv.setTextColor(mContext.getResources().getColor(R.color.marking_appbar_primaryDark));
        mRefreshTv.setOnClickListener(this);
        btnGetpreExam.setOnClickListener(this);
    }

    /**
     * 设置适配器并获取题型
     */
    private void configWidget() {
        // The adapter is attached before the first request, so the loaded rows appear once
        // setListData notifies it.
        mTopicRecyclerView.setAdapter(mAdapter);
        mTopicRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // 获取题型方法
        if(MarkingMenuActivity.mExamination == null){
            // With no exam there is no id to query, so the list stays empty and no request is
            // sent.
            MyToast.showShort(mContext,"请创建考试");
        }else {
            getTopicsRequest(MarkingMenuActivity.mExamination.getId());
        }
    }

    /**
     * 自动获取上次考试题型
     * @param examid 当前考试id
     */
    public void autoGetPreTopic(String examid)
    {
        // The wheel stays visible until the reply or the error arrives.
        mProgress.setVisibility(View.VISIBLE);

        JsonObjectRequest request = mRequest.getPreExamInfo(examid, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try{
                    String rc = response.getString("resultCode");
                    // On success the server has copied the previous exam's topics, so the other
                    // fragments and this list are reloaded; the other known codes only show a
                    // message.
                    if (rc.equals(ResultCode.result_ok.resultCode)) {
                        // 刷新标准答案
                        if (mMarkingMenuActivity.mFragmentStandardAnswer != null) {
                            mMarkingMenuActivity.mFragmentStandardAnswer.refreshData();
                        }
                        // 刷新阅卷
                        if (MarkingMenuActivity.mFragmentReadPaper != null) {
                            MarkingMenuActivity.mFragmentReadPaper.refreshData();
                        }
                        //刷新本界面题型设置
                        getTopicsRequest(MarkingMenuActivity.mExamination.getId());
                    }else if(rc.equals(ResultCode.result_400013E.resultCode)){
                        MyToast.showShort(getContext(),"找不到题型信息");
                    }else if(rc.equals(ResultCode.result_400012E.resultCode)){
                        MyToast.showShort(getContext(),"找不到上一次考试");
                    }else if(rc.equals(ResultCode.result_version_unlike_exception_777777E.resultCode)){
                        MyToast.showShort(getContext(),"版本不是最新的，请重新获取数据后进行修改");
                    }else if(rc.equals(ResultCode.result_system_exception_999999E.resultCode)){
                        MyToast.showShort(getContext(),"获取上一次考试题型失败");
                    }
                }catch (JSONException e)
                {
                    e.printStackTrace();
                }finally {
                    // Runs whatever the result code was, and also after a JSON error.
                    mProgress.setVisibility(View.GONE);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // 隐藏进度条
                mProgress.setVisibility(View.GONE);
                // A network failure shows the refresh layout, which blocks adding topics until the
                // user reloads.
                mRequest.disposeError(mContext, mLoadDialog, error, "获取题型失败");
                // 显示刷新布局
                mRefreshFl.setVisibility(View.VISIBLE);
            }
        });

        // mQueue and mLoadDialog are inherited from BaseFragment.
        mQueue.add(request);
    }

    /**
     * 获取该考试的题型
     *
     * @param examinationId 考试的ID
     */
    private void getTopicsRequest(String examinationId) {
        // Hidden again in the finally block of getTopicsExaminationListener, or in the error
        // listener.
        mProgress.setVisibility(View.VISIBLE);
        JsonObjectRequest request = mRequest.getTopicsRequest(examinationId,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Parsing, version bookkeeping and list filling all happen in
                        // getTopicsExaminationListener.
                        getTopicsExaminationListener(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // 隐藏进度条
                        mProgress.setVisibility(View.GONE);
                        // Sets the same refresh state as a failed previous-exam request, so the
                        // user can retry through include_refresh_tv.
                        mRequest.disposeError(mContext, mLoadDialog, error, "获取题型失败");
                        // 显示刷新布局
                        mRefreshFl.setVisibility(View.VISIBLE);
                    }
                });

        // The reply arrives through the Volley listeners above.
        mQueue.add(request);
    }


    /**
     * 上传某一条数据的题型
     * @param topicModel 此时 TopicModel 是变化过的数据
     */
    public void uploadTopicsRequest(TopicModel topicModel) {
        // The caller passes a model it has already changed inside mList, so the rebuilt list
        // already carries the edit.
        mProgress.setVisibility(View.VISIBLE);
        // 上传的Model
        mCurrentTopic = topicModel;
        // Removal happens before mTopics is rebuilt, so a removed model is left out of the sent
        // list.
        if (!isUpload) mList.remove(topicModel);
        // 赋值Topic对象
        mTopics.clear();
        // mTopics mirrors mList in the same order, e.g. three models give a three-element list
        // with the first row first.
        for (TopicModel t : mList) {
            mTopics.add(t.getTopic());
        }

        // The stored last-modified time goes with the list; the reply handler treats the 777777E
        // code as data changed on the server and asks for a refresh.
        JsonObjectRequest request = mRequest.uploadTopicsRequest(MarkingMenuActivity.mExamination.getId(),
                MarkingMenuActivity.mExamination.getLastModifiedTime(),
                mTopics, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        uploadTopicsExaminationListener(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // 隐藏进度条
                        mProgress.setVisibility(View.GONE);
                        mRequest.disposeError(mContext, mLoadDialog, error, "上传题型失败");
                    }
                });

        mQueue.add(request);
    }

    /**
     * 删除某一条数据的题型
     * @param topicModel 要删除的数据
     */
    public void deleteTopicsRequest(final TopicModel topicModel) {
        mProgress.setVisibility(View.VISIBLE);
        // 从列表中移除
        final int index = mList.indexOf(topicModel);
        // The row is removed right away, while its old position is kept in index so a failed
        // delete can put it back in place.
        mList.remove(topicModel);
        // 赋值Topic对象
        mTopics.clear();
        for (TopicModel t : mList) {
            mTopics.add(t.getTopic());
        }
        // Deletion uses the same upload endpoint: the server receives the full list without the
        // removed topic.
        JsonObjectRequest request = mRequest.uploadTopicsRequest(MarkingMenuActivity.mExamination.getId(),
                MarkingMenuActivity.mExamination.getLastModifiedTime(),
                mTopics, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        deleteTopicsExaminationListener(response);
                        // optString yields an empty string when resultCode is missing, so a
                        // malformed reply also restores the row, after the handler has already
                        // shown its message.
                        if (!ResultCode.result_ok.resultCode.equals(response.optString("resultCode"))) {
                            restoreTopic(index, topicModel);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // 隐藏进度条
                        mProgress.setVisibility(View.GONE);
                        mRequest.disposeError(mContext, mLoadDialog, error, "删除题型失败");
                        // A network failure also puts the removed row back in its old place.
                        restoreTopic(index, topicModel);
                    }
                });

        mQueue.add(request);
    }

    private void restoreTopic(int index, TopicModel topicModel) {
        // An index of -1 means the model was not in mList, so nothing is re-inserted but the list
        // is still redrawn.
        if (index >= 0) {
            mList.add(index, topicModel);
            // mTopics was rebuilt from mList after the removal, so the same index fits both lists;
            // e.g. removing row 1 of rows 0 to 2 and restoring it puts it back at 1 in each.
            mTopics.add(index, topicModel.getTopic());
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 获取题型的响应回调
     */
    private void getTopicsExaminationListener(JSONObject response) {
        try {
            // getString throws when resultCode is missing, which leads to the catch block and the
            // generic failure message.
            String resultCode = response.getString("resultCode");
            if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                // 获取题型
                mTopics = getTopics(response);

                // 设置脏原数
                String lastModifiedTime = JsonUtil.getLastModifiedTime(response, null);
                // This time is sent with the next upload or delete, so it must be updated after
                // every successful reply.
                MarkingMenuActivity.mExamination.setLastModifiedTime(lastModifiedTime);

                // 赋值控件
                setListData(mTopics);

                // 如果列表是空的，默认添加一个类型
                if (mList.size() == 0) {
                    // An exam with no topics gets one default new row, so the user always has
                    // something to edit.
                    addTopic();
                }

            } else if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
                MyToast.showShort(mContext, R.string.readcard_07041_000001E);
            } else if (resultCode.equals(ResultCode.result_000012E.resultCode)) {
                MyToast.showShort(mContext, R.string.readcard_07042_000012E);
            } else if(resultCode.equals(ResultCode.result_300001E.resultCode)){
                MyToast.showShort(mContext, R.string.readcard_07043_300001E);
            } else if(resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)){
                MyToast.showShort(mContext, R.string.readcard_070499_999999E);
            }else {
                // Any code not matched above falls back to a generic load-failure message.
                MyToast.showShort(mContext, "获取题型失败");
            }
        } catch (JSONException e) {
            // The JSON failure is logged and reported the same way as an unknown result code.
            LogUtil.e("JSON异常",e);
            MyToast.showShort(mContext, "获取题型失败");
        } finally {
            // 隐藏进度
            mProgress.setVisibility(View.GONE);
        }
    }

    /**
     * 上传某一条数据的题型
     */
    private void uploadTopicsExaminationListener(JSONObject response) {
        try {
            String resultCode = response.getString("resultCode");
            if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                // Clearing both flags allows addTopic to create another row, since it refuses
                // while any row is being added or edited.
                mCurrentTopic.setIsEdit(false);
                mCurrentTopic.setIsAdd(false);
                // 设置脏原数
                String lastModifiedTime = JsonUtil.getLastModifiedTime(response, null);
                MarkingMenuActivity.mExamination.setLastModifiedTime(lastModifiedTime);
                // A flag on the activity recording that the exam's data has changed.
                MarkingMenuActivity.isUpdateExamination = true;

                // 打开标准答案，界面重绘
                if (mMarkingMenuActivity.mFragmentStandardAnswer!=null) {
                    mMarkingMenuActivity.mFragmentStandardAnswer.refreshData();
                }
                // 打开阅卷，重绘
                if (MarkingMenuActivity.mFragmentReadPaper != null) {
                    MarkingMenuActivity.mFragmentReadPaper.refreshData();
                }
                // RecyclerView重绘
                mAdapter.notifyDataSetChanged();
            } else if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
                MyToast.showShort(mContext, R.string.readcard_07031_000001E);
            } else if (resultCode.equals(ResultCode.result_300001E.resultCode)) {
                MyToast.showShort(mContext, R.string.readcard_07032_300001E);
            } else if (resultCode.equals(ResultCode.result_000012E.resultCode)) {
                MyToast.showShort(mContext, R.string.readcard_07033_000012E);
            } else if(resultCode.equals(ResultCode.result_version_unlike_exception_777777E.resultCode)) {
                MyToast.showShort(mContext, "当前数据已被更改，请刷新后操作");
            } else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
                MyToast.showShort(mContext, R.string.readcard_070399_999999E);
            } else {
                MyToast.showShort(mContext, "上传题型失败");
            }
        } catch (JSONException e) {
            LogUtil.e("JSON异常",e);
            MyToast.showShort(mContext, "上传题型失败");
        } finally {
            // 隐藏进度条
            mProgress.setVisibility(View.GONE);
        }
    }

    /**
     * 删除某一条数据的题型
     */
    private void deleteTopicsExaminationListener(JSONObject response) {
        try {
            String resultCode = response.getString("resultCode");
            // Unlike the upload handler this success branch touches no model flags, because the
            // deleted model is already gone from mList.
            if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                // 设置脏原数
                String lastModifiedTime = JsonUtil.getLastModifiedTime(response, null);
                // Keeps the exam's stored time current so the next change is sent with the latest
                // value.
                MarkingMenuActivity.mExamination.setLastModifiedTime(lastModifiedTime);
                MarkingMenuActivity.isUpdateExamination = true;

                // 打开标准答案，界面重绘
                if (mMarkingMenuActivity.mFragmentStandardAnswer!=null) {
                    mMarkingMenuActivity.mFragmentStandardAnswer.refreshData();
                }
                // 打开阅卷，重绘
                if (MarkingMenuActivity.mFragmentReadPaper != null) {
                    MarkingMenuActivity.mFragmentReadPaper.refreshData();
                }

                // RecyclerView重绘
                mAdapter.notifyDataSetChanged();
            } else if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
                MyToast.showShort(mContext, R.string.readcard_07031_000001E);
            } else if (resultCode.equals(ResultCode.result_300001E.resultCode)) {
                MyToast.showShort(mContext, R.string.readcard_07032_300001E);
            } else if (resultCode.equals(ResultCode.result_000012E.resultCode)) {
                MyToast.showShort(mContext, R.string.readcard_07033_000012E);
            } else if (resultCode.equals(ResultCode.result_version_unlike_exception_777777E.resultCode)) {
                MyToast.showShort(mContext, "当前数据已被更改，请刷新后操作");
            } else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
                MyToast.showShort(mContext, R.string.readcard_070399_999999E);
            } else {
                MyToast.showShort(mContext, "上传题型失败");
            }
        } catch (JSONException e) {
            LogUtil.e("JSON异常",e);
            MyToast.showShort(mContext, "上传题型失败");
        } finally {
            // 隐藏进度条
            mProgress.setVisibility(View.GONE);
        }
    }

    /**
     * 解析并获取Topic
     */
    public List<Topic> getTopics(JSONObject response) throws JSONException {
        List<Topic> topics;
        // isNull is also true when the key is missing, so a reply without topics gives an empty
        // list instead of an exception.
        if (response != null && !response.isNull("topics")) {
            JSONArray jsonArray = response.getJSONArray("topics");
            Gson gson = new Gson();
            Type type = new TypeToken<List<Topic>>(){}.getType();
            // Gson maps the JSON array element by element into Topic objects, keeping the server's
            // order.
            topics = gson.fromJson(jsonArray.toString(), type);
        } else {
            // 默认赋值
            topics = new ArrayList<>();
        }
        // Never null: either the parsed list or a new empty one.
        return topics;
    }

    /**
     * 添加到列表
     */
    private void setListData(List<Topic> topics) {
        // Clearing first means a reload replaces the rows instead of adding to them; new models
        // start with the default flag values.
        mList.clear();
        for (Topic t : topics) {
            TopicModel topicModel = new TopicModel();
            topicModel.setTopic(t);
            mList.add(topicModel);
        }
        // One full notify is enough because the whole list was rebuilt.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 题型排序
     *@param isDesc desc值 降序 : true
     */
    private void topicSort(boolean isDesc) {
        // Only redraws the list; isDesc is not read.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the inherited Volley queue's dispatchers, so requests still waiting are not
        // processed after the fragment is gone.
        mQueue.stop();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.include_refresh_tv:
                // Hiding the refresh layout first unblocks the add button even when no exam exists
                // to reload.
                mRefreshFl.setVisibility(View.GONE);
                if (MarkingMenuActivity.mExamination != null) {
                    getTopicsRequest(MarkingMenuActivity.mExamination.getId());
                }
                break;
            case R.id.topic_add_tv:
                // After a failed load the list may not match the server, so adding is refused
                // until the user refreshes.
                if (mRefreshFl.getVisibility() == View.VISIBLE) {
                    MyToast.showShort(mContext, "请先刷新！");
                    return;
                }
                if (MarkingMenuActivity.mExamination == null) {
                    MyToast.showShort(mContext, "请创建考试");
                    return;
                }
                // addTopic only adds a local row; nothing is sent until the row is uploaded.
                addTopic();
                break;
            case R.id.btn_getpreExam:
                if (MarkingMenuActivity.mExamination != null) {
                    // The previous-exam copy is tied to the current exam's id, so it needs an
                    // existing exam.
                    autoGetPreTopic(MarkingMenuActivity.mExamination.getId());
                } else {
                    MyToast.showShort(mContext, "请创建考试");
                }
                break;
        }
    }

    private void addTopic() {
        // 遍历是否有正在添加或编辑的
        for (TopicModel model : mList) {
            // Only one row may be new or under edit at a time; any such row stops the add and
            // shows a message.
            if (model.isAdd() || model.isEdit()) {
                MyToast.showShort(mContext, "请先完成编辑");
                return;
            }
        }

        TopicModel topicModel = new TopicModel();
        Topic topic = new Topic();
        // Begin and end both take the same value from TopicUtil based on the current rows, so the
        // new type starts as a one-question range.
        topic.setTopicBegin(TopicUtil.getCurrentMinNo(mList));
        topic.setTopicEnd(TopicUtil.getCurrentMinNo(mList));
        topic.setTopicType(1);
        topic.setTopicName("");
        // Default score is 2.0 with no partial score, and type code 1 with an empty name.
        topic.setTopicPoint(2.0f);
        topic.setTopicPartPoint(0f);
        topicModel.setTopic(topic);
        topicModel.setIsAdd(true);
        topicModel.setIsEdit(false);
        // 添加
        mList.add(topicModel);
        mAdapter.notifyDataSetChanged();
        // Scrolls toward the end of the list, where the new row was appended.
        mTopicRecyclerView.smoothScrollToPosition(mList.size());
    }

}
