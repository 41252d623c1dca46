/*
 * Shows a per-scan summary dialog while answer cards are read: counts of total, successful and
 * failed reads, how many students have been read out of the class total, the last scanned
 * student's number, name and scores, and a collapsible list of operation records. The caller
 * builds it with the class lists and the shared record list, then calls setData after each scan to
 * refresh every view. When isCountDown is set, setData also starts a background countdown that
 * shows the remaining seconds on the close button and cancels the dialog when it ends. Tapping
 * certain help records in the list shows a short toast.
 */
package com.lanrimex.yeah100.ui.dialog;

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
import com.lanrimex.yeah100.act.markingsystem.MarkingMenuActivity;
import com.lanrimex.yeah100.adapter.OperationRecordAdapter;
import com.lanrimex.yeah100.entity.clazz.ClassManage;
import com.lanrimex.yeah100.entity.marking.ReadCardRecord;
import com.lanrimex.yeah100.entity.marking.Student;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.constant.RecordType;

import java.util.List;

public class ReadCardInfoDialog extends Dialog implements DialogInterface {

	/**
	 * When true, setData starts the auto-close countdown. The background loop also checks this
	 * flag every second, so clearing it ends the loop early, and the dialog is still cancelled
	 * when the loop ends.
	 */
	public boolean isCountDown = false;
	
	private TextView mTotalCountTv;
	private TextView mSuccessCountTv;
	private TextView mFailureCountTv;

	public TextView mHaveReadNumberTv;
	public TextView mTotalNumberTv;
	private EditText mStudentNameEt;
	private EditText mStudentNoEt;
	private EditText mObjScoreEt;
	private EditText mSubScoreEt;
	private EditText mTotalScoreEt;
	private TextView mShrinkTv;

	public ListView mOperationRecordLv;
	private Button mCloseBtn;
	
	private boolean isShrink = false;
	/**
	 * Seconds left before auto-close. It stays -1 until the first setData call. setData and the
	 * countdown task change it only while holding the dialog's monitor, and volatile lets the loop
	 * condition see a reset made on the UI thread.
	 */
	public volatile int mCountDown = -1;
	
	private Student mStudent;
	private List<ClassManage> mClassManages;
	public List<ReadCardRecord> mRecordList;

	public OperationRecordAdapter mAdapter;

	private MarkingMenuActivity context;

	/**
	 * setContentView must run before initWidget because initWidget looks up every view, and the
	 * adapter must exist first because initWidget attaches it to the list.
	 */
	public ReadCardInfoDialog(MarkingMenuActivity context, List<ClassManage> classManages, List<ReadCardRecord> recordList) {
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
		// Both counts are first taken from the class lists here, and setData recomputes them after
		// each scan.
		mTotalNumberTv.setText("" + getTotalNumber());
		mHaveReadNumberTv.setText("" + getHaveReadNumber());
		mTotalCountTv = (TextView) findViewById(R.id.read_card_total_count);
		mSuccessCountTv = (TextView) findViewById(R.id.read_card_success_count);
		mFailureCountTv = (TextView) findViewById(R.id.read_card_failure_count);
	}

	@Override
	public void show() {
		createDialog();
		super.show();
	}

