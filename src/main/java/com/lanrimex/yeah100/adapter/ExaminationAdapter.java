/*
 * Binds a list of ExaminationModel entries into RecyclerView cards and turns taps on each card's
 * action buttons into new screens or server requests. Tapping a card toggles its operation row and
 * closes any other open row; long-pressing asks for confirmation and then deletes the examination.
 * Every request is built by the host fragment's mRequest and queued on its mQueue, and it opens
 * the shared mLoadDialog. The matching callback reads "resultCode", shows a toast and dismisses
 * that dialog. The report path chains requests: statisticRequest, then publishRequest on success,
 * then the statistics screen, with one dialog kept open across both calls.
 */
package com.lanrimex.yeah100.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.markingsystem.MarkingMenuActivity;
import com.lanrimex.yeah100.act.menu.FragmentExam;
import com.lanrimex.yeah100.act.questionlib.QuestionListActivity;
import com.lanrimex.yeah100.act.statistics.TeacherStatisticsActivity;
import com.lanrimex.yeah100.entity.Examination;
import com.lanrimex.yeah100.entity.ExaminationModel;
import com.lanrimex.yeah100.entity.constant.SubjectEnum;
import com.lanrimex.yeah100.ui.CircleView;
import com.lanrimex.yeah100.util.dialog.LoadDialog;
import com.lanrimex.yeah100.utils.KeyBoardUtils;
import com.lanrimex.yeah100.utils.LogUtil;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.StringUtil;
import com.lanrimex.yeah100.utils.UMengUtil;
import com.lanrimex.yeah100.utils.Yeah100;
import com.lanrimex.yeah100.utils.constant.ResultCode;
import com.lanrimex.yeah100.utils.constant.RoleEnum;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考试列表的适配器
 */
public class ExaminationAdapter extends RecyclerView.Adapter<ExaminationAdapter.ExamViewHolder> {
    /**
     * Used to inflate rows and dialogs, show toasts and start the question list and statistics
     * activities.
     */
    private Context mContext;
    /**
     * Held by reference, not copied, so removing an item after a delete also changes the list the
     * caller passed in.
     */
    private List<ExaminationModel> mList;
    private LayoutInflater mLayoutInflater;
    /**
     * Shared by every request path: each sender overwrites it before queueing, and each callback
     * dismisses whatever it holds when the response arrives.
     */
    private LoadDialog mLoadDialog;
    /**
     * Supplies the request builder mRequest, the queue mQueue, the hosting mActivity and the
     * empty-state view mEmptyTv, and receives the results of the marking and report screens.
     */
    private FragmentExam mFragment;
    private boolean isDeleting;

    /**
     * Holds the "flag" value from the last successful status check, which is forwarded to the
     * marking screen under the "flag" extra.
     */
    public int checkStatus;

