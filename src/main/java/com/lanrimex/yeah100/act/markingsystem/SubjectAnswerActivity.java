/*
 * Lets a teacher enter and save the scores of one student's subjective questions. The student and
 * the topic list arrive as intent extras. initData turns the student's stored subject-answer
 * string into a list of Answer rows shown in a grid. Tapping a row opens a popup keypad whose next
 * and previous buttons walk that list, write each score back and recompute the header total.
 * Saving needs at least one edit and no row above its topic's points; it then rebuilds the answer
 * string, sums the scores and hands the student to MarkingMenuActivity's read-paper fragment for
 * upload, sharing mStudent and mLoadDialog through static fields.
 */
package com.lanrimex.yeah100.act.markingsystem;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseActivity;
import com.lanrimex.yeah100.adapter.SubjectAnswerAdapter;
import com.lanrimex.yeah100.entity.marking.Answer;
import com.lanrimex.yeah100.entity.marking.Student;
import com.lanrimex.yeah100.entity.marking.Topic;
import com.lanrimex.yeah100.ui.dialog.KeyboardWindow;
import com.lanrimex.yeah100.util.dialog.LoadDialog;
import com.lanrimex.yeah100.utils.AnswerUtil;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.StringUtil;
import com.lanrimex.yeah100.utils.TopicUtil;
import com.lanrimex.yeah100.utils.constant.StudentStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * 录入主观题
 * 
 */
