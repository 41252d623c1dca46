/*
 * Binds a list of UserInfoModel search results to rows that show each person's names, motto and
 * portrait, plus a marker that depends on the person's role. getView reuses inflated rows through
 * a HolderView stored as the view tag. Because a reused row keeps whatever it showed before, each
 * branch below sets text and visibility explicitly. Portraits are fetched by URL through this
 * adapter's ImageLoader, which sends the headers built by BaseRequest.
 */
package com.lanrimex.yeah100.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.ext.ImageLoader; // Volley's ImageLoader with setHeaders(Map), stubs/lib
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.http.ImageRequest;
import com.lanrimex.yeah100.entity.NewFriend;
import com.lanrimex.yeah100.entity.model.UserInfoModel;
import com.lanrimex.yeah100.utils.BitmapCache;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.StringUtil;
import com.lanrimex.yeah100.utils.constant.RoleEnum;
import com.lanrimex.yeah100.util.http.BaseRequest;
import com.lanrimex.yeah100.http.HttpURL;

import java.util.List;

public class ExaminationSearchAdapter extends BaseAdapter implements View.OnClickListener {
	private LayoutInflater mInflater;
	/**
	 * Only the reference is stored, so getCount and getView read the caller's list directly; after
	 * changing it the caller must call notifyDataSetChanged.
	 */
	private List<UserInfoModel> models;
	private Context mContext;
	// 网络请求队列
	private RequestQueue mQueue;
	private ImageLoader mLoader;

	public ExaminationSearchAdapter(Context mContext, List<UserInfoModel> models) {
		this.mInflater = LayoutInflater.from(mContext);
		this.models = models;
		this.mContext = mContext;
		// 获取网络请求队列
		mQueue = ImageRequest.sharedQueue(mContext);
		// All adapter instances share one Volley queue. Portraits are cached in a BitmapCache
		// owned by this loader.
		mLoader = new ImageLoader(mQueue, new BitmapCache());
		mLoader.setHeaders(new BaseRequest().addRequestHeader());
	}

	// 绘制Item的个数
	@Override
	public int getCount() {
		return models.size();
	}

	// 获取某一位置的数据
	@Override
	public Object getItem(int position) {
		return models.get(position);
	}

	// 获取唯一标识
	@Override
	public long getItemId(int position) {
		// The row id is just the position, so ids change when the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holderView = null;
		UserInfoModel model = models.get(position);
		// Every model must carry a NewFriend; a null one throws at the nickname check below.
		final NewFriend newFriend = model.getNewFriend();
		if (convertView == null) {
			holderView = new HolderView();
			convertView = mInflater.inflate(R.layout.item_examination_search,
					parent, false);
			holderView.portraitLv = (ImageView) convertView
					.findViewById(R.id.item_e_search_portrait);
			holderView.nameTv = (TextView) convertView
					.findViewById(R.id.item_e_search_name);
			holderView.nicknameTv = (TextView) convertView
					.findViewById(R.id.item_e_search_nickname);
			holderView.messageTv = (TextView) convertView
					.findViewById(R.id.item_e_search_msg);
			holderView.ck = (CheckBox) convertView
					.findViewById(R.id.item_e_search_ck);
			holderView.invalidCk = (CheckBox) convertView
					.findViewById(R.id.item_e_search_invalid_ck);
			holderView.noTeacherTv = (TextView) convertView
					.findViewById(R.id.item_e_search_no_teacher);
			holderView.invalidTv = (TextView) convertView
					.findViewById(R.id.item_e_search_invalid_tv);
			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}
		// With no nickname, the real name fills the main slot and the bracketed slot is cleared.
		// Otherwise, for example, nickname "Sam" and name "Li" show as "Sam" and "(Li)".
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
			// "p12". replace removes every ".jpg" in the id, not just the suffix.
			if (imageId.endsWith(".jpg")) {
				imagePath += imageId.replace(".jpg", "");
			} else {
				imagePath += imageId;
			}
			// The same default portrait serves as both placeholder and error image, so a failed
			// load looks like a row with no image.
			ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(
					holderView.portraitLv, R.drawable.user_image,
					R.drawable.user_image);
			mLoader.get(imagePath, imageListener);
		}
		// Only teachers can show the invalid label, and only when their model is checked; everyone
		// else gets the non-teacher label instead. Both labels are set in every branch so a
		// recycled row drops the other branch's state.
		if (RoleEnum.TEACHER.name.equals(newFriend.getRole())) {
			if (model.isChecked()) {
				holderView.invalidTv.setVisibility(View.VISIBLE);
			} else {
				holderView.invalidTv.setVisibility(View.GONE);
			}
			holderView.noTeacherTv.setVisibility(View.GONE);
		} else {
			holderView.invalidTv.setVisibility(View.GONE);
			holderView.noTeacherTv.setVisibility(View.VISIBLE);
		}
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
		public CheckBox ck=null;//切换
		public CheckBox invalidCk=null;// 无效切换
		public TextView noTeacherTv = null;// 非老师
		public TextView invalidTv = null;// 无效切换
	}

}