	/**
	 * Called on every show(), so each show attaches the listeners again and replaces the earlier
	 * ones.
	 */
	private ReadCardInfoDialog createDialog() {
		mCloseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ReadCardInfoDialog.this.cancel();
			}
		});
		
		// 缩进
		mShrinkTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isShrink starts false with the list visible, so the first tap hides the list and
				// shows "v", and the next tap brings it back with "^".
				ReadCardInfoDialog.this.isShrink = !ReadCardInfoDialog.this.isShrink;
				if (ReadCardInfoDialog.this.isShrink) {
					// 关闭
					mOperationRecordLv.setVisibility(View.GONE);
					mShrinkTv.setText("v");
				} else {
					// 打开
					mShrinkTv.setText("^");
					mOperationRecordLv.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// 操作记录列表监听
		mOperationRecordLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped position indexes the read-paper fragment's record list. Only the two
				// student-number help types produce a toast, and every other record type is
				// ignored.
				ReadCardRecord record = MarkingMenuActivity.mFragmentReadPaper.mRecordList.get(position);
				// 读卡失败不做处理
				if (record.getRecordType() == RecordType.read_failure_help) {
				} else if (record.getRecordType() == RecordType.read_studen_id_failure_help) {
					ReadCardInfoDialog.this.readStudentNoFailureShow();
				} else if (record.getRecordType() == RecordType.not_found_student_id_help) {
					ReadCardInfoDialog.this.notFoundStudentNo();
				}
			}
		});
		
		return this;
	}

	/**
	 * 读学号失败提示
	 */
	private void readStudentNoFailureShow() {
		StringBuffer msgSb = new StringBuffer();
		msgSb.append("请检查答题卡是否有填涂以及是否填涂正确！").append("\n");
		msgSb.append("  '[12]'表示学号有多个填涂").append("\n");
		msgSb.append("  '*'表示学号没有填涂").append("\n");
		MyToast.showShort(context, "读学号失败");
	}
	
	/**
	 * 没有找到学号
	 */
	private void notFoundStudentNo() {
		StringBuffer msgSb = new StringBuffer();
		msgSb.append("请检查学生列表中是否存在对应的学号!").append("\n");
		MyToast.showShort(context, "没有找到学号");
	}
	
	/**
	 * 获取已读卡人数
	 */
	private int getHaveReadNumber() {
		// A student counts as read only when getIsReadCard() equals "1", and that value must not
		// be null because equals is called on it. A null class list gives 0.
		int haveReadNumber = 0;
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
	 * 获取总人数
	 */
	private int getTotalNumber() {
		// Adds up each class's getSize(), so a null class list gives 0.
		int totalNumber = 0;
		if (mClassManages != null) {
			for (ClassManage c : mClassManages) {
				totalNumber += c.getSize();
			}
		}
		return totalNumber;
	}
	
	
	/**
	 * Filled by setReadCardCount and shown by setData.
	 */
	int mReadCardFailureCount;
	int mReadCardTotalCount;
	int mReadCardSuccessCount;
	
	/**
	 * Success records add to total and success, the three failure types add to total and failure,
	 * and help and other types are skipped. For example, records [read_card_success,
	 * read_card_failure, read_failure_help] give total 2, success 1 and failure 1.
	 */
	private void setReadCardCount() {
		mReadCardFailureCount = 0;
		mReadCardTotalCount = 0;
		mReadCardSuccessCount = 0;
		for (ReadCardRecord r : mRecordList) {
			if (r.getRecordType() == RecordType.read_card_success) {
				mReadCardTotalCount += 1;
				mReadCardSuccessCount += 1;
			} else if (r.getRecordType() == RecordType.not_found_student_id
					|| r.getRecordType() == RecordType.read_card_failure
					|| r.getRecordType() == RecordType.read_student_id_failure) {
				mReadCardFailureCount += 1;
				mReadCardTotalCount += 1;
			}
		}	
	}
	
	/**
	 * 设置数据
	 * 
	 * @param s
	 *            扫描到的学生
	 */
	public void setData(Student s) {
		// The counters are rebuilt from mRecordList on every call, so they reflect records added
		// since the last scan.
		setReadCardCount();
		mTotalCountTv.setText(mReadCardTotalCount + "");
		mSuccessCountTv.setText(mReadCardSuccessCount + "");
		mFailureCountTv.setText(mReadCardFailureCount + "");
		
		// Resetting the counter under the same lock the task uses keeps it from landing between
		// the task's publish and its decrement.
		synchronized (this) {
			mCountDown = 30;
		}
		this.mStudent = s;
		// A null student clears all five fields. A student without an answer updates only the
		// number and name, so the score fields keep what they last showed.
		if (this.mStudent == null) {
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
		// After the adapter is refreshed, the list scrolls back to its first row.
		mOperationRecordLv.smoothScrollToPosition(0);
		if (isCountDown) {
			new AsyncTask<Void, Integer, Void>() {
				@Override
				protected void onPreExecute() {
				}
		
				@Override
				protected Void doInBackground(Void... params) {
					// Starting at 30, the loop sleeps one second, shows "关闭(30)", then drops the
					// count to 29, and so on down to "关闭(1)" and 0. The loop then ends, roughly 30
					// seconds after the last setData call.
					while (mCountDown > 0 && isCountDown) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
						}
						synchronized (ReadCardInfoDialog.this) {
							publishProgress(mCountDown);
							mCountDown --;
						}
					}
					return null;
				}
		
				@Override
				protected void onProgressUpdate(Integer... values) {
					// 10 is only a fallback, because publishProgress here always passes the
					// current count.
					int countdown = 10;
					if (values.length > 0) {
						countdown = values[0];
					}
					mCloseBtn.setText("关闭(" + countdown + ")");
				}
				@Override
				protected void onPostExecute(Void result) {
					// Reached when the count hits zero or isCountDown turns false, and either way
					// the dialog is cancelled on the UI thread.
					if (ReadCardInfoDialog.this != null) {
						ReadCardInfoDialog.this.cancel();
					}
				}
		
			}.execute();
		}
	}
	

	/**
	 * Same values as DialogInterface.BUTTON_POSITIVE (-1) and BUTTON_NEGATIVE (-2).
	 */
	public static final int BUTTON_CONFIRM = -1;

	public static final int BUTTON_CANCEL = -2;

}
