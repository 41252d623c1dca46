/*
 * Lists NewFriend entries with a portrait, names, motto and an action area that depends on each
 * friend's status. When built with an AddFriendActivity, the adapter keeps that activity, writes
 * its isAddFriend flag while binding rows, and forwards taps on the action button to
 * addFriendRequest or acceptFriendRequest. When built with a plain Context, the button still
 * appears but taps do nothing. Portraits load through a Volley ImageLoader that sends BaseRequest
 * headers, and rows are recycled through a HolderView tag.
 */
package com.lanrimex.yeah100.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.ext.ImageLoader; // Volley's ImageLoader with setHeaders(Map), stubs/lib
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.http.ImageRequest;
import com.lanrimex.yeah100.act.setting.AddFriendActivity;
import com.lanrimex.yeah100.entity.NewFriend;
import com.lanrimex.yeah100.utils.BitmapCache;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.StringUtil;
import com.lanrimex.yeah100.util.http.BaseRequest;
import com.lanrimex.yeah100.http.HttpURL;

import java.util.List;

/**
 * @name 新朋友 适配器
 */
public class FriendAdapter extends BaseAdapter implements View.OnClickListener {
	private LayoutInflater mInflater;
	private List<NewFriend> mList;
	// 上下文
	private Context mContext;
	/**
	 * Null when the Context constructor was used. getView checks it before showing the added
	 * label, writing the flag, or handling taps.
	 */
	private AddFriendActivity mActivity = null;
	private Drawable acceptDrawable = null;// 添加好友背景
	private int acceptedColor = 0;// 已添加背景
	// 网络请求队列
	private RequestQueue mQueue;
	private ImageLoader mLoader;

	/**
	 * Both constructors set up the same loader and resources; only this one keeps the activity for
	 * callbacks.
	 */
	public FriendAdapter(AddFriendActivity context, List<NewFriend> list) {
		mInflater = LayoutInflater.from(context);
		mList = list;
		this.mContext = context;
		this.mActivity = context;
		// 获取网络请求队列
		mQueue = ImageRequest.sharedQueue(mContext);
		mLoader = new ImageLoader(mQueue, new BitmapCache());
		mLoader.setHeaders(new BaseRequest().addRequestHeader());
		acceptedColor = mContext.getResources().getColor(
				R.color.user_setting_new_friend_msg);
		acceptDrawable = mContext.getResources().getDrawable(
				R.drawable.button_green_selector);
	}

	/**
	 * Without an activity, rows still render, but status "0" hides its label and action taps are
	 * ignored.
	 */
	public FriendAdapter(Context context, List<NewFriend> list) {
		mInflater = LayoutInflater.from(context);
		mList = list;
		this.mContext = context;
		// 获取网络请求队列
		mQueue = ImageRequest.sharedQueue(mContext);
		mLoader = new ImageLoader(mQueue, new BitmapCache());
		mLoader.setHeaders(new BaseRequest().addRequestHeader());
		acceptedColor = mContext.getResources().getColor(
				R.color.user_setting_new_friend_msg);
		acceptDrawable = mContext.getResources().getDrawable(
				R.drawable.button_green_selector);
	}

	// 绘制Item的个数
	@Override
	public int getCount() {
		return mList.size();
	}

