/*
 * Renders the mistake-notebook question list for FragmentError, one row per map that holds a
 * QuestionDetails and a checked flag. getView reads the fragment's edit mode and selected friend
 * and the global role. These decide whether the checkbox, the student answer and the subject badge
 * appear. Every optional view has its visibility set in both directions, so recycled rows stay
 * consistent. Taps on a row's click area go back to the fragment's itemOnClick with the position.
 * The adapter never changes the list or the checked flags itself.
 */
package com.lanrimex.yeah100.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrimex.yeah100.utils.Yeah100;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.menu.FragmentError;
import com.lanrimex.yeah100.entity.QuestionDetails;
import com.lanrimex.yeah100.ui.CircleTextView;
import com.lanrimex.yeah100.ui.MyEditText;
import com.lanrimex.yeah100.utils.StringUtil;
import com.lanrimex.yeah100.utils.constant.RoleEnum;

import java.util.List;
import java.util.Map;

public class MistakeNotebookAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	private List<Map<String, Object>> mList = null;
	private FragmentError mFragment = null;

	/**
	 * Map keys that callers must use when filling the list; each map is expected to carry both
	 * entries.
	 */
	public static final String QUESTION_DETAILS = "questionDetails";
	public static final String IS_CHECKED = "isChecked";

	public MistakeNotebookAdapter(FragmentError fragment,
			List<Map<String, Object>> list) {
		mInflater = LayoutInflater.from(fragment.getActivity());
		mList = list;
		mFragment = fragment;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		Map<String, Object> map = mList.get(position);
		QuestionDetails questionDetails = (QuestionDetails) map
				.get(QUESTION_DETAILS);
		// The checked state lives in the map, not in the view. The fragment must update the map
		// and refresh the adapter for a change to show.
		Boolean isChecked = (Boolean) map.get(IS_CHECKED);
		HolderView holder = null;
		if (convertView == null) {
			holder = new HolderView();
			convertView = mInflater.inflate(R.layout.item_question, parent,
					false);
			holder.cb = (CheckBox) convertView.findViewById(R.id.select_item_cb);
			holder.commonPartText = (MyEditText) convertView
					.findViewById(R.id.item_common_part_text);
			holder.questionText = (MyEditText) convertView
					.findViewById(R.id.item_question_text);
			holder.item_ll = (LinearLayout) convertView.findViewById(R.id.item_ll);
			holder.itemOnClickView = convertView.findViewById(R.id.item_onclick);
			holder.itemAnswerOptionLL = (LinearLayout) convertView
					.findViewById(R.id.item_question_answer_option_ll);
			holder.partAnswerLL = (LinearLayout) convertView
					.findViewById(R.id.part_answer);
			holder.courseIndexOneTv = (CircleTextView) convertView
					.findViewById(R.id.course_index_one);
			holder.answerOption1Tv = (EditText) convertView
					.findViewById(R.id.item_question_answer1_tv);
			holder.answerOption2Tv = (EditText) convertView
					.findViewById(R.id.item_question_answer2_tv);
			holder.answerOption3Tv = (EditText) convertView
					.findViewById(R.id.item_question_answer3_tv);
			holder.answerOption4Tv = (EditText) convertView
					.findViewById(R.id.item_question_answer4_tv);
			holder.answerOption5Tv = (EditText) convertView
					.findViewById(R.id.item_question_answer5_tv);
			holder.answerOption6Tv = (EditText) convertView
					.findViewById(R.id.item_question_answer6_tv);
			holder.answerOption7Tv = (EditText) convertView
					.findViewById(R.id.item_question_answer7_tv);
			holder.answerOption8Tv = (EditText) convertView
					.findViewById(R.id.item_question_answer8_tv);
			holder.studentAnswerTv = (TextView) convertView
					.findViewById(R.id.question_student_answer);
			holder.standardAnswerTv = (TextView) convertView
					.findViewById(R.id.question_standard_answer);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		// mIsEdit is read on each bind, so switching edit mode needs a notifyDataSetChanged before
		// visible rows show or hide their checkboxes.
		if (mFragment.mIsEdit) {
			holder.cb.setVisibility(View.VISIBLE);
		} else {
			holder.cb.setVisibility(View.GONE);
		}
		// Reset to visible first because the branches below may hide it, and a recycled row could
		// still be hidden from its previous question.
		holder.courseIndexOneTv.setVisibility(View.VISIBLE);
		holder.cb.setChecked(isChecked);
		// 共同部分的文本是否显示
		if (!TextUtils.isEmpty(questionDetails.getCommonPart())) {
			holder.commonPartText.setText(questionDetails.getCommonPart());
			holder.commonPartText.setVisibility(View.VISIBLE);
		} else {
			holder.commonPartText.setVisibility(View.GONE);
		}
		// 题目内容
		holder.questionText.setText(questionDetails.getSeqNo() + "、"
				+ questionDetails.getQuestionText());
		// The option container is hidden on every row, even though the option views inside it are
		// still filled in below.
		holder.itemAnswerOptionLL.setVisibility(View.GONE);
		// 根据type判断是否显示答案部分
		if (questionDetails.getType() != null
				&& questionDetails.getType().equals("3")) {
			// Type "3" hides the answer section; a null type counts as not "3" and shows it.
			holder.partAnswerLL.setVisibility(View.GONE);
		} else {
			holder.partAnswerLL.setVisibility(View.VISIBLE);
		}
		// friendId stays null unless the fragment has a selected friend.
		String friendId = null;
		if (mFragment.mSelectedFriend != null) {
			friendId = mFragment.mSelectedFriend.getId();
		}
		
		// A teacher with no friend selected sees the question-library root name as the badge and
		// no student answer. Every other case, including a teacher viewing a friend, shows the
		// notebook root name and the student's answer.
		if (friendId == null && Yeah100.mRoleEnum == RoleEnum.TEACHER) {// 如果是老师的话
			holder.studentAnswerTv.setVisibility(View.GONE);
			if (!StringUtil.stringIsNull(questionDetails
					.getQuestionLibRootName())) {
				// The badge is the first character after trimming; e.g. "  Physics" becomes "P".
				holder.courseIndexOneTv.setText(questionDetails
						.getQuestionLibRootName().trim().substring(0, 1));
			} else {
				holder.courseIndexOneTv.setVisibility(View.GONE);
			}
		} else {
			if (!StringUtil.stringIsNull(questionDetails
					.getMistakeNotebookRootName())) {
				holder.courseIndexOneTv.setText(questionDetails
						.getMistakeNotebookRootName().trim().substring(0, 1));
			} else {
				holder.courseIndexOneTv.setVisibility(View.GONE);
			}
			// 学生做的答案
			holder.studentAnswerTv.setVisibility(View.VISIBLE);
			// String concatenation turns a null answer into the text "null"; the standard answer
			// below works the same way.
			holder.studentAnswerTv.setText("你的答案:"
					+ questionDetails.getAnswer());
		}
		// 标准答案
		holder.standardAnswerTv.setText("正确答案:"
				+ questionDetails.getStandardAnswer());
		// 1-8 个答案选项
		if (!StringUtil.stringIsNull(questionDetails.getOption1())) {
			holder.answerOption1Tv.setVisibility(View.VISIBLE);
			holder.answerOption1Tv.setText(questionDetails.getOption1());
		} else {
			holder.answerOption1Tv.setVisibility(View.GONE);
		}

		if (!StringUtil.stringIsNull(questionDetails.getOption2())) {
			holder.answerOption2Tv.setVisibility(View.VISIBLE);
			holder.answerOption2Tv.setText(questionDetails.getOption2());
		} else {
			holder.answerOption2Tv.setVisibility(View.GONE);
		}

		if (!StringUtil.stringIsNull(questionDetails.getOption3())) {
			holder.answerOption3Tv.setVisibility(View.VISIBLE);
			holder.answerOption3Tv.setText(questionDetails.getOption3());
		} else {
			holder.answerOption3Tv.setVisibility(View.GONE);
		}

		if (!StringUtil.stringIsNull(questionDetails.getOption4())) {
			holder.answerOption4Tv.setVisibility(View.VISIBLE);
			holder.answerOption4Tv.setText(questionDetails.getOption4());
		} else {
			holder.answerOption4Tv.setVisibility(View.GONE);
		}

		if (!StringUtil.stringIsNull(questionDetails.getOption5())) {
			holder.answerOption5Tv.setVisibility(View.VISIBLE);
			holder.answerOption5Tv.setText(questionDetails.getOption5());
		} else {
			holder.answerOption5Tv.setVisibility(View.GONE);
		}

		if (!StringUtil.stringIsNull(questionDetails.getOption6())) {
			holder.answerOption6Tv.setVisibility(View.VISIBLE);
			holder.answerOption6Tv.setText(questionDetails.getOption6());
		} else {
			holder.answerOption6Tv.setVisibility(View.GONE);
		}

		if (!StringUtil.stringIsNull(questionDetails.getOption7())) {
			holder.answerOption7Tv.setVisibility(View.VISIBLE);
			holder.answerOption7Tv.setText(questionDetails.getOption7());
		} else {
			holder.answerOption7Tv.setVisibility(View.GONE);
		}

		if (!StringUtil.stringIsNull(questionDetails.getOption8())) {
			holder.answerOption8Tv.setVisibility(View.VISIBLE);
			holder.answerOption8Tv.setText(questionDetails.getOption8());
		} else {
			holder.answerOption8Tv.setVisibility(View.GONE);
		}

		// 判断选项的选中背景色
		if (position % 2 == 1) {
			holder.item_ll.setBackgroundDrawable(mFragment.getResources()
					.getDrawable(R.drawable.message_double_selector));
		} else {
			holder.item_ll.setBackgroundDrawable(mFragment.getResources()
					.getDrawable(R.drawable.message_single_selector));
		}
		// A new listener is made on each bind and captures the current position. A recycled click
		// view therefore reports the row it now shows, not the one it was inflated for.
		holder.itemOnClickView.setOnClickListener(new MyOnClick(position));
		return convertView;
	}

	class HolderView {
		public MyEditText commonPartText;
		public MyEditText questionText;
		public EditText answerOption1Tv;
		public EditText answerOption2Tv;
		public EditText answerOption3Tv;
		public EditText answerOption4Tv;
		public EditText answerOption5Tv;
		public EditText answerOption6Tv;
		public EditText answerOption7Tv;
		public EditText answerOption8Tv;
		public LinearLayout itemAnswerOptionLL;
		public LinearLayout partAnswerLL;
		public CircleTextView courseIndexOneTv;
		public TextView studentAnswerTv;
		public TextView standardAnswerTv;
		public LinearLayout item_ll;
		public View itemOnClickView;
		public CheckBox cb;
	}

	/**
	 * Carries only the position; mapping it back to an item is left to the fragment's itemOnClick.
	 */
	class MyOnClick implements View.OnClickListener {
		private int mPosition;

		public MyOnClick(int position) {
			mPosition = position;
		}

		@Override
		public void onClick(View v) {
			mFragment.itemOnClick(mPosition);
		}

	}
}