public class SubjectAnswerActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * 学生
	 */
	public static Student mStudent;

	/**
	 * 等待加载框
	 */
	public static LoadDialog mLoadDialog;

	private Toolbar mToolBar;

	private TextView mSaveTv;

	/**
	 * 学生姓名
	 */
	private TextView mStudentNameTv;

	/**
	 * 标题总分
	 */
	private TextView mHeaderScoreTv;

	private GridView mStudentAnswerGv;

	/**
	 * One Answer per subjective entry, built by setAnswerToList. The adapter receives this same
	 * list object, so calling setAnswer on an element and then notifyDataSetChanged redraws the
	 * grid.
	 */
	private List<Answer> mList;

	/**
	 * Topic definitions from the "topic" extra, used for the total score, for rebuilding the
	 * answer string and for each question's maximum points.
	 */
	private List<Topic> mTopics;
	private SubjectAnswerAdapter mAdapter;

	/**
	 * 主观题总分
	 */
	private float mSubTotalScore;

	/**
	 * 学生主观题得分
	 */
	private float mObjStudentScore;

	/**
	 * 是否更新答案
	 */
	private boolean isUpdate = false;

	/** 自定义键盘 */
	private KeyboardWindow mPopupWindow;

	/**
	 * 题下标
	 */
	private int index;

	/**
	 * 点击题目显示键盘
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			showKeyboard(position);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subject_answer);

		// Order matters: initData creates the adapter that initView attaches to the grid, and
		// configView reads mStudent and mList for the header.
		initData();

		initView();

		configView();
	}

	private void initData() {

		mStudent = (Student) getIntent().getSerializableExtra("student_answer");
		mTopics = (List<Topic>) getIntent().getSerializableExtra("topic");
		// Must run before the adapter is built, because the adapter is handed mList.
		setAnswerToList();
		// 初始化主观题适配器
		mAdapter = new SubjectAnswerAdapter(mContext, this, mList);
		// 得到主观题总分
		mSubTotalScore = AnswerUtil.getSubTotalScore2(mTopics);
	}

	private void initView() {
		mToolBar = (Toolbar) findViewById(R.id.toolbar_subject_answer);
		mSaveTv = (TextView) findViewById(R.id.subject_answer_save);
		// 头部姓名
		mStudentNameTv = (TextView) findViewById(R.id.subject_student_name);
		// 头部总分
		mHeaderScoreTv = (TextView) findViewById(R.id.header_score);
		mStudentAnswerGv = (GridView) findViewById(R.id.subject_answer_gl);
		mStudentAnswerGv.setAdapter(mAdapter);
		mStudentAnswerGv.setOnItemClickListener(this.itemClickListener);

		mSaveTv.setOnClickListener(this);
	}

	private void configView() {
		// 配置TOOLBAR
		mToolBar.setTitle("主观题分数");
		setSupportActionBar(mToolBar);
		// 获取到toolbar的ActionBar对象
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);// 设置默认的返回箭头
		mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishMenuActivity();
			}
		});

		mStudentNameTv.setText(mStudent.getName());
		setHeaderScore();
	}

	/**
	 * 设置头部的总分
	 */
	private void setHeaderScore() {
		// Reset before summing so repeated calls after each edit do not accumulate; blank or
		// unparseable answers count as 0. Example: answers "2.5", "" and "3" give 5.5, shown as
		// "(5.5/total)分".
		mObjStudentScore = 0f;
		for (int i = 0; i < mList.size(); i++) {
			mObjStudentScore += StringUtil.parseFloat(mList.get(i).getAnswer(), 0f);
		}

		mHeaderScoreTv.setText("(" + mObjStudentScore + "/" + mSubTotalScore + ")分");
	}

	/**
	 * 获取到题目的集合
	 */
	private void setAnswerToList() {
		String objectAnswer = mStudent.getAnswer().getSubjectAnswers();
		mList = AnswerUtil.getAnswersByTopicStud(mTopics, objectAnswer, 3);
	}

	/**
	 * 关闭本页面并传回是否更新
	 */
	private void finishMenuActivity() {
		// Reuses the launching intent as the result; "single_upload" is true only if some score
		// was edited in this screen, and the fragment's input flag is cleared on every exit.
		Intent resultIntent = getIntent();
		resultIntent.putExtra("single_upload", isUpdate);
		MarkingMenuActivity.mFragmentReadPaper.isObjectOrSubjectInput = false;
		setResult(Activity.RESULT_OK, resultIntent);
		finish();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Intercepting back here makes every back press go through finishMenuActivity, so the
		// result is always set before the activity closes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 返回刷新界面
			finishMenuActivity();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.subject_answer_save:
			setStudentScore();
			break;

		default:
			break;
		}
	}

	/**
	 * 将主观题的分数传入学生对象中
	 */
	private void setStudentScore() {
		// Save runs two gates in order: an unedited list shows a toast and stops, and then
		// isExceedScore shows its own toast for the first over-limit row.
		boolean isAllow = true;
		// 如果没有修改答案则不进行上传
		if (!isUpdate) {
			isAllow = false;
			MyToast.showShort(mContext, "答案没有修改");
		}
		//如果超过总分 提示修改
		if (isAllow && isExceedScore()) {
			isAllow = false;
		}

		if (isAllow) {
			// 把list转换成答案
			String answerStr = AnswerUtil.listOneToAnswer(mList, mTopics, TopicUtil.getCurrentMaxNo(mTopics));
			mStudent.getAnswer().setSubjectAnswers(answerStr);
			// 重新计算分数
			float mSubStudentScore = 0f;
			for (int i = 0; i < mList.size(); i++) {
				mSubStudentScore += StringUtil.parseFloat(mList.get(i).getAnswer(), 0f);
			}
			mStudent.getAnswer().setSubjectScores(mSubStudentScore);
			// 修改纸卷类型
			mStudent.getAnswer().setPaperType("N");
			// 修改学生状态
			mStudent.setStatus(StudentStatus.I.text);
			// The flag is set before the upload call, and the dialog is kept in the static field
			// so onDestroy can dismiss it later.
			MarkingMenuActivity.mFragmentReadPaper.isObjectOrSubjectInput = true;
			mLoadDialog = LoadDialog.show(mContext, null, "正在保存...", false);
			MarkingMenuActivity.mFragmentReadPaper.uploadSingleStudentAnswerRequest(mStudent, true, "2", false);
		}
	}

	/**
	 * 判断是否超过总分
	 */
	private boolean isExceedScore() {
		// Checks each row against its own topic's point value and stops at the first one over it.
		// Example: a topic covering 5~7 worth 4 points with "4.5" entered shows "第5~7题超出了总分" and
		// returns true.
		boolean isReturn = false;
		for (int i = 0; i < mList.size(); i++) {
			// 最大值
			Topic tp = mList.get(i).getTopic();
			float topicTotalScore = tp.getTopicPoint();
			// 开始题号
			int startNo = tp.getTopicBegin();
			// 结束题号
			int endNo = tp.getTopicEnd();
			// 需要判断的分数
			String score = mList.get(i).getAnswer();

			if (StringUtil.parseFloat(score, 0f) > topicTotalScore) {
				MyToast.showShort(mContext, "第" + startNo + "~" + endNo + "题超出了总分，请重新录入");
				isReturn = true;
				break;
			}
		}
		return isReturn;
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	/**
	 * 显示键盘
	 * 
	 * @param position
	 */
	private void showKeyboard(int position) {
		List<String> items;
		// 临时保存List
		List<Answer> tempList = mList;
		// 选择分数
		items = selectSubjectScore(position);
		// 当前分数
		String answer = mList.get(position).getAnswer();
		// 展示键盘弹窗
		showKeyboardDialog(items, position, answer, tempList);
	}

	/**
	 * 获取可选分数列表
	 * 
	 * @param position
	 */
	private List<String> selectSubjectScore(int position) {
		// Takes the points of the first topic in list order whose end number is at least the row's
		// serial number, so it relies on topics being ordered by number; with no match point stays
		// 0 and the list holds only "0.0".
		float point = 0f;
		int serialNum = mList.get(position).getSerialNumber();
		for (int i = 0; i < mTopics.size(); i++) {
			Topic t = mTopics.get(i);
			if (t.getTopicEnd() >= serialNum) {
				point = t.getTopicPoint();
				break;
			}
		}
		List<String> items = new ArrayList<String>();
		// Steps of 0.5 from 0 up to and including the topic's points. Example: 2 points gives 0.0,
		// 0.5, 1.0, 1.5 and 2.0.
		for (float score = 0f; score <= point; score += 0.5) {
			items.add("" + score);
		}
		return items;
	}

	/**
	 * 显示kebordDialog
	 */
	private void showKeyboardDialog(List<String> items, int position, String answer,
			final List<Answer> tempList) {
		// index is a field because the next and previous listeners below read and change it after
		// this method returns.
		index = position;
		String title;
		int serialNum = mList.get(index).getSerialNumber();
		int beginNo = mList.get(index).getTopic().getTopicBegin();
		int endNo = mList.get(index).getTopic().getTopicEnd();
		if (beginNo != endNo) {
			title = " 第" + beginNo + "~" + endNo + "题：" + answer + " 分";
		} else {
			title = " 第" + serialNum + "题：" + answer + " 分";
		}
		mPopupWindow = new KeyboardWindow(mContext, this, title);
		// Prefills the keypad: a blank answer becomes "0", and an answer containing ".0" keeps
		// only its integer part, so "3.0" shows as "3"; other values such as "2.5" show as they
		// are.
		if (answer.trim().equals("")) {
			mPopupWindow.setInputContent("0");
		} else if (answer.contains(".0")) {
			String[] tempScore = answer.split("\\.");
			mPopupWindow.setInputContent(tempScore[0]);
		} else {
			mPopupWindow.setInputContent(answer);
		}
		// At either end of the list the button reads 完成, and pressing it dismisses the keypad
		// instead of moving.
		if (index == tempList.size() - 1) {
			mPopupWindow.setNextText("完成");
		}
		if (index == 0) {
			mPopupWindow.setPreviewText("完成");
		}
		mPopupWindow.setNextListener(new KeyboardWindow.OnNextListener() {
			@Override
			public void next() {
				// The current score is stored before index moves, so the last question is also
				// saved before the keypad closes.
				setKeyboardPositionAnswer(index);
				if (index < tempList.size() - 1) {
					index++;
					setPositionData(tempList);
					// 改变下一题的text
					String nextButtonStr = "下一题";
					if (index == tempList.size() - 1) {
						nextButtonStr = "完成";
					}
					mPopupWindow.setNextText(nextButtonStr);
					// 改变上一题的text
					if (index != 0) {
						mPopupWindow.setPreviewText("上一题");
					}
				} else {
					// 如果是最后一题，则关闭键盘
					mPopupWindow.dismiss();
				}
			}
		});
		mPopupWindow.setPreviewListener(new KeyboardWindow.OnPreviewListener() {
			@Override
			public void preview() {
				// Same as next: the current score is saved before stepping back or dismissing at
				// the first question.
				setKeyboardPositionAnswer(index);
				if (index > 0) {
					index--;
					setPositionData(tempList);
					// 改变上一题的text
					String previewButtonStr = "上一题";
					if (index == 0) {
						previewButtonStr = "完成";
					}
					mPopupWindow.setPreviewText(previewButtonStr);
					// 改变下一题的text
					if (index != tempList.size() - 1) {
						mPopupWindow.setNextText("下一题");
					}
				} else {
					// 如果是第一题，则关闭键盘
					mPopupWindow.dismiss();
				}
			}
		});
		mPopupWindow.showAtLocation((View) findViewById(R.id.subject_main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * 设置下标改变后值改变
	 * 
	 * @param answerList
	 */
	private void setPositionData(List<Answer> answerList) {
		// Repeats the title and prefill rules of showKeyboardDialog for the row at the new index,
		// while the same popup stays open.
		String title2;
		int serialNum2 = mList.get(index).getSerialNumber();
		String answer2 = answerList.get(index).getAnswer();
		int beginNo = mList.get(index).getTopic().getTopicBegin();
		int endNo = mList.get(index).getTopic().getTopicEnd();
		if (beginNo != endNo) {
			title2 = " 第" + beginNo + "~" + endNo + "题：" + answer2 + " 分";
		} else {
			title2 = " 第" + serialNum2 + "题：" + answer2 + " 分";
		}
		mPopupWindow.setTitle(title2);
		if (answer2.trim().equals("")) {
			mPopupWindow.setInputContent("0");
		} else if (answer2.contains(".0")) {
			String[] tempScore = answer2.split("\\.");
			mPopupWindow.setInputContent(tempScore[0]);
		} else {
			mPopupWindow.setInputContent(answer2);
		}
	}

	/**
	 * 根据键盘的下标设置答案
	 * 
	 * @param position
	 */
	private void setKeyboardPositionAnswer(int position) {
		// 获取本题的答案
		String currentAnswer = mPopupWindow.getScore() + "";
		// 更改本题答案
		mList.get(position).setAnswer(currentAnswer);

		// Redraws the grid, marks the list as edited so save is allowed, and refreshes the header
		// total after the keypad's score is stored as text.
		mAdapter.notifyDataSetChanged();
		isUpdate = true;
		setHeaderScore();
	}

	@Override
	protected void onDestroy() {
		// Clears the static dialog reference on destruction so it does not outlive this activity.
		LoadDialog.dismiss(mLoadDialog);
		mLoadDialog = null;
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.menu_subject_upload, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.subject_upload_summit:
			// The menu's submit item takes the same path as the save text view.
			setStudentScore();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}

	}
}