    public ExaminationAdapter(Context context, List<ExaminationModel> list, FragmentExam fragment) {
        mContext = context;
        mList = list;
        mFragment = fragment;
        // The inflater is created once here and reused for every row.
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public ExamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = mLayoutInflater.inflate(R.layout.item_examination, parent, false);
        ExamViewHolder viewHolder = new ExamViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ExamViewHolder holder, int position) {
        // position always lies in 0..mList.size()-1 here, because getItemCount reports the current
        // list size.
        ExaminationModel examinationModel = mList.get(position);
        Examination examination = examinationModel.getExamination();
        boolean isOperation = examinationModel.isOperation();
        holder.mExamNameTv.setText("考试名称：" + examinationModel.getExamination().getName());
        holder.mExamCreateTimeTv.setText("创建时间：" + examinationModel.getExamination().getDate());
        holder.mExamCreateNameTv.setText("创建人：" + examinationModel.getExamination().getSharer());
        // The subject must be non-null and, after trimming, at least one character long, or
        // substring(0, 1) throws; the badge shows only its first character.
        String subject = examination.getSubject().trim();
        holder.mExamSubjectTv.setText(subject.substring(0, 1));

        // The badge colour is chosen by exact equality of the trimmed subject with each
        // SubjectEnum subject; any subject matching none of them falls through to the OTHER
        // colour.
        if (subject.equals(SubjectEnum.CHINESE.subject)) {
            holder.mExamSubjectTv.setBackgroundColor(SubjectEnum.CHINESE.color);
        } else if (subject.equals(SubjectEnum.ENGLISH.subject)) {
            holder.mExamSubjectTv.setBackgroundColor(SubjectEnum.ENGLISH.color);
        } else if (subject.equals(SubjectEnum.MATH.subject)) {
            holder.mExamSubjectTv.setBackgroundColor(SubjectEnum.MATH.color);
        } else if (subject.equals(SubjectEnum.PHYSICS.subject)) {
            holder.mExamSubjectTv.setBackgroundColor(SubjectEnum.PHYSICS.color);
        } else if (subject.equals(SubjectEnum.POLITICS.subject)) {
            holder.mExamSubjectTv.setBackgroundColor(SubjectEnum.POLITICS.color);
        } else if (subject.equals(SubjectEnum.BIOLOGY.subject)) {
            holder.mExamSubjectTv.setBackgroundColor(SubjectEnum.BIOLOGY.color);
        } else if (subject.equals(SubjectEnum.HISTORY.subject)) {
            holder.mExamSubjectTv.setBackgroundColor(SubjectEnum.HISTORY.color);
        } else if (subject.equals(SubjectEnum.GEOGRAPHY.subject) ||
                subject.equals(SubjectEnum.CHEMISTRY.subject)) {
            holder.mExamSubjectTv.setBackgroundColor(SubjectEnum.GEOGRAPHY.color);
        } else {
            holder.mExamSubjectTv.setBackgroundColor(SubjectEnum.OTHER.color);
        }
        // Visibility is read from the model rather than kept in the view, so an open row stays
        // open when views are recycled or rebound.
        if (isOperation) {
            holder.mOperationLl.setVisibility(View.VISIBLE);
        } else {
            holder.mOperationLl.setVisibility(View.GONE);
        }

        //item点击事件监听
        holder.mExamEditTv.setOnClickListener(new MyOnclickListener(holder, position));
        // Each listener captures the bind-time position. Toggles and deletes call
        // notifyDataSetChanged, which rebinds the rows and gives them listeners with the current
        // positions.
        holder.mExamEmailTv.setOnClickListener(new MyOnclickListener(holder, position));
        holder.mExamMarkingTv.setOnClickListener(new MyOnclickListener(holder, position));
        holder.mExamQuestionTv.setOnClickListener(new MyOnclickListener(holder, position));
        holder.mExamReportTv.setOnClickListener(new MyOnclickListener(holder, position));
        holder.mExamItemCv.setOnClickListener(new MyOnclickListener(holder, position));
        holder.mExamItemCv.setOnLongClickListener(new MyOnLongClickListener(holder, position));

        holder.mExamQuestionTv.setOnClickListener(new MyOnclickListener(holder, position));

    }


    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * One instance is made per clickable view on each bind, and onClick dispatches on the clicked
     * view's id.
     */
    class MyOnclickListener implements View.OnClickListener {
        private ExamViewHolder viewHolder;
        private int position;
        private Examination mExamination;

