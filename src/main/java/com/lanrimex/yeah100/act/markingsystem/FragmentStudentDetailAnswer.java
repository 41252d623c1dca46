/*
 * Shows one student's number, name and objective, subjective and total scores, plus read and total
 * counts and an operation-record list, all taken from the read-paper fragment held by
 * mEMenuActivity. The current student is set either from outside through setData or by typing a
 * number, which the text watcher matches against the students in mClassManages. Tapping the
 * objective score hands that student and a copy to the read-paper fragment and switches tab.
 * Tapping the subjective score starts subjective scoring through the objective fragment's adapter.
 */
package com.lanrimex.yeah100.act.markingsystem;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseFragment;
import com.lanrimex.yeah100.adapter.OperationRecordAdapter;
import com.lanrimex.yeah100.entity.clazz.ClassManage;
import com.lanrimex.yeah100.entity.marking.Student;
import com.lanrimex.yeah100.entity.marking.ReadCardRecord;
import com.lanrimex.yeah100.ui.MyListView;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.StringUtil;
import com.lanrimex.yeah100.utils.TopicUtil;
import com.lanrimex.yeah100.utils.constant.RecordType;
import com.lanrimex.yeah100.utils.constant.StudentStatus;
import com.lanrimex.yeah100.util.dialog.PromptDialog;

import java.util.List;

/**
 * 学生答案信息
 */
@Deprecated
public class FragmentStudentDetailAnswer extends BaseFragment implements View.OnClickListener {

