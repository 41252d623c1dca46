/*
 * Shows the current examination's students as a refreshable list and runs the card-reading and
 * answer-upload flow for them. A refresh first loads the examination's leaf topics, then a
 * combined reply of standard answers and student answers, which rebuilds the class list, the id
 * map and the flat rows. A card read from a connected reader arrives in readComplete, which finds
 * the student by number, scores the objective answers against the standard list and starts a
 * single upload. Single uploads share a first-in-first-out queue, and each reply settles the
 * student at its head. The statistics button runs a statistic job, then a publish request, before
 * opening the statistics screen.
 */
package com.lanrimex.yeah100.act.markingsystem;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseFragment;
import com.lanrimex.yeah100.act.statistics.TeacherStatisticsActivity;
import com.lanrimex.yeah100.adapter.FragmentStudentAdapter;
import com.lanrimex.yeah100.entity.Examination;
import com.lanrimex.yeah100.entity.clazz.ClassManage;
import com.lanrimex.yeah100.entity.marking.ReadCardRecord;
import com.lanrimex.yeah100.entity.marking.Standard;
import com.lanrimex.yeah100.entity.marking.Student;
import com.lanrimex.yeah100.entity.marking.StudentModel;
import com.lanrimex.yeah100.entity.marking.Topic;
import com.lanrimex.yeah100.util.http.ExaminationRequest;
import com.lanrimex.yeah100.http.MarkingSystemRequest;
import com.lanrimex.yeah100.util.dialog.LoadDialog;
import com.lanrimex.yeah100.ui.XListView;
import com.lanrimex.yeah100.ui.dialog.ReadCardInfoDialog;
import com.lanrimex.yeah100.utils.AnswerUtil;
import com.lanrimex.yeah100.utils.DateFormatUtil;
import com.lanrimex.yeah100.utils.JsonUtil;
import com.lanrimex.yeah100.utils.LogUtil;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.TopicUtil;
import com.lanrimex.yeah100.utils.UMengUtil;
import com.lanrimex.yeah100.utils.Yeah100;
import com.lanrimex.yeah100.utils.collections.TopicCollections;
import com.lanrimex.yeah100.utils.constant.PaperType;
import com.lanrimex.yeah100.utils.constant.RecordType;
import com.lanrimex.yeah100.utils.constant.ResultCode;
import com.lanrimex.yeah100.utils.constant.RoleEnum;
import com.lanrimex.yeah100.utils.constant.StudentStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 阅卷系统的学生信息列表
 */
