/*
 * Shows a titled list of Bluetooth device names in a dialog backed by an XListView, with an icon
 * chosen from each name drawn above the text. Callers set it up through chained setters that only
 * store values. show() then runs createDialog, which applies the title, items, click handlers and
 * list listener to the views before the dialog appears, so setter changes take effect at the next
 * show(). Picking a row reports its position to the stored DialogInterface.OnClickListener and
 * dismisses the dialog. stopRefresh and stopLoadMore end the list's pull states once the caller's
 * loading is done.
 */
package com.lanrimex.yeah100.ui.dialog;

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
import com.lanrimex.yeah100.utils.CommonUtil;

import java.util.List;

/**
 * 描述：蓝牙设备列表弹框
 */
public class BluetoothDeviceDialog extends Dialog implements DialogInterface {

    private TextView mTitleTv;
    private TextView mHelpTv;
    private XListView mSingleLv;
    private Context mContext;
    private String mTitle;
    private List<String> mItems;
    private OnClickListener onClickListener;
    private XListView.IXListViewListener onXListViewListener;
    private View.OnClickListener onHelpClickListener;

    /**
     * Same values as DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE.
     */
    public static final int BUTTON_CONFIRM = -1;
    public static final int BUTTON_CANCEL = -2;

    /**
     * Views are looked up once here, so the content layout must hold title_tv, help_tv and an
     * XListView with id single_lv; the title is only stored here and is shown by createDialog.
     */
    public BluetoothDeviceDialog(Context context, String title) {
        super(context, R.style.MyDialog);
        mContext = context;
        setContentView(R.layout.dialog_bluetooth);
        mTitleTv = (TextView) findViewById(R.id.title_tv);
        mHelpTv = (TextView) findViewById(R.id.help_tv);
        mSingleLv = (XListView) findViewById(R.id.single_lv);
        mSingleLv.setPullLoadEnable(true);
        mSingleLv.setPullMore(false);
        mTitle = title;
    }

    public BluetoothDeviceDialog(Context context) {
        this(context, null);
    }


    public BluetoothDeviceDialog setXListViewListener(XListView.IXListViewListener xListViewListener) {
        this.onXListViewListener = xListViewListener;
        return this;
    }

    /**
     * Does nothing until setXListViewListener has stored a listener, and returns this for
     * chaining.
     */
    public BluetoothDeviceDialog stopLoadMore() {
        if (onXListViewListener != null) {
            mSingleLv.stopLoadMore();
        }
        return this;
    }

    public void setHelp(View.OnClickListener onHelpClickListener) {
        this.onHelpClickListener = onHelpClickListener;
    }


    public BluetoothDeviceDialog stopRefresh() {
        if (onXListViewListener != null) {
            mSingleLv.stopRefresh();
        }
        return this;
    }

    /**
     * The adapter reads the same list object passed to setItems (it is not copied), so changes
     * made to that list appear once this is called.
     */
    public BluetoothDeviceDialog notifyDataSetChanged() {
        if (singleAdapter != null) {
            singleAdapter.notifyDataSetChanged();
        }
        return this;
    }


    public BluetoothDeviceDialog setTitle(String title) {
        this.mTitle = title;
        return this;
    }

    /**
     * Stores the list by reference; a null list hides the list view on show(), and a null listener
     * leaves rows without a click handler.
     */
    public BluetoothDeviceDialog setItems(List<String> items,
                                          OnClickListener listener) {
        this.mItems = items;
        this.onClickListener = listener;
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
            mTitleTv.setVisibility(View.VISIBLE);
            mTitleTv.setText(mTitle);
        }
        // The adapter is attached only with a non-null list, because getCount calls mItems.size().
        if (mItems == null) {
            mSingleLv.setVisibility(View.GONE);
        } else {
            mSingleLv.setVisibility(View.VISIBLE);
            mSingleLv.setAdapter(singleAdapter);
        }

        if (onClickListener != null) {
            mSingleLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position comes straight from the list view and is passed on unchanged as
                    // the listener's which argument.
                    onClickListener.onClick(BluetoothDeviceDialog.this, position);
                    BluetoothDeviceDialog.this.dismiss();
                }
            });
        }
        // The help view is made visible only here; without a help listener it keeps the visibility
        // set by the layout.
        if (onHelpClickListener != null) {
            mHelpTv.setVisibility(View.VISIBLE);
            mHelpTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onHelpClickListener.onClick(v);
                }
            });
        }
        if (onXListViewListener != null) {
            mSingleLv.setXListViewListener(onXListViewListener);
        }
        return this;
    }


    /**
     * Rows reuse recycled views through a holder kept in the view tag, so findViewById runs once
     * per inflated row.
     */
    BaseAdapter singleAdapter = new BaseAdapter() {
        class HolderView {
            public TextView name = null;
        }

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
        public View getView(int position, View convertView, ViewGroup parent) {
            final HolderView holderView;
            if (convertView == null) {
                holderView = new HolderView();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_dialog_bluetooth, parent, false);
                holderView.name = (TextView) convertView.findViewById(R.id.dialog_bluetooth_name_tv);
                convertView.setTag(holderView);
            } else {
                holderView = (HolderView) convertView.getTag();
            }
            String bluetoothName = mItems.get(position);
            // The icon sits above the name and is picked by CommonUtil from the device name.
            holderView.name.setCompoundDrawables(null, CommonUtil.getBluetoothDrawable(mContext, bluetoothName), null, null);
            holderView.name.setText(bluetoothName);
            return convertView;
        }
    };

    public ListView getListView() {
        return mSingleLv;
    }
}
