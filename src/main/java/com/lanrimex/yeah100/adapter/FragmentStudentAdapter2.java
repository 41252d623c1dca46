/*
 * Shows one row per ObjectAnswer with its sequence number and the student's answer, colouring the
 * answer by its correctness flag. The row background marks unanswered items and otherwise
 * alternates by position. Rows are recycled through a HolderView tag, which also remembers the
 * layout's original answer colours so they can be restored.
 */
package com.lanrimex.yeah100.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.entity.statistics.ObjectAnswer;
import com.lanrimex.yeah100.utils.StringUtil;

import java.util.List;

public class FragmentStudentAdapter2 extends BaseAdapter {

	// 上下文
	private Context mContext;
	// 填充在容器中
	private LayoutInflater mInflater;
	// 源数据
	private List<ObjectAnswer> mList;

	public FragmentStudentAdapter2(Context mContext,
			List<ObjectAnswer> list) {
		this.mContext = mContext;
		this.mInflater = LayoutInflater.from(mContext);
		this.mList = list;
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
		HolderView holderView;
		ObjectAnswer oAnswer = mList.get(position);

		// 优化listview处理
		if (convertView == null) {
			holderView = new HolderView();
			// 获得填充实例
			convertView = mInflater.inflate(
					R.layout.item_fragment_e_answer_a, parent, false);
			holderView.standardItem = (LinearLayout) convertView
					.findViewById(R.id.e_standard_ll);
			holderView.standardXuhao = (TextView) convertView
					.findViewById(R.id.e_standard_xuhao);
			holderView.standardAnswer = (TextView) convertView
					.findViewById(R.id.e_standard_answer);
			// Captured right after inflation, before any setTextColor call, so it holds the
			// layout's own colours even after this view has been recoloured and recycled.
			holderView.defaultAnswerColors = holderView.standardAnswer
					.getTextColors();
			// 设置标签
			convertView.setTag(holderView);
		} else {
			// 获得标签
			holderView = (HolderView) convertView.getTag();
		}

		// 如果该题学生未作答，标记为灰色背景
		String stuAnswer = oAnswer.getAnswer();
		String queSeral = oAnswer.getSeqNo();
		holderView.standardXuhao.setText(queSeral);

		// The unanswered colour wins over striping. Otherwise position 1 gives (1+1)%2 == 0 and
		// takes the double colour, while positions 0, 2 and 4 take the single colour.
		if (StringUtil.stringIsNull(stuAnswer)) {
			holderView.standardItem.setBackgroundColor(mContext.getResources()
					.getColor(R.color.e_standard_item_null));
		} else if ((position + 1) % 2 == 0) {
			holderView.standardItem.setBackgroundColor(mContext.getResources()
					.getColor(R.color.e_standard_item_double));
		} else {
			holderView.standardItem.setBackgroundColor(mContext.getResources()
					.getColor(R.color.e_standard_iten_single));
		}

		// The correctness colour is set only when both the answer and the correctness flag are
		// present; otherwise the layout's default text colour is restored.
		if (stuAnswer == null || oAnswer.getIsCorrect() == null) {
			holderView.standardAnswer.setTextColor(holderView.defaultAnswerColors);

		} else if (oAnswer.getIsCorrect().equals("1")) {
			holderView.standardAnswer.setTextColor(Color.rgb(47, 166, 0));
		} else if (oAnswer.getIsCorrect().equals("2")) {
			holderView.standardAnswer.setTextColor(Color.rgb(255, 180, 0));
		} else {
			holderView.standardAnswer.setTextColor(Color.rgb(216, 0, 5));
		}

		// A null answer leaves the answer cell empty.
		holderView.standardAnswer.setText(stuAnswer);

		return convertView;
	}

	class HolderView {
		public LinearLayout standardItem = null;
		public TextView standardXuhao = null;
		public TextView standardAnswer = null;
		public ColorStateList defaultAnswerColors = null;

	}

}
