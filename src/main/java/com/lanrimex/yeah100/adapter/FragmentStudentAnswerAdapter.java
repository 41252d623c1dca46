/*
 * Answer grid for one student's objective questions. Each cell shows a question number and the
 * trimmed answer. The background is grey for a blank answer and otherwise alternates. When a
 * standard-answer list is supplied, the text colour compares the answer with the standard for that
 * question number: exact match is green, a strict subset is orange, anything else is red. A blank
 * answer or a missing standard gives black.
 */
package com.lanrimex.yeah100.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.utils.AnswerUtil;
import com.lanrimex.yeah100.utils.StringUtil;

import java.util.List;
import java.util.Map;

/**
 * 学生客观题答案表格：每格题号和学生的答案（行为 Map，"serial_number" 为 Integer，"answer" 为字母）。
 * 有标准答案列表（同样的 Map）时按对错着色：全对绿色，少选橙色，错误红色；未作答灰色背景。
 */
public class FragmentStudentAnswerAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Each row map must hold an Integer under SERIAL_NUMBER and a non-null String under ANSWER;
	 * getView casts both without checks.
	 */
	private List<Map<String, Object>> stuAnswers;
	/**
	 * May be null, in which case every answer stays black.
	 */
	private List<Map<String, Object>> staAnswers;

	public static final String SERIAL_NUMBER = "serial_number";
	public static final String ANSWER = "answer";

	public FragmentStudentAnswerAdapter(Context context,
			List<Map<String, Object>> stuAnswers,
			List<Map<String, Object>> staAnswers) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.stuAnswers = stuAnswers;
		this.staAnswers = staAnswers;
	}

	@Override
	public int getCount() {
		return stuAnswers.size();
	}

	@Override
	public Object getItem(int position) {
		return stuAnswers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView;
		if (convertView == null) {
			holderView = new HolderView();
			convertView = mInflater.inflate(R.layout.item_fragment_e_answer_a, parent, false);
			holderView.standardItem = (LinearLayout) convertView.findViewById(R.id.e_standard_ll);
			holderView.standardXuhao = (TextView) convertView.findViewById(R.id.e_standard_xuhao);
			holderView.standardAnswer = (TextView) convertView.findViewById(R.id.e_standard_answer);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}

		Map<String, Object> map = stuAnswers.get(position);
		int serialNumber = (Integer) map.get(SERIAL_NUMBER);
		String stuAnswer = ((String) map.get(ANSWER)).trim();
		holderView.standardXuhao.setText("" + serialNumber);
		holderView.standardAnswer.setText(stuAnswer);

		// 未作答：灰色背景；其余隔行着色
		if (StringUtil.stringIsNull(stuAnswer)) {
			holderView.standardItem.setBackgroundColor(mContext.getResources().getColor(R.color.e_standard_item_null));
		} else if ((position + 1) % 2 == 0) {
			holderView.standardItem.setBackgroundColor(mContext.getResources().getColor(R.color.e_standard_item_double));
		} else {
			holderView.standardItem.setBackgroundColor(mContext.getResources().getColor(R.color.e_standard_iten_single));
		}

		String staAnswer = getStandardAnswer(serialNumber);
		if (staAnswer == null || StringUtil.stringIsNull(stuAnswer)) {
			holderView.standardAnswer.setTextColor(mContext.getResources().getColor(R.color.text_black));
		} else if (stuAnswer.equals(staAnswer)) {
			holderView.standardAnswer.setTextColor(Color.rgb(47, 166, 0));
		} else if ((AnswerUtil.answerToInt(staAnswer) & AnswerUtil.answerToInt(stuAnswer)) == AnswerUtil.answerToInt(stuAnswer)) {
			holderView.standardAnswer.setTextColor(Color.rgb(255, 180, 0));
		} else {
			holderView.standardAnswer.setTextColor(Color.rgb(216, 0, 5));
		}
		return convertView;
	}

	/** 该题的标准答案，没有标准答案列表或没有该题时为 null */
	private String getStandardAnswer(int serialNumber) {
		if (staAnswers == null) {
			return null;
		}
		// Linear scan per cell; the first map with a matching number wins, so duplicate numbers
		// use the earliest entry.
		for (Map<String, Object> m : staAnswers) {
			// The null check comes first so a map without a number is skipped instead of failing
			// on unboxing.
			if (m.get(SERIAL_NUMBER) != null && (Integer) m.get(SERIAL_NUMBER) == serialNumber) {
				String answer = (String) m.get(ANSWER);
				return answer == null ? null : answer.trim();
			}
		}
		return null;
	}

	class HolderView {
		public LinearLayout standardItem = null;
		public TextView standardXuhao = null;
		public TextView standardAnswer = null;
	}
}
