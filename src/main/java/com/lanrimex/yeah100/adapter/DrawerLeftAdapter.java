/*
 * Adapter for the home drawer menu. Each row shows the icon and text of a model's DrawerMenu and
 * is highlighted when the model's isChoose is set. The caller's list is held by reference, so
 * changes to it show up after notifyDataSetChanged. Views are cached in a per-row holder.
 */
package com.lanrimex.yeah100.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.entity.DrawerMenu;
import com.lanrimex.yeah100.entity.DrawerMenuModel;
import com.lanrimex.yeah100.utils.ResourcesUtil;

import java.util.List;

/**
 * 首页侧边栏菜单适配器
 */
public class DrawerLeftAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<DrawerMenuModel> mList;
    private Context mContext;

    public DrawerLeftAdapter(Context context, List<DrawerMenuModel> list) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // 直接引用调用者的列表，选中状态由HomeActivity修改后notifyDataSetChanged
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
        HolderView holder;
        // Inflate once per new row and keep its three views in the tag, so recycled rows skip
        // findViewById.
        if (convertView == null) {
            holder = new HolderView();
            convertView = mInflater.inflate(R.layout.item_drawer_left, parent, false);
            holder.itemLl = (LinearLayout) convertView.findViewById(R.id.item_drawer_ll);
            holder.iconIv = (ImageView) convertView.findViewById(R.id.item_drawer_iv);
            holder.titleTv = (TextView) convertView.findViewById(R.id.item_drawer_tv);
            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
        }

        DrawerMenuModel model = mList.get(position);
        DrawerMenu menu = model.getDrawerMenu();
        // A model without a DrawerMenu leaves the icon and title exactly as the recycled row had
        // them.
        if (menu != null) {
            // getImageId returns an object type, so a null id is skipped rather than unboxed for
            // setImageResource, which would throw.
            if (menu.getImageId() != null) {
                holder.iconIv.setImageResource(menu.getImageId());
            }
            holder.titleTv.setText(menu.getTextViewSt());
        }
        // 选中的菜单高亮显示
        if (model.isChoose()) {
            // Both branches set the background and the text colour, so a recycled row never
            // carries over the other state's colours.
            holder.itemLl.setBackgroundColor(ResourcesUtil.getColor(mContext, R.color.drawer_item_selected));
            holder.titleTv.setTextColor(ResourcesUtil.getColor(mContext, R.color.colorPrimary));
        } else {
            holder.itemLl.setBackgroundColor(ResourcesUtil.getColor(mContext, R.color.white));
            holder.titleTv.setTextColor(ResourcesUtil.getColor(mContext, R.color.text_black));
        }
        return convertView;
    }

    /**
     * Holds the row's views; created once per inflated row and stored as its tag.
     */
    private final class HolderView {
        LinearLayout itemLl;
        ImageView iconIv;
        TextView titleTv;
    }
}
