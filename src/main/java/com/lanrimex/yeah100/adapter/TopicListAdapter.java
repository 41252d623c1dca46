/*
 * Shows a list of questions for TopicListActivity, where each entry is a map holding a
 * QuestionDetails under QUESTION_DETAILS and a Boolean under IS_CHECKED. getView reads the
 * activity's mIsEdit flag to choose between a selection checkbox and a favourite icon. It fills in
 * the question text and up to eight answer options, hiding any part that is empty. A tap sends the
 * row's map and position to the activity's itemOnClick, and a long press outside edit mode calls
 * showEdit. Views are cached in HolderView, so every field is reset on each bind to clear state
 * left by a reused row.
 */
package com.lanrimex.yeah100.adapter;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.notebook.TopicListActivity;
import com.lanrimex.yeah100.entity.QuestionDetails;
import com.lanrimex.yeah100.utils.StringUtil;

import java.util.List;
import java.util.Map;

public class TopicListAdapter extends BaseAdapter {

	/**
	 * Map keys that each list entry must use; getView casts the values under them to Boolean and
	 * QuestionDetails.
	 */
	public static final String IS_CHECKED = "isChecked";
	public static final String QUESTION_DETAILS = "questionDetails";
	private TopicListActivity mActivity;
	private List<Map<String, Object>> mList;
	private LayoutInflater mInflater;