public class FragmentReadPaper extends BaseFragment implements
        View.OnClickListener {
    /**
     * Set once the view is inflated and cleared after lazyLoad's first configWidget, so lazy
     * loading configures the list only once.
     */
    private boolean isPrepared;
    private Context mContext;// 上下文
    public MarkingMenuActivity mMarkingMenuActivity;// 阅卷系统
    public FragmentStudentAdapter mAdapter;
    private RecyclerView mStudnetList;// 学生列表
    private FrameLayout mRefreshFl; // 无数据时显示的内容
    private TextView mRefreshTv; // 刷新按钮

    public SwipeRefreshLayout.OnRefreshListener mRefreshListener; // 刷新监听
    public SwipeRefreshLayout mSwipeRefreshLayout;// 刷新器
    /**
     * Rows handed to the adapter; setListData clears and refills this same list in place, so the
     * adapter keeps its reference.
     */
    private List<StudentModel> mList; // 存储学生和班级名的列表
    /**
     * initData points all three names at one list object, so refilling mStaList in setAnswers also
     * changes what mStaAList and mStaBList hold.
     */
    public ArrayList<Map<String, Object>> mStaList, mStaAList, mStaBList;// 题目答案列表(标准答案)
    /**
     * Set from the topics reply before the answers request is sent; setAnswers sorts it in place,
     * and readComplete and single uploads build answers from it.
     */
    public ArrayList<Topic> mTopics;// 存储所有末端节点题目信息的数组
    /**
     * Created empty in initData and passed to each new read-card info dialog.
     */
    public List<ReadCardRecord> mRecordList; // 读卡记录

    /**
     * Set true when the server rejects an upload as out of date; it makes the next answers reload
     * re-point mStudent. It is cleared after every other upload reply and every answers reply.
     */
    public boolean isDataChange = false;// 数据是否已经被更改

    public Button mStuReadCardBt; // 读卡按钮
    /**
     * Keyed by student id and rebuilt from scratch on each successful answers reply; if an id
     * repeats, the later student replaces the earlier one.
     */
    public Map<String, Student> mStudentMap = new HashMap<String, Student>();


    private TextView mSubScoreTv; // 主观题录分
    private TextView mStuSureTv;// 确定按钮

    /**
     * Taken as a deep copy in readComplete, so later edits to mStudent leave it as it was right
     * after the read.
     */
    public Student mBackupStudent;// 备份读卡成功的学生信息
    /**
     * Set by readComplete, and pointed at the reloaded object with the same id after a stale-data
     * upload reply.
     */
    public Student mStudent;// 当前操作的Student

    private MarkingSystemRequest mRequest;// 阅卷系统的请求
    /**
     * setAnswers refills the standard list only while this field is NONE.
     */
    private PaperType mEPaperType = PaperType.NONE; // 考试类型
    private ExaminationRequest mExaminationRequest; // 考试请求

    public List<ClassManage> mClassManages;// 班级管理


    /**
     * Set by refreshData and cleared when an answers request starts; onHiddenChanged reloads when
     * the fragment is shown while it is still set.
     */
    private boolean isRefresh = false;// 是否刷新
    /**
     * Starts true and is cleared at the end of refreshData.
     */
    private boolean isFirstRefresh = true;// 是否是第一次
    /**
     * Shared by single and batch uploads. The batch request sets it false and each single upload
     * sets it true just before sending, and each reply handler sets it again for its own upload.
     */
    private boolean isSingleUpload = false;// 是否是单个上传
    /**
     * Holds isShowDialog from the most recent single upload; a successful reply shows its toast
     * only when this is true.
     */
    private boolean isSingleUploadOfLoading = false;// 单个上传是否显示加载框

    /**
     * Single uploads waiting for a reply, oldest first. Each reply handler settles and removes the
     * head, and a new single upload waits until this list is empty before joining it.
     */
    public LinkedList<Student> uploadStudents = new LinkedList<Student>();// 正在上传的学生信息列表


    /**
     * 判断当前是否是对阅卷页面查看单个学生信息或对学生分数进行录入
     */
    public boolean isObjectOrSubjectInput = false;

    /**
     * 判断当前是否需要上传学生答案
     */

    public boolean isUploadStudentAnswers = true;
    public ViewPager mPager;
    public FragmentStudentList mFragmentReadObj;
    public FragmentStudentDetailAnswer mFragmentReadSub;
    public boolean isClickStatistic, isChange, isBackAndSave;
    public int mCurPosition;




    private AlertDialog mConnectedDialog;// 提示框
    /**
     * Kept while shown and reused for each read; its cancel listener and a stale-data upload reply
     * set it back to null, so the next read builds a new dialog.
     */
    private ReadCardInfoDialog mReadCardInfoDialog;// 读卡

    /**
     * 初始化fragment
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 初始化视图组件
        View view = inflater
                .inflate(R.layout.fragment_student_answer, container, false);
        // Marks the view as ready, so lazyLoad may configure it once the fragment is also visible.
        isPrepared = true;
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData must run first, because initWidget uses mContext and configWidget uses the
        // adapter and the activity reference it sets.
        initData();// 初始化数据
        initWidget();// 初始化组件
        lazyLoad();// 初始化各个组件
    }

    @Override
    protected void lazyLoad() {
        // 当界面准备好，而且可见的时候
        if (isPrepared && isVisible) {
            // isVisible comes from the base fragment. Configuring also starts the first load, and
            // clearing isPrepared keeps a later visibility change from loading again.
            configWidget();// 配置各个组件
            isPrepared = false;// 加载停止
        }
    }

    /**
     * 刷新数据
     */
    public void refreshData() {
        // Clearing mClassManages drops the old class data. While the fragment is hidden only the
        // flag is set, and onHiddenChanged runs the reload when it is shown.
        isRefresh = true;
        mClassManages = null;
        if (isVisible())
            configWidget();
        isFirstRefresh = false;
    }

    /**
     * 初始化数据
     */
    private void initData() {
        mList = new ArrayList<StudentModel>();
        // One list object is assigned to all three fields.
        mStaBList = mStaAList = mStaList = new ArrayList<Map<String, Object>>();
        // The hosting activity must be a MarkingMenuActivity, or this cast throws.
        mContext = mMarkingMenuActivity = (MarkingMenuActivity) getActivity();
        mRequest = MarkingSystemRequest.getInstance();
        mExaminationRequest = ExaminationRequest.getInstance();
        // The adapter is built on mList, which later code refills in place instead of replacing.
        mAdapter = new FragmentStudentAdapter(mContext, mList, this);
        mRecordList = new ArrayList<ReadCardRecord>();
    }

    /**
     * 初始化组件
     */
    private void initWidget() {
        mStudnetList = (RecyclerView) getView().findViewById(
                R.id.student_list_rv);

        mSwipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(
                R.id.student_answer_swipe);

        mSubScoreTv = (TextView) getView().findViewById(
                R.id.e_student_sub_score);

        mStuReadCardBt = (Button) getView().findViewById(R.id.student_read_bt);
        mStuSureTv = (TextView) getView().findViewById(R.id.student_upload_sure);

        mStuReadCardBt.setOnClickListener(this);
        mStuSureTv.setOnClickListener(this);

        // 初始化 刷新按钮
        mRefreshFl = (FrameLayout) getView().findViewById(R.id.topic_refresh_fl);
        mRefreshTv = (TextView) getView().findViewById(R.id.include_refresh_tv);
        mRefreshTv.setTextColor(mContext.getResources().getColor(R.color.marking_appbar_primaryDark));
        mRefreshTv.setOnClickListener(this);
    }

    /**
     * 配置组件
     */
    private void configWidget() {
        // 设置学生答案列表的适配器
        mStudnetList.setAdapter(mAdapter);

        // 学生答案列表一列展示
        mStudnetList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // 刷新监听
        mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Topics are loaded first, and their success handler then requests the answers.
                getAllLeafTopics();
            }
        };

        // 设置刷新颜色
        mSwipeRefreshLayout.setColorScheme(R.color.colorPrimary);
        mSwipeRefreshLayout.setOnRefreshListener(mRefreshListener);

        // Posted to the view's message queue, so the spinner is started after the current layout
        // work.
        mSwipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
            }
        });

        // 获取学生的答案
        mRefreshListener.onRefresh();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 读卡和等待读卡
            case R.id.student_read_bt:
                if (mList == null || mList.size() == 0) // 如果当前没有数据，禁止读卡操作
                    return;
                UMengUtil.onEvent(mContext, "readcard_press");
                readCard(1, true);
                break;
            case R.id.student_upload_sure:
                if (mMarkingMenuActivity.mExamination == null) {
                    MyToast.showShort(mContext, "请创建考试");
                    return;
                }
                UMengUtil.onEvent(mContext, "statistic_examination");
                // Only a teacher whose examination still has statistics marked "N" triggers the
                // statistic job. Anyone else, or an examination already marked "Y", goes straight
                // to the statistics screen with the examination as an extra.
                if (Yeah100.mRoleEnum == RoleEnum.TEACHER && mMarkingMenuActivity.mExamination.getStatisticTiggered().equals("N")) {
                    statisticRequest(mMarkingMenuActivity.mExamination);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("FragmentExam.examination", mMarkingMenuActivity.mExamination);
                    intent.setClass(mMarkingMenuActivity, TeacherStatisticsActivity.class);
                    mMarkingMenuActivity.startActivity(intent);
                }
                break;
        }
    }

    /**
     * 统计请求
     *
     * @param examination
     */
    public void statisticRequest(final Examination examination) {
        // The dialog stays open through the publish request that follows and is closed by
        // publishListener, or by the error handling of either request.
        mLoadDialog = LoadDialog.show(mContext,
                null, "正在统计中...", mQueue);
        JsonObjectRequest request = mExaminationRequest
                .executeStatisticJob(examination.getId(),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                statisticListener(response, examination);
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                mExaminationRequest.disposeError(mContext,
                                        mLoadDialog, error, "统计学生成绩失败");
                            }
                        });
        mQueue.add(request);
    }

    /**
     * 发布考试请求
     *
     * @param examination
     */
    private void publishRequest(final Examination examination) {
        // Sent only after a successful statistic job, and it reuses the dialog opened by
        // statisticRequest.
        JsonObjectRequest request = mExaminationRequest
                .publishExaminationRequest(examination.getId(),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {
                                publishListener(jsonObject, examination);
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                LogUtil.e("发布考试发生异常", volleyError);
                                mExaminationRequest.disposeError(mContext,
                                        mLoadDialog, volleyError, "统计学生成绩失败");
                            }
                        });
        mQueue.add(request);
    }

    /**
     * 统计学生成绩监听
     *
     * @param response
     */
    private void statisticListener(JSONObject response, Examination examination) {
        // Starts empty, so a failed getString leaves a value that is not ok and the finally block
        // closes the dialog.
        String resultCode = "";
        try {
            resultCode = response.getString("resultCode");
            if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                // On success the dialog is left open for the publish request.
                publishRequest(examination);
            } else if (resultCode.equals(ResultCode.result_000012E.resultCode)) {
                MyToast.showShort(mContext, R.string.readcard_07092_000012E);
            } else if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
                MyToast.showShort(mContext, R.string.readcard_07091_000001E);
            } else if (resultCode.equals(ResultCode.result_300001E.resultCode)) {
                MyToast.showShort(mContext, R.string.readcard_07093_300001E);
            } else if (resultCode.equals(ResultCode.result_300020E.resultCode)) {
                String errorMsg = response.getString("errorMessage");
                MyToast.showShort(mContext, errorMsg);
            } else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
                MyToast.showShort(mContext, R.string.readcard_070999_999999E);
            } else {
                MyToast.showShort(mContext, "统计学生成绩失败");
            }
        } catch (JSONException e) {
            LogUtil.e("JSON异常", e);
            e.printStackTrace();
        } finally {
            if (!resultCode.equals(ResultCode.result_ok.resultCode))
                LoadDialog.dismiss(mLoadDialog);
        }
    }

    /**
     * 发布考试监听
     *
     * @param response
     * @param examination
     */
    private void publishListener(JSONObject response, Examination examination) {
        try {
            String resultCode = response.getString("resultCode");
            if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                // 统计考试
                examination.setStatisticTiggered("Y");
                // 结束考试
                examination.setStatus("1");
                mMarkingMenuActivity.isUpdateExamination = true;
                Intent intent = new Intent();
                intent.putExtra("FragmentExam.examination", examination);
                intent.setClass(mMarkingMenuActivity,
                        TeacherStatisticsActivity.class);
                mMarkingMenuActivity.startActivity(intent);
                MyToast.showShort(mContext, "统计成绩成功");
            } else if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
                MyToast.showLong(mContext, R.string.readcard_07101_000001E);
            } else if (resultCode.equals(ResultCode.result_300001E.resultCode)) {
                MyToast.showLong(mContext, R.string.readcard_07102_300001E);
            } else if (resultCode.equals(ResultCode.result_000012E.resultCode)) {
                MyToast.showLong(mContext, R.string.readcard_07103_000012E);
            } else if (resultCode.equals(ResultCode.result_300015E.resultCode)) {
                MyToast.showLong(mContext, R.string.readcard_07104_300015E);
            } else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
                MyToast.showLong(mContext, R.string.readcard_071099_999999E);
            } else {
                MyToast.showLong(mContext, "统计成绩失败");
            }
        } catch (JSONException e) {
            LogUtil.e("JSON异常", e);
            MyToast.showLong(mContext, "统计成绩失败");
        } finally {
            // Closes the dialog on every outcome, including a JSON error.
            LoadDialog.dismiss(mLoadDialog);
        }
    }

    /**
     * 读卡
     */
    public void readCard(int index, boolean isReadCard) {
        // If a reader is connected over Bluetooth, or over USB through mEMenuActivity, the
        // activity's read flag is pointed at the student list so card data comes here. With no
        // reader, isReadCard true asks the activity to open Bluetooth, and false only resets the
        // button and the flag.
        if (mMarkingMenuActivity.mBluetoothHelper.isConn || mEMenuActivity != null && mEMenuActivity.mUsbHelper.isConn) {
            mStuReadCardBt.setText("等待读卡...");
            mMarkingMenuActivity.mReadFlag = MarkingMenuActivity.STUDENT_FLAG;
        } else {
            if (isReadCard) {
                mMarkingMenuActivity.openBluetooth();
            } else {
                mStuReadCardBt.setText("读卡");
                mMarkingMenuActivity.mReadFlag = MarkingMenuActivity.NOT_READ_FLAG;
            }
        }
    }

    /**
     * 获取学生答案请求
     */
    public void getStudentAnswersRequest(XListView xListView) {
        // The list's refresh indicator is stopped right away, not when the reply arrives.
        getStudentAnswersRequest();
        xListView.stopRefresh();
    }

    public void getStudentAnswersRequest() {
        // Clearing isRefresh here means this request counts as the reload that a pending
        // refreshData asked for.
        isRefresh = false;
        mStuReadCardBt.setVisibility(View.VISIBLE);
        // 获取标准答案
        JsonObjectRequest request = mRequest.getAggregateRequest(mMarkingMenuActivity.mExamination.getId(), true, true, true,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        getStudentAnswerExaminationListener(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // When a single-student input screen started the reload, the error toast
                        // is suppressed.
                        if (!isObjectOrSubjectInput) {
                            mRequest.disposeError(mContext, mLoadDialog, error,
                                    "获取学生答案失败");
                        }
                        isObjectOrSubjectInput = false;
                        mSwipeRefreshLayout.setRefreshing(false);
                        // 设置读卡不可见
                        mStuReadCardBt.setVisibility(View.GONE);
                        mList.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                });
        mQueue.add(request);
    }

    /**
     * 获取所有末端题目，再获取学生答案
     */
    public void getAllLeafTopics() {
        // Without an examination no reply handler will run, so the flags are cleared and the
        // spinner is stopped here.
        if (mMarkingMenuActivity.mExamination == null) {
            MyToast.showShort(mContext, "请创建考试");
            isObjectOrSubjectInput = false;
            isDataChange = false;
            mSwipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            });
            return;
        }
        JsonObjectRequest request = mRequest
                .getAllSubTopics(mMarkingMenuActivity.mExamination.getId(),
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // Starts empty, so a JSON error falls into the failure branch in
                                // finally.
                                String resultCode = "";
                                try {
                                    resultCode = response
                                            .getString("resultCode");
                                    if (resultCode
                                            .equals(ResultCode.result_ok.resultCode)) {
                                        // On success the flags stay set so the answers listener
                                        // can still read them; that listener clears them.
                                        mTopics = AnswerUtil
                                                .getTopics(response);
                                        getStudentAnswersRequest();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } finally {
                                    if (!resultCode
                                            .equals(ResultCode.result_ok.resultCode)) {
                                        isObjectOrSubjectInput = false;
                                        isDataChange = false;
                                        mSwipeRefreshLayout.setRefreshing(false);
                                        MyToast.showShort(mContext, "获取学生答案失败");
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                mExaminationRequest.disposeError(mContext,
                                        mLoadDialog, error, "获取学生答案失败");
                                isObjectOrSubjectInput = false;
                                isDataChange = false;
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                        });
        mQueue.add(request);
    }


    /**
     * 获取学生答案监听
     *
     * @param response
     */
    public void getStudentAnswerExaminationListener(JSONObject response) {
        try {
            String resultCode = response.getString("resultCode");
            if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                // 存储更新时间
                mMarkingMenuActivity.mExamination.setLastModifiedTime(JsonUtil.getLastModifiedTime(response, null));
                // 设置标准答案
                List<Standard> standards = AnswerUtil
                        .getStandardAnswers(response);
                // setAnswers sorts mTopics and refills mStaList before the student rows are built.
                setAnswers(standards);
                if (mStaList == null) {
                    MyToast.showShort(mContext, "当前还未设置标准答案，请先设置标准答案！");
                    return;
                }
                // Replaces the class list, then the id map is rebuilt from it.
                mClassManages = AnswerUtil.getStudentAnswers(response);
                mStudentMap.clear();
                for (ClassManage c : mClassManages) {
                    for (Student s : c.getStudents()) {
                        mStudentMap.put(s.getId(), s);
                    }
                }
                setListData(mClassManages);
                // After an upload reply flagged stale data, mStudent is pointed at the reloaded
                // student with the same id, so later edits go to the fresh object. The check reads
                // the activity's fragment reference and runs only while that fragment is not
                // hidden.
                if (isDataChange && mMarkingMenuActivity.mFragmentReadPaper.mStudent != null
                        && !mMarkingMenuActivity.mFragmentReadPaper.isHidden()) {
                    outer:
                    for (ClassManage m : mClassManages) {
                        for (Student s : m.getStudents()) {
                            if (s.getId().equals(mMarkingMenuActivity.mFragmentReadPaper.mStudent.getId())) {
                                mStudent = s;
                                break outer;
                            }
                        }
                    }
                }
                // For a reload started from a single-student input screen, that screen's static
                // student is replaced by the reloaded one with the same id. The objective screen's
                // student is checked first, and the subjective screen's is used only when the
                // objective one is null.
                if (isObjectOrSubjectInput && !mMarkingMenuActivity.mFragmentReadPaper.isHidden()) {
                    outer:
                    for (ClassManage m : mClassManages) {
                        for (Student s : m.getStudents()) {
                            if (ObjectAnswerActivity.mStudent != null) {
                                if (s.getId().equals(ObjectAnswerActivity.mStudent.getId())) {
                                    ObjectAnswerActivity.mStudent = s;
                                    break outer;
                                }
                            } else if (SubjectAnswerActivity.mStudent != null && s.getId().equals(SubjectAnswerActivity.mStudent.getId())) {
                                SubjectAnswerActivity.mStudent = s;
                                break outer;
                            }
                        }
                    }
                }


            } else if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
                MyToast.showShort(mContext, R.string.readcard_07081_000001E);
            } else if (resultCode.equals(ResultCode.result_000012E.resultCode)) {
                MyToast.showShort(mContext, R.string.readcard_07082_000012E);
            } else if (resultCode.equals(ResultCode.result_300001E.resultCode)) {
                MyToast.showShort(mContext, R.string.readcard_07083_300001E);
            } else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
                MyToast.showShort(mContext, R.string.readcard_070899_999999E);
            } else {
                MyToast.showShort(mContext, "获取学生答案失败");
            }
        } catch (JSONException e) {
            LogUtil.e("JSON异常", e);
            MyToast.showShort(mContext, "获取学生答案失败");
        } finally {
            // Both flags last for one reply: every answers reply, ok or not, clears them and stops
            // the spinner.
            isObjectOrSubjectInput = false;
            isDataChange = false;
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * 设置列表数据
     *
     * @param classManages
     */
    private void setListData(List<ClassManage> classManages) {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
            // The subjective score entry is shown only when the topics include sub topics.
            if (!TopicUtil.isHaveSubTopic(mTopics)) {
                mSubScoreTv.setVisibility(View.GONE);
            } else {
                mSubScoreTv.setVisibility(View.VISIBLE);
            }
        }
        if (mList == null) {
            mList = new ArrayList<StudentModel>();
        }
        // Rows are rebuilt in class order, then student order, each tagged with its class name.
        // For example, classes of 30 and 28 students give 58 rows.
        mList.clear();
        for (ClassManage c : classManages) {
            ArrayList<Student> students = c.getStudents();
            for (Student s : students) {
                StudentModel studentModel = new StudentModel();
                studentModel.setStudent(s);
                studentModel.setClassName(c.getName());
                mList.add(studentModel);
            }
        }

    }

    /**
     * 设置答案
     *
     * @param standards
     */
    private void setAnswers(List<Standard> standards) {
        // 把Topics排序
        Collections.sort(mTopics, new TopicCollections(false));
        // 把标准答案转换成List形式
        if (standards != null && mEPaperType == PaperType.NONE) {
            // mTopics is sorted in place first and must already be set. The standard list is
            // refilled only when standards is not null and the paper type field is NONE. An empty
            // standards list still gives an answer list built from the topics alone, with null
            // content.
            ArrayList<Map<String, Object>> answerList;
            if (standards != null && standards.size() > 0) {
                answerList = AnswerUtil.answerToStudentList(
                        standards.get(0).getContent(), mTopics);
            } else {
                answerList = AnswerUtil.answerToStudentList(null, mTopics);
            }
            // Cleared and refilled in place because mStaAList and mStaBList share this list
            // object.
            mStaList.clear();
            mStaList.addAll(answerList);
        }
    }

    /**
     * 上传学生答案请求
     *
     * @param classManages
     */
    public void uploadStudentAnswerRequest(List<ClassManage> classManages) {

        // The batch upload clears isSingleUpload, so its reply settles all rows instead of the
        // head of the single-upload queue.
        mLoadDialog = LoadDialog.show(mContext, null, "正在上传...", mQueue);
        isSingleUpload = false;
        // The examination's stored last modified time is sent with the classes.
        JsonObjectRequest request = mRequest.uploadStudentAnswersRequest(mMarkingMenuActivity.mExamination.getId(), mMarkingMenuActivity.mExamination.getLastModifiedTime(), classManages,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        isSingleUpload = false;
                        uploadStudentAnswerExaminationListener(response, "3");
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A transport error on the batch request is handled as a batch failure.
                        isSingleUpload = false;
                        mRequest.disposeError(mContext, mLoadDialog, error, "提交学生答案失败");
                        // 同时处理单独录入页面的加载框
                        mRequest.disposeError(mContext, ObjectAnswerActivity.mLoadDialog, error, "提交学生答案失败");
                        mRequest.disposeError(mContext, SubjectAnswerActivity.mLoadDialog, error, "提交学生答案失败");
                    }
                });
        mQueue.add(request);
    }


    /**
     * 上传单个学生答案请求
     *
     * @param student
     * @param isShowDialog
     * @param isObjectAnswer 1:提交选择题 2:提交主观题 3:选择题和主观题一起上传
     */
    public void uploadSingleStudentAnswerRequest(Student student, boolean isShowDialog, String isObjectAnswer) {
        uploadSingleStudentAnswerRequest(student, isShowDialog, isObjectAnswer, false);
    }

    /**
     * Runs in three steps. onPreExecute, on the main thread, marks the row as uploading (status 1)
     * and may show a dialog. doInBackground checks every 200 ms until uploadStudents is empty, so
     * a new upload waits for earlier replies. onPostExecute, back on the main thread, queues the
     * student and sends the request. The reply handlers set status 2 on failure and 3 on success.
     */
    public void uploadSingleStudentAnswerRequest(final Student student, final boolean isShowDialog, final String isObjectAnswer, final boolean isAuto) {
        new AsyncTask<Void, Void, Void>() {
            Student tempStudent = null;

            @Override
            protected void onPreExecute() {
                tempStudent = student;
                // This field is shared, so the latest caller's isShowDialog decides whether the
                // success toast appears.
                isSingleUploadOfLoading = isShowDialog;
                if (isShowDialog) {
                    mLoadDialog = LoadDialog.show(mContext, null, "正在保存...", false);
                }

                tempStudent.setUploadStatus(1);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            protected synchronized Void doInBackground(Void... params) {
                // 等待之前的上传完成
                while (uploadStudents.size() > 0) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // With no topics an answer cannot be built, so the prompt is shown and nothing is
                // queued. The row is marked failed and is never added to the queue.
                if (mTopics == null || mTopics.size() == 0) {
                    if (isShowDialog) {
                        LoadDialog.dismiss(mLoadDialog);
                    }
                    tempStudent.setUploadStatus(2);
                    mAdapter.notifyDataSetChanged();
                    showPromt();
                    return;
                }
                // The flag and the queue entry are set just before sending; the reply handlers
                // take the queue head as the student to settle.
                isSingleUpload = true;
                uploadStudents.add(tempStudent);
                if (TextUtils.isEmpty(tempStudent.getAnswer().getObjectAnswers())) {
                    // A student with no objective answers gets an answer string built from mTopics
                    // before sending.
                    tempStudent.getAnswer().setObjectAnswers(AnswerUtil.topicsToAnswerContent(mTopics));
                }
                // The whole class list goes with the single student, along with the stored last
                // modified time.
                JsonObjectRequest studentRequest = mRequest.uploadSingleStudentAnswersRequest(mMarkingMenuActivity.mExamination.getId(), mMarkingMenuActivity.mExamination.getLastModifiedTime(), mClassManages, tempStudent,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // Set again when the reply arrives because a batch upload in
                                // between may have cleared the shared flag.
                                isSingleUpload = true;
                                uploadStudentAnswerExaminationListener(response, isObjectAnswer);
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                isSingleUpload = true;
                                uploadStudentAnswerExaminationErrorListener(error, isObjectAnswer);
                            }
                        });

                mQueue.add(studentRequest);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * 设置是否全部上传完成
     *
     * @return
     */
    private boolean setIsAllUploadSucess() {
        // Any row still uploading (1) or failed (2) makes the result false; rows with no status or
        // with status 3 count as done. isUploadStudentAnswers is set to the opposite. For example,
        // statuses 3, null and 2 return false and set isUploadStudentAnswers to true.
        boolean isAllUploadSucess = true;
        for (StudentModel studentModel : mList) {
            Student s = studentModel.getStudent();
            if (s.getUploadStatus() != null && (s.getUploadStatus() == 2 || s.getUploadStatus() == 1)) {
                isAllUploadSucess = false;
                break;
            }
        }
        isUploadStudentAnswers = isAllUploadSucess ? false : true;
        return isAllUploadSucess;
    }

    /**
     * 提示题型
     */
    private void showPromt() {
        // Shown when a single upload has no topics to build an answer from.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("您当前还未设置题型，请先设置题型");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * 上传学生答案的监听
     *
     * @param response
     */
    private void uploadStudentAnswerExaminationListener(JSONObject response, String isObjcetAnswer) {
        // Starts empty, so a JSON error skips the ok branch and the finally block treats the reply
        // as a failure.
        String resultCode = "";
        try {
            resultCode = response.getString("resultCode");
            if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                if (isSingleUpload) {
                    // A saved answer marks statistics as not yet run, so the next statistics tap
                    // runs the job again.
                    mMarkingMenuActivity.mExamination.setStatisticTiggered("N");
                    // Each reply belongs to the head of the queue, the oldest upload still
                    // waiting.
                    Student uploadStudent = uploadStudents.getFirst();
                    uploadStudent.setUploadStatus(3);
                    uploadStudents.removeFirst();
                    mAdapter.notifyDataSetChanged();
                    if (isSingleUploadOfLoading) {
                        // The toast wording follows the upload kind the caller passed.
                        if (isObjcetAnswer.equals("1")) {
                            MyToast.showShort(mContext, "保存学生答案成功");
                        } else if (isObjcetAnswer.equals("2")) {
                            MyToast.showShort(mContext, "录入学生分数成功");
                        } else if (isObjcetAnswer.equals("3")) {
                            MyToast.showShort(mContext, "上传学生答案成功");
                        }
                    }
                } else {
                    // A batch success marks every row in status 1 or 2 as succeeded (3); rows with
                    // no status are left unchanged.
                    for (ClassManage c : mClassManages) {
                        for (Student s : c.getStudents()) {
                            if (s.getUploadStatus() != null && (s.getUploadStatus() == 2 || s.getUploadStatus() == 1)) {
                                s.setUploadStatus(3);
                            }
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
                mMarkingMenuActivity.isUpdateExamination = true;
                // When an input screen is waiting, the answers are reloaded so that screen's
                // static student is replaced with fresh data.
                if (isObjectOrSubjectInput) {
                    getStudentAnswersRequest();
                }
            } else if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
                MyToast.showShort(mContext, R.string.readcard_07071_000001E);
            } else if (resultCode.equals(ResultCode.result_000012E.resultCode)) {
                MyToast.showShort(mContext, R.string.readcard_07072_000012E);
            } else if (resultCode.equals(ResultCode.result_200001E.resultCode)) {
                MyToast.showShort(mContext, R.string.readcard_07073_200001E);
            } else if (resultCode.equals(ResultCode.result_200003E.resultCode)) {
                MyToast.showShort(mContext, R.string.readcard_07074_200003E);
            } else if (resultCode.equals(ResultCode.result_300001E.resultCode)) {
                MyToast.showShort(mContext, R.string.readcard_07075_300001E);
            } else if (resultCode.equals(ResultCode.result_version_unlike_exception_777777E.resultCode)) {
                // Flags stale data so the next answers reload points mStudent at the fresh object.
                // The read-card dialog is closed and dropped, so the next read builds a new one.
                isDataChange = true;
                if (mReadCardInfoDialog != null) {
                    mReadCardInfoDialog.dismiss();
                    mReadCardInfoDialog = null;
                }
                MyToast.showShort(mContext, "当前数据已被更改，请刷新后操作");
            } else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
                MyToast.showShort(mContext, R.string.readcard_070799_999999E);
            } else if (resultCode.equals(ResultCode.result_300017E.resultCode)) {
                MyToast.showShort(mContext, "请录入标准答案");
            } else {
                MyToast.showShort(mContext, "提交失败");
            }
        } catch (JSONException e) {
            LogUtil.e("JSON异常", e);
        } finally {
            LoadDialog.dismiss(mLoadDialog);
            LoadDialog.dismiss(ObjectAnswerActivity.mLoadDialog);
            LoadDialog.dismiss(SubjectAnswerActivity.mLoadDialog);
            // isDataChange is kept only after a stale-data reply; every other outcome clears it.
            if (!resultCode.equals(ResultCode.result_version_unlike_exception_777777E.resultCode))
                isDataChange = false;
            if (!resultCode.equals(ResultCode.result_ok.resultCode)) {
                // A failed single upload marks its head row as failed (2) and removes it, which
                // lets the next waiting upload leave its wait loop. For example, with queue [A], a
                // 300001E reply sets A to 2 and empties the queue.
                if (isSingleUpload) {
                    Student uploadStudent = uploadStudents.getFirst();
                    uploadStudent.setUploadStatus(2);
                    uploadStudents.removeFirst();
                    mAdapter.notifyDataSetChanged();
                } else {
                    MyToast.showShort(mContext, "提交学生答案失败！");
                }
            }
        }
    }

    /**
     * 上传学生答案失败的监听
     *
     * @param error
     * @param isObjectAnswer
     */
    private void uploadStudentAnswerExaminationErrorListener(VolleyError error, String isObjectAnswer) {
        // A transport error settles the head of the single-upload queue as failed. For kinds 1 and
        // 2, the error goes to all three loading dialogs with matching wording.
        if (isSingleUpload) {
            Student uploadStudent = uploadStudents.getFirst();
            uploadStudent.setUploadStatus(2);
            mAdapter.notifyDataSetChanged();
            uploadStudents.removeFirst();
            if (isObjectAnswer.equals("1")) {
                mRequest.disposeError(mContext, mLoadDialog, error, "上传学生答案失败");
                mRequest.disposeError(mContext, ObjectAnswerActivity.mLoadDialog, error, "上传学生答案失败");
                mRequest.disposeError(mContext, SubjectAnswerActivity.mLoadDialog, error, "上传学生答案失败");
            } else if (isObjectAnswer.equals("2")) {
                mRequest.disposeError(mContext, mLoadDialog, error, "录入学生分数失败");
                mRequest.disposeError(mContext, ObjectAnswerActivity.mLoadDialog, error, "录入学生分数失败");
                mRequest.disposeError(mContext, SubjectAnswerActivity.mLoadDialog, error, "录入学生分数失败");
            }
        } else {
            if (isObjectAnswer.equals("1")) {
                mRequest.disposeError(mContext, mLoadDialog, error, "上传学生答案失败");
                mRequest.disposeError(mContext, ObjectAnswerActivity.mLoadDialog, error, "上传学生答案失败");
                mRequest.disposeError(mContext, SubjectAnswerActivity.mLoadDialog, error, "上传学生答案失败");
            } else if (isObjectAnswer.equals("2")) {
                mRequest.disposeError(mContext, mLoadDialog, error, "录入学生分数失败");
                mRequest.disposeError(mContext, ObjectAnswerActivity.mLoadDialog, error, "录入学生分数失败");
                mRequest.disposeError(mContext, SubjectAnswerActivity.mLoadDialog, error, "录入学生分数失败");
            }
        }
    }


    /**
     * 显示读卡提示
     */
    public void showReadCardPrompt() {
        // The prompt appears only while a reader is connected; otherwise nothing is shown.
        if (mMarkingMenuActivity.mBluetoothHelper.isConn || mEMenuActivity != null && mEMenuActivity.mUsbHelper.isConn) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage("当前已经连接阅卷机，请读卡！");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    /**
     * 显示读卡信息
     *
     * @param student
     */
    public void showReadCardInfo(Student student) {
        // The dialog is built once and reused, and each read only replaces its data. A null
        // student is passed when the card could not be read at all.
        if (mReadCardInfoDialog == null) {
            if (mConnectedDialog != null) {
                mConnectedDialog.dismiss();
            }
            mReadCardInfoDialog = new ReadCardInfoDialog(mMarkingMenuActivity,
                    mClassManages, mRecordList);
            mReadCardInfoDialog
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        // Cancelling stops the dialog's countdown and drops the reference, so the
                        // next read creates a new dialog.
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (mReadCardInfoDialog != null) {
                                mReadCardInfoDialog.isCountDown = false;
                                mReadCardInfoDialog.mCountDown = -1;
                                mReadCardInfoDialog = null;
                            }
                        }
                    });
            mReadCardInfoDialog.setCancelable(false);
            mReadCardInfoDialog.setCanceledOnTouchOutside(false);
            mReadCardInfoDialog.show();
        }
        mReadCardInfoDialog.setData(student);
    }

    /**
     * 更新界面
     *
     * @param hidden
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtil.d("hidden：" + hidden);
        // A reload that refreshData left pending runs when the fragment is shown again.
        if (!hidden && isRefresh) {
            configWidget();
        }
        // Hiding resets the button and the activity's read flag, so card data no longer comes
        // here. Showing calls readCard with false, which resumes waiting if a reader is connected
        // and never opens Bluetooth.
        if (hidden) {
            mStuReadCardBt.setText("读卡");
            mMarkingMenuActivity.mReadFlag = MarkingMenuActivity.NOT_READ_FLAG;
        } else
            readCard(1, false);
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
        // Stops the base fragment's request queue, so queued requests are no longer dispatched.
        mQueue.stop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request code 528 or 544 can trigger a reload, and only when its
        // single_upload extra is true.
        if (resultCode == Activity.RESULT_OK && (requestCode == 528 || requestCode == 544)) {
            // This local shadows the field of the same name and only decides whether to reload
            // through the refresh listener.
            boolean isSingleUpload = data.getBooleanExtra("single_upload", false);
            if (isSingleUpload) {
                mRefreshListener.onRefresh();
            }
        }
    }

    /**
     * 读卡完成
     *
     * @param map
     */
    public void readComplete(Map<String, Object> map) {
        // A null map means the card could not be read: two records are written, the info dialog is
        // shown with no student, and the reader is sent the backward command.
        if (map == null) {
            String msg = "读取答题卡失败!";
            mMarkingMenuActivity.record(msg, RecordType.read_card_failure);
            mMarkingMenuActivity.record("读取答题卡失败，点击查看帮助!", RecordType.read_failure_help);
            showReadCardInfo(null);
            mMarkingMenuActivity.sendCommandForBackward();
        } else {
            String paperTypeText = (String) map.get("type");
            String studentNo = (String) map.get("student_id");
            Student readStudentFailuer = new Student();
            // A student number that is null or contains "*" or "[" counts as unreadable; the info
            // dialog gets a placeholder student holding only that number.
            if (studentNo == null || studentNo.contains("*") || studentNo.contains("[")) {
                mMarkingMenuActivity.record("读取学号失败:" + studentNo,
                        RecordType.read_student_id_failure);
                mMarkingMenuActivity.record("读取学号失败，点击查看帮助!",
                        RecordType.read_studen_id_failure_help);
                readStudentFailuer.setNumber(studentNo);
                showReadCardInfo(readStudentFailuer);
                mMarkingMenuActivity.sendCommandForBackward();
                return;
            }
            Student student = null;
            // The card's number is compared with each class in order, and the search stops at the
            // first match; with no class data nothing is found.
            for (ClassManage c : mClassManages != null ? mClassManages : new ArrayList<ClassManage>()) {
                if (c.getStudents() != null) {
                    for (Student s : c.getStudents()) {
                        if (s.getNumber().equals(studentNo)) {
                            student = s;
                            break;
                        }
                    }
                    if (student != null) {
                        break;
                    }
                }
            }
            if (student != null) {
                List<Map<String, Object>> stuAnswerList = AnswerUtil.mapToList(
                        map, mTopics);
                String stuAnswerStr = AnswerUtil.listToStudentAnswer(
                        stuAnswerList, TopicUtil.getCurrentMaxNo(mTopics));
                // The objective grade is scored against mStaList. For an AB examination it is
                // scored only when the card reports type A or B; otherwise it stays 0.
                float studentGrade = 0;
                if (!mMarkingMenuActivity.mExamination.getPaperType().equals(PaperType.AB.text)) {
                    studentGrade = AnswerUtil.getStudentGrade(mTopics,
                            mStaList, stuAnswerList);
                } else {
                    if (paperTypeText != null && paperTypeText.equals(PaperType.A.text)) {
                        studentGrade = AnswerUtil.getStudentGrade(mTopics,
                                mStaList, stuAnswerList);
                    } else if (paperTypeText != null && paperTypeText.equals(PaperType.B.text)) {
                        studentGrade = AnswerUtil.getStudentGrade(mTopics,
                                mStaList, stuAnswerList);
                    }
                }
                student.getAnswer().setObjectAnswers(stuAnswerStr);
                student.getAnswer().setObjectScores(studentGrade);
                // Only a NONE examination stores NONE; any other paper type is stored as A.
                if (mMarkingMenuActivity.mExamination.getPaperType().equals(PaperType.NONE.text)) {
                    student.getAnswer().setPaperType(PaperType.NONE.text);
                } else {
                    student.getAnswer().setPaperType(PaperType.A.text);
                }
                student.getAnswer().setEffectDate(
                        DateFormatUtil.convertMillisecondsToStr(
                                System.currentTimeMillis(),
                                "yyyy-MM-dd HH:mm:ss"));
                // The total adds the new objective score to the stored subjective score; for
                // example, 42.5 objective and 30 subjective give 72.5.
                float totalScore = student.getAnswer().getObjectScores()
                        + student.getAnswer().getSubjectScores();
                student.getAnswer().setScores(totalScore);
                student.setStatus(StudentStatus.I.text);
                student.setIsReadCard("1");
                // The rows are rebuilt before mStudent and its deep-copy backup are set, and the
                // info dialog is shown before the upload starts.
                setListData(mClassManages);
                mStudent = student;
                mBackupStudent = (Student) mStudent.deepCopy();
                mMarkingMenuActivity.record("读卡成功：" + student.getName() + " "
                        + student.getNumber(), RecordType.read_card_success);
                showReadCardInfo(student);
                // The upload runs as kind 1 without a dialog, so no success toast appears; the
                // forward command is sent at once, without waiting for the reply.
                uploadSingleStudentAnswerRequest(student, false, "1", true);
                mMarkingMenuActivity.sendCommandForForward();
            } else {
                // A readable number with no matching student is recorded twice and shown with a
                // placeholder, and the reader is sent the backward command.
                mMarkingMenuActivity.record("没有找到学号：" + studentNo,
                        RecordType.not_found_student_id);
                mMarkingMenuActivity.record("没有找到学号，点击查看帮助!",
                        RecordType.not_found_student_id_help);
                readStudentFailuer.setNumber(studentNo);
                showReadCardInfo(readStudentFailuer);
                mMarkingMenuActivity.sendCommandForBackward();
            }
        }
    }
}
