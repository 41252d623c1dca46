/*
 * Adapter for the user-guide list that shows each IntroductionInfo's title and content in one row.
 * It holds the caller's list and caches both text views in a holder.
 */
package com.lanrimex.yeah100.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.entity.IntroductionInfo;

import java.util.List;

/**
 * @name 使用指南 适配器：每行显示标题和内容
 */
public class FunctionIntroductionAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<IntroductionInfo> mList;

	public FunctionIntroductionAdapter(Context context, List<IntroductionInfo> list) {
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
		HolderView holderView = null;
		IntroductionInfo info = mList.get(position);
		// New rows are inflated and tagged with a holder; recycled rows read it back from the tag.
		if (convertView == null) {
			holderView = new HolderView();
			convertView = mInflater.inflate(R.layout.item_function_introduction, parent,
					false);
			holderView.titleTv = (TextView) convertView
					.findViewById(R.id.item_function_title);
			holderView.contentTv = (TextView) convertView
					.findViewById(R.id.item_function_content);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		// Both texts are set on every bind, so a recycled row never shows a previous entry's title
		// or content.
		holderView.titleTv.setText(info.getTitle());
		holderView.contentTv.setText(info.getContent());
		return convertView;
	}

	class HolderView {
		public TextView titleTv = null;// 标题
		public TextView contentTv = null;// 内容
	}

}
