/*
 * Shows reading progress during electronic marking: the constructor inflates the layout, binds the
 * views and puts mRecordList behind an OperationRecordAdapter, and show() attaches the close,
 * collapse and help-item listeners just before display. After a card is read, the caller passes
 * the student to setData. setData recounts successes and failures from mRecordList, fills the
 * student and score fields, recomputes the read and total paper counts from mClassManages, and
 * refreshes the record list. When isCountDown is set, setData also starts a background countdown
 * from 30 that labels the close button each second and cancels the dialog when it ends.
 */
package com.lanrimex.yeah100.util.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.markingsystem.EMenuActivity;
import com.lanrimex.yeah100.adapter.OperationRecordAdapter;
import com.lanrimex.yeah100.entity.ClassManage;
import com.lanrimex.yeah100.entity.Student;
import com.lanrimex.yeah100.entity.marking.ReadCardRecord;
import com.lanrimex.yeah100.utils.constant.RecordType;

import java.util.List;

/**
 * 专用于电子阅卷中间显示的读卡信息面板
 */
public class ReadCardInfoDialog extends Dialog implements DialogInterface {

	private Button mCloseBtn;
	public static final int BUTTON_CONFIRM = -1;
	public static final int BUTTON_CANCEL = -2;

	public TextView mHaveReadNumberTv;
	public TextView mTotalNumberTv;

	private TextView mTotalCountTv;
	private TextView mSuccessCountTv;
	private TextView mFailureCountTv;

	private EditText mStudentNameEt;
	private EditText mStudentNoEt;
	private EditText mObjScoreEt;
	private EditText mSubScoreEt;
	private EditText mTotalScoreEt;

	private TextView mShrinkTv;

	public ListView mOperationRecordLv;

	private List<ClassManage> mClassManages;
	/**
	 * The same list object is given to the adapter and tallied by setReadCardCount, and setData
	 * refreshes the adapter after recounting it.
	 */
	public List<ReadCardRecord> mRecordList;

	public OperationRecordAdapter mAdapter;

	
	/**
	 * The background loop reads this on every pass, so clearing it ends the countdown at the next
	 * check; the dialog is still cancelled afterwards.
	 */
	public boolean isCountDown = false;
	private boolean isShrink = false;
	/**
	 * Seconds left; it stays -1 until setData sets it to 30, and the background loop then counts
	 * it down.
	 */
	public int mCountDown = -1;

	private Student mStudent;

	int mReadCardFailureCount;// 读卡失败次数
	int mReadCardTotalCount;// 读卡总次数
	int mReadCardSuccessCount;// 读卡成功次数
	private EMenuActivity context;

	public ReadCardInfoDialog(EMenuActivity context, List<ClassManage> classManages, List<ReadCardRecord> recordList) {
		super(context, R.style.MyDialog);
		setContentView(R.layout.dialog_e_detail_score);

		mClassManages = classManages;

		mRecordList = recordList;

		mAdapter = new OperationRecordAdapter(context, mRecordList);

		initWidget();

		this.context = context;

	}

	private void initWidget() {
		mHaveReadNumberTv = (TextView) findViewById(R.id.e_have_read_number);
		mTotalNumberTv = (TextView) findViewById(R.id.e_total_number);

		mStudentNameEt = (EditText) findViewById(R.id.e_student_name);
		mStudentNoEt = (EditText) findViewById(R.id.e_student_no);
		mObjScoreEt = (EditText) findViewById(R.id.e_student_obj_score);
		mSubScoreEt = (EditText) findViewById(R.id.e_student_sub_score);
		mTotalScoreEt = (EditText) findViewById(R.id.e_student_total_score);

		mShrinkTv = (TextView) findViewById(R.id.shrink);

		mOperationRecordLv = (ListView) findViewById(R.id.operation_record);

		mCloseBtn = (Button) findViewById(R.id.dialog_close);

		mOperationRecordLv.setAdapter(mAdapter);

		// These are the initial counts; setData recomputes both the same way.
		mTotalNumberTv.setText(getTotalNumber() + "");
		mHaveReadNumberTv.setText(getHaveReadNumber() + "");

		mTotalCountTv = (TextView) findViewById(R.id.read_card_total_count);
		mSuccessCountTv = (TextView) findViewById(R.id.read_card_success_count);
		mFailureCountTv = (TextView) findViewById(R.id.read_card_failure_count);

	}

	@Override
	public void show() {

		createDialog();

		super.show();
	}

