/*
 * Shows an examination's standard answers as a grid, lets the user edit them one question at a
 * time or fill them from a card read, and uploads them. getStandardRequest fetches topics and
 * standards, and getStandardExaminationListener turns the first standard's content into the
 * StandardAnswer rows held in mList, which the grid's adapter renders. Edits from showAlterDialog
 * and readComplete write into mList and set isUpdate. The upload button turns mList into one
 * Standard of type "N" and sends it only when isUpdate is set and no row is empty. Both network
 * paths store the response's last-modified time on the host activity's examination, and the upload
 * sends that time back.
 */
package com.lanrimex.yeah100.act.markingsystem;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseFragment;
import com.lanrimex.yeah100.adapter.FragmentStandardAdapter;
import com.lanrimex.yeah100.entity.marking.Standard;
import com.lanrimex.yeah100.entity.marking.StandardAnswer;
import com.lanrimex.yeah100.entity.marking.Topic;
import com.lanrimex.yeah100.http.MarkingSystemRequest;
import com.lanrimex.yeah100.util.dialog.SingleAnswerDialog;
import com.lanrimex.yeah100.utils.AnswerUtil;
import com.lanrimex.yeah100.utils.JsonUtil;
import com.lanrimex.yeah100.utils.LogUtil;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.TopicUtil;
import com.lanrimex.yeah100.utils.collections.TopicCollections;
import com.lanrimex.yeah100.utils.constant.PaperType;
import com.lanrimex.yeah100.utils.constant.ResultCode;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 标准答案
 *
 */
public class FragmentStandardAnswer extends BaseFragment implements View.OnClickListener {

    /**
     * Host activity, cast in initData; it holds the examination, the reader connections and the
     * read flag that this fragment reads and changes.
     */
    private MarkingMenuActivity mMarkingMenuActivity;
    private Context mContext;
    private FragmentStandardAdapter mAdapter;
    /**
     * Rows shown by the grid. The adapter is handed this same list object, so the list is cleared
     * and refilled in place, never reassigned, and each refill is followed by
     * notifyDataSetChanged.
     */
    private List<StandardAnswer> mList;
    private MarkingSystemRequest mRequest;
    private GridView mExamStandardGv;
    private TextView mUploadTv;
    public Button mReadCardBt;

    /**
     * 数据是否有更新
     */
    public boolean isUpdate = false;
    public ArrayList<Map<String, Object>> mAList = new ArrayList<>(), mBList = new ArrayList<>();

    /**
     * Set from the fetch response and replaced by uploadStandards after an accepted upload;
     * setListData reads only its first element's content.
     */
    public List<Standard> mStandards;// 标准答案
    /**
     * Built by the upload click just before the request, so the success callback can adopt it as
     * mStandards.
     */
    private List<Standard> uploadStandards;// 保存更新的答案
    /**
     * Cleared by refreshData; setListData sorts it in place, and the dialog and the card
     * conversion use it to find question types and numbering.
     */
    public List<Topic> mTopics;
    private ProgressWheel mProgress;
    /**
     * Set by refreshData and cleared when a fetch starts; onHiddenChanged checks it to fetch once
     * the fragment is shown again.
     */
    private boolean isRefresh = false;// 是否刷新
    private LinearLayout mStandardContentLl;
    private FrameLayout mRefreshFl;
    private TextView mRefreshTv;
    public boolean isFirstRefresh = true;

