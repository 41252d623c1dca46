/*
 * Adapter for the wrong-answer filter popup that lists question books by name. It holds the
 * caller's list and caches the name view in a holder.
 */
package com.lanrimex.yeah100.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.entity.Book;

import java.util.List;

/**
 * 错题本筛选弹窗：试题本列表，每行显示试题本名称
 */
public class ErrorSearchPupopAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Book> mList;

	public ErrorSearchPupopAdapter(Context context, List<Book> list) {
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
		HolderView holder = null;
		// New rows are inflated and tagged with a holder; recycled rows read it back from the tag.
		if (convertView == null) {
			holder = new HolderView();
			convertView = mInflater.inflate(R.layout.item_error_search_pupop,
					parent, false);
			holder.nameTv = (TextView) convertView
					.findViewById(R.id.item_error_search_pupop_name);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		// The text is set on every bind, so recycled rows never keep a previous book's name.
		holder.nameTv.setText(mList.get(position).getName());
		return convertView;
	}

	class HolderView {
		public TextView nameTv;
	}
}
