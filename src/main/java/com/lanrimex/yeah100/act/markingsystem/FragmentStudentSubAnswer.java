/*
 * Lets a marker enter subjective-question scores for one student at a time, either one score per
 * group of questions (subject flag null or "1") or one score per single question (any other flag).
 * initData pulls the current student, exam and topics from the host activity's read-paper
 * fragment, builds the row lists and picks an adapter, and setData then binds them to the grid and
 * header. Tapping a grid cell opens a chain of keyboard dialogs that write scores into the rows,
 * mark the screen as edited and recompute the header total. The previous, next and cancel buttons
 * either validate and upload the edited answers through the read-paper fragment or move its
 * mCurPosition and reload. The switch control asks the server to change the entry mode and then
 * reloads the aggregate data.
 */
package com.lanrimex.yeah100.act.markingsystem;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseFragment;
import com.lanrimex.yeah100.adapter.FragmentStudentSubAdapter;
import com.lanrimex.yeah100.adapter.FragmentStudentSubOneAdapter;
import com.lanrimex.yeah100.entity.Examination;
import com.lanrimex.yeah100.entity.marking.Student;
import com.lanrimex.yeah100.entity.marking.StudentAnswer;
import com.lanrimex.yeah100.entity.marking.Topic;
import com.lanrimex.yeah100.http.MarkingSystemRequest;
import com.lanrimex.yeah100.ui.UnderlineTextView;
import com.lanrimex.yeah100.ui.XListView;
import com.lanrimex.yeah100.utils.AnswerUtil;
import com.lanrimex.yeah100.utils.JsonUtil;
import com.lanrimex.yeah100.util.LoadUtil;
import com.lanrimex.yeah100.utils.LogUtil;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.StringUtil;
import com.lanrimex.yeah100.utils.TopicUtil;
import com.lanrimex.yeah100.utils.constant.PaperType;
import com.lanrimex.yeah100.utils.constant.ResultCode;
import com.lanrimex.yeah100.utils.constant.StudentStatus;
import com.lanrimex.yeah100.util.dialog.KeyboardDialog;
import com.lanrimex.yeah100.util.dialog.PromptDialog;
import com.lanrimex.yeah100.util.dialog.SingleAnswerDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 答案补录Fragment
 * 
 */
public class FragmentStudentSubAnswer extends BaseFragment implements View.OnClickListener {

	// 顶部
	private TextView headerTitleTv;
	/**
	 * Shows "(current/total)分", rewritten by setHeaderScore after every score change.
	 */
	private TextView mHeaderScoreTv;

	/**
	 * Tapping this layout starts the entry-mode switch prompt.
	 */
	private LinearLayout mSubSwitchLl;

	/**
	 * The two mode labels; setData styles the active one bold green and the other grey.
	 */
	private UnderlineTextView mSubAllTv;
	private UnderlineTextView mSubOneTv;

	// 声明存储试卷的list
	public Student mStudent;
	/**
	 * Its subject flag decides the entry mode in every method below.
	 */
	private Examination mExamination;
	/**
	 * Each Topic carries a question range (begin/end), a point value and a type; shared with the
	 * read-paper fragment.
	 */
	private List<Topic> mTopics;
	/**
	 * Assigned NONE by initData when the paper type is not AB; when non-null its text is written
	 * into the answer on save.
	 */
	private PaperType mPaperType;

	/**
	 * One row per question with an Integer "serial_number" and a String "answer"; holds the scores
	 * in single-question mode and feeds isExceedScore there.
	 */
	private ArrayList<Map<String, Object>> mList; // 小题录入的list

	/**
	 * One row per Topic with the Topic under "subject" and a String "answer"; rebuilt only in
	 * group mode.
	 */
	private ArrayList<Map<String, Object>> mSubList; // 大题录入的list

	private GridView mExamStuSubjectGv;
	private FragmentStudentSubAdapter mToAdapter;

	private FragmentStudentSubOneAdapter mOneAdapter;

	/**
	 * Set true by each score write and reset to false by setData; decides whether the navigation
	 * buttons save or just move.
	 */
	private boolean isUpdate = false; // 编辑是否有出现

	private TextView mTopicUpTv; // 上一个
	private TextView mTopicDownTv; // 下一个
	private TextView mCancelTv; // 取消按钮

	/**
	 * Number of entries in the read-object list; mCurPosition == length - 1 marks the last
	 * student.
	 */
	private int length = 0;

	/**
	 * Maximum obtainable subjective score from AnswerUtil.getSubTotalScore2, shown as the header
	 * denominator.
	 */
	private float mSubTotalScore; // 总分

	/**
	 * Sum of the entered answers; setHeaderScore recomputes it and the save paths store it as the
	 * subject score.
	 */
	private float mSubStudentScore; // 学生当前总分

