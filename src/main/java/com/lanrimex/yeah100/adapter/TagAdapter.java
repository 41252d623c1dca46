/*
 * Shows a checkable list of tags, one row per map that holds a Tag under TAG and a Boolean under
 * IS_CHECKED. It reuses the item_pupop_class row layout and its view ids. The checkbox reflects
 * only the map's flag, so the owner must update the map and refresh the adapter for a change to
 * show.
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
import com.lanrimex.yeah100.entity.Tag;

import java.util.List;
import java.util.Map;

public class TagAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	private List<Map<String, Object>> mList = null;

	/**
	 * A map key for each row's entry, used together with IS_CHECKED by whoever fills the list.
	 */
	public static final String TAG = "tag";
	public static final String IS_CHECKED = "isChecked";

	public TagAdapter(Context context, List<Map<String, Object>> list) {
		mInflater = LayoutInflater.from(context);
		mList = list;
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
		Tag tag = (Tag) map.get(TAG);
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
		holder.pupopClassNameTv.setText(tag.getName());
		// Set on every bind so a recycled row does not keep the checkbox state of the tag it
		// showed before.
		holder.pupopCb.setChecked(isChecked);
		return convertView;
	}

	class HolderView {
		public CheckBox pupopCb;
		public TextView pupopClassNameTv;
		public LinearLayout itemLL;
	}
}
