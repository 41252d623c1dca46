/*
 * List adapter for a paper's standard answers. Each row shows the question's serial number and its
 * answer text. The row colour marks a blank answer and otherwise alternates between odd and even
 * positions.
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
import com.lanrimex.yeah100.entity.marking.StandardAnswer;

import java.util.List;

/**
 * 标准答案适配器
 */
public class FragmentStandardAdapter extends BaseAdapter {

	private List<StandardAnswer> mList;
	private LayoutInflater mInflater;
	private Context mContext;

	public FragmentStandardAdapter(Context context, List<StandardAnswer> list) {

		mInflater = LayoutInflater.from(context);
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {

		// The row count follows the list held by reference, so the caller must call
		// notifyDataSetChanged after changing it.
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

		StandardAnswer standardAnswer = mList.get(position);
		HolderView holderView;
		// Views are looked up once per inflated row and kept in a HolderView tag for reuse.
		if (convertView == null) {
			holderView = new HolderView();
			convertView = mInflater.inflate(R.layout.item_standard__answer,
					parent, false);
			holderView.standardNo = (TextView) convertView
					.findViewById(R.id.e_standard_no);
			holderView.standardAnswer = (TextView) convertView
					.findViewById(R.id.e_standard_answer);
			holderView.standardItem = (LinearLayout) convertView
					.findViewById(R.id.e_standard_ll);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		String answer = standardAnswer.getAnswer();
		int serialNumber = standardAnswer.getSerialNumber();
		holderView.standardNo.setText("" + serialNumber);
		// A blank answer (null or "") takes its own colour before the striping is applied;
		// otherwise position 1 gives (1+1)%2 == 0, the double colour, and position 0 the single
		// colour.
		if (TextUtils.isEmpty(answer)) {
			holderView.standardItem.setBackgroundColor(mContext.getResources()
					.getColor(R.color.e_standard_item_null));
		} else if ((position + 1) % 2 == 0) {
			holderView.standardItem.setBackgroundColor(mContext.getResources()
					.getColor(R.color.e_standard_item_double));
		} else {
			holderView.standardItem.setBackgroundColor(mContext.getResources()
					.getColor(R.color.e_standard_iten_single));
		}
		holderView.standardAnswer.setText(answer);
		return convertView;
	}

	class HolderView {
		public LinearLayout standardItem = null;
		public TextView standardNo = null;
		public TextView standardAnswer = null;
	}
}
