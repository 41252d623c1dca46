/*
 * Builds the rows of a table of subjective questions, showing each question's number range, name,
 * full score, and average, highest and lowest scores. Rows are inflated once and reused through a
 * view holder. Each bind copies the SubjectiveTopic's values into the row's text fields and gives
 * the row one of two alternating background selectors by position.
 */
package com.lanrimex.yeah100.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.entity.statistics.SubjectiveTopic;

import java.util.List;

public class ErrorSubjectiveAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<SubjectiveTopic> mList;
	/**
	 * Used only to load the two background drawables.
	 */
	private Context mContext;

	public ErrorSubjectiveAdapter(Context context, List<SubjectiveTopic> list) {
		mInflater = LayoutInflater.from(context);
		mList = list;
		mContext = context;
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

		SubjectiveTopic subjectiveTopic = mList.get(position);

		HolderView holderView = null;
		if (convertView == null) {
			holderView = new HolderView();
			convertView = mInflater.inflate(R.layout.item_error_subjective, parent, false);
			
			holderView.itemLL = (LinearLayout) convertView.findViewById(R.id.item_ll);

			holderView.topicNoTv = (TextView) convertView.findViewById(R.id.error_subjective_no);

			holderView.nameTv = (TextView) convertView.findViewById(R.id.error_subjective_name);
			
			holderView.standardScoreTv = (TextView) convertView.findViewById(R.id.error_subjective_standard_score);
			
			holderView.avgScoreTv = (TextView) convertView.findViewById(R.id.error_subjective_avg_score);

			holderView.maxScoreTv = (TextView) convertView.findViewById(R.id.error_subjective_max_score);

			holderView.minScoreTv = (TextView) convertView
					.findViewById(R.id.error_subjective_min_score);

			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		
		// Shows the range of question numbers the topic covers, joined by "~". For example, begin
		// 3 and end 5 give "3~5".
		holderView.topicNoTv.setText(subjectiveTopic.getBegin() + "~" + subjectiveTopic.getEnd());
		holderView.nameTv.setText(subjectiveTopic.getTopicName());
		// The scores are passed straight to setText as returned by the topic, with no formatting
		// here.
		holderView.standardScoreTv.setText(subjectiveTopic.getStandardScore());
		holderView.avgScoreTv.setText(subjectiveTopic.getAvgScore());
		holderView.maxScoreTv.setText(subjectiveTopic.getHighestScore());
		holderView.minScoreTv.setText(subjectiveTopic.getLowestScore());
		
		// Odd positions use the double selector and even positions the single one. Both cases are
		// always set, so a recycled row never keeps the wrong background.
		if (position % 2 == 1) {
			holderView.itemLL.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.message_double_selector));  
		} else {
			holderView.itemLL.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.message_single_selector));
		}

		return convertView;
	}

	class HolderView {

		public LinearLayout itemLL = null;
		public TextView topicNoTv = null;
		public TextView nameTv = null;
		public TextView standardScoreTv = null;
		public TextView avgScoreTv = null;
		public TextView maxScoreTv = null;
		public TextView minScoreTv = null;
	}

}
