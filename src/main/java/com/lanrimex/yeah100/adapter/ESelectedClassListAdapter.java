/*
 * Shows the classes chosen for an exam, each with its name and head count, and in edit mode lets a
 * tap on a row remove that class after a confirmation prompt. Confirmed removal deletes the class
 * from the caller's list in place and refreshes the view. When isPublish is true, the delete icon
 * is hidden and rows take no taps.
 */
package com.lanrimex.yeah100.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.entity.clazz.ClassManage;
import com.lanrimex.yeah100.util.dialog.PromptDialog;

import java.util.List;

public class ESelectedClassListAdapter extends BaseAdapter {
    private LayoutInflater mInflater = null;
    private Context mContext = null;
    private List<ClassManage> mList = null;
    private boolean isPublish;

    public ESelectedClassListAdapter(Context context, List<ClassManage> list, boolean isPublish) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mList = list;
        this.isPublish = isPublish;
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
        final ClassManage clazz = mList.get(position);
        // Uses the usual holder reuse: only newly inflated rows look up their views, and recycled
        // rows read them from the tag.
        HolderView mHolderView = null;

        if (convertView == null) {
            mHolderView = new HolderView();
            convertView = mInflater.inflate(R.layout.item_e_selected_class, parent, false);

            mHolderView.itemFL = (FrameLayout) convertView.findViewById(R.id.item_e_class_delete_fl);
            mHolderView.classNameTv = (TextView) convertView.findViewById(R.id.item_e_class_name);
            mHolderView.classCountTv = (TextView) convertView.findViewById(R.id.item_e_class_count);
            mHolderView.classDeleteIv = convertView.findViewById(R.id.item_e_class_cb);

            convertView.setTag(mHolderView);
        } else {
            mHolderView = (HolderView) convertView.getTag();
        }

        mHolderView.classNameTv.setText(clazz.getName());

        // The icon is only ever hidden, never shown again. This keeps rows consistent because
        // isPublish is fixed for the adapter's lifetime.
        if (isPublish) {
            mHolderView.classDeleteIv.setVisibility(View.GONE);
        }

        // The count uses the loaded student list when there is one, and the class's stored size
        // otherwise; 42 students show "42人".
        if (clazz.getStudents() == null) {
            mHolderView.classCountTv.setText(clazz.getSize() + "人");
        } else {
            mHolderView.classCountTv.setText(clazz.getStudents().size() + "人");
        }

        // The removal prompt is attached to the whole frame, only when the delete icon is shown.
        mHolderView.itemFL.setOnClickListener(isPublish ? null : new MyOnClickListener(clazz));

        return convertView;
    }

    class HolderView {
        public FrameLayout itemFL = null;
        public TextView classNameTv = null;
        public TextView classCountTv = null;
        public View classDeleteIv = null;
    }

    class MyOnClickListener implements View.OnClickListener {
        private ClassManage classManage;

        public MyOnClickListener(ClassManage classManage) {
            this.classManage = classManage;
        }

        @Override
        public void onClick(View v) {
            PromptDialog promptDialog = new PromptDialog(mContext, classManage.getName(), "确定要将该班级移除考试吗？");
            promptDialog.setOnConfirmButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Removes by object from the list the caller passed in, so the caller's list
                    // loses the class too; the refresh then redraws without that row.
                    mList.remove(classManage);
                    notifyDataSetChanged();
                    dialog.dismiss();
                }
            });
            promptDialog.setOnCancelButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            promptDialog.show();
        }
    }
}