	public TopicListAdapter(TopicListActivity activity, List<Map<String, Object>> list) {
		this.mInflater = LayoutInflater.from(activity);
		this.mList = list;
		this.mActivity = activity;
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

		QuestionDetails questionDetails = (QuestionDetails) map.get(QUESTION_DETAILS);
		// Unboxed when passed to setChecked, so every entry needs a non-null Boolean under
		// IS_CHECKED.
		Boolean isChecked = (Boolean) map.get(IS_CHECKED);

		HolderView holderView;
		if (convertView == null) {
			holderView = new HolderView();

			convertView = mInflater.inflate(R.layout.item_question, parent, false);
			holderView.cb = (CheckBox) convertView.findViewById(R.id.select_item_cb);
			holderView.commonPartText = (EditText) convertView.findViewById(R.id.item_common_part_text);
			holderView.questionText = (EditText) convertView.findViewById(R.id.item_question_text);
			// The default text colors are captured once, when the row is inflated, so that each
			// later bind can restore them after a missing question has been painted red.
			holderView.questionTextColors = holderView.questionText.getTextColors();
			holderView.item_ll = (LinearLayout) convertView.findViewById(R.id.item_ll);
			// 收藏
			holderView.favoriatedIv = (ImageView) convertView.findViewById(R.id.item_favoriated);
			holderView.itemOnClickView = convertView.findViewById(R.id.item_onclick);

			holderView.answerOption1Tv = (EditText) convertView.findViewById(R.id.item_question_answer1_tv);
			holderView.answerOption2Tv = (EditText) convertView.findViewById(R.id.item_question_answer2_tv);
			holderView.answerOption3Tv = (EditText) convertView.findViewById(R.id.item_question_answer3_tv);
			holderView.answerOption4Tv = (EditText) convertView.findViewById(R.id.item_question_answer4_tv);
			holderView.answerOption5Tv = (EditText) convertView.findViewById(R.id.item_question_answer5_tv);
			holderView.answerOption6Tv = (EditText) convertView.findViewById(R.id.item_question_answer6_tv);
			holderView.answerOption7Tv = (EditText) convertView.findViewById(R.id.item_question_answer7_tv);
			holderView.answerOption8Tv = (EditText) convertView.findViewById(R.id.item_question_answer8_tv);

			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}

		// In edit mode, a favorited value that parses to 1 shows the favourite icon in place of
		// the checkbox; any other value, including one that fails to parse and so falls back to 0,
		// shows the checkbox. Outside edit mode both are hidden.
		if (mActivity.mIsEdit) {
			if (StringUtil.parseInt(questionDetails.getFavorited(), 0) == 1) {
				holderView.favoriatedIv.setVisibility(View.VISIBLE);
				holderView.cb.setVisibility(View.GONE);
			} else {
				holderView.favoriatedIv.setVisibility(View.GONE);
				holderView.cb.setVisibility(View.VISIBLE);
			}

		} else {
			holderView.cb.setVisibility(View.GONE);
			holderView.favoriatedIv.setVisibility(View.GONE);
		}

		holderView.cb.setChecked(isChecked);

		// Restores the default color first, since a reused row may still carry the red used for a
		// missing question.
		holderView.questionText.setTextColor(holderView.questionTextColors);
		// When a common part is present, it is shown above the question, and the question is
		// written as sequence number, "、" and text with no emptiness check; for example, seqNo 3
		// and text "x" give "3、x".
		if (!TextUtils.isEmpty(questionDetails.getCommonPart())) {
			holderView.commonPartText.setText(questionDetails.getCommonPart());
			holderView.commonPartText.setVisibility(View.VISIBLE);
			holderView.questionText.setText(questionDetails.getSeqNo() + "、" + questionDetails.getQuestionText());
		} else {
			holderView.commonPartText.setVisibility(View.GONE);
			// Without a common part, a question whose text is empty gets its sequence number, a
			// placeholder and red text.
			if (StringUtil.stringIsNull(questionDetails.getQuestionText())) {
				holderView.questionText.setText(questionDetails.getSeqNo() + "、（该题目还没上传）");
				holderView.questionText.setTextColor(Color.RED);
			} else {
				holderView.questionText.setText(questionDetails.getSeqNo() + "、" + questionDetails.getQuestionText());
			}
		}

		// Each of the eight options is shown only when StringUtil.stringIsNull rejects it;
		// otherwise it is set to GONE, so a reused row drops options from the question it showed
		// before.
		if (!StringUtil.stringIsNull(questionDetails.getOption1())) {
			holderView.answerOption1Tv.setVisibility(View.VISIBLE);
			holderView.answerOption1Tv.setText(questionDetails.getOption1());
		} else {
			holderView.answerOption1Tv.setVisibility(View.GONE);
		}

		if (!StringUtil.stringIsNull(questionDetails.getOption2())) {
			holderView.answerOption2Tv.setVisibility(View.VISIBLE);
			holderView.answerOption2Tv.setText(questionDetails.getOption2());
		} else {
			holderView.answerOption2Tv.setVisibility(View.GONE);
		}

		if (!StringUtil.stringIsNull(questionDetails.getOption3())) {
			holderView.answerOption3Tv.setVisibility(View.VISIBLE);
			holderView.answerOption3Tv.setText(questionDetails.getOption3());
		} else {
			holderView.answerOption3Tv.setVisibility(View.GONE);
		}

		if (!StringUtil.stringIsNull(questionDetails.getOption4())) {
			holderView.answerOption4Tv.setVisibility(View.VISIBLE);
			holderView.answerOption4Tv.setText(questionDetails.getOption4());
		} else {
			holderView.answerOption4Tv.setVisibility(View.GONE);
		}

		if (!StringUtil.stringIsNull(questionDetails.getOption5())) {
			holderView.answerOption5Tv.setVisibility(View.VISIBLE);
			holderView.answerOption5Tv.setText(questionDetails.getOption5());
		} else {
			holderView.answerOption5Tv.setVisibility(View.GONE);
		}

		if (!StringUtil.stringIsNull(questionDetails.getOption6())) {
			holderView.answerOption6Tv.setVisibility(View.VISIBLE);
			holderView.answerOption6Tv.setText(questionDetails.getOption6());
		} else {
			holderView.answerOption6Tv.setVisibility(View.GONE);
		}

		if (!StringUtil.stringIsNull(questionDetails.getOption7())) {
			holderView.answerOption7Tv.setVisibility(View.VISIBLE);
			holderView.answerOption7Tv.setText(questionDetails.getOption7());
		} else {
			holderView.answerOption7Tv.setVisibility(View.GONE);
		}

		if (!StringUtil.stringIsNull(questionDetails.getOption8())) {
			holderView.answerOption8Tv.setVisibility(View.VISIBLE);
			holderView.answerOption8Tv.setText(questionDetails.getOption8());
		} else {
			holderView.answerOption8Tv.setVisibility(View.GONE);
		}

		// Alternating backgrounds: odd positions use the double selector and even positions the
		// single.
		if ((position % 2) == 1) {
			holderView.item_ll.setBackgroundDrawable(mActivity.getResources().getDrawable(
					R.drawable.message_double_selector));
		} else {
			holderView.item_ll.setBackgroundDrawable(mActivity.getResources().getDrawable(
					R.drawable.message_single_selector));
		}

		// A new listener is attached on every bind, so it holds this bind's map and position and
		// not those of the row's earlier use.
		holderView.itemOnClickView.setOnClickListener(new MyOnClick(map, position));

		holderView.itemOnClickView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {

				// Outside edit mode, a long press switches the activity into edit mode and returns
				// true to consume the event. In edit mode it returns false, so the event is not
				// consumed.
				if (!mActivity.mIsEdit) {
					mActivity.showEdit();
					return true;
				}

				return false;
			}
		});

		return convertView;
	}

	class HolderView {
		public CheckBox cb;
		public LinearLayout item_ll;
		public ImageView favoriatedIv;
		public EditText commonPartText;
		public EditText questionText;
		public ColorStateList questionTextColors;
		public EditText answerOption1Tv;
		public EditText answerOption2Tv;
		public EditText answerOption3Tv;
		public EditText answerOption4Tv;
		public EditText answerOption5Tv;
		public EditText answerOption6Tv;
		public EditText answerOption7Tv;
		public EditText answerOption8Tv;
		public View itemOnClickView;
	}

	/**
	 * Sends a tap to the activity together with the map and position captured when the row was
	 * bound.
	 */
	class MyOnClick implements View.OnClickListener {

		private Map<String, Object> mMap;
		private int mPosition;

		public MyOnClick(Map<String, Object> map, int position) {
			this.mMap = map;
			this.mPosition = position;
		}

		@Override
		public void onClick(View v) {
			mActivity.itemOnClick(mMap, mPosition);
		}
	}
}
