/*
 * Shows one row per student in the marking list, with number, name, objective, subjective and
 * total scores, exam status and upload state, and lets taps on those cells change them. Each
 * getView call grades the objective answers again, using the topics and the A or B answer key held
 * by the activity's mFragmentReadPaper. Status and score edits store the student and a deep copy
 * in mFragmentReadPaper, change the Student in place, call notifyDataSetChanged and then
 * uploadSingleStudentAnswerRequest. Taps on the objective or subjective score cells hand the
 * student to activity tabs 4 and 5 instead.
 */
package com.lanrimex.yeah100.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.markingsystem.EMenuActivity;
import com.lanrimex.yeah100.entity.marking.Student;
import com.lanrimex.yeah100.entity.marking.StudentModel;
import com.lanrimex.yeah100.ui.MyHScrollView;
import com.lanrimex.yeah100.utils.AnswerUtil;
import com.lanrimex.yeah100.utils.CommonUtil;
import com.lanrimex.yeah100.utils.KeyBoardUtils;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.ResourcesUtil;
import com.lanrimex.yeah100.utils.StringUtil;
import com.lanrimex.yeah100.utils.TopicUtil;
import com.lanrimex.yeah100.utils.constant.PaperType;
import com.lanrimex.yeah100.utils.constant.StudentStatus;
import com.lanrimex.yeah100.util.dialog.ItemsDialog;
import com.lanrimex.yeah100.util.dialog.PromptDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EObjScoresAdapter extends BaseAdapter {
    private Context mContext = null;
    private LayoutInflater mInflater = null;
    private List<StudentModel> mList = null;
    /**
     * Shared with MyOnClickListener: each listener's constructor overwrites this field with its
     * own row's holder, and the confirm callback in setSubScore reads it to hide the keyboard, so
     * it points at the holder of the most recently created listener.
     */
    private HolderView mHolderView;
    private boolean isVisibilitySubScore;
    /**
     * Set by setSubScore and read by its dialog callbacks; it is the upper bound for both the pick
     * list and the typed score.
     */
    private float mSubTotalScore;
    private EMenuActivity mActivity;
    private List<MyHScrollView> myHScrollViews = null;
    public static final String STUDENT = "student";
    /**
     * Upload state codes compared with Student.getUploadStatus() in getView; a null status is
     * shown the same way as COMPLETE and WAIT.
     */
    public static final int UPLOADING = 1;
    public static final int UPLOAD_FAILURE = 2;
    public static final int COMPLETE = 3;// 完成上传
    public static final int WAIT = 4;//等待上传完成
    public static final String UPLOAD_STATUS = "uploadStatus";

    /**
     * The activity serves as the Context and as the route to mFragmentReadPaper. Both lists are
     * kept by reference, so changes the caller makes show after notifyDataSetChanged, and the
     * scroll view list is added to here.
     */
    public EObjScoresAdapter(EMenuActivity eMenuActivity, List<StudentModel> mList, List<MyHScrollView> myHScrollViews) {
        this.mInflater = LayoutInflater.from(eMenuActivity);
        this.mList = mList;
        this.mContext = eMenuActivity;
        this.mActivity = eMenuActivity;
        this.myHScrollViews = myHScrollViews;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final StudentModel studentModel = mList.get(position);
        final Student student = studentModel.getStudent();
        HolderView holderView;
        // Only a newly inflated row builds a holder; recycled rows reuse the one stored in the
        // view's tag, so every field set below must be set on every bind to clear the previous
        // student's values.
        if (convertView == null) {
            holderView = new HolderView();
            convertView = mInflater.inflate(R.layout.item_e_student_score, parent, false);

            holderView.itemLL = (LinearLayout) convertView.findViewById(R.id.item_ll);
            holderView.studentNo = (TextView) convertView.findViewById(R.id.item_e_student_no);
            holderView.studentName = (TextView) convertView.findViewById(R.id.item_e_student_name);
            holderView.className = (TextView) convertView.findViewById(R.id.item_e_class_name);
            holderView.studentObjScore = (TextView) convertView
                    .findViewById(R.id.item_e_student_obj_score);
            holderView.studentSubScore = (TextView) convertView
                    .findViewById(R.id.item_e_student_sub_score);
            holderView.subScorelayout = (LinearLayout) convertView
                    .findViewById(R.id.item_e_student_sub_ll);
            holderView.studentTotalScore = (TextView) convertView
                    .findViewById(R.id.item_e_student_total_score);
            holderView.studentStatus = (TextView) convertView
                    .findViewById(R.id.item_e_student_status);
            holderView.uploadingFailure = (TextView) convertView
                    .findViewById(R.id.item_upload_student_failure);
            holderView.studentUploading = (ProgressBar) convertView
                    .findViewById(R.id.item_uploading_student);

            holderView.myHScrollView = (MyHScrollView) convertView
                    .findViewById(R.id.item_e_student_hsv);
            // Each inflated row's scroll view joins the caller's shared myHScrollViews list and
            // receives that same list. Recycled views are not added again, so the list grows once
            // per inflated view, not once per bind.
            myHScrollViews.add(holderView.myHScrollView);
            holderView.myHScrollView.setMyHScrollViews(myHScrollViews);


            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }

        holderView.studentNo.setText(student.getNumber());
        holderView.studentName.setText(student.getName());
        // The class name is always hidden, though its text is still filled in.
        holderView.className.setVisibility(View.GONE);
        holderView.className.setText(studentModel.getClassName());

        // Subjective cell: "--" when there is no answer, "0" when the status is cheating (C)
        // whatever score is stored, and otherwise the stored subjective score formatted by
        // subZeroAndDot.
        if (student.getAnswer() != null) {
            if (student.getStatus().equals(StudentStatus.C.text))
                holderView.studentSubScore.setText("0");
            else
                holderView.studentSubScore.setText(CommonUtil.subZeroAndDot(student.getAnswer().getSubjectScores()));
        } else {
            holderView.studentSubScore.setText("--");
        }

        if (student.getStatus() == null) {
            holderView.studentStatus.setText("--");
        } else if (student.getStatus().equals(StudentStatus.A.text)) {
            holderView.studentStatus.setText(StudentStatus.A.statusText);
        } else if (student.getStatus().equals(StudentStatus.C.text)) {
            holderView.studentStatus.setText(StudentStatus.C.statusText);
        } else if (student.getStatus().equals(StudentStatus.I.text)) {
            holderView.studentStatus.setText(StudentStatus.I.statusText);
        } else if (student.getStatus().equals(StudentStatus.P.text)) {
            holderView.studentStatus.setText(StudentStatus.P.statusText);
        }

        if (student.getAnswer() != null) {
            // Objective answers are converted against the current topics before grading, so
            // changing the topics or answer keys changes every row's score on the next refresh.
            List<Map<String, Object>> answerList = AnswerUtil.answerToMapList(
                    student.getAnswer().getObjectAnswers(), mActivity.mFragmentReadPaper.mTopics);
            float studentGrade;
            // Only paper type B grades against mStaBList; type A, any other value, and an empty or
            // null type all use mStaAList.
            if (!StringUtil.stringIsNull(student.getAnswer().getPaperType())) {
                if (student.getAnswer().getPaperType().equals(PaperType.A.text)) {//不同AB卷，处理客观题
                    studentGrade = AnswerUtil
                            .getStudentGrade(mActivity.mFragmentReadPaper.mTopics,
                                    mActivity.mFragmentReadPaper.mStaAList, answerList);
                } else if (student.getAnswer().getPaperType().equals(PaperType.B.text)) {
                    studentGrade = AnswerUtil
                            .getStudentGrade(mActivity.mFragmentReadPaper.mTopics,
                                    mActivity.mFragmentReadPaper.mStaBList, answerList);
                } else {
                    studentGrade = AnswerUtil
                            .getStudentGrade(mActivity.mFragmentReadPaper.mTopics,
                                    mActivity.mFragmentReadPaper.mStaAList, answerList);
                }
            } else {
                studentGrade = AnswerUtil
                        .getStudentGrade(mActivity.mFragmentReadPaper.mTopics,
                                mActivity.mFragmentReadPaper.mStaAList, answerList);
            }
            holderView.studentObjScore.setText(CommonUtil.subZeroAndDot(studentGrade));
            // With no subjective topics, the subjective column is hidden and the total equals the
            // objective grade. For example, objective 12 plus subjective 7.5 shows a total of
            // 19.5.
            if (!TopicUtil.isHaveSubTopic(mActivity.mFragmentReadPaper.mTopics)) {
                holderView.subScorelayout.setVisibility(View.GONE);
                holderView.studentTotalScore.setText(studentGrade + "");
            } else {
                holderView.subScorelayout.setVisibility(View.VISIBLE);
                holderView.studentTotalScore.setText(CommonUtil.subZeroAndDot(studentGrade + student.getAnswer().getSubjectScores()));
            }
            // Runs after the scores are written, so a cheating status overrides the computed
            // objective and total with "0".
            if (student.getStatus().equals(StudentStatus.C.text)) {
                holderView.studentObjScore.setText("0");
                holderView.studentTotalScore.setText("0");
            }
        } else {
            holderView.studentObjScore.setText("--");
            holderView.studentTotalScore.setText("--");
        }
        // 上传状态
        if (student.getUploadStatus() == null) {  //未上传
            // UPLOADING shows only the progress bar, and UPLOAD_FAILURE shows only the retry label
            // and paints the row red. Null, COMPLETE and WAIT show only the status text. Any other
            // code leaves the visibilities the recycled view had.
            setUploadStatus(holderView, false, true, false);
        } else if (student.getUploadStatus() == UPLOAD_FAILURE) {  //失败
            setUploadStatus(holderView, false, false, true);
        } else if (student.getUploadStatus() == UPLOADING) {  //上传中
            setUploadStatus(holderView, true, false, false);
        } else if (student.getUploadStatus() == COMPLETE) { //完成上传
            setUploadStatus(holderView, false, true, false);
        } else if (student.getUploadStatus() == WAIT) { //等待上传完成
            setUploadStatus(holderView, false, true, false);
        }

        // Striping is skipped for failed rows so the red set by setUploadStatus stays. Odd
        // positions get the double selector and even ones the single, so position 3 is drawn with
        // the double one.
        if (student.getUploadStatus() == null || student.getUploadStatus() != UPLOAD_FAILURE) { // 分隔显示双色
            if (position % 2 == 1) {
                holderView.itemLL.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.message_double_selector));
            } else {
                holderView.itemLL.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.message_single_selector));
            }
        }
        // Score colours are applied only in statistic mode; otherwise a recycled row keeps the
        // colours from its last bind.
        if (mActivity.mFragmentReadPaper.isClickStatistic) {
            getStudentScorce(holderView, student);
        }

        // 对选项进行处理
        holderView.studentName.setOnClickListener(new MyOnClickListener(holderView, student, position));
        // A new listener per cell per bind captures this row's student and position; each
        // construction also overwrites the adapter-wide mHolderView.
        holderView.studentObjScore.setOnClickListener(new MyOnClickListener(holderView, student, position));
        holderView.studentSubScore.setOnClickListener(new MyOnClickListener(holderView, student, position));
        holderView.studentStatus.setOnClickListener(new MyOnClickListener(holderView, student, position));
        holderView.uploadingFailure.setOnClickListener(new MyOnClickListener(holderView, student, position));

        return convertView;
    }

    /**
     * Marks missing scores in red: the objective score when it is null or 0 and objective topics
     * exist, and the subjective score when it is 0 and subjective topics exist. Any other score
     * gets the underline colour.
     */
    private void getStudentScorce(HolderView mHolderView, Student student) {
        if (student.getAnswer() == null)
            return;
        if (TopicUtil.isHaveObjTopic(mActivity.mFragmentReadPaper.mTopics)) {
            if (student.getAnswer().getObjectScores() == null || student.getAnswer().getObjectScores() == 0) {
                mHolderView.studentObjScore.setTextColor(Color.RED);
            } else {
                mHolderView.studentObjScore.setTextColor(ResourcesUtil.getColor(mContext, R.color.e_student_underline));
            }
        }
        if (TopicUtil.isHaveSubTopic(mActivity.mFragmentReadPaper.mTopics)) {
            if (student.getAnswer().getSubjectScores() == 0) {
                mHolderView.studentSubScore.setTextColor(Color.RED);
            } else {
                mHolderView.studentSubScore.setTextColor(ResourcesUtil.getColor(mContext, R.color.e_student_underline));
            }
        }
    }

    /**
     * The three flags set the progress bar, the status text and the retry label independently.
     * Only the failure branch touches the background.
     */
    private void setUploadStatus(HolderView mHolderView, boolean isUploadingVibility, boolean isStatusVibility, boolean isFailureVibility) {
        if (isUploadingVibility) {
            mHolderView.studentUploading.setVisibility(View.VISIBLE);
        } else {
            mHolderView.studentUploading.setVisibility(View.GONE);
        }
        if (isStatusVibility) {
            mHolderView.studentStatus.setVisibility(View.VISIBLE);
        } else {
            mHolderView.studentStatus.setVisibility(View.GONE);
        }
        if (isFailureVibility) {
            mHolderView.uploadingFailure.setVisibility(View.VISIBLE);
            // No other branch clears this red, so getView must repaint the stripe on every
            // non-failed bind.
            mHolderView.itemLL.setBackgroundColor(Color.rgb(231, 113, 102));//设置标记色
        } else {
            mHolderView.uploadingFailure.setVisibility(View.GONE);
        }
    }

    /**
     * Opens a score picker for one student's subjective score, offering fixed half-point steps or
     * a typed value; both paths write the same answer fields and upload with request type "2".
     */
    public void setSubScore(HolderView holderView, final Student student) {
        final List<String> items = new ArrayList<>();
        mActivity.mFragmentReadPaper.mStudent = student;
        // The deep copy taken before any edit gives mFragmentReadPaper a snapshot of the student
        // as it was before this dialog changed it.
        mActivity.mFragmentReadPaper.mBackupStudent = (Student) student.deepCopy();
        // The exam's subjective total, as the subjective answer screens take it.
        mSubTotalScore = AnswerUtil.getSubTotalScore2(mActivity.mFragmentReadPaper.mTopics);

        // Builds choices from 0 in half-point steps up to the maximum; a maximum of 2 yields
        // "0.0", "0.5", "1.0", "1.5" and "2.0". A maximum below 0 leaves the list empty.
        for (float i = 0f; i <= mSubTotalScore; i += 0.5) {
            items.add(i + "");
        }
        final ItemsDialog itemsDialog = new ItemsDialog(mContext, student.getName() + "(" + student.getStatus() + ")", false, true);
        String subTotalScore = mSubTotalScore + "";
        // The hint shows the accepted range, such as "0.0~20.0" for a maximum of 20.
        itemsDialog.getScoreEt().setHint("0.0~" + subTotalScore);
        itemsDialog.setOnConfirmButton("确认", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                KeyBoardUtils.hideInputMethod(100L, mHolderView.studentSubScore);
                String subScore = itemsDialog.getScore();
                float scorce = StringUtil.parseFloat(subScore, 0f);
                // Any parsed value outside 0 to mSubTotalScore shows a toast and changes nothing.
                if (!(scorce <= mSubTotalScore && scorce >= 0)) {
                    MyToast.showLong(mContext, "设置的分数不在范围内，请重新输入");
                } else {
                    // Input rejected by StringUtil.stringIsNull passes the range check but closes
                    // the dialog with no change and no upload.
                    if (!StringUtil.stringIsNull(subScore)) {
                        // Normalises the typed value to one decimal before storing it, so 7
                        // becomes "7.0" and 7.46 becomes "7.5".
                        DecimalFormat df = new DecimalFormat("#0.0");
                        subScore = df.format(scorce);
                        Float objectScores = student.getAnswer().getObjectScores();
                        if (objectScores == null) {
                            objectScores = 0.0f;
                        }
                        // The total is the objective score, with null counted as 0, plus the new
                        // subjective score; objective 12 and subjective 7.5 store 19.5.
                        student.getAnswer()
                                .setScores(objectScores + StringUtil.parseFloat(subScore, 0f));
                        student.getAnswer()
                                .setSubjectScores(StringUtil.parseFloat(subScore, 0f));
                        student.getAnswer().setSubjectAnswers(subScore + "");
                        // Saving any subjective score sets the status to I, replacing whatever
                        // status the student had.
                        student.setStatus(StudentStatus.I.text);
                        notifyDataSetChanged();
                        // The list is refreshed before the upload starts, so the row shows the new
                        // score while the request runs.
                        mActivity.mFragmentReadPaper
                                .uploadSingleStudentAnswerRequest(student, false, "2");
                    }
                }
            }
        });
        itemsDialog.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The picked string, such as "7.5", is parsed back to a float. Unlike the typed
                // path, it is stored as listed without reformatting.
                String subScore = items.get(which);
                Float objectScores = student.getAnswer().getObjectScores();
                if (objectScores == null) {
                    objectScores = 0.0f;
                }
                student.getAnswer()
                        .setScores(objectScores + StringUtil.parseFloat(subScore, 0f));
                student.getAnswer().setSubjectScores(StringUtil.parseFloat(subScore, 0f));
                student.getAnswer().setSubjectAnswers(subScore + "");
                student.setStatus(StudentStatus.I.text);
                notifyDataSetChanged();
                mActivity.mFragmentReadPaper
                        .uploadSingleStudentAnswerRequest(student, false, "2");
            }
        });
        itemsDialog.show();
    }

    /**
     * Lists the four statuses by display text in the order A, C, I, P, maps the chosen text back
     * to its code, and uploads with request type "3".
     */
    public void setStudentStatus(final Student student) {
        final List<String> items = new ArrayList<>();
        mActivity.mFragmentReadPaper.mStudent = student;
        mActivity.mFragmentReadPaper.mBackupStudent = (Student) student.deepCopy();

        items.add(StudentStatus.A.statusText);
        items.add(StudentStatus.C.statusText);
        items.add(StudentStatus.I.statusText);
        items.add(StudentStatus.P.statusText);

        // The title shows the student's raw status code, not its display text.
        final ItemsDialog itemsDialog = new ItemsDialog(mContext, student.getName() + "(" + student.getStatus() + ")", false, false);
        itemsDialog.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String statusText = items.get(which);
                // The row's status text is redrawn by the list refresh below.
                if (statusText.equals(StudentStatus.A.statusText)) {
                    student.setStatus(StudentStatus.A.text);
                } else if (statusText.equals(StudentStatus.C.statusText)) {
                    student.setStatus(StudentStatus.C.text);
                } else if (statusText.equals(StudentStatus.I.statusText)) {
                    student.setStatus(StudentStatus.I.text);
                } else if (statusText.equals(StudentStatus.P.statusText)) {
                    student.setStatus(StudentStatus.P.text);
                }
                // As in the subjective score path, the list is refreshed before the upload.
                notifyDataSetChanged();
                mActivity.mFragmentReadPaper
                        .uploadSingleStudentAnswerRequest(student, false, "3");
            }
        });
        itemsDialog.show();
    }

    /**
     * Cached child views of one row, kept in the row view's tag.
     */
    public class HolderView {
        public LinearLayout itemLL = null;
        public TextView studentNo = null;
        public TextView studentName = null;
        public TextView className = null;
        public TextView studentObjScore = null;
        public TextView studentSubScore = null;
        public TextView studentTotalScore = null;
        public TextView studentStatus = null;
        public ProgressBar studentUploading = null;
        public TextView uploadingFailure = null;
        public LinearLayout subScorelayout = null;
        public MyHScrollView myHScrollView;

        HolderView() {
        }
    }

    // 判断id，对不同的选项设置处理逻辑
    class MyOnClickListener implements View.OnClickListener {
        private int position;
        private Student student;

        /**
         * Besides keeping its own student and position, this stores the holder in the outer
         * adapter's shared mHolderView field.
         */
        public MyOnClickListener(HolderView holderView, Student student, int position) {
            mHolderView = holderView;
            this.student = student;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Dispatches on the tapped view's id, so one listener class serves all five cells.
            switch (v.getId()) {
                case R.id.item_e_student_name: // 切换页面
                    mActivity.mFragmentReadPaper.mPager.setCurrentItem(1);
                    break;
                case R.id.item_e_student_obj_score: //客观题分数
                    // Comparing in this order also handles a null status without calling a method
                    // on it.
                    if (StudentStatus.C.text.equals(student.getStatus())) {
                        PromptDialog.showSimpleDialog(mContext, null, "该学生是作弊状态，不能设置客观题分数");
                    } else {
                        mActivity.mFragmentReadPaper.mStudent = student;
                        mActivity.mFragmentReadPaper.mBackupStudent = (Student) student.deepCopy();
                        // The objective score is not edited here; the student and a backup are
                        // handed to mFragmentReadPaper before switching to tab 4.
                        mActivity.setTabSelection(4);
                    }
                    break;
                case R.id.item_e_student_sub_score: //主观题得分
                    if (StudentStatus.C.text.equals(student.getStatus())) {
                        PromptDialog.showSimpleDialog(mContext, null, "该学生是作弊状态，不能设置主观题分数");
                    } else {
                        // Subjective editing needs subjective topics. Without them the user gets a
                        // prompt and no tab switch.
                        isVisibilitySubScore = TopicUtil.isHaveSubTopic(mActivity.mFragmentReadPaper.mTopics);
                        if (!isVisibilitySubScore) {
                            PromptDialog.showSimpleDialog(mContext, null, "没有设置主观题题型");
                        } else {
                            // The row position is stored along with the student so the fragment
                            // knows which row tab 5 is editing.
                            mActivity.mFragmentReadPaper.mCurPosition = position;
                            mActivity.mFragmentReadPaper.mStudent = student;
                            mActivity.mFragmentReadPaper.mBackupStudent = (Student) student.deepCopy();
                            mActivity.setTabSelection(5);
                        }
                    }
                    break;
                case R.id.item_e_student_status: //考试状态
                    setStudentStatus(student);
                    break;
                case R.id.item_upload_student_failure: // 上传失败，重新上传
                    // Retry sends the student with request type "3", the same type the status
                    // dialog uses.
                    mActivity.mFragmentReadPaper.uploadSingleStudentAnswerRequest(student, false, "3");
                    break;
            }
        }
    }
}