	/**
	 * Set true by the previous button and false by nextStudent, so it records which direction the
	 * last save came from.
	 */
	public boolean previousOrNext = false; // 判断是否是点击了下一个和上一个

	/**
	 * True after a grid tap; setData then reopens the keyboard at the first row, and the switch
	 * and navigation buttons clear it.
	 */
	private boolean isOnclick = false;
	private MarkingSystemRequest mRequest;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// initData must run before initView because setData, called at the end of initView, reads
		// the adapters and the student it prepares.
		super.onActivityCreated(savedInstanceState);
		initData(); // 初始化数据
		initView(); // 初始化布局
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with attachToRoot false; the fragment manager attaches the view itself.
		return inflater.inflate(R.layout.fragment_e_student_sub_answer, container, false);
	}

	/**
	 * 初始化试卷
	 */
	public void initData() {
		// Re-run on every navigation, so it always reads whichever student the read-paper fragment
		// currently points at.
		mStudent = mEMenuActivity.mFragmentReadPaper.mStudent; // 拿到考生信息
		mExamination = mEMenuActivity.mExamination;
		mRequest = MarkingSystemRequest.getInstance();
		length = mEMenuActivity.mFragmentReadPaper.mFragmentReadObj.mList.size();
		// 判断学生答案是否为空
		if (mStudent.getAnswer() == null) {
			// Guarantees getAnswer() is non-null for the row building and the save paths.
			mStudent.setAnswer(new StudentAnswer());
		}
		// 判断试卷类型
		if (!mEMenuActivity.mExamination.getPaperType().equals(PaperType.AB.text)) {
			mPaperType = PaperType.NONE;
		}
		mTopics = mEMenuActivity.mFragmentReadPaper.mTopics;// 得到所有的大题

		// Concatenating with "" turns the subject answers into a String argument even when the
		// getter returns null.
		mList = AnswerUtil.answerSubToMapList("" + mStudent.getAnswer().getSubjectAnswers(), mTopics);
		// Needs mList built first; mSubList is built inside it in group mode.
		setAdapter();
		// 计算总分
		mSubTotalScore = AnswerUtil.getSubTotalScore2(mTopics);
	}

	/**
	 * 设置适配器
	 */
	private void setAdapter() {
		// 判断大小题录入
		if (mExamination.getSubjectFlag() == null || mExamination.getSubjectFlag().equals("1")) { // 大题录入
			mSubList = AnswerUtil.answerSubOneMapList(mStudent.getAnswer().getSubjectAnswers(), mTopics);
			mToAdapter = new FragmentStudentSubAdapter(mContext, mList, mSubList);
		} else { // 小体录入
			mOneAdapter = new FragmentStudentSubOneAdapter(mContext, mList, mSubList);
		}
	}

	/**
	 * 初始化布局
	 */
	public void initView() {
		// getView() is non-null here because this runs from onActivityCreated, after onCreateView
		// returned the layout.
		headerTitleTv = (TextView) getView().findViewById(R.id.header_title);
		mHeaderScoreTv = (TextView) getView().findViewById(R.id.sub_header_score);
		mSubSwitchLl = (LinearLayout) getView().findViewById(R.id.e_student_sub_switch);
		mSubSwitchLl.setOnClickListener(this);
		mExamStuSubjectGv = (GridView) getView().findViewById(R.id.e_student_sub_gv);

		mTopicUpTv = (TextView) getView().findViewById(R.id.e_student_sub_up);
		mTopicUpTv.setOnClickListener(this);
		mTopicDownTv = (TextView) getView().findViewById(R.id.e_student_sub_down);
		mTopicDownTv.setOnClickListener(this);
		// With one student there is nothing before it; the next button stays and reads 保存 because
		// position 0 is also the last.
		if (length == 1) {
			mTopicUpTv.setVisibility(View.GONE);
		}

		mSubAllTv = (UnderlineTextView) getView().findViewById(R.id.e_student_sub_all);
		mSubOneTv = (UnderlineTextView) getView().findViewById(R.id.e_student_sub_one);
		mExamStuSubjectGv.setOnItemClickListener(itemClickListener);

		mCancelTv = (TextView) getView().findViewById(R.id.e_student_sub_cancel);
		mCancelTv.setOnClickListener(this);

		setData();
	}

	/**
	 * Refreshes the header, mode labels and grid for the current student, and resets isUpdate
	 * through setButtonStatus(false).
	 */
	public void setData() {
		headerTitleTv.setText(mStudent.getName());
		setHeaderScore();
		if (mExamination.getSubjectFlag() == null || mExamination.getSubjectFlag().equals("1")) { // 大题录入
			mSubAllTv.getPaint().setFakeBoldText(true);
			mSubAllTv.setTextColor(Color.rgb(18, 196, 5));
			mSubOneTv.setTextColor(Color.rgb(191, 191, 191));
			mSubOneTv.getPaint().setFakeBoldText(false);
			mExamStuSubjectGv.setAdapter(mToAdapter);
		} else {
			mSubOneTv.getPaint().setFakeBoldText(true);
			mSubOneTv.setTextColor(Color.rgb(18, 196, 5));
			mSubAllTv.getPaint().setFakeBoldText(false);
			mSubAllTv.setTextColor(Color.rgb(191, 191, 191));
			mExamStuSubjectGv.setAdapter(mOneAdapter);
		}
		setButtonStatus(false);

		// After a grid tap followed by navigation to an unedited student, entry continues at that
		// student's first row.
		if (isOnclick) {
			showKeyboard(0);
		}
	}

	/**
	 * 设置分数
	 */
	private void setHeaderScore() {
		// Empty or unparsable answers add 0 through the parseFloat default; for answers "3.5", ""
		// and "2" with a total of 20 the header reads "(5.5/20.0)分".
		mSubStudentScore = 0; // 分数清零
		if (mExamination.getSubjectFlag() == null || mExamination.getSubjectFlag().equals("1")) {
			for (int i = 0; i < mSubList.size(); i++) {
				mSubStudentScore += StringUtil.parseFloat((String) mSubList.get(i).get("answer"), 0f);
			}
		} else { // 小体录入计算
			for (int i = 0; i < mList.size(); i++) {
				mSubStudentScore += StringUtil.parseFloat((String) mList.get(i).get("answer"), 0f);
			}
		}
		// 设置总分
		mHeaderScoreTv.setText("(" + mSubStudentScore + "/" + mSubTotalScore + ")分");
	}

	/**
	 * Grid positions index the same list the active adapter shows, mSubList in group mode and
	 * mList otherwise.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			isOnclick = true;
			// 弹出分数输入框
			showKeyboard(position);
		}
	};

	/**
	 * 弹出键盘选择
	 * 
	 * @param position
	 */
	private void showKeyboard(final int position) {
		final ArrayList<Map<String, Object>> tempList;
		String answer; // 当前选择的答案
		if (mExamination.getSubjectFlag() == null || mExamination.getSubjectFlag().equals("1")) { // 大题录入
			tempList = mSubList;
		} else {
			tempList = mList;
		}
		// The allowed-score list is built for the tapped row before its current answer is looked
		// up.
		List<String> temp = selectSubjectScore(position);
		answer = (String) tempList.get(position).get("answer");
		// 弹出键盘输入窗口
		showKeyboardDialog(temp, position, answer, tempList);
	}

	/**
	 * 得到选择小题的分数
	 * 
	 * @param position
	 * @return
	 */
	private List<String> selectSubjectScore(int position) {
		// Returns the allowed scores for a row in 0.5 steps from 0 up to the row's topic point; a
		// topic worth 2 gives "0.0", "0.5", "1.0", "1.5", "2.0". Steps of 0.5 are exact in float,
		// so the upper bound is reached exactly when the point is a multiple of 0.5.
		List<String> temp;
		if (mExamination.getSubjectFlag() == null || mExamination.getSubjectFlag().equals("1")) { // 大题录入
			Topic t = (Topic) mSubList.get(position).get("subject");
			float tempScore = t.getTopicPoint(); // 得到当前题的总分
			temp = new ArrayList<String>();
			// 添加所有分数
			for (float i = 0f; i <= tempScore; i += 0.5f) {
				temp.add(i + "");
			}
		} else { // 小体录入
			float tempScore = 0;
			// In single mode the owning topic is the first one whose end number is at least the
			// serial number, which relies on mTopics being in ascending order; with no match the
			// list is just "0.0".
			int tempNo = (Integer) mList.get(position).get("serial_number");
			for (int i = 0; i < mTopics.size(); i++) {
				Topic t1 = mTopics.get(i);
				int tempEndNO = t1.getTopicEnd();
				if (tempEndNO >= tempNo) {
					tempScore = t1.getTopicPoint();
					break;
				}
			}
			temp = new ArrayList<String>();
			// 添加所有分数
			for (float i = 0f; i <= tempScore; i += 0.5f) {
				temp.add(i + "");
			}
		}
		return temp;
	}

	/**
	 * 显示键盘
	 * 
	 * @param items
	 * @param position
	 * @param answer
	 * @param tempList
	 */
	private void showKeyboardDialog(final List<String> items, final int position, final String answer,
			final ArrayList<Map<String, Object>> tempList) {
		// The title shows the student, the question range or number, and the current answer;
		// answer must be non-null because it is trimmed below.
		String title;
		if (mExamination.getSubjectFlag() == null || mExamination.getSubjectFlag().equals("1")) { // 大题录入
			Topic topic = (Topic) mSubList.get(position).get("subject");

			title = mStudent.getName() + " 第" + topic.getTopicBegin() + "~" + topic.getTopicEnd() + "题：" + answer;
		} else { // 小体录入
			int tempNo = (Integer) mList.get(position).get("serial_number");

			title = mStudent.getName() + " 第" + tempNo + "题：" + answer;
		}
		final KeyboardDialog keyboardDialog;
		// A blank answer opens the keyboard with no preset score, otherwise with the parsed value.
		if (answer.trim().equals("")) {
			keyboardDialog = new KeyboardDialog(mContext, title, null);
		} else {
			keyboardDialog = new KeyboardDialog(mContext, title, StringUtil.parseFloat(answer, Float.valueOf(0f)));
		}
		// 确定
		keyboardDialog.setOnConfirmButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Confirming stores the score, then opens the next row's dialog, so confirming
				// repeatedly walks every row; with 3 rows, confirming at 0 opens 1, at 1 opens 2,
				// and at 2 ends the chain.
				setKeyboardPositionAnswer(position, keyboardDialog, answer);
				if (position < tempList.size() - 1) {

					List<String> temp = selectSubjectScore(position + 1);
					String afterAnswer = (String) tempList.get(position + 1).get("answer");
					dialog.dismiss();
					showKeyboardDialog(temp, position + 1, afterAnswer, tempList);
				} else {
					dialog.dismiss();
					// 如果当前学生不是最后一位提示是否保存
					if (mEMenuActivity.mFragmentReadPaper.mCurPosition != length - 1) {
						showPromptDialog();
					}
				}
			}
		});
		// 取消
		keyboardDialog.setOnCancelButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Cancelling only closes; scores confirmed earlier in the chain stay in the rows
				// and isUpdate stays true.
				dialog.dismiss();
			}
		});
		keyboardDialog.show();
	}

	/**
	 * 询问是否保存
	 */
	private void showPromptDialog() {
		// "是" runs nextStudent, which uploads if anything was edited and otherwise just moves on.
		PromptDialog promptDialog = new PromptDialog(mContext, null, "是否要保存，并且跳转到下一个考生？");
		// 确定
		promptDialog.setOnConfirmButton("是", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 如果有修改，则保存
				nextStudent();
				dialog.dismiss();
			}
		});
		// 取消
		promptDialog.setOnCancelButton("否", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		promptDialog.show();
	}

	/**
	 * 显示软键盘
	 * 
	 * @param items
	 * @param position
	 * @param answer
	 * @param tempList
	 */
	private void showAlterDialog(final List<String> items, final int position, final String answer,
			final ArrayList<Map<String, Object>> tempList) {
		// Alternative entry dialog combining a pick list of allowed scores, free input and
		// previous/next buttons, each of which stores the current row before moving.
		String title; // 对话框标题
		if (mExamination.getSubjectFlag() == null || mExamination.getSubjectFlag().equals("1")) { // 大题录入
			Topic topic = (Topic) mSubList.get(position).get("subject");
			title = "第" + topic.getTopicBegin() + "~" + topic.getTopicEnd() + "题：" + answer;
		} else { // 小体录入
			int tempNo = (Integer) mList.get(position).get("serial_number");
			title = "第" + tempNo + "题：" + answer;
		}
		final SingleAnswerDialog answerDialog = new SingleAnswerDialog(mContext, title, null, true, true);
		answerDialog.setIsCancelShrinkFlag(true);
		answerDialog.setVisibilityDismissButton(View.VISIBLE); // 设置解散按钮显示
		// 确定
		answerDialog.setOnSureButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Typed input is accepted when it is 0 or lies between 0.5 and the last (largest)
				// allowed item; with items up to "4.0", 3.7 passes while 0.3 and 4.5 are rejected
				// with a toast.
				float tempValue = StringUtil.parseFloat(answerDialog.getInputStr(), 0f);
				float totalScore = StringUtil.parseFloat(items.get(items.size() - 1), 0f);
				if (tempValue == 0 || (tempValue <= totalScore && tempValue >= 0.5f)) {
					// isPut true makes setPositionAnswer store the typed text rather than the
					// picked item.
					setPositionAnswer(position, answerDialog, answer, true);
					if (position < tempList.size() - 1) {
						List<String> items2 = selectSubjectScore(position + 1);
						String afterAnswer2 = (String) tempList.get(position + 1).get("answer");
						showAlterDialog(items2, position + 1, afterAnswer2, tempList);
						dialog.dismiss();
					} else {
						dialog.dismiss();
					}
				} else {
					MyToast.showLong(mContext, "设置的分值不在范围内，请重新输入");
				}
			}
		});

		// item点击响应
		answerDialog.setItems(items, answer, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Picking an item stores the dialog's selected answer and advances to the next
				// row, closing at the last.
				setPositionAnswer(position, answerDialog, answer, false);

				if (position < tempList.size() - 1) {

					List<String> items2 = selectSubjectScore(position + 1);
					String afterAnswer2 = (String) tempList.get(position + 1).get("answer");
					showAlterDialog(items2, position + 1, afterAnswer2, tempList);
					dialog.dismiss();
				} else {
					dialog.dismiss();
				}

			}
		});

		// 按钮显示名字
		String buttonName = "下一题";
		// On the last row the forward button reads 完成 and only stores and closes.
		if (position == tempList.size() - 1) {
			buttonName = "完成";
		}
		answerDialog.setOnConfirmButton(buttonName, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				setPositionAnswer(position, answerDialog, answer, false);

				dialog.dismiss();
				if (position < tempList.size() - 1) {
					List<String> items2 = selectSubjectScore(position + 1);
					String afterAnswer2 = (String) tempList.get(position + 1).get("answer");
					showAlterDialog(items2, position + 1, afterAnswer2, tempList);
				}
			}
		});

		String buttonName1 = "上一题";
		// On the first row the backward button reads 完成 and only stores and closes.
		if (position == 0) {
			buttonName1 = "完成";
		}
		// With a single row there is nowhere to move, so the forward button is hidden.
		if (tempList.size() == 1) {
			answerDialog.mConfirmBtn.setVisibility(View.GONE);
		} else {
			answerDialog.mConfirmBtn.setVisibility(View.VISIBLE);
		}

		answerDialog.setOnCancelButton(buttonName1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				setPositionAnswer(position, answerDialog, answer, false);

				dialog.dismiss();
				if (position > 0) {
					List<String> items2 = selectSubjectScore(position - 1);
					String afterAnswer2 = (String) tempList.get(position - 1).get("answer");
					showAlterDialog(items2, position - 1, afterAnswer2, tempList);
				}
			}
		});
		answerDialog.show();
	}

	/**
	 * 键盘录入设置选择的值
	 * 
	 * @param position
	 * @param keyboardDialog
	 * @param answer
	 */
	private void setKeyboardPositionAnswer(int position, KeyboardDialog keyboardDialog, String answer) {
		String tempAnswer;
		// A null keyboard score is stored as an empty string, which the totals treat as 0;
		// otherwise the float's text, e.g. 2.5 becomes "2.5".
		if (keyboardDialog.getScore() == null) {
			tempAnswer = "";
		} else {
			tempAnswer = keyboardDialog.getScore() + "";
		}
		// The write goes to the list of the active mode and refreshes that mode's adapter, then
		// the header total is recomputed.
		if (mExamination.getSubjectFlag() == null || mExamination.getSubjectFlag().equals("1")) { // 大题录入
			mSubList.get(position).put("answer", tempAnswer); // 设置答案
			mToAdapter.notifyDataSetChanged();
		} else { // 小体录入
			mList.get(position).put("answer", tempAnswer); // 设置答案
			mOneAdapter.notifyDataSetChanged();
		}
		setButtonStatus(true);
		setHeaderScore();
	}

	/**
	 * 软键盘录入设置选择的值
	 * 
	 * @param position
	 * @param answerDialog
	 * @param answer
	 */
	private void setPositionAnswer(int position, SingleAnswerDialog answerDialog, String answer, boolean isPut) {
		// Typed input is normalised to one decimal with "#0.0", so "3" becomes "3.0" and "1.26"
		// becomes "1.3"; empty input is kept empty.
		String tempAnswer;
		if (isPut) {
			if (!answerDialog.getInputStr().equals("")) {
				DecimalFormat df = new DecimalFormat("#0.0");
				tempAnswer = df.format(StringUtil.parseFloat(answerDialog.getInputStr(), Float.valueOf(0f)));
			} else {
				tempAnswer = answerDialog.getInputStr();
			}
		} else {
			// A picked item is taken as-is from the dialog.
			tempAnswer = answerDialog.getAnswer();
		}
		if (mExamination.getSubjectFlag() == null || mExamination.getSubjectFlag().equals("1")) { // 大题录入
			mSubList.get(position).put("answer", tempAnswer); // 设置答案
			mToAdapter.notifyDataSetChanged();
		} else { // 小体录入
			mList.get(position).put("answer", tempAnswer); // 设置答案
			mOneAdapter.notifyDataSetChanged();
		}
		// Any write marks the screen edited so navigation will save.
		setButtonStatus(true);
		setHeaderScore();

	}

	/**
	 * 设置按钮状态
	 */
	public void setButtonStatus(boolean isUpdate) {
		// The first student's previous button and the last student's next button read 保存; with 5
		// students position 0 shows 保存/下一个 and position 4 shows 上一个/保存.
		this.isUpdate = isUpdate; // 标记是否有出现更新
		if (mEMenuActivity.mFragmentReadPaper.mCurPosition == 0) {
			mTopicUpTv.setText("保存");
		} else {
			mTopicUpTv.setText("上一个");
		}
		if (mEMenuActivity.mFragmentReadPaper.mCurPosition == length - 1) {
			mTopicDownTv.setText("保存");
		} else {
			mTopicDownTv.setText("下一个");
		}
	}

	private void uploadStudentSubAnswerSwitchRequest() {
		// 开始加载框
		LoadUtil.loading(getView());
		// Sends the exam to the server to flip the entry mode; the outcome is handled in
		// uploadStudentSubAnswerSwitchListener.
		JsonObjectRequest request = mRequest.uploadStudentSubAnswerSwitchRequest(mEMenuActivity.mExamination,
				new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {
						uploadStudentSubAnswerSwitchListener(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mRequest.disposeError(mContext, mLoadDialog, error, "切换失败", true, false);
						// The failure view's retry restarts the whole switch.
						LoadUtil.loadFail(getView(), refreshListener);
					}
				});
		mQueue.add(request);
		mQueue.start();
	}

	private void uploadStudentSubAnswerSwitchListener(JSONObject response) {
		// Starts empty so a JSONException before the code is read still counts as a failure in the
		// finally block.
		String resultCode = "";
		try {
			resultCode = response.getString("resultCode");
			if (resultCode.equals(ResultCode.result_ok.resultCode)) { // 学生答案切换

				// The flag returned by the server, with "1" passed as the default, becomes the
				// exam's mode before the data is reloaded.
				String subjectFlag = JsonUtil.getSubjectFlag(response, "1");
				mEMenuActivity.mExamination.setSubjectFlag(subjectFlag);
				getStudentAnswersSwitchRequest(null);
			} else if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
				MyToast.showLong(mContext, R.string.readcard_07131_000001E);
			} else if (resultCode.equals(ResultCode.result_000012E.resultCode)) {
				MyToast.showLong(mContext, R.string.readcard_07132_000012E);
			} else if (resultCode.equals(ResultCode.result_300001E.resultCode)) {
				MyToast.showLong(mContext, R.string.readcard_07133_300001E);
			} else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) { // 系统异常
				MyToast.showLong(mContext, R.string.readcard_071399_999999E);
			} else if (resultCode.equals(ResultCode.result_300017E.resultCode)) {
				MyToast.showLong(mContext, "切换失败");
			} else {
				MyToast.showLong(mContext, "切换失败");
			}
		} catch (JSONException e) {
			LogUtil.e("JSON异常", e);
		} finally {
			// Every result other than ok, including a JSON error, shows the failure view with
			// retry; on ok the overlay is left for the reload.
			if (!resultCode.equals(ResultCode.result_ok.resultCode)) {
				LoadUtil.loadFail(getView(), refreshListener);
			}
		}
	}

	/**
	 * 当加载失败之后重新获取数据
	 */
	View.OnClickListener refreshListener = new View.OnClickListener() {
		public void onClick(View v) {
			uploadStudentSubAnswerSwitchRequest();
		}
	};

	public void getStudentAnswersSwitchRequest(final XListView xListView) {
		// Reloads the exam's aggregate data; on success the read-paper fragment is flagged as
		// changed and parses the response itself.
		JsonObjectRequest request = mRequest.getAggregateRequest(mEMenuActivity.mExamination.getId(), true, true, true,
				new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {
						mEMenuActivity.mFragmentReadPaper.isChange = true;
						mEMenuActivity.mFragmentReadPaper.isDataChange = true;
						mEMenuActivity.mFragmentReadPaper.getStudentAnswerExaminationListener(response);
						LoadUtil.loadSuccess(getView());
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mRequest.disposeError(mContext, mLoadDialog, error, "切换失败", true, false);
						LoadUtil.loadFail(getView(), refreshListener);
					}
				});
		mQueue.add(request);
		mQueue.start();
	}

	@Override
	public void onClick(View v) {
		// Every branch clears isOnclick so a later setData does not reopen the keyboard.
		switch (v.getId()) {
		case R.id.e_student_sub_switch:
			isOnclick = false;
			StringBuilder msg = new StringBuilder();
			String subjectFlag = mEMenuActivity.mExamination.getSubjectFlag();
			msg.append("当前是");
			if (subjectFlag == null || subjectFlag.equals("1")) {
				msg.append("大题录入,切换成小题录入，统计结果将依据小题录入的分数计算，是否立刻切换？");
			} else if (subjectFlag.equals("2")) {
				msg.append("小题录入,切换成大题录入，统计结果将依据大题录入的分数计算，是否立刻切换？");
			}
			PromptDialog subjectFlagSwitchDialog = new PromptDialog(mContext, "提示", msg.toString());
			// 是
			subjectFlagSwitchDialog.setOnConfirmButton("是", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The mode flips only after the server confirms it.
					uploadStudentSubAnswerSwitchRequest();
					dialog.dismiss();
				}
			});
			// 否
			subjectFlagSwitchDialog.setOnCancelButton("否", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			subjectFlagSwitchDialog.show();
			break;
		case R.id.e_student_sub_up:
			isOnclick = false;
			previousOrNext = true;
			// With edits the previous button saves instead of moving, after the totals pass
			// isExceedScore; the upload itself does not change mCurPosition here.
			if (isUpdate) { // 有更改
				if (!isExceedScore()) {
					setStudentScore();
				}
			} else { // 没有更改
				// Without edits, position 0 only shows a toast; otherwise the shared position
				// moves back and this screen reloads for that student.
				if (mEMenuActivity.mFragmentReadPaper.mCurPosition == 0) {
					MyToast.showLong(mContext, "答案没有修改");
				} else {
					MyToast.showLong(mContext, "上一个");
					mEMenuActivity.mFragmentReadPaper.mCurPosition--;
					int position = mEMenuActivity.mFragmentReadPaper.mCurPosition;
					Student student = mEMenuActivity.mFragmentReadPaper.mFragmentReadObj.mList.get(position)
							.getStudent();
					mEMenuActivity.mFragmentReadPaper.mStudent = student;
					// The read-paper fragment's current and backup students are replaced together
					// before initData reads them.
					mEMenuActivity.mFragmentReadPaper.mBackupStudent = (Student) student.deepCopy();
					// 重新初始化数据
					initData();
					setData();
				}
			}
			break;
		case R.id.e_student_sub_down:
			isOnclick = false;
			nextStudent();
			break;
		case R.id.e_student_sub_cancel:
			isOnclick = false;
			// With unsaved edits, "是" validates and uploads with isBackAndSave set, and "否" leaves
			// for tab 3 without uploading.
			if (isUpdate) {
				PromptDialog promptDialog = new PromptDialog(mContext, null, "最新一次修改未保存，是否保存？");
				promptDialog.setOnConfirmButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (!isExceedScore()) {
							mEMenuActivity.mFragmentReadPaper.isBackAndSave = true;
							setStudentScore();
						}
					}
				});
				promptDialog.setOnCancelButton("否", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mEMenuActivity.setTabSelection(3);
					}
				});
				promptDialog.show();
			} else {
				mEMenuActivity.setTabSelection(3);
			}
			break;
		}
	}

	/**
	 * 设置学生答案分数
	 */
	private void setStudentScore() {
		// Serialises the active mode's rows into the subject answer string and stores it with
		// mSubStudentScore, which every write has already brought up to date.
		String answers = "";

		if (mExamination.getSubjectFlag() == null || mExamination.getSubjectFlag().equals("1")) { // 大题录入

			answers = AnswerUtil.listToAnswer(mSubList, mTopics);
		} else { // 小体录入

			answers = AnswerUtil.listOneToAnswer(mList, TopicUtil.getCurrentMaxNo(mTopics));

		}
		mStudent.getAnswer().setSubjectAnswers(answers);
		mStudent.getAnswer().setSubjectScores(mSubStudentScore);
		if (mPaperType != null) {
			mStudent.getAnswer().setPaperType(mPaperType.text);
		}
		mStudent.setStatus(StudentStatus.I.text);
		mEMenuActivity.mFragmentReadPaper.isChange = true;
		mEMenuActivity.mFragmentReadPaper.uploadSingleStudentAnswerRequest(mStudent, true, "2");
	}

	/**
	 * 下一个学生
	 */
	private void nextStudent() {
		// Saves the edited answers the same way setStudentScore does when isExceedScore passes,
		// otherwise moves forward one student.
		previousOrNext = false;
		if (isUpdate) { // 有更改
			if (!isExceedScore()) {
				String answers = "";
				if (mExamination.getSubjectFlag() == null || mExamination.getSubjectFlag().equals("1")) { // 大题录入
					answers = AnswerUtil.listToAnswer(mSubList, mTopics);
				} else { // 小体录入
					answers = AnswerUtil.listOneToAnswer(mList, TopicUtil.getCurrentMaxNo(mTopics));
				}
				mStudent.getAnswer().setSubjectAnswers(answers);
				System.out.println("大题录入：" + answers);
				mStudent.getAnswer().setSubjectScores(mSubStudentScore);
				if (mPaperType != null) {
					mStudent.getAnswer().setPaperType(mPaperType.text);
				}
				mStudent.setStatus(StudentStatus.I.text);
				mEMenuActivity.mFragmentReadPaper.isChange = true;
				mEMenuActivity.mFragmentReadPaper.uploadSingleStudentAnswerRequest(mStudent, true, "2");

			}
		} else { // 没有更改
			// Without edits, the last student only gets a toast; otherwise the shared position
			// advances and the screen reloads.
			if (mEMenuActivity.mFragmentReadPaper.mCurPosition == length - 1) {
				MyToast.showLong(mContext, "答案没有修改");
			} else {
				MyToast.showLong(mContext, "下一个");
				mEMenuActivity.mFragmentReadPaper.mCurPosition++;
				int position = mEMenuActivity.mFragmentReadPaper.mCurPosition;
				Student student = mEMenuActivity.mFragmentReadPaper.mFragmentReadObj.mList.get(position).getStudent();
				mEMenuActivity.mFragmentReadPaper.mStudent = student;
				mEMenuActivity.mFragmentReadPaper.mBackupStudent = (Student) student.deepCopy();
				// 重新初始化数据
				initData();
				setData();
			}

		}

	}

	/**
	 * 判断分数是否超出总分值
	 * 
	 * @return
	 */
	private boolean isExceedScore() {
		// Returns true and shows one prompt for the first group whose score is too high, which
		// stops the save paths.
		boolean isReturn = false;
		if (mExamination.getSubjectFlag() == null || mExamination.getSubjectFlag().equals("1")) { // 大题录入
			for (int i = 0; i < mSubList.size(); i++) {
				Topic tp = (Topic) mSubList.get(i).get("subject");
				float topicTotalScore = tp.getTopicPoint();
				int startNo = tp.getTopicBegin();
				int endNo = tp.getTopicEnd();
				String score = (String) mSubList.get(i).get("answer");
				float tempScore = StringUtil.parseFloat(score, 0f);
				// In group mode each row is checked against its own topic point; a 5~8 group worth
				// 10 with answer "12" shows "第5~8题超出了总分".
				if (tempScore > topicTotalScore) {
					isReturn = true;
					PromptDialog.showSimpleDialog(mContext, "温馨提示", "第" + startNo + "~" + endNo + "题超出了总分，请重新录入");
					break;
				}
			}
		} else { // 小体录入
			for (int i = 0; i < mTopics.size(); i++) {
				// In single mode only topics of type 3 are checked, by summing their questions'
				// scores; questions 9~11 worth 6 scored 2, 2.5 and 2 total 6.5 and are flagged.
				if (mTopics.get(i).getTopicType() == 3) {

					// 判断小题的分数和大题是否超出
					int startNo = mTopics.get(i).getTopicBegin();
					int endNo = mTopics.get(i).getTopicEnd();
					// 计算此题总分
					float currentTopicTotalScore = topicTotalScore(i);
					if (currentTopicTotalScore > mTopics.get(i).getTopicPoint()) {
						isReturn = true;
						PromptDialog.showSimpleDialog(mContext, "温馨提示", "第" + startNo + "~" + endNo + "题超出了总分，请重新录入");
						break;
					}
				}
			}
		}

		return isReturn;
	}

	/**
	 * 计算此区间内的总分
	 * 
	 * @param position
	 * @return
	 */
	private float topicTotalScore(int position) {
		// Sums the single-question scores for every number in the topic's begin..end range; a
		// number with no row gives null from the map, which is passed to parseFloat with default
		// 0.
		float currentTopicTotalScore = 0f; // 当前区间的总分
		int startNo = mTopics.get(position).getTopicBegin();
		int endNo = mTopics.get(position).getTopicEnd();
		Map<Integer, String> subTopoicMap = getSubTopoicMap();
		for (int j = startNo; j <= endNo; j++) {
			String score = subTopoicMap.get(j);
			currentTopicTotalScore += StringUtil.parseFloat(score, 0f);
		}
		return currentTopicTotalScore;
	}

	/**
	 * 得到小题录入所有题目的数组
	 * 
	 * @return
	 */
	private Map<Integer, String> getSubTopoicMap() {
		// Keyed by serial number, so rows sharing a number keep the later row's answer.
		Map<Integer, String> subTopicMap = new HashMap<Integer, String>();
		for (Map<String, Object> m : mList) {
			Integer serialNumber = (Integer) m.get("serial_number");
			String score = (String) m.get("answer");
			subTopicMap.put(serialNumber, score);
		}
		return subTopicMap;
	}

	/**
	 * Advances without a bounds check, so it must only be called while a later student exists; it
	 * then swaps the shared student and reloads like the navigation buttons.
	 */
	public void setNextStudentData() {
		mEMenuActivity.mFragmentReadPaper.mCurPosition++;
		int position = mEMenuActivity.mFragmentReadPaper.mCurPosition;
		Student student = mEMenuActivity.mFragmentReadPaper.mFragmentReadObj.mList.get(position).getStudent();
		mEMenuActivity.mFragmentReadPaper.mStudent = student;
		mEMenuActivity.mFragmentReadPaper.mBackupStudent = (Student) student.deepCopy();
		// 重新初始化数据
		initData();
		setData();
	}
}