	private ReadCardInfoDialog createDialog() {

		mCloseBtn.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		
		// Each tap flips isShrink: the first tap hides the record list and shows "v", and the next
		// tap shows the list again with "^".
		mShrinkTv.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isShrink = !isShrink;
				if (isShrink) {
					mOperationRecordLv.setVisibility(View.GONE);
					mShrinkTv.setText("v");
				} else {
					mShrinkTv.setText("^");
					mOperationRecordLv.setVisibility(View.VISIBLE);
				}
			}
		});

		mOperationRecordLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The record is looked up by position in the activity's fragment list rather than
				// in mRecordList, and its type picks which help is shown; any other type does
				// nothing.
				ReadCardRecord record = context.mFragmentReadPaper.mRecordList.get(position);

				if (record.getRecordType() == RecordType.read_failure_help) {// 读卡失败的帮助

					context.readCardFailure();

				} else if (record.getRecordType() == RecordType.read_studen_id_failure_help) {// 读学号失败的帮助

					readStudentNoFailureShow();

				} else if (record.getRecordType() == RecordType.not_found_student_id_help) {//没有找到学号帮助

					notFoundStudentNo();

				}

			}
		});

		return this;

	}

	/**
	 * 读学号失败
	 */
	private void readStudentNoFailureShow() {

		StringBuffer msgSb = new StringBuffer();

		msgSb.append("请检查答题卡是否有填涂以及是否填涂正确！").append("\n");
		msgSb.append("  '[12]'表示学号有多个填涂").append("\n");
		msgSb.append("  '*'表示学号没有填涂").append("\n");

		PromptDialog.showSimpleDialog(context, "关闭", "读学号失败", msgSb.toString(), true);
	}

	private void notFoundStudentNo() {
		StringBuffer msgSb = new StringBuffer();

		msgSb.append("请检查学生列表中是否存在对应的学号!").append("\n");

		PromptDialog.showSimpleDialog(context, "关闭", "没有找到学号", msgSb.toString(), true);
	}

	/**
	 * 获得已读卡的试卷数目
	 */
	private int getHaveReadNumber() {
		int haveReadNumber = 0;

		// Counts students in all classes whose read flag is the string "1"; a null class list
		// gives 0.
		if (mClassManages != null) {
			for (ClassManage c : mClassManages) {
				for (Student s : c.getStudents()) {
					if (s.getIsReadCard().equals("1")) {
						haveReadNumber++;
					}
				}
			}
		}

		return haveReadNumber;
	}

	/**
	 * 获得所有试卷的总数量
	 */
	private int getTotalNumber() {
		int totalNumber = 0;

		// Adds up getSize() of each class; a null class list gives 0.
		if (mClassManages != null) {
			for (ClassManage c : mClassManages) {
				totalNumber += c.getSize();
			}
		}

		return totalNumber;
	}

	/**
	 * 设置读卡的基本信息
	 */
	private void setReadCardCount() {
		// The counters are reset first because each call recounts the whole list; for example,
		// records success, read_card_failure and read_failure_help give total 2, success 1 and
		// failure 1, since help entries count in neither tally.
		mReadCardFailureCount = 0;
		mReadCardTotalCount = 0;
		mReadCardSuccessCount = 0;
		for (ReadCardRecord r : mRecordList) {
			if (r.getRecordType() == RecordType.read_card_success) {
				mReadCardTotalCount++;
				mReadCardSuccessCount++;
			} else if (r.getRecordType() == RecordType.not_found_student_id 
					|| r.getRecordType() == RecordType.read_card_failure
					|| r.getRecordType() == RecordType.read_student_id_failure) {
				mReadCardFailureCount++;
				mReadCardTotalCount++;
			}
		}
	}

	/**
	 * 设置读卡得分信息
	 */
	public void setData(Student s) {
		setReadCardCount();

		mTotalCountTv.setText(mReadCardTotalCount + "");
		mSuccessCountTv.setText(mReadCardSuccessCount + "");
		mFailureCountTv.setText(mReadCardFailureCount + "");

		// Each call restarts the count at 30, including a countdown already running, because the
		// loop reads this shared field.
		mCountDown = 30;
		mStudent = s;
		// With no student, every field is blanked; with a student whose answer is null, the name
		// and number are set but the score fields keep their previous text.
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

		mAdapter.notifyDataSetChanged();
		mOperationRecordLv.smoothScrollToPosition(0);// 自动滚动至最顶部
 
		if (isCountDown) {
			new AsyncTask<Void, Integer, Void>() {

				@Override
				protected void onPreExecute() {
				}

				@Override
				protected Void doInBackground(Void... params) {
					// Trace: from 30, the loop sleeps a second, publishes 30 and drops to 29, and
					// so on until it publishes 1 and exits at 0, so the button goes from "关闭(30)"
					// to "关闭(1)" over about 30 seconds; an interrupt only cuts one wait short.
					while (mCountDown > 0 && isCountDown) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
						}

						publishProgress(mCountDown);

						mCountDown--;
					}

					return null;
				}

				@Override
				protected void onProgressUpdate(Integer... values) {
					int countdown = 10;

					if (values.length > 0) {
						countdown = values[0];
					}

					// This runs on the UI thread, which is why the button text can be changed here
					// rather than in doInBackground.
					mCloseBtn.setText("关闭(" + countdown + ")");

				}

				@Override
				protected void onPostExecute(Void result) {

					if (ReadCardInfoDialog.this != null) {
						// This runs whether the count reached 0 or isCountDown was cleared, so
						// both endings close the dialog.
						ReadCardInfoDialog.this.cancel();
					}

				}
			}.execute();
		}
	}

}
