/*
 * Fills a ListView with objective answers, one row per Answer, showing its serial number and
 * answer text. Rows are reused through a HolderView stored as the view's tag. A row with no answer
 * gets its own background color instead of the alternating stripe.
 */
package com.lanrimex.yeah100.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.entity.marking.Answer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ObjectAnswerAdapter extends BaseAdapter {

	private Context mContext;
	private List<Answer> mList;
	private LayoutInflater mInflater;
	private ArrayList<Map<String, Object>> mStaList;

	class HolderView {
		public LinearLayout objectAnswerItem = null;
		public TextView objectNo = null;
		public TextView objectAnswer = null;
	}

	public ObjectAnswerAdapter(Context context, List<Answer> answerList,
			ArrayList<Map<String, Object>> arrayList) {
		mInflater = LayoutInflater.from(context);
		mContext = context;
		mList = answerList;
		mStaList = arrayList;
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
		Answer objectAnswer = mList.get(position);
		// A fresh row is inflated only when ListView offers no recycled view; the holder saved
		// with setTag lets later calls skip findViewById.
		if (convertView == null) {
			holderView = new HolderView();
			convertView = mInflater.inflate(R.layout.item_object_answer, parent,
					false);
			holderView.objectNo = (TextView) convertView
					.findViewById(R.id.e_topic_no);
			holderView.objectAnswer = (TextView) convertView
					.findViewById(R.id.e_object_answer);
			holderView.objectAnswerItem = (LinearLayout)convertView
					.findViewById(R.id.e_object_answer_ll);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}

		String answer = objectAnswer.getAnswer();
		int serialNumber = objectAnswer.getSerialNumber();
		
		// The serial number is turned into a string first, because setText given an int treats it
		// as a resource id.
		holderView.objectNo.setText(serialNumber + "");
		// An empty or null answer takes precedence over striping; otherwise positions 1, 3, ...
		// use e_standard_item_double and positions 0, 2, ... use e_standard_iten_single.
		if (TextUtils.isEmpty(answer)) {

			holderView.objectAnswerItem.setBackgroundColor(mContext
					.getResources().getColor(R.color.e_standard_item_null));

		} else if ((position + 1) % 2 == 0) {

			holderView.objectAnswerItem.setBackgroundColor(mContext
					.getResources().getColor(R.color.e_standard_item_double));

		} else {

			holderView.objectAnswerItem.setBackgroundColor(mContext
					.getResources().getColor(R.color.e_standard_iten_single));

		}

		// The answer text is set in every case, so an empty answer clears whatever a recycled row
		// showed before.
		holderView.objectAnswer.setText(answer);

		return convertView;
	}
}
