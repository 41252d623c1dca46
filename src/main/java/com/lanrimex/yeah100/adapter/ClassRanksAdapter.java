/*
 * List adapter for the rank-limit filter in TeacherStatisticsActivity. Each row shows a
 * ClassRanksModel's maximum rank. A tap flips that model's checked flag in the shared list,
 * redraws the list, and writes the rank into the activity's mClassRanksEt field. getView colours
 * each row by its checked flag.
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
import com.lanrimex.yeah100.act.statistics.TeacherStatisticsActivity;
import com.lanrimex.yeah100.entity.statistics.ClassRanksModel;
import com.lanrimex.yeah100.utils.MyToast;

import java.util.List;

/**
 * 排名筛选adapter
 */
public class ClassRanksAdapter extends BaseAdapter{
	private Context mContext;
	private TeacherStatisticsActivity mActivity;
	private List<ClassRanksModel> mList;
	
	private LayoutInflater mInflater;
	
	/**
	 * The list reference is stored as given, so checked flags changed by taps land in the caller's
	 * own list.
	 */
	public ClassRanksAdapter(Context context, TeacherStatisticsActivity activity, List<ClassRanksModel> list) {
		mContext = context;
		mList = list;
		mActivity = activity;
		mInflater = LayoutInflater.from(context);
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
		// The id is the row position, with no id of its own taken from the model.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ClassRanksModel classRanksModel = mList.get(position);
		final boolean isChecked = classRanksModel.isChecked();
		ViewHolder holder;
		// A recycled row reuses its ViewHolder from the tag, so findViewById runs only once for
		// each inflated row.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_statistics_filter_selected, parent, false);
			holder.mItemLl = (LinearLayout) convertView.findViewById(R.id.statistics_drawer_item_ll);
			holder.mItemTv = (TextView) convertView.findViewById(R.id.statistics_drawer_list_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The row shows the rank limit that a tap writes into the filter field.
		holder.mItemTv.setText("" + classRanksModel.getClassRanks().getMaxRank());
		// The click listener is attached each time the row is bound, with the position being shown.
		holder.mItemLl.setOnClickListener(new MyOnClickListener(holder, position));
		// Both branches set a background because a recycled row would otherwise keep the colour of
		// the row it last showed.
		if (isChecked) {
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.statistics_drawer_item_selector));
		} else {
			convertView.setBackgroundResource(R.drawable.selector_drawer_list);
		}
		return convertView;
	}
	
	public class ViewHolder {
		private LinearLayout mItemLl;
		private TextView mItemTv;
	}
	
	class MyOnClickListener implements View.OnClickListener {
		private ViewHolder holder;
		private int position;
		
		public MyOnClickListener(ViewHolder holder, int position) {
			this.holder = holder;
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.statistics_drawer_item_ll:
				// 切换选中状态
				boolean isChecked = mList.get(position).isChecked();
				if (isChecked) {
					mList.get(position).setIsChecked(!isChecked);
					MyToast.showShort(mContext, "哈哈哈");
				} else {
					MyToast.showShort(mContext, "呵呵呵");
					mList.get(position).setIsChecked(!isChecked);
				}
				// Redraws the rows so getView shows the changed background before the rank is
				// copied into the activity's field.
				notifyDataSetChanged();
				mActivity.mClassRanksEt.setText("" + mList.get(position).getClassRanks().getMaxRank());
				break;
			}
		}

	}		
}
