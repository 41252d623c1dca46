/*
 * Renders one row per map in the list passed as subList, showing a topic range (begin and end
 * numbers) and a score text. getView casts each map's ANSWER entry to String and its SUBJECT entry
 * to Topic, so values of other types fail at runtime. Rows are recycled through a HolderView tag,
 * and every branch resets background, text colour and text.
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
import com.lanrimex.yeah100.entity.marking.Topic;
import com.lanrimex.yeah100.utils.StringUtil;

import java.util.ArrayList;
import java.util.Map;

public class FragmentStudentSubAdapter extends BaseAdapter {

	// 上下文
	private Context mContext;
	// 填充在容器中
	private LayoutInflater mInflater;
	// 源数据
	private ArrayList<Map<String, Object>> mSubList;
	public static final String SERIAL_NUMBER = "serial_number";
	public static final String ANSWER = "answer";
	public static final String SUBJECT = "subject";

	public FragmentStudentSubAdapter(Context context,
			ArrayList<Map<String, Object>> stuAnswers,
			ArrayList<Map<String, Object>> subList) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		this.mSubList = subList;
	}

	@Override
	public int getCount() {
		return mSubList.size();
	}

	@Override
	public Object getItem(int position) {
		return mSubList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView;
		Map<String, Object> stuSubjectMap = mSubList.get(position);

		// 优化listview处理
		if (convertView == null) {
			holderView = new HolderView();
			// 获得填充实例
			convertView = mInflater.inflate(
					R.layout.item_fragment_e_sub_answer, parent, false);

			holderView.studentItem = (LinearLayout) convertView
					.findViewById(R.id.e_standard_ll);
			holderView.studentStaSerialNum = (TextView) convertView
					.findViewById(R.id.e_standard_startno);
			holderView.studentEndSerialNum = (TextView) convertView
					.findViewById(R.id.e_standard_endno);
			holderView.studentScore = (TextView) convertView
					.findViewById(R.id.e_standard_answer);

			// 设置标签
			convertView.setTag(holderView);
		} else {
			// 获得标签
			holderView = (HolderView) convertView.getTag();
		}

		String stuAnswer = (String) stuSubjectMap.get(ANSWER);
		// A missing SUBJECT entry leaves subject null, and the next line then throws.
		Topic subject = (Topic) stuSubjectMap.get(SUBJECT);
		int startNo=subject.getTopicBegin();
		int endNo = subject.getTopicEnd();
		// Prefixing with "" turns the int into text; passing a bare int to setText would be read
		// as a string resource id.
		holderView.studentStaSerialNum.setText("" + startNo);
		holderView.studentEndSerialNum.setText("" + endNo);

		//如果该题学生未作答，标记为灰色背景
		if (StringUtil.stringIsNull(stuAnswer) || stuAnswer.equals(" ")) {
			holderView.studentItem.setBackgroundColor(mContext.getResources()
					.getColor(R.color.e_standard_item_null));
			holderView.studentScore.setTextColor(Color.rgb(216, 0, 5));
			holderView.studentScore.setText("");
		} else if (stuAnswer.equals("0.0分")) {
			holderView.studentItem.setBackgroundColor(mContext.getResources()
					.getColor(R.color.e_standard_iten_single));
			holderView.studentScore.setTextColor(Color.rgb(47, 166, 0));
			holderView.studentScore.setText("0.0分");
		} else {
			holderView.studentItem.setBackgroundColor(mContext.getResources()
					.getColor(R.color.e_standard_iten_single));
			holderView.studentScore.setTextColor(Color.rgb(47, 166, 0));
			holderView.studentScore.setText(stuAnswer + "分");
		}

		return convertView;
	}

	class HolderView {
		public LinearLayout studentItem = null;
		public TextView studentStaSerialNum = null;
		public TextView studentEndSerialNum = null;
		public TextView studentScore = null;

	}

}
