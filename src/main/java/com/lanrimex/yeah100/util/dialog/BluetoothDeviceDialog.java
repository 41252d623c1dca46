/*
 * Shows a dialog listing Bluetooth device names in a pull-to-refresh XListView, with an optional
 * title, an optional help link and a callback for row clicks. Callers set the items, listeners and
 * title through setters and then call show, which binds them to the views through createDialog.
 * The adapter reads the caller's own List, so after changing that list the caller calls
 * notifyDataSetChanged. The caller ends refresh or load-more with stopRefresh and stopLoadMore.
 * Choosing a row reports its position and then closes the dialog.
 */
package com.lanrimex.yeah100.util.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.ui.XListView;
import com.lanrimex.yeah100.util.CommonUtil;

import java.util.List;

public class BluetoothDeviceDialog extends Dialog implements DialogInterface {

	public static final int BUTTON_CONFIRM = -1;

	public static final int BUTTON_CANCEL = -2;

	private String mTitle;

	/**
	 * Receives the dialog and the clicked row's position, in place of a button code.
	 */
	private OnClickListener onClickListener;
	
	private View.OnClickListener onHelpClickListener;
	
	private XListView.IXListViewListener onXListViewListener;
	
	private Context mContext;
	private TextView mTitleTv; // 标题栏
	private TextView mHelpTv; // 帮助
	private XListView mSingleLv; // 单选框
	
	/**
	 * Kept by reference, so the adapter shows the caller's list as it stands at each redraw.
	 */
	private List<String> mItems;

	

	

	public BluetoothDeviceDialog(Context context) {
		this(context, null);
	}

	public BluetoothDeviceDialog(Context context, String title) {
		super(context, R.style.MyDialog);
		this.mContext = context;
		setContentView(R.layout.dialog_bluetooth);
		mTitleTv = (TextView) findViewById(R.id.title_tv);
		mHelpTv = (TextView) findViewById(R.id.help_tv);
		mSingleLv = (XListView) findViewById(R.id.single_lv);
		mSingleLv.setPullLoadEnable(true);
		mSingleLv.setPullMore(false);
		mTitle = title;
	}
	
	public BluetoothDeviceDialog setXListViewListener(XListView.IXListViewListener l) {
		this.onXListViewListener= l;
		return this;
	}
	
	public BluetoothDeviceDialog stopLoadMore(){
		// Acts only when an XListView listener has been set; otherwise the call does nothing.
		if (onXListViewListener != null) {
			mSingleLv.stopLoadMore();
	     }
		return this; 
	}
	
	/**
	 * Unlike the other setters, this one returns nothing; show makes the help view visible only
	 * when this listener was set beforehand.
	 */
	public void setHelp(View.OnClickListener onClickListener) {
		this.onHelpClickListener= onClickListener;
	}
	
	public BluetoothDeviceDialog stopRefresh(){
		if (onXListViewListener != null) {
			mSingleLv.stopRefresh();
	     }
		return this; 
	}
	
	public BluetoothDeviceDialog notifyDataSetChanged(){
		if(singleAdapter != null){
			singleAdapter.notifyDataSetChanged();
		}
		return this; 
	}


	public BluetoothDeviceDialog setTitle(String title) {
		this.mTitle = title;
		return this;
	}

	public BluetoothDeviceDialog setItems(List<String> items, OnClickListener onClickListener) {

		this.mItems = items;
		this.onClickListener = onClickListener;
		return this;
	}

	@Override
	public void show() {
		createDialog();
		super.show();
	}

	private BluetoothDeviceDialog createDialog() {

		if (mTitle == null) {
			mTitleTv.setVisibility(View.GONE);
		} else {
			mTitleTv.setText(mTitle);
		}

		// Null items hide the list, while a non-null empty list is still shown with zero rows.
		if (mItems == null) {
			mSingleLv.setVisibility(View.GONE);
		} else {
			// The adapter reads mItems on every call, so this branch attaches it only once mItems
			// is set.
			mSingleLv.setAdapter(singleAdapter);
		}

		if (onClickListener != null) {
			mSingleLv.setOnItemClickListener(new ListView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int position, long arg3) {
					// 关闭对话框
					onClickListener.onClick(BluetoothDeviceDialog.this,position);
					// The listener runs first, while the dialog is still showing, and the dialog
					// then dismisses itself.
					dismiss();
				}
			});
		}
		if(onHelpClickListener != null){
			mHelpTv.setVisibility(View.VISIBLE);
			mHelpTv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					onHelpClickListener.onClick(view);
				}
			});
		}
		if(onXListViewListener != null){
			// Refresh and load-more events go straight to the caller's listener, which is why
			// stopRefresh and stopLoadMore are exposed here.
			mSingleLv.setXListViewListener(onXListViewListener);
		}
		return this;
	}

	/**
	 * Reads mItems directly in getCount and getItem, so setItems must supply a list before show
	 * attaches this adapter.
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
			HolderView holderView;
			
			// Each row is inflated once and then recycled; the holder kept in the view's tag saves
			// a findViewById call on every bind.
			if (contentView == null) {
				holderView = new HolderView();
				contentView = LayoutInflater.from(mContext).
						inflate(R.layout.item_dialog_bluetooth, parent, false);
				holderView.name = (TextView) contentView.findViewById(R.id.dialog_bluetooth_name_tv);
				contentView.setTag(holderView);
			} else {
				holderView = (HolderView) contentView.getTag();
			}
			
			String bluetoothName = mItems.get(position);
			
			// CommonUtil.getBluetoothDrawable chooses the icon from the device name, and it is
			// placed above the text as the top compound drawable.
			holderView.name.setCompoundDrawables(null, CommonUtil.getBluetoothDrawable(mContext,bluetoothName), null, null);
			holderView.name.setText(bluetoothName);


			return contentView;
		}
		
		class HolderView {
			 public TextView name = null;
		}
	};
	
	/**
	 * Returns the XListView typed as a plain ListView so callers can adjust it directly.
	 */
	public ListView getListView()
	{
		return mSingleLv;
	}
}