        public MyOnclickListener(ExamViewHolder viewHolder, int position) {
            this.viewHolder = viewHolder;
            this.position = position;
            // The examination is looked up once, when the row is bound, so the click acts on the
            // item that was at this position at that time.
            mExamination = mList.get(position).getExamination();
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.exam_edit_tv://编辑
                    // This path starts the marking screen from the fragment's activity with
                    // request code 256, so the activity receives the result. The marking button
                    // instead checks the status first and launches from the fragment.
                    Intent intent = new Intent(mFragment.mActivity, MarkingMenuActivity.class);
                    intent.putExtra("FragmentExam.examination", mExamination);
                    mFragment.getActivity().startActivityForResult(intent, 256);
                    break;
                case R.id.exam_email_tv: {//发邮件
                    // Sending mail needs all three: teacher role, statistics flag "Y" and at least
                    // one class. A non-teacher whose examination has classes gets no toast,
                    // because neither inner branch matches.
                    if (Yeah100.mRoleEnum == RoleEnum.TEACHER && mExamination.getStatisticTiggered().equals("Y")
                            && mExamination.getClasses() != null && mExamination.getClasses().size() != 0)
                        sendEmailForForm(mExamination);
                    else {
                        // With && short-circuiting, getStatisticTiggered is only called for
                        // teachers in this branch, so a null flag only matters for teachers.
                        if (Yeah100.mRoleEnum == RoleEnum.TEACHER && mExamination.getStatisticTiggered().equals("N")) {
                            MyToast.showShort(mContext, "该考试还未统计");
                        } else {
                            if (mExamination.getClasses() == null || mExamination.getClasses().size() == 0)
                                MyToast.showShort(mContext, "该考试没有考生");
                        }
                    }


                    break;
                }
                case R.id.exam_marking_tv: {//阅卷
                    // The marking screen opens only after the server reports the examination
                    // status. See checkExaminationListener.
                    checkExaminationStatus(mExamination);
                    break;
                }
                case R.id.exam_question_tv:
                    // An analytics event is recorded before the question list opens with the
                    // examination id under "questionlist".
                    UMengUtil.onEvent(mContext, "question_examination");
                    Intent intent1 = new Intent(mContext, QuestionListActivity.class);
                    intent1.putExtra("questionlist", mExamination.getId());
                    mContext.startActivity(intent1);
                    break;
                case R.id.exam_report_tv: {//查看报告
                    UMengUtil.onEvent(mContext, "statistic_examination");
                    // A teacher whose examination has no statistics yet starts the
                    // statistic-then-publish chain. Everyone else opens the report directly with
                    // request code 120.
                    if (Yeah100.mRoleEnum == RoleEnum.TEACHER && mExamination.getStatisticTiggered().equals("N")) {
                        statisticRequest(mExamination, position);
                    } else {
                        Intent intent2 = new Intent(mContext, TeacherStatisticsActivity.class);
                        intent2.putExtra("FragmentExam.examination", mExamination);
                        mFragment.startActivityForResult(intent2, 120);
                    }
                    break;
                }
                case R.id.exam_item_cv: {
                    // The toggle uses the current list entry at the captured position, not the
                    // examination snapshot.
                    boolean isOperation = mList.get(position).isOperation();
                    if (isOperation) {
                        //已经显示 再次点击关闭
                        mList.get(position).setIsOperation(isOperation ? false : true);
                    } else {
                        // Before opening this row, every other row is closed, so one click leaves
                        // this card as the only open one.
                        for (ExaminationModel examinationModel : mList) {
                            examinationModel.setIsOperation(false);
                        }
                        mList.get(position).setIsOperation(isOperation ? false : true);
                    }
                    // Rebinds every row so that each visibility change shows at once.
                    notifyDataSetChanged();
                    break;
                }
            }


        }
    }

    /**
     * Handles long presses on the card, which offer deletion of the examination.
     */
    class MyOnLongClickListener implements View.OnLongClickListener {
        private ExamViewHolder viewHolder;
        private int position;
        private ExaminationModel mExaminationModel;

        public MyOnLongClickListener(ExamViewHolder viewHolder, int position) {
            this.viewHolder = viewHolder;
            this.position = position;
            // The model object itself is kept so that the delete callback removes this exact
            // entry, even if positions change while the request is in flight.
            mExaminationModel = mList.get(position);
        }

        @Override
        public boolean onLongClick(View v) {
            // Returns true only for the card, which consumes the long press so no click follows
            // it. Any other view returns false.
            boolean flag = false;
            switch (v.getId()) {
                case R.id.exam_item_cv: {
                    flag = true;
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage("确定要删除考试" + "“" + mExaminationModel.getExamination().getName() + "”" + "？");
                    //删除操作
                    builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The confirm dialog is dismissed before the request starts, so only
                            // the loading dialog shows during the delete.
                            deleteExaminationRequest(mExaminationModel);
                        }
                    });
                    builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    // Choosing "否" only closes the dialog; nothing is sent.
                    builder.show();
                    break;
                }
            }
            return flag;
        }
    }

    /**
     * 弹出对话框,输入Email信息
     */
    private void sendEmailForForm(final Examination examination) {
        // Reuses the nickname-edit dialog layout and retitles it for entering an email address.
        LinearLayout updateNicknameLl = (LinearLayout) LayoutInflater.from(mContext)
                .inflate(R.layout.dialog_setting_nickname, null);
        final TextInputLayout nickNameTil = (TextInputLayout) updateNicknameLl.findViewById(R.id.setting_nickname_update_til);
        final EditText nickNameEt = (EditText) updateNicknameLl.findViewById(R.id.setting_nickname_update_et);
        TextView nickNameTv = (TextView) updateNicknameLl.findViewById(R.id.setting_update_title);
        nickNameTv.setText("发送邮箱");
        nickNameTil.setHint("输入邮箱");
        // If the logged-in user already has an email, it is prefilled with the cursor placed after
        // its last character.
        if (TextUtils.isEmpty(Yeah100.loginInfo.userInfo.email)) {
            nickNameTv.setHint("输入邮箱");
        } else {
            nickNameEt.setText(Yeah100.loginInfo.userInfo.email);
            nickNameEt.setSelection(nickNameEt.getText().toString().length());
        }

        // The positive button gets a null listener here and is wired after show(), because
        // AlertDialog's own handling would close the dialog even when the input is invalid.
        final AlertDialog dialog = new AlertDialog.Builder(mContext)
                .setView(updateNicknameLl)
                .setPositiveButton("确定", null)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        KeyBoardUtils.closeKeybord(nickNameEt, mContext);
                        dialog.dismiss();
                    }
                })
                .create();
        // Not cancelable, so only the two buttons close the dialog.
        dialog.setCancelable(false);
        dialog.show();
        // getButton returns the button only after show(), which is why this line must follow
        // dialog.show().
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nickNameStr = nickNameEt.getText().toString();
                // Checks run in order, first empty input and then email format, and each failure
                // leaves the dialog open with an error under the field.
                if (TextUtils.isEmpty(nickNameStr)) {
                    nickNameTil.setError("请输入新邮箱");
                } else if (!StringUtil.isEmail(nickNameStr)) {
                    nickNameTil.setError("邮箱格式有误，请重新输入");
                } else {
                    // Clears any earlier error before the request is sent.
                    nickNameTil.setErrorEnabled(false);
                    nickNameTil.setError(null);

                    KeyBoardUtils.closeKeybord(nickNameEt, mContext);
                    // The request takes the typed address, which may differ from the prefilled
                    // login email.
                    sendFormRequest(examination, nickNameStr);
                    dialog.dismiss();
                }
            }
        });
        // Opens the keyboard on the email field as soon as the dialog appears.
        KeyBoardUtils.openKeybord(nickNameEt, mContext);
    }

    /**
     * 发送邮件
     */
    private void sendFormRequest(Examination examination, String email) {
        // Assigned before the request is queued, so the success callback and the error handler
        // both dismiss this dialog.
        mLoadDialog = LoadDialog.show(mContext, null, "发送邮件中...", false);

        JsonObjectRequest request = mFragment.mRequest.exportExaminationRequest(
                examination.getId(),
                email,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        exportFormListener(jsonObject);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // disposeError receives the dialog as well as the message, so the failure
                        // path also closes the dialog.
                        mFragment.mRequest.disposeError(mContext, mLoadDialog, volleyError,
                                "发送邮件失败");
                    }
                }
        );
        // Nothing is sent until the request is added to the fragment's queue.
        mFragment.mQueue.add(request);
    }

    /**
     * 查看考试状态
     */
    private void checkExaminationStatus(final Examination examination) {
        // Passing mFragment.mQueue ties this dialog to the queue, unlike the mail and delete
        // dialogs, which pass false.
        mLoadDialog = LoadDialog.show(mContext, null, "加载中...", mFragment.mQueue);
        JsonObjectRequest request = mFragment.mRequest.checkExaminationStatus(
                examination.getId(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // The examination is passed through so that the callback can put it into
                        // the marking screen's intent.
                        checkExaminationListener(jsonObject, examination);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        LogUtil.e("查看考试失败", volleyError);
                        mFragment.mRequest.disposeError(mContext, mLoadDialog, volleyError,
                                "查看考试失败");
                    }
                }
        );
        mFragment.mQueue.add(request);
    }

    /**
     * 删除考试
     */
    private void deleteExaminationRequest(final ExaminationModel examinationModel) {
        mLoadDialog = LoadDialog.show(mContext, null, "正在删除...", false);
        // Only the examination id goes to the server; the model is kept for removal from the list
        // once the delete succeeds.
        JsonObjectRequest request = mFragment.mRequest.deleteExaminationRequest(examinationModel.getExamination().getId(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        deleteExaminationListener(response, examinationModel);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        mFragment.mRequest.disposeError(mContext, mLoadDialog, volleyError,
                                "删除考试失败");

                    }
                });
        // The deletion is not confirmed locally until deleteExaminationListener sees the ok code.
        mFragment.mQueue.add(request);
    }

    /**
     * 导出报表回调
     */
    private void exportFormListener(JSONObject response) {
        // The finally block dismisses the dialog on every outcome, including a reply with no
        // "resultCode".
        try {
            String resultCode = response.getString("resultCode");
            // An ok reply shows success, 999999E shows its own string resource, and any other code
            // shows a generic failure.
            if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                MyToast.showShort(mContext, "发送邮件成功");
            } else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {//999999E
                MyToast.showLong(mContext, R.string.readcard_071499_999999E);
            } else {
                MyToast.showShort(mContext, "发送邮件失败");
            }
        } catch (JSONException e) {
            LogUtil.e("JSON异常", e);
            MyToast.showShort(mContext, "发送邮件失败");
        } finally {
            LoadDialog.dismiss(mLoadDialog);
        }
    }

    /**
     * 查看考试状态回调
     */
    private void checkExaminationListener(JSONObject response, Examination examination) {
        // Any exception here, not only JSONException, is caught, so a missing "flag" is reported
        // as a failed status check.
        try {
            String resultCode = response.getString("resultCode");
            if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                // If "flag" is missing, getInt throws before the intent is built, so the marking
                // screen does not open.
                checkStatus = response.getInt("flag");

                Intent intent = new Intent(mFragment.mActivity, MarkingMenuActivity.class);
                intent.putExtra("FragmentExam.examination", examination);
                intent.putExtra("flag", checkStatus);
                // Launched from the fragment with request code 256, so the fragment receives the
                // result.
                mFragment.startActivityForResult(intent, 256);

            } else if (resultCode.equals(ResultCode.result_000001E.resultCode)) { // 000001E
                MyToast.showLong(mContext, R.string.examination_08262_000001E);
            } else if (resultCode.equals(ResultCode.result_300001E.resultCode)) { //300001E
                MyToast.showLong(mContext, R.string.examination_08263_300001E);
            } else if (resultCode.equals(ResultCode.result_000012E.resultCode)) { //000012E

                MyToast.showLong(mContext, R.string.examination_08261_000012E);
            } else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {//999999E
                MyToast.showLong(mContext, R.string.examination_082699_999999E);
            } else {
                MyToast.showLong(mContext, "查看考试失败");
            }

        } catch (Exception e) {
            LogUtil.e("JSON异常", e);
            MyToast.showLong(mContext, "查看考试失败");
        } finally {
            LoadDialog.dismiss(mLoadDialog);
        }

    }


    /**
     * Handles the delete reply: on success the item leaves the list and the empty-state view is
     * updated.
     */
    private void deleteExaminationListener(JSONObject response, ExaminationModel examinationModel) {
        try {
            String resultCode = response.getString("resultCode");
            if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                MyToast.showShort(mContext, "删除考试成功");
                // List.remove(Object) removes the first entry equal to the captured model; any
                // other entries stay in place.
                mList.remove(examinationModel);
                notifyDataSetChanged();
                // For example, deleting the last remaining examination leaves size 0 and shows
                // mEmptyTv; deleting one of three hides it.
                if (mList.size() == 0)
                    mFragment.mEmptyTv.setVisibility(View.VISIBLE);
                else
                    mFragment.mEmptyTv.setVisibility(View.GONE);
            } else if (Yeah100.mRoleEnum == RoleEnum.TEACHER) {
                if (resultCode.equals(ResultCode.result_000001E.resultCode)) { // 000001E
                    MyToast.showShort(mContext, R.string.examination_08201_000001E);
                } else if (resultCode.equals(ResultCode.result_300001E.resultCode)) { //300001E
                    MyToast.showShort(mContext, R.string.examination_08202_300001E);
                } else if (resultCode.equals(ResultCode.result_000012E.resultCode)) { //000012E
                    MyToast.showShort(mContext, R.string.examination_08203_000012E);
                } else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {//999999E
                    MyToast.showShort(mContext, R.string.examination_082099_999999E);
                } else {
                    MyToast.showShort(mContext, "删除考试失败");
                }
            }

        } catch (JSONException e) {
            LogUtil.e("JSON异常", e);
            MyToast.showShort(mContext, "删除考试失败");
        } finally {
            LoadDialog.dismiss(mLoadDialog);
        }
    }

    /**
     * 统计报告
     */
    public void statisticRequest(final Examination examination, final int position) {
        // Starts the report chain. This request runs the statistics job, and its success reply
        // triggers the publish request.
        mLoadDialog = LoadDialog.show(mContext, null, "正在统计中...", mFragment.mQueue);
        JsonObjectRequest request = mFragment.mRequest.executeStatisticJob(
                examination.getId(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        statisticListener(response, examination, position);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error, disposeError closes the dialog, so the publish step
                        // never starts.
                        mFragment.mRequest.disposeError(mContext, mLoadDialog, error, "统计学生成绩失败");
                    }
                }
        );
        mFragment.mQueue.add(request);
    }

    /**
     * publish examination
     */
    private void publishRequest(final Examination examination, final int position) {
        // No new dialog is shown here; the publish step reuses mLoadDialog, which statisticRequest
        // opened and left showing.
        JsonObjectRequest request = mFragment.mRequest.publishExaminationRequest(
                examination.getId(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        publishListener(jsonObject, position);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        LogUtil.e("发布考试发生异常", volleyError);
                        mFragment.mRequest.disposeError(mContext, mLoadDialog, volleyError,
                                "统计学生成绩失败");
                    }
                }
        );
        mFragment.mQueue.add(request);
    }

    /**
     * Callback statistic request; on success the examination is published,
     * and the load dialog stays open until the publish request returns.
     */
    private void statisticListener(JSONObject response, Examination examination, int position) {
        // Starts as an empty string so that, if reading "resultCode" throws, the finally check
        // sees a non-ok code and closes the dialog.
        String resultCode = "";
        try {
            resultCode = response.getString("resultCode");
            if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                // Only this branch leaves the dialog open, handing it to publishRequest, which
                // closes it in publishListener or its error handler.
                publishRequest(examination, position);
            } else if (resultCode.equals(ResultCode.result_000012E.resultCode)) { //000012E
                MyToast.showShort(mContext, R.string.readcard_07092_000012E);
            } else if (resultCode.equals(ResultCode.result_000001E.resultCode)) { // 000001E
                MyToast.showShort(mContext, R.string.readcard_07091_000001E);
            } else if (resultCode.equals(ResultCode.result_300001E.resultCode)) { //300001E
                MyToast.showShort(mContext, R.string.readcard_07093_300001E);
            } else if (resultCode.equals(ResultCode.result_300020E.resultCode)) {//300020E
                // For 300020E the server's own "errorMessage" is shown. If that field is missing,
                // the JSONException path logs it and shows no toast.
                String errorMsg = response.getString("errorMessage");
                MyToast.showShort(mContext, errorMsg);
            } else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {//999999E
                MyToast.showShort(mContext, R.string.readcard_070999_999999E);
            } else {
                MyToast.showShort(mContext, "统计学生成绩失败");
            }
        } catch (JSONException e) {
            // A malformed reply is only logged, and no toast is shown.
            LogUtil.e("JSON异常", e);
            e.printStackTrace();
        } finally {
            // Example: an ok reply skips the dismiss so the chain continues, while 000012E or a
            // parse failure closes the dialog here.
            if (!resultCode.equals(ResultCode.result_ok.resultCode))
                LoadDialog.dismiss(mLoadDialog);
        }

    }

    /**
     * publish request
     */
    private void publishListener(JSONObject response, int position) {
        // Ends the report chain started by statisticRequest. Every branch closes the shared dialog
        // in the finally block.
        try {
            String resultCode = response.getString("resultCode");
            if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                // Marking the model as counted ("Y") and status "1" means later report taps open
                // the report directly, and the email button becomes available when the examination
                // has classes.
                mList.get(position).getExamination().setStatisticTiggered("Y");
                mList.get(position).getExamination().setStatus("1");
                Intent intent = new Intent(mContext, TeacherStatisticsActivity.class);
                intent.putExtra("FragmentExam.examination", mList.get(position).getExamination());
                // Uses request code 100, not the 120 of a direct report tap, so the fragment can
                // tell the two paths apart.
                mFragment.startActivityForResult(intent, 100);
                MyToast.showShort(mContext, "统计成绩成功");
            } else if (resultCode.equals(ResultCode.result_000001E.resultCode)) { // 000001E
                // Each known code maps to its own string resource. An unknown code or a parse
                // failure falls back to the generic failure toast.
                MyToast.showLong(mContext, R.string.readcard_07101_000001E);
            } else if (resultCode.equals(ResultCode.result_300001E.resultCode)) { //300001E
                MyToast.showLong(mContext, R.string.readcard_07102_300001E);
            } else if (resultCode.equals(ResultCode.result_000012E.resultCode)) { //000012E
                MyToast.showLong(mContext, R.string.readcard_07103_000012E);
            } else if (resultCode.equals(ResultCode.result_300015E.resultCode)) { //300015E
                MyToast.showLong(mContext, R.string.readcard_07104_300015E);
            } else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {//999999E
                MyToast.showLong(mContext, R.string.readcard_071099_999999E);
            } else {
                MyToast.showLong(mContext, "统计成绩失败");
            }
        } catch (JSONException e) {
            LogUtil.e("JSON异常", e);
            MyToast.showLong(mContext, "统计成绩失败");
        } finally {
            LoadDialog.dismiss(mLoadDialog);
        }
    }

    /**
     * Looks up every child view once per inflated row, so rebinding only sets text, colours,
     * visibility and listeners.
     */
    public class ExamViewHolder extends RecyclerView.ViewHolder {
        private CardView mExamItemCv;
        /**
         * The round badge whose text is the subject's first character and whose background is the
         * subject's colour.
         */
        private CircleView mExamSubjectTv;
        private TextView mExamNameTv;
        private TextView mExamCreateTimeTv;
        private TextView mExamCreateNameTv;
        private TextView mExamEditTv;
        private TextView mExamEmailTv;
        private TextView mExamMarkingTv;
        private TextView mExamQuestionTv;
        private TextView mExamReportTv;
        private LinearLayout mOperationLl;


        public ExamViewHolder(View itemView) {
            super(itemView);
            mExamItemCv = (CardView) itemView.findViewById(R.id.exam_item_cv);
            mExamSubjectTv = (CircleView) itemView.findViewById(R.id.subject_ct);
            mExamNameTv = (TextView) itemView.findViewById(R.id.item_exam_name);
            mExamCreateTimeTv = (TextView) itemView.findViewById(R.id.item_exam_time);
            mExamCreateNameTv = (TextView) itemView.findViewById(R.id.item_exam_creater);

            // The five action buttons are inside mOperationLl, so they show only while the row's
            // model has isOperation set.
            mExamEditTv = (TextView) itemView.findViewById(R.id.exam_edit_tv);
            mExamEmailTv = (TextView) itemView.findViewById(R.id.exam_email_tv);
            mExamMarkingTv = (TextView) itemView.findViewById(R.id.exam_marking_tv);
            mExamQuestionTv = (TextView) itemView.findViewById(R.id.exam_question_tv);
            mExamReportTv = (TextView) itemView.findViewById(R.id.exam_report_tv);
            // The operation row's id is exam_option_ll; onBindViewHolder shows or hides it from
            // the model's isOperation flag.
            mOperationLl = (LinearLayout) itemView.findViewById(R.id.exam_option_ll);

        }
    }
}
