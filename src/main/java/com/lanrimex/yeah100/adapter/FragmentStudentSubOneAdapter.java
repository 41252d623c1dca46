/*
 * Renders one row per student answer map, showing its serial number and a score with a unit
 * suffix. Only the stuAnswers list is kept. Each map must hold an Integer under SERIAL_NUMBER and
 * a String under ANSWER. It inflates the same answer-row layout as FragmentStudentAdapter2 and
 * recycles rows through a HolderView tag.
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
import com.lanrimex.yeah100.utils.StringUtil;

import java.util.ArrayList;
import java.util.Map;

public class FragmentStudentSubOneAdapter extends BaseAdapter {

	// 上下文
	private Context mContext;
	// 填充在容器中
	private LayoutInflater mInflater;
	// 源数据
	private ArrayList<Map<String, Object>> stuAnswers;
	public static final String SERIAL_NUMBER = "serial_number";
	public static final String ANSWER = "answer";

	public FragmentStudentSubOneAdapter(Context context,
			ArrayList<Map<String, Object>> stuAnswers,
			ArrayList<Map<String, Object>> subList) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		// getCount, getItem and getView all read from this list.
		this.stuAnswers = stuAnswers;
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
		Map<String, Object> stuSubjectMap = stuAnswers.get(position);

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
			// 设置标签
			convertView.setTag(holderView);
		} else {
			// 获得标签
			holderView = (HolderView) convertView.getTag();
		}

		// 如果该题学生未作答，标记为灰色背景
		String stuAnswer = (String) stuSubjectMap.get(ANSWER);
		// Auto-unboxing: a missing SERIAL_NUMBER entry throws NullPointerException, and a
		// non-Integer value throws ClassCastException.
		int serialNumber = (Integer) stuSubjectMap.get(SERIAL_NUMBER);
		// The "" prefix makes setText take text rather than treating the int as a resource id.
		holderView.standardXuhao.setText("" + serialNumber);

		// Null, empty or a single space counts as unanswered, which gives the unanswered
		// background and empty text.
		if (StringUtil.stringIsNull(stuAnswer) || stuAnswer.equals(" ")) {
			holderView.standardItem.setBackgroundColor(mContext.getResources()
					.getColor(R.color.e_standard_item_null));
			holderView.standardAnswer.setTextColor(Color.rgb(216, 0, 5));
			holderView.standardAnswer.setText("");
		} else if (stuAnswer.equals("0.0")) {
			holderView.standardItem.setBackgroundColor(mContext.getResources()
					.getColor(R.color.e_standard_iten_single));
			holderView.standardAnswer.setTextColor(Color.rgb(47, 166, 0));
			holderView.standardAnswer.setText("0.0分");
		} else {
			holderView.standardItem.setBackgroundColor(mContext.getResources()
					.getColor(R.color.e_standard_iten_single));
			holderView.standardAnswer.setTextColor(Color.rgb(47, 166, 0));
			holderView.standardAnswer.setText(stuAnswer + "分");
		}

		return convertView;
	}

	class HolderView {
		public LinearLayout standardItem = null;
		public TextView standardXuhao = null;
		public TextView standardAnswer = null;

	}

}
