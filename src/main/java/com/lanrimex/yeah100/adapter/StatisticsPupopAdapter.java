/*
 * Shows a checkable list of classes, one row per map that holds a ClassSimple under CLASS and a
 * Boolean under IS_CHECKED. Each row shows the class name beside a checkbox. Check state is read
 * from the map on every bind and the adapter sets no listener. A toggle must therefore go through
 * the owner updating the map and refreshing the adapter.
 */
package com.lanrimex.yeah100.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.entity.statistics.ClassSimple;

import java.util.List;
import java.util.Map;

public class StatisticsPupopAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	private List<Map<String, Object>> mList = null;

	/**
	 * Keys that callers must use when building each row's map.
	 */
	public static final String CLASS = "class";
	public static final String IS_CHECKED = "isChecked";

	public StatisticsPupopAdapter(Context context,
			List<Map<String, Object>> list) {
		mInflater = LayoutInflater.from(context);
		mList = list;
		mContext = context;
	}

	private Context mContext = null;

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
		ClassSimple classSimple = (ClassSimple) map.get(CLASS);
		Boolean isChecked = (Boolean) map.get(IS_CHECKED);
		HolderView holder = null;
		if (convertView == null) {
			holder = new HolderView();
			convertView = mInflater.inflate(R.layout.item_pupop_class, parent,
					false);
			holder.itemLL = (LinearLayout) convertView
					.findViewById(R.id.item_ll);
			holder.pupopCb = (CheckBox) convertView
					.findViewById(R.id.item_pupop_class_cb);
			holder.pupopClassNameTv = (TextView) convertView
					.findViewById(R.id.item_pupop_class_name);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		// Name and checkbox are both rewritten on every bind, so a recycled row never keeps the
		// previous class's text or check state.
		holder.pupopClassNameTv.setText(classSimple.getName());
		holder.pupopCb.setChecked(isChecked);
		return convertView;
	}

	class HolderView {
		public CheckBox pupopCb;
		public TextView pupopClassNameTv;
		public LinearLayout itemLL;
	}
}
