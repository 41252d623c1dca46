/*
 * Binds a list of Message entities to list rows that show the text, date, a type badge and a read
 * or unread style. getView reuses recycled rows through a HolderView stored as the view tag. It
 * then rewrites every styled property, so nothing from the message a row showed before carries
 * over. The badge background and label come from comparing the message type with the MessageType
 * constants, and a read message then swaps that background.
 */
package com.lanrimex.yeah100.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.entity.Message;
import com.lanrimex.yeah100.util.constant.MessageType;

import java.util.List;

public class MessageAdapter extends BaseAdapter {

	private LayoutInflater mInflater = null;
	/**
	 * Held by reference, so getCount, getItem and getView all see later changes to the caller's
	 * list once the adapter is refreshed.
	 */
	private List<Message> mMessages = null;

	private Context mContext = null;

	public MessageAdapter(Context context, List<Message> messages) {
		mInflater = LayoutInflater.from(context);
		mMessages = messages;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mMessages.size();
	}

	@Override
	public Object getItem(int position) {
		return mMessages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id only matches its message while the list order
		// stays the same.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Message message = mMessages.get(position);
		HolderView holder = null;
		// The view lookups run only when a fresh row is inflated; a recycled row brings its holder
		// back through getTag.
		if (convertView == null) {
			holder = new HolderView();
			convertView = mInflater.inflate(R.layout.item_message_home, parent,
					false);
			holder.itemLL = (LinearLayout) convertView.findViewById(R.id.item_ll);
			holder.messageTitleTv = (TextView) convertView
					.findViewById(R.id.message_title);
			holder.messageTypeTv = (TextView) convertView
					.findViewById(R.id.message_type);
			holder.messageDate = (TextView) convertView
					.findViewById(R.id.message_date);
			convertView.setTag(holder);
		} else {
			holder = (HolderView) convertView.getTag();
		}

		holder.messageTitleTv.setText(message.text);
		holder.messageDate.setText(message.date);
		// bg is reassigned in every branch below; message.type must be non-null because equals is
		// called on it.
		Drawable bg;
		//消息的种类的选择
		if (message.type.equals(MessageType.EXAMINATION.type)) {// 考试消息
			bg = mContext.getResources().getDrawable(R.drawable.message_type1);
			holder.messageTypeTv.setBackgroundDrawable(bg);
			holder.messageTypeTv.setText(MessageType.EXAMINATION.typeText);
		} else if (message.type.equals(MessageType.SYSTEM.type)) {// 系统消息
			bg = mContext.getResources().getDrawable(R.drawable.message_type3);
			holder.messageTypeTv.setBackgroundDrawable(bg);
			holder.messageTypeTv.setText(MessageType.SYSTEM.typeText);
		} else if (message.type.equals(MessageType.FRIEND.type)) {//好友关联的消息提示
			bg = mContext.getResources().getDrawable(R.drawable.message_type2);
			holder.messageTypeTv.setBackgroundDrawable(bg);
			holder.messageTypeTv.setText(MessageType.FRIEND.typeText);
		}else if (message.type.equals(MessageType.EXAMINATION_SHARE.type)) {//考试分享的接受给分享者 
			bg = mContext.getResources().getDrawable(R.drawable.message_type2);
			holder.messageTypeTv.setBackgroundDrawable(bg);
			holder.messageTypeTv.setText(MessageType.EXAMINATION_SHARE.typeText);
		} else {
			// A type matching none of the four constants gets the same background as friend
			// messages and the generic label "消息".
			bg = mContext.getResources().getDrawable(R.drawable.message_type2);
			holder.messageTypeTv.setBackgroundDrawable(bg);
			holder.messageTypeTv.setText("消息");
		}
		//判读背景的点击,与消息颜色
		if (position % 2 == 1) {
			// Odd positions take the double selector and even ones the single one; e.g. position 3
			// gives 3 % 2 = 1, so the double selector.
			holder.itemLL.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.message_double_selector));
		}else{
			holder.itemLL.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.message_single_selector));
		}
		//未读加黑，否则不加
		if (message.messageRead.equals("0")) {
			// Only "0" counts as unread; any other value is styled as read. Both branches set size
			// and fake bold, because a recycled row may still carry the other style.
			holder.messageTitleTv.setTextSize(18);
			holder.messageTitleTv.getPaint().setFakeBoldText(true);
		} else {
			// This runs after the type selection, so a read message's badge always ends with
			// message_type4 whatever its type; only the label still shows the type.
			bg = mContext.getResources().getDrawable(R.drawable.message_type4);
			holder.messageTypeTv.setBackgroundDrawable(bg);
			holder.messageTitleTv.setTextSize(15);
			holder.messageTitleTv.getPaint().setFakeBoldText(false);
		}

		return convertView;
	}

	/**
	 * Keeps a row's child views so findViewById runs once per inflated row instead of on every
	 * bind.
	 */
	class HolderView {
		public TextView messageTitleTv = null;
		public TextView messageTypeTv = null;
		public TextView messageDate = null;
		public LinearLayout itemLL = null;
	}
}
