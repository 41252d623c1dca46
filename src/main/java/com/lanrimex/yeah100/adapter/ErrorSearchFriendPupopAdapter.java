/*
 * Adapter for the wrong-answer filter popup that lists friends, one name per row. It holds the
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
import com.lanrimex.yeah100.entity.Friend;

import java.util.List;

/**
 * 错题本筛选弹窗：好友列表，每行显示好友昵称（没有昵称时显示名字）
 */
public class ErrorSearchFriendPupopAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Friend> mList;

	public ErrorSearchFriendPupopAdapter(Context context, List<Friend> list) {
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
		// New rows are inflated and tagged with a holder; recycled rows read it back from the tag.
		HolderView holder = null;
		if (convertView == null) {
			holder = new HolderView();
			convertView = mInflater.inflate(
					R.layout.item_error_search_friend_pupop, parent, false);
			holder.nameTv = (TextView) convertView
					.findViewById(R.id.item_error_search_friend_name);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}
		Friend friend = mList.get(position);
		// Only a null nickname falls back to the name; an empty nickname is shown as an empty row.
		holder.nameTv.setText(friend.getNickNname() != null ? friend
				.getNickNname() : friend.getName());
		return convertView;
	}

	class HolderView {
		public TextView nameTv;
	}
}