    /**
     * True once the view exists; lazyLoad resets it after its fetch, so later visibility changes
     * do not fetch again.
     */
    private boolean isPrepared;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_standard_answer,
                container, false);
        // Marks the view as ready; lazyLoad fetches only when this and the visibility flag are
        // both true.
        isPrepared = true;
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData must run before initWidget because initWidget reads mContext and hands mAdapter
        // to the grid; lazyLoad comes last because the fetch callbacks touch the widgets.
        initData();
        initWidget();
        lazyLoad();
    }

    @Override
    protected void lazyLoad() {

        if (isPrepared && isVisible) {

            getStandardRequest();
            // 数据处理完之后应该把flag置为false 从而避免下次再重新加载数据
            isPrepared = false;

        }
    }

    private void initData() {
        mList = new ArrayList<>();
        mMarkingMenuActivity = (MarkingMenuActivity) getActivity();
        mContext = mMarkingMenuActivity;
        mRequest = MarkingSystemRequest.getInstance();

        mAdapter = new FragmentStandardAdapter(mContext, mList);
    }

    private void initWidget() {
        // getView() returns the view built in onCreateView, which is why the widgets are looked up
        // here and not earlier.
        mStandardContentLl = (LinearLayout) getView().findViewById(
                R.id.stadard_content_ll);// 内容
        mExamStandardGv = (GridView) getView().findViewById(
                R.id.standard_answer_gl);
        mExamStandardGv.setAdapter(mAdapter);
        mExamStandardGv.setOnItemClickListener(itemClickListener);

        mProgress = (ProgressWheel) getView().findViewById(
                R.id.standard_progress);// 进度条

        mUploadTv = (TextView) getView().findViewById(R.id.standard_upload_sure);
        mUploadTv.setOnClickListener(this);
        mReadCardBt = (Button) getView().findViewById(R.id.standard_read_bt);// 读卡
        mReadCardBt.setOnClickListener(this);

        mRefreshFl = (FrameLayout) getView().findViewById(R.id.topic_refresh_fl);
        mRefreshTv = (TextView) getView().findViewById(R.id.include_refresh_tv);
        mRefreshTv.setTextColor(mContext.getResources().getColor(R.color.marking_appbar_primaryDark));
        mRefreshTv.setOnClickListener(this);
    }

    /**
     * 刷新数据
     */
    public void refreshData() {
        // Marks a pending refresh and drops the cached topics; when the fragment is hidden the
        // fetch is left to onHiddenChanged, which checks isRefresh.
        isRefresh = true;
        mTopics = null;
        if (isVisible()) {
            getStandardRequest();
        }
        isFirstRefresh = true;
    }

    /**
     * 请求标准答案
     */
    public void getStandardRequest() {
        // Without an examination there is no id to request, so the user is asked to create one and
        // nothing is sent.
        if (mMarkingMenuActivity.mExamination == null) {
            MyToast.showShort(mContext, "请创建考试");
            return;
        }
        // Cleared before sending, so a pending refresh counts as done even if this request then
        // fails.
        isRefresh = false;
        mProgress.setVisibility(View.VISIBLE);

        // The success handler reads both the topics and the standards from this one aggregate
        // response.
        JsonObjectRequest request = mRequest.getAggregateRequest(
                mMarkingMenuActivity.mExamination.getId(), true, true, false,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        getStandardExaminationListener(response);
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network failure the content area is swapped for the refresh panel;
                        // the read and upload buttons check that panel's visibility before acting.
                        mRequest.disposeError(mContext, mLoadDialog, error,
                                "获取标准答案失败");
                        mProgress.setVisibility(View.GONE);
                        mStandardContentLl.setVisibility(View.GONE);
                        mRefreshFl.setVisibility(View.VISIBLE);
                    }
                });
        mQueue.add(request);
    }

    /**
     * 上传标准答案
     */
    public void uploadStandardRequest(List<Standard> standards) {
        // Sends the examination's stored last-modified time with the answers; after a successful
        // fetch or upload that time comes from the latest response.
        mProgress.setVisibility(View.VISIBLE);

        JsonObjectRequest request = mRequest.uploadStandardRequest(
                mMarkingMenuActivity.mExamination.getId(),
                mMarkingMenuActivity.mExamination.getLastModifiedTime(),
                standards, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        uploadStandardExaminationListener(response);

                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed upload leaves isUpdate and mList as they are, so the user can
                        // press upload again.
                        mProgress.setVisibility(View.GONE);
                        mRequest.disposeError(mContext, mLoadDialog, error,
                                "保存标准答案失败");

                    }
                });
        mQueue.add(request);

    }

    /**
     * 成功获取考试回调
     *
     * @param response
     */
    private void getStandardExaminationListener(final JSONObject response) {
        try {
            // getString throws JSONException when resultCode is absent, which the catch below
            // reports as a failed fetch.
            String resultCode = response.getString("resultCode");

            if (resultCode.equals(ResultCode.result_ok.resultCode)) {// 成功
                // Topics must be set before setListData, which sorts them and maps the answer
                // content onto them.
                mTopics = AnswerUtil.getTopics(response);
                mStandards = AnswerUtil.getStandardAnswers(response);

                // 更新最后修改时间
                String lastModifiedTime = JsonUtil.getLastModifiedTime(
                        response, null);
                // Stored on the shared examination so that the next upload sends it back.
                mMarkingMenuActivity.mExamination
                        .setLastModifiedTime(lastModifiedTime);

                setListData(mStandards);

                mExamStandardGv.setVisibility(View.VISIBLE);

            } else if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
                MyToast.showShort(mContext, R.string.readcard_07061_000001E);
            } else if (resultCode.equals(ResultCode.result_000012E.resultCode)) {
                MyToast.showShort(mContext, R.string.readcard_07062_000012E);
            } else if (resultCode.equals(ResultCode.result_300001E.resultCode)) {
                MyToast.showShort(mContext, R.string.readcard_07063_300001E);
            } else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
                MyToast.showShort(mContext, R.string.readcard_070699_999999E);
            } else {
                MyToast.showShort(mContext, "获取标准答案失败");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.e("JSON异常", e);
            MyToast.showShort(mContext, "获取标准答案失败");
        } finally {
            // The spinner is hidden on every outcome, the JSON error path included.
            mProgress.setVisibility(View.GONE);
        }
    }

    /**
     * 上传标准答案回调方法
     *
     * @param response
     */
    private void uploadStandardExaminationListener(JSONObject response) {
        try {
            String resultCode = response.getString("resultCode");

            // Result 300018W is handled like OK: the uploaded list becomes the current standards
            // and the last-modified time is updated.
            if (resultCode.equals(ResultCode.result_ok.resultCode)
                    || resultCode.equals(ResultCode.result_300018W.resultCode)) {// 成功

                // uploadStandards holds the single Standard built from mList by the upload click.
                mStandards = uploadStandards;
                // The answers are on the server now; a failed or refused upload keeps isUpdate so
                // that it can be tried again.
                isUpdate = false;
                // 标记考试数据已更新
                mMarkingMenuActivity.isUpdateExamination = true;

                // 更新最后修改时间
                String lastModifiedTime = JsonUtil.getLastModifiedTime(
                        response, null);
                mMarkingMenuActivity.mExamination
                        .setLastModifiedTime(lastModifiedTime);

                // 刷新阅卷汇总
                if (mMarkingMenuActivity.mFragmentReadPaper != null && mMarkingMenuActivity.mFragmentReadPaper.mRefreshListener != null) {
                    mMarkingMenuActivity.mFragmentReadPaper.mRefreshListener.onRefresh();
                }
                MyToast.showShort(mContext, "上传标准答案成功");
            } else if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
                MyToast.showShort(mContext, R.string.readcard_07051_000001E);
            } else if (resultCode.equals(ResultCode.result_000012E.resultCode)) {
                MyToast.showShort(mContext, R.string.readcard_07052_000012E);
            } else if (resultCode.equals(ResultCode.result_300001E.resultCode)) {
                MyToast.showShort(mContext, R.string.readcard_07053_300001E);
            } else if (resultCode.equals(ResultCode.result_300018W.resultCode)) {
                MyToast.showShort(mContext, R.string.readcard_07054_300018W);
            } else if (resultCode.equals(ResultCode.result_300019E.resultCode)) {
                // For this code the server's own message is shown; a missing errorMessage field
                // throws and lands in the JSON catch below.
                String errorMsg = response.getString("errorMessage");
                MyToast.showShort(mContext, errorMsg);
            } else if (resultCode
                    .equals(ResultCode.result_version_unlike_exception_777777E.resultCode)) {
                // This result reports that the examination changed on the server since the stored
                // last-modified time, so the user is told to refresh before trying again.
                MyToast.showShort(mContext, "当前数据已被更改，请刷新后操作");
            } else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
                MyToast.showShort(mContext, R.string.readcard_070599_999999E);
            } else {
                MyToast.showShort(mContext, "保存标准答案失败");
            }

        } catch (JSONException e) {
            LogUtil.e("JSON异常", e);
            MyToast.showShort(mContext, "保存标准答案失败");
        } finally {
            mProgress.setVisibility(View.GONE);
        }
    }


    /**
     * item点击监听
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Opens the editor at the tapped row; from there the dialog walks through the
            // neighbouring rows.
            showAlterDialog(position);

        }
    };

    /**
     * 填充数据
     */
    private void setListData(List<Standard> standards) {
        // 排序
        Collections.sort(mTopics, new TopicCollections(false));

        // The standards argument only gates the rebuild; the content is read from mStandards, and
        // only its first entry is used. With no standards, answerToList is called with null
        // content and the sorted topics.
        if (standards != null) {
            List<StandardAnswer> answerList;

            if (mStandards != null && mStandards.size() > 0) {
                Standard standard = mStandards.get(0);
                answerList = AnswerUtil.answerToList(standard.getContent(),
                        mTopics);
            } else {
                answerList = AnswerUtil.answerToList(null, mTopics);
            }
            mList.clear();
            mList.addAll(answerList);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 编辑标准答案
     *
     * @param position
     */
    private void showAlterDialog(final int position) {
        // The choices offered are always the letters A to H, whatever the question.
        final List<String> items = new ArrayList<String>();
        items.add("A");
        items.add("B");
        items.add("C");
        items.add("D");
        items.add("E");
        items.add("F");
        items.add("G");
        items.add("H");

        boolean isSingle = true;

        int serialNumber = mList.get(position).getSerialNumber();
        final String answer = mList.get(position).getAnswer();
        String title = null;

        int type = AnswerUtil.getCurrentTopicType(serialNumber, mTopics);

        // Type 1 is single choice and type 2 multiple choice; for example question 5 of type 2
        // with answer AC gets the title 第5题(多选)：AC. Any other type leaves isSingle true and the
        // title null.
        if (type == 1) {
            isSingle = true;
            title = "第" + serialNumber + "题(单选)： " + answer;
        } else if (type == 2) {
            isSingle = false;
            title = "第" + serialNumber + "题(多选)：" + answer;
        }

        final SingleAnswerDialog answerDialog = new SingleAnswerDialog(mContext,
                title, null, isSingle, false);
        // 设置返回为收缩
        answerDialog.setIsCancelShrinkFlag(true);

        // Selecting an item saves the dialog's answer and, unless this is the last row, opens the
        // next row's dialog straight away.
        answerDialog.setItems(items, answer, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // answer is the row's value when this dialog opened; setPositionAnswer compares
                // against it to decide whether anything changed.
                setPositionAnswer(position, answerDialog, answer);

                if (position < mList.size() - 1) {
                    showAlterDialog(position + 1);
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                }

            }
        });

        String confirmButtonText = "下一题";
        // On the last row the forward button reads 完成 and only closes; with 20 rows that is
        // position 19.
        if (position == mList.size() - 1) {
            confirmButtonText = "完成";
        }
        answerDialog.setOnConfirmButton(confirmButtonText,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setPositionAnswer(position, answerDialog, answer);

                        dialog.dismiss();

                        if (position < mList.size() - 1) {
                            showAlterDialog(position + 1);
                        }

                    }
                });

        String cancelButtonText = "上一题";
        // On the first row the back button reads 完成 and only closes the dialog.
        if (position == 0) {
            cancelButtonText = "完成";
        }
        answerDialog.setOnCancelButton(cancelButtonText,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setPositionAnswer(position, answerDialog, answer);

                        dialog.dismiss();

                        if (position > 0) {
                            showAlterDialog(position - 1);
                        }

                    }
                });
        answerDialog.show();

    }

    /**
     * 添加答案
     *
     * @param position
     * @param answerDialog
     * @param answer
     */
    private void setPositionAnswer(int position,
                                   final SingleAnswerDialog answerDialog, final String answer) {
        // Only a changed answer sets isUpdate, so confirming a row without changing it does not
        // allow an upload.
        String currentAnswer = answerDialog.getAnswer();
        if (!currentAnswer.equals(answer)) {
            mList.get(position).setAnswer(currentAnswer);
            mAdapter.notifyDataSetChanged();
            isUpdate = true;
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.standard_read_bt:// 读卡
                // The refresh panel is shown after a failed fetch, so reading waits until the data
                // has been reloaded.
                if (mRefreshFl.getVisibility() == View.VISIBLE) {
                    MyToast.showShort(mContext, "请先刷新");
                    return;
                }

                // Reading starts when either the Bluetooth helper or the USB helper reports a
                // connection; otherwise Bluetooth is opened first.
                if (mMarkingMenuActivity.mBluetoothHelper.isConn || mEMenuActivity != null && mEMenuActivity.mUsbHelper.isConn) {
                    mMarkingMenuActivity.readStandardAnswer(mReadCardBt);
                } else {
                    mMarkingMenuActivity.openBluetooth();
                }

                break;

            case R.id.standard_upload_sure:// 上传
                if (mRefreshFl.getVisibility() == View.VISIBLE) {
                    MyToast.showShort(mContext, "请先刷新");
                    return;
                }

                // Nothing is sent unless an edit or a card read has set isUpdate.
                if (!isUpdate) {
                    MyToast.showLong(mContext, "答案没有修改");
                    return;
                }

                uploadStandards = new ArrayList<Standard>();
                // The rows become one content string, sized by the highest question number among
                // the topics.
                String content = AnswerUtil.listToAnswer(mList,
                        TopicUtil.getCurrentMaxNo(mTopics));

                Standard standard = new Standard();
                standard.setContent(content);
                standard.setType("N");
                uploadStandards.add(standard);

                // The request is sent only when no row is empty; otherwise checkeAnswers has
                // already told the user which question is blank.
                if (!checkeAnswers(PaperType.NONE, mList)) {
                    uploadStandardRequest(uploadStandards);
                }

                break;

            case R.id.include_refresh_tv:// 刷新
                // Swaps the refresh panel back to the content before fetching again; a new failure
                // shows the panel again.
                mProgress.setVisibility(View.VISIBLE);
                mRefreshFl.setVisibility(View.GONE);
                mStandardContentLl.setVisibility(View.VISIBLE);
                getStandardRequest();
                break;

            default:
                break;
        }

    }

    /**
     * 校验空答案
     *
     * @param paperType
     * @param standardAnswers
     * @return true表示答案为空
     */
    public boolean checkeAnswers(PaperType paperType,
                                 List<StandardAnswer> standardAnswers) {
        // Stops at the first blank row, so only one message is shown; for question 3 empty with
        // PaperType.A the toast reads A卷：第3题不能为空!. PaperType.NONE adds no prefix, and an empty
        // list returns false.
        for (StandardAnswer standardAnswer : standardAnswers) {
            String answer = standardAnswer.getAnswer();
            Integer serialNumber = standardAnswer.getSerialNumber();
            if (TextUtils.isEmpty(answer)) {
                StringBuffer sb = new StringBuffer();
                if (paperType == PaperType.A) {
                    sb.append("A卷：");
                } else if (paperType == PaperType.B) {
                    sb.append("B卷：");
                }
                sb.append("第" + serialNumber + "题" + "不能为空!");
                MyToast.showLong(mContext, sb.toString());
                return true;
            }
        }

        return false;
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

        // Stops the request queue used by both the fetch and the upload.
        mQueue.stop();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        LogUtil.d("hidden：" + hidden);
        // A refresh requested while hidden is carried out once the fragment is shown again.
        if (!hidden && isRefresh) {
            getStandardRequest();
        }

        if (mReadCardBt != null) {
            // Hiding the fragment ends any card read: the activity's flag returns to NOT_READ_FLAG
            // and the button text is reset to 读卡.
            if (hidden) {
                mMarkingMenuActivity.mReadFlag = MarkingMenuActivity.NOT_READ_FLAG;
                mReadCardBt.setText("读卡");
            }

            super.onHiddenChanged(hidden);
        }
    }

    /**
     * 设置设备断开状态
     */
    public void setDisconnectStatus() {
        // The read flag is cleared only when it is STANDARD_FLAG, so any other flag is left in
        // place; the button text is reset either way.
        if (mMarkingMenuActivity.mReadFlag == MarkingMenuActivity.STANDARD_FLAG) {
            mMarkingMenuActivity.mReadFlag = MarkingMenuActivity.NOT_READ_FLAG;
        }
        mReadCardBt.setText("读卡");
    }

    /**
     * 接收读卡完成
     *
     * @param map
     */
    public void readComplete(final Map<String, Object> map) {
        // A null map means the read failed, so the activity is told to send its backward command.
        if (map == null) {
            mMarkingMenuActivity.sendCommandForBackward();
            MyToast.showLong(mContext, "读取答题卡失败!");
        } else {
            // The card's answers replace every row and count as an edit, even if they match the
            // server's values.
            ArrayList<StandardAnswer> answerList = AnswerUtil
                    .mapToStandardList(map, mTopics);

            mList.clear();
            mList.addAll(answerList);
            mAdapter.notifyDataSetChanged();
            isUpdate = true;
            // A blank answer sends the backward command; a complete read confirms the import and
            // sends the forward command.
            if (checkeAnswers(PaperType.NONE, answerList)) {// 无题答案
                mMarkingMenuActivity.sendCommandForBackward();
            } else {// 答案有效
                MyToast.showLong(mContext, "导入标准答案成功");
                mMarkingMenuActivity.sendCommandForForward();
            }
        }
    }
}
