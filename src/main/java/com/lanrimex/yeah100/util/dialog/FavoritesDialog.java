/*
 * Shows books in a grid in which at most one book can be marked, with an optional title, message
 * and two buttons. setItems wraps each Book in a map holding the book under ITEM and false under
 * IS_CHECKED. The grid adapter reads those maps to choose the pressed or normal icon for each
 * cell. Tapping a cell clears every flag and then sets the tapped cell to the opposite of its old
 * state. show wires everything through createDialog, and getMistakeNotebook returns the marked
 * book or null.
 */
package com.lanrimex.yeah100.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.entity.Book;
import com.lanrimex.yeah100.utils.ResourcesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavoritesDialog extends Dialog implements DialogInterface {

	/**
	 * These match DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE.
	 */
	public static final int BUTTON_CONFIRM = -1;

	public static final int BUTTON_CANCEL = -2;

	private String mTitle;

	private String mMsg;

	private String mConfirmName;

	private String mCancelName;

	/**
	 * When non-null, createDialog installs the tap handler that marks cells; that handler does not
	 * call this listener.
	 */
	private OnClickListener onClickListener;

	private OnClickListener onConfirmListener;

	private OnClickListener onCancelListener;


	/**
	 * Keys for each row map: IS_CHECKED holds a Boolean and ITEM holds the Book.
	 */
	private static final String IS_CHECKED = "isChecked";
	private static final String ITEM = "item";

	// View
	private View mDataView; // 中间内容
	private Context mContext;
	private TextView mTitleTv; // 标题栏
	private TextView mMsgTv; // 提示栏
	private GridView mFavoritesGv; // 收藏
	private Button mConfirmBtn; // 确认按钮
	private Button mCancelBtn; // 取消按钮

	/**
	 * Holds one map per book, in the order given; setItems builds it and notifyDataSetChanged
	 * refills it in place.
	 */
	private List<Map<String, Object>> mItems;

	public View getView() {
		return mDataView;
	}

	public FavoritesDialog(Context context) {
		this(context, null,null);
	}

	public FavoritesDialog(Context context, String title, String msg) {
		super(context, R.style.MyDialog);
		this.mContext = context;
		setContentView(R.layout.dialog_favorites);
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mMsgTv = (TextView) findViewById(R.id.msg_tv);
		mFavoritesGv = (GridView) findViewById(R.id.favorites_gv);

		// 设置列表项选择器
		mFavoritesGv.setSelector(ResourcesUtil.getDrawable(mContext,
				R.drawable.item_selector));

		mConfirmBtn = (Button) findViewById(R.id.cancel_btn);
		mCancelBtn = (Button) findViewById(R.id.confirm_btn);
		mDataView = findViewById(R.id.data_fl);
		mTitle = title;
		mMsg = msg;
	}

	/**
	 * 设置标题
	 * 
	 * @param title
	 *            标题文本
	 * @return 当前对话框
	 */
	public FavoritesDialog setTitle(String title) {
		this.mTitle = title;
		return this;
	}

	/**
	 * 设置消息
	 * 
	 * @param msg
	 *            消息
	 * @return 当前对话框
	 */
	public FavoritesDialog setMsg(String msg) {
		this.mMsg = msg;
		return this;
	}

	/**
	 * 设置Mistake Items
	 * 
	 * @param Topic
	 *            书本列表
	 * @param onClickListener
	 *            单击事件监听器
	 * @return 当前对话框
	 */
	public FavoritesDialog setItems(List<Book> Topic,
			OnClickListener onClickListener) {

		// 选中的集合
		List<Map<String, Object>> itemChecks = new ArrayList<Map<String, Object>>();
		// A null list throws here, while an empty list gives an empty grid that is still shown.
		for (Book m : Topic) {
			Map<String, Object> temp = new HashMap<String, Object>();
			temp.put(IS_CHECKED, false);
			temp.put(ITEM, m);
			itemChecks.add(temp);
		}
		// This replaces the list object, and show binds the new list on its next run.
		this.mItems = itemChecks;
		this.onClickListener = onClickListener;
		return this;
	}

	/**
	 * 设置确认按钮
	 * 
	 * @param btnName
	 *            按钮名称
	 * @param onClickListener
	 *            单击事件监听器
	 * @return 当前对话框
	 */
	public FavoritesDialog setOnConfirmButton(String btnName,
			OnClickListener onClickListener) {
		// Only stores the label and listener; they are applied when show runs createDialog.
		this.mConfirmName = btnName;
		this.onConfirmListener = onClickListener;
		return this;
	}

	/**
	 * 设置取消按钮
	 * 
	 * @param btnName
	 *            按钮名称
	 * @param onClickListener
	 *            单击事件监听器
	 * @return 当前对话框
	 */
	public FavoritesDialog setOnCancelButton(String btnName,
			OnClickListener onClickListener) {
		this.mCancelName = btnName;
		this.onCancelListener = onClickListener;
		return this;
	}

	@Override
	public void show() {
		// createDialog must run before super.show so the views are set up before display.
		createDialog();
		super.show();
	}

	/**
	 * 创建对话框
	 * 
	 * @return 当前对话框
	 */
	private FavoritesDialog createDialog() {

		// 1. 设置标题
		if (mTitle == null) {
			mTitleTv.setVisibility(View.GONE);
		} else {
			mTitleTv.setText(mTitle);
		}

		// 2. 设置提示
		if (mMsg == null) {
			mMsgTv.setVisibility(View.GONE);
		} else {
			mMsgTv.setText(mMsg);
		}

		if (mItems == null) {
			// Null items hide the grid, while a non-null empty list stays visible with no cells.
			mFavoritesGv.setVisibility(View.GONE);
		} else {
			mFavoritesGv.setAdapter(singleAdapter);
		}

		if (onClickListener != null) {
			mFavoritesGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// 选中的背景
					boolean isChecked = (Boolean) mItems.get(position).get(
							IS_CHECKED);
					// The old state is read first because this call clears it. For example,
					// tapping the marked cell leaves none marked, and tapping an unmarked one
					// leaves only that cell marked.
					setChecked(false);
					mItems.get(position).put(IS_CHECKED, !isChecked);
					((BaseAdapter) (mFavoritesGv.getAdapter()))
							.notifyDataSetChanged();
				}
			});
		}

		// 4. 设置确认按钮
		if (onConfirmListener != null) {
			mConfirmBtn.setText(mConfirmName);
			mConfirmBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onConfirmListener.onClick(FavoritesDialog.this,
							BUTTON_CONFIRM);
				}
			});
		} else {
			mConfirmBtn.setVisibility(View.GONE);
		}

		// 5. 设置取消按钮
		if (onCancelListener != null) {
			mCancelBtn.setText(mCancelName);
			mCancelBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onCancelListener.onClick(FavoritesDialog.this,
							BUTTON_CANCEL);
				}
			});
		} else {
			mCancelBtn.setVisibility(View.GONE);
		}

		return this;
	}

	/**
	 * Reads mItems on every call, so it relies on createDialog attaching it only when mItems is
	 * set.
	 */
	BaseAdapter singleAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			Book item = (Book) mItems.get(position).get(ITEM);
			boolean isChecked = (Boolean) mItems.get(position)
					.get(IS_CHECKED);
			HolderView holderView;
			// Cells are inflated once and recycled through the holder in the tag, and the icon is
			// set again on every bind so a recycled cell never keeps another book's mark.
			if (contentView == null) {
				holderView = new HolderView();
				contentView = View.inflate(mContext,
						R.layout.item_dialog_favorites, null);
				holderView.favoritesIv = (ImageView) contentView
						.findViewById(R.id.item_favorites_ico);
				holderView.favoritesNameTv = (TextView) contentView
						.findViewById(R.id.item_favorites_name);
				contentView.setTag(holderView);
			} else {
				holderView = (HolderView) contentView.getTag();
			}

			holderView.favoritesNameTv.setText(item.getName());

			if (isChecked) {
				holderView.favoritesIv.setImageDrawable(ResourcesUtil
						.getDrawable(mContext, R.drawable.favorite_pressed));
			} else {
				holderView.favoritesIv.setImageDrawable(ResourcesUtil
						.getDrawable(mContext, R.drawable.favorite_normal));
			}

			return contentView;
		}

		class HolderView {
			ImageView favoritesIv;

			TextView favoritesNameTv;
		}
	};

	public GridView getListView()
	{
		return mFavoritesGv;
	}

	/**
	 * Returns the first marked book in list order, which is the only one because tapping keeps at
	 * most one marked, or null if none is; setItems must have been called first.
	 */
	public Book getMistakeNotebook() {
		for (Map<String, Object> m : mItems) {
			if ((Boolean) m.get(IS_CHECKED)) {
				return (Book) m.get(ITEM);
			}
		}
		return null;
	}

	private void setChecked(boolean isChekced) {
		// Does nothing on a null or empty list.
		if(mItems != null && mItems.size()>0){
			for (Map<String, Object> m : mItems) {
				m.put(IS_CHECKED, isChekced);
			}

		}
	}

	/**
	 * Rebuilds every entry as unmarked, so any earlier mark is lost; mItems must already exist
	 * from setItems.
	 */
	public void notifyDataSetChanged(List<Book> Topic) {
		List<Map<String, Object>> itemChecks = new ArrayList<Map<String, Object>>();
		for (Book m : Topic) {
			Map<String, Object> temp = new HashMap<String, Object>();
			temp.put(IS_CHECKED, false);
			temp.put(ITEM, m);
			itemChecks.add(temp);
		}

		// clear followed by addAll keeps the same list object, so the adapter already bound to
		// mItems sees the new books without being attached again.
		mItems.clear();
		
		mItems.addAll(itemChecks);

		singleAdapter.notifyDataSetChanged();
	}
}