    public TextView mHaveReadNumberTv;
    public TextView mTotalNumberTv;
    private EditText mStudentNameEt;
    private EditText mStudentNoEt;
    private EditText mObjScoreEt;
    private EditText mSubScoreEt;
    private EditText mTotalScoreEt;
    public MyListView mOperationRecordLv;
    public OperationRecordAdapter mAdapter;
    /**
     * Holds the same list object as the read-paper fragment, so the counts and number lookups
     * follow whatever that fragment holds at the time.
     */
    private List<ClassManage> mClassManages;
    /**
     * The student now shown; while it is null, both score taps only show a toast.
     */
    private Student mStudent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_e_detail_score, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData must run first, because initWidget binds the list to mAdapter and computes the
        // counts from mClassManages.
        initData();
        initWidget();

    }

    private void initData() {
        mClassManages = mEMenuActivity.mFragmentReadPaper.mClassManages;
        // The adapter wraps the read-paper fragment's record list, and item clicks index that same
        // list by position, so the two must remain one list.
        mAdapter = new OperationRecordAdapter(mContext, mEMenuActivity.mFragmentReadPaper.mRecordList);
    }

    private void initWidget() {
        mHaveReadNumberTv = (TextView) getView().findViewById(R.id.e_have_read_number);
        mTotalNumberTv = (TextView) getView().findViewById(R.id.e_total_number);
        mStudentNameEt = (EditText) getView().findViewById(R.id.e_student_name);
        mStudentNoEt = (EditText) getView().findViewById(R.id.e_student_no);
        // setData also fires this watcher, because it writes the number field before the name and
        // scores.
        mStudentNoEt.addTextChangedListener(textWatcher);
        mObjScoreEt = (EditText) getView().findViewById(R.id.e_student_obj_score);
        mObjScoreEt.setOnClickListener(this);
        mSubScoreEt = (EditText) getView().findViewById(R.id.e_student_sub_score);
        mSubScoreEt.setOnClickListener(this);
        mTotalScoreEt = (EditText) getView().findViewById(R.id.e_student_total_score);
        mOperationRecordLv = (MyListView) getView().findViewById(R.id.operation_record);
        mOperationRecordLv.setAdapter(mAdapter);
        // The counts are set once here and again on every setData call, so they go stale between
        // those calls.
        mTotalNumberTv.setText(getTotalNumber() + "");
        mHaveReadNumberTv.setText(getHaveReadNumber() + "");
        mOperationRecordLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                ReadCardRecord record = mEMenuActivity.mFragmentReadPaper.mRecordList.get(position);
                // Only three help record types react: a card-read failure goes to the activity,
                // and the other two open local dialogs. All other records ignore the click.
                if (record.getRecordType() == RecordType.read_failure_help) {//读卡失败帮助信息
                    mEMenuActivity.readCardFailure();
                } else if (record.getRecordType() == RecordType.read_studen_id_failure_help) {//读学号失败帮助信息
                    readStudentNoFailureShow();
                } else if (record.getRecordType() == RecordType.not_found_student_id_help) {//没有找到对应的学号帮助信息
                    notFoundStudentNo();
                }

            }
        });

    }

    /**
     * Shows a closable dialog asking the user to check how the card was filled in, with the legend
     * for multiply-marked and unmarked student-number digits.
     */
    private void readStudentNoFailureShow() {
        StringBuffer msgSb = new StringBuffer();
        msgSb.append("请检查答题卡是否有填涂以及是否填涂正确！").append("\n");
        msgSb.append("  '[12]'表示学号有多个填涂").append("\n");
        msgSb.append("  '*'表示学号没有填涂").append("\n");
        PromptDialog.showSimpleDialog(mContext, "关闭", "读学号失败", msgSb.toString(), true);
    }

    private void notFoundStudentNo() {
        StringBuffer msgSb = new StringBuffer();
        msgSb.append("请检查学生列表中是否存在对应的学号!").append("\n");
        PromptDialog.showSimpleDialog(mContext, "关闭", "没有找到学号", msgSb.toString(), true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.e_student_obj_score:
                if (mStudent == null) {
                    MyToast.showLong(mContext, "请选择学生");
                    return;
                }
                // The fragment gets the live student plus a copy from deepCopy taken before the
                // tab switch, so edits made on tab 4 reach the live object.
                mEMenuActivity.mFragmentReadPaper.mStudent = mStudent;
                mEMenuActivity.mFragmentReadPaper.mBackupStudent = (Student) mStudent.deepCopy();
                mEMenuActivity.setTabSelection(4);

                break;
            case R.id.e_student_sub_score:
                if (mStudent == null) {
                    MyToast.showLong(mContext, "请选择学生");
                    return;
                }
                // Subjective scoring needs at least one subjective topic type in mTopics; without
                // one, a prompt is shown and nothing else happens.
                if (!TopicUtil.isHaveSubTopic(mEMenuActivity.mFragmentReadPaper.mTopics)) {//判断是否有主观题题型
                    PromptDialog.showSimpleDialog(mContext, null, "没有设置主观题题型");
                    return;
                }
                mEMenuActivity.mFragmentReadPaper.mFragmentReadObj.mAdapter.setSubScore(null, mStudent);

                break;
        }
    }

    /**
     * Adds up getSize of each class; a null list gives 0. For example, classes of 30 and 25 give
     * 55.
     */
    private int getTotalNumber() {
        int totalNumber = 0;
        if (mClassManages != null) {
            for (ClassManage c : mClassManages) {
                totalNumber += c.getSize();
            }
        }
        return totalNumber;
    }

    private int getHaveReadNumber() {
        int haveReadNumber = 0;
        if (mClassManages != null) {
            for (ClassManage c : mClassManages) {
                for (Student s : c.getStudents()) {
                    if (s.getStatus().equals(StudentStatus.I.text) || s.getStatus().equals(StudentStatus.C.text)) {
                        haveReadNumber++;
                    }
                }
            }
        }
        return haveReadNumber;
    }

    @Deprecated
    public void setData(Student s) {
        mStudent = s;
        if (mStudent == null) {
            mStudentNameEt.setText("");
            mStudentNoEt.setText("");
            mObjScoreEt.setText("");
            mSubScoreEt.setText("");
            mTotalScoreEt.setText("");
        } else {
            mStudentNoEt.setText(s.getNumber());
            mStudentNameEt.setText(s.getName());
            if (s.getAnswer() != null) {
                mObjScoreEt.setText(s.getAnswer().getObjectScores() + "");
                mSubScoreEt.setText(s.getAnswer().getSubjectScores() + "");
                mTotalScoreEt.setText(s.getAnswer().getScores() + "");
            }
        }
        mTotalNumberTv.setText(getTotalNumber() + "");
        mHaveReadNumberTv.setText(getHaveReadNumber() + "");

    }

    /**
     * Each edit of the number field looks the text up across all classes in order, and the first
     * exact match wins.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Text that StringUtil.stringIsNull treats as empty changes nothing, so the previous
            // student and fields stay.
            if (!StringUtil.stringIsNull(s.toString())) {
                for (ClassManage c : mClassManages) {
                    for (Student s1 : c.getStudents()) {
                        if (s.toString().equals(s1.getNumber())) {
                            mStudent = s1;
                            mStudentNameEt.setText(s1.getName());
                            mObjScoreEt.setText("" + s1.getAnswer().getObjectScores());
                            mSubScoreEt.setText("" + s1.getAnswer().getSubjectScores());
                            mTotalScoreEt.setText("" + s1.getAnswer().getScores());
                            // Returning here skips the clearing below, so a match keeps its filled
                            // fields.
                            return;
                        }
                    }
                }
                // This is reached only when no student has the typed number, for instance at "12"
                // while typing toward "1203". The typed text itself is kept.
                mStudent = null;
                mStudentNameEt.setText("");
                mObjScoreEt.setText("");
                mSubScoreEt.setText("");
                mTotalScoreEt.setText("");
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
}
