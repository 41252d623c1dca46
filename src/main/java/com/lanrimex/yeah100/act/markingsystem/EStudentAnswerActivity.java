/*
 * Shows one student's objective answers in a grid and lets the marker step through them in a chain
 * of answer dialogs, editing each answer in place. initData takes the student and the topic list
 * from the EMenuActivity passed in the intent and turns the objective answers into map rows;
 * initView must run after it because it reads mStudent and mAdapter. Tapping a cell opens the
 * dialog for that row, and every dialog button writes the choice back into the shared rows before
 * opening the neighbouring row's dialog.
 */
package com.lanrimex.yeah100.act.markingsystem;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseActivity;
import com.lanrimex.yeah100.adapter.FragmentStudentAnswerAdapter;
import com.lanrimex.yeah100.entity.marking.Student;
import com.lanrimex.yeah100.entity.marking.Topic;
import com.lanrimex.yeah100.utils.AnswerUtil;
import com.lanrimex.yeah100.utils.constant.PaperType;
import com.lanrimex.yeah100.util.dialog.SingleAnswerDialog;
import com.lanrimex.yeah100.http.SettingRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EStudentAnswerActivity extends BaseActivity implements View.OnClickListener {
    private TextView mReadTv, mSaveTv, mCancelTv;
    private GridView mExamStandardGv;

    private FragmentStudentAnswerAdapter mAdapter;
    /**
     * Rows shared by the grid adapter and the dialogs: changing a row map and calling
     * notifyDataSetChanged is how an edited answer reaches the grid.
     */
    private ArrayList<Map<String, Object>> mList;
    private EMenuActivity mEMenuActivity;
    private SettingRequest mRequest;
    private RequestQueue mQueue;
    private Student mStudent;
    private PaperType mPaperType;
    private List<Topic> mTopics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_e_student_answer);
        initData();
        initView();
    }

    private void initData() {
        mQueue = Volley.newRequestQueue(mContext);
        mRequest = SettingRequest.getInstance();
        // The student and topics are read through this extra's mFragmentReadPaper, so that
        // fragment must already hold them when this activity starts.
        mEMenuActivity = (EMenuActivity) getIntent().getSerializableExtra("mEMenuActivity");
        mStudent = mEMenuActivity.mFragmentReadPaper.mStudent;
        // Only text equal to PaperType.A or PaperType.B text selects that type; any other text
        // falls through to NONE.
        String paperTypeText = mStudent.getAnswer().getPaperType();
        if (paperTypeText.equals(PaperType.A.text)) {
            mPaperType = PaperType.A;
        } else if (paperTypeText.equals(PaperType.B.text)) {
            mPaperType = PaperType.B;
        } else {
            mPaperType = PaperType.NONE;
        }
        mTopics = mEMenuActivity.mFragmentReadPaper.mTopics;
        // Each row carries the serial_number and answer that showAlterDialog reads later.
        mList = AnswerUtil.answerToMapList(mStudent.getAnswer().getObjectAnswers(), mTopics);
        mAdapter = new FragmentStudentAnswerAdapter(mContext, mList, null);
    }

    private void initView() {
        TextView headerTitleTv = (TextView) findViewById(R.id.header_title);
        StringBuilder title = new StringBuilder(mStudent.getName());
        // The paper type is appended in parentheses unless it equals NONE's text, so a student on
        // a typed paper is titled like "Name(type)".
        if (!mStudent.getAnswer().getPaperType().equals(PaperType.NONE.text)) {
            title.append("(").append(mStudent.getAnswer().getPaperType()).append(")");
        }
        headerTitleTv.setText(title.toString());
        mExamStandardGv = (GridView) findViewById(R.id.e_student_gv);
        mExamStandardGv.setAdapter(mAdapter);
        mExamStandardGv.setOnItemClickListener(itemClickListener);

        mReadTv = (TextView) findViewById(R.id.e_student_read);
        mReadTv.setOnClickListener(this);
        mSaveTv = (TextView) findViewById(R.id.e_student_save);
        mSaveTv.setOnClickListener(this);
        mCancelTv = (TextView) findViewById(R.id.e_student_cancel);
        mCancelTv.setOnClickListener(this);
    }

    /**
     * GridView has no header row, so the clicked position is used directly as the mList index.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            showAlterDialog(position);
        }
    };
    /**
     * 对所要修改的答案进行选择
     */
    private void showAlterDialog(final int position) {
        // The same eight option letters are offered for every topic.
        List<String> items = new ArrayList<>();
        items.add("A");
        items.add("B");
        items.add("C");
        items.add("D");
        items.add("E");
        items.add("F");
        items.add("G");
        items.add("H");
        String title = null;
        boolean isSingle = true;
        // Each row from AnswerUtil.answerToMapList holds an Integer under "serial_number" and a
        // String under "answer".
        int serialNumber = (Integer) mList.get(position).get("serial_number");
        final String answer = (String) mList.get(position).get("answer");
        
        // Any topic type other than 1 or 2 keeps the defaults: a null title and single-choice
        // mode.
        int type = AnswerUtil.getCurrentTopicType(serialNumber, mTopics);
        if (type == 1) { // 单选
            isSingle = true;
            title = "第" + serialNumber + "题(单选)：当前答案  " + answer;
        } else if (type == 2) { // 多选
            isSingle = false;
            title = "第" + serialNumber + "题(多选)：当前答案  " + answer;
        }
        
        final SingleAnswerDialog answerDialog = new SingleAnswerDialog(mContext, title, null, isSingle, false);
        answerDialog.setVisibilityDismissButton(View.VISIBLE);
        // Picking an item saves the choice at once; unless this is the last row, the next row's
        // dialog opens before this one is dismissed, giving a forward-only walk through the
        // answers.
        answerDialog.setItems(items, answer, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setPositionAnswer(position, answerDialog, answer);
                
                if (position < mList.size() - 1) {
                    showAlterDialog(position + 1);
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                }
            }
        });
        // The confirm button works as "next question" and is relabelled as "done" on the last row,
        // where it only saves and closes.
        String confirmButtonText = "下一题";
        if (position == mList.size() - 1) {
            confirmButtonText = "完成";
        }
        answerDialog.setOnConfirmButton(confirmButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setPositionAnswer(position, answerDialog, answer);
                
                dialog.dismiss();
                
                if (position < mList.size() - 1) {
                    showAlterDialog(position + 1);
                }
            }
        });
        // The cancel button works as "previous question" and, like the other buttons, saves first;
        // on the first row it is relabelled as "done" and only closes.
        String cancelButtonText = "上一题";
        if (position == 0) {
            cancelButtonText = "完成";
        }
        answerDialog.setOnCancelButton(cancelButtonText, new DialogInterface.OnClickListener() {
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
     * Compares the dialog's answer with the answer captured when that dialog opened; only a
     * difference is written into the row and refreshes the grid, e.g. a row holding "AB" changed
     * to "AC" now holds "AC".
     */
    private void setPositionAnswer(int position, final SingleAnswerDialog answerDialog, final String answer) {
        String currentAnswer = answerDialog.getAnswer();
        if (!currentAnswer.equals(answer)) {
            mList.get(position).put("answer", currentAnswer);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onDestroy() {
        // Stops the Volley queue created in initData.
        super.onDestroy();
        if (mQueue != null) {
            mQueue.stop();
        }
    }
}