	// 获取某一位置的数据
	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	// 获取唯一标识
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView = null;
		final NewFriend newFriend = mList.get(position);
		if (convertView == null) {
			holderView = new HolderView();
			convertView = mInflater.inflate(R.layout.item_new_friend, parent,
					false);
			holderView.portraitLv = (ImageView) convertView
					.findViewById(R.id.item_friend_portrait);
			holderView.nameTv = (TextView) convertView
					.findViewById(R.id.item_new_friend_name);
			holderView.nicknameTv = (TextView) convertView
					.findViewById(R.id.item_new_friend_nickname);
			holderView.messageTv = (TextView) convertView
					.findViewById(R.id.item_new_friend_msg);
			holderView.acceptTv = (TextView) convertView
					.findViewById(R.id.item_new_friend_accept);
			holderView.acceptedTv = (TextView) convertView
					.findViewById(R.id.item_new_friend_accepted);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		// With no nickname, the real name fills the main slot; otherwise the name is shown in
		// brackets beside the nickname.
		if (StringUtil.stringIsNull(newFriend.getNickName())) {
			holderView.nicknameTv.setText(newFriend.getName());
			holderView.nameTv.setText("");
		} else {
			holderView.nicknameTv.setText(newFriend.getNickName());
			holderView.nameTv.setText("(" + newFriend.getName() + ")");
		}
		holderView.messageTv.setText(newFriend.getMotto());
		// 获取图片信息
		String imageId = newFriend.getImageId();
		// 没有图片引入默认图片
		if (imageId == null) {
			holderView.portraitLv.setImageResource(R.drawable.user_image);
		} else {
			String imagePath = new HttpURL().URL_IMAGE_GET;
			// The extension is stripped before appending, e.g. "p12.jpg" becomes the base URL plus
			// "p12". Other ids are appended unchanged.
			if (imageId.endsWith(".jpg")) {
				imageId = imageId.replace(".jpg", "");
			}
			imagePath += imageId;
			ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(
					holderView.portraitLv, R.drawable.user_image,
					R.drawable.user_image);
			mLoader.get(imagePath, imageListener);
		}
		// Status "0" means already added. The action button hides, and the added label appears
		// only when an activity is attached. A null status or any status other than "0", "1" or
		// "3" falls through to the add branch.
		if (newFriend.getStatus() != null && newFriend.getStatus().equals("0")) {// 已添加
			holderView.acceptTv.setVisibility(View.GONE);
			if (mActivity == null) {
				holderView.acceptedTv.setVisibility(View.GONE);
			} else {
				holderView.acceptedTv.setVisibility(View.VISIBLE);
			}

			holderView.acceptedTv.setText("已添加");
		} else if (newFriend.getStatus() != null
				&& newFriend.getStatus().equals("1")) {
			// 待验证
			holderView.acceptTv.setVisibility(View.GONE);
			holderView.acceptedTv.setVisibility(View.VISIBLE);
			holderView.acceptedTv.setText("等待验证");
		} else if (newFriend.getStatus() != null
				&& newFriend.getStatus().equals("3")) {
			// The flag is written each time a status-"3" or default row is bound, so it ends up
			// reflecting whichever such row was bound last, not one particular friend.
			if (mActivity != null) {
				mActivity.isAddFriend = false;
			}
			// 显示接受
			holderView.acceptTv.setText("接受");
			holderView.acceptTv.setVisibility(View.VISIBLE);
			holderView.acceptedTv.setVisibility(View.GONE);
		} else {
			if (mActivity != null) {
				mActivity.isAddFriend = true;
			}
			holderView.acceptTv.setText("添加");
			holderView.acceptTv.setVisibility(View.VISIBLE);
			holderView.acceptedTv.setVisibility(View.GONE);
		}
		// The label chosen above is captured now, so a later tap decides between add and accept
		// from this row's state at bind time.
		final String textContent = (String) holderView.acceptTv.getText();
		// A new listener replaces the old one on every bind, so a recycled row never acts on the
		// friend it showed before.
		holderView.acceptTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mActivity == null) {
					return;
				}
				// 判断接受还是添加
				if (textContent.equals("添加")) {
					mActivity.addFriendRequest(newFriend);
				} else {
					mActivity.acceptFriendRequest(newFriend);
				}
			}
		});
		return convertView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_new_friend_accept:
			MyToast.showLong(mContext, "接受");
			break;
		default:
			break;
		}
	}

	/**
	 * View lookups done once per inflated row and recovered later through the view tag.
	 */
	class HolderView {
		public ImageView portraitLv = null;// 头像
		public TextView nameTv = null;// 名称
		public TextView nicknameTv = null;// 昵称
		public TextView messageTv = null;// 状态
		public TextView acceptTv = null;// 接受
		public TextView acceptedTv = null;// 已接受
	}

}
