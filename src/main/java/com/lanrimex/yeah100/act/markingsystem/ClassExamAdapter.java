/*
 * RecyclerView adapter that shows each ClassManagerModel as a row with a checkbox, the class name
 * and a student count, and hides the row's delete area. It keeps the list it was given rather than
 * a copy of it, so the activity adds entries and calls notifyDataSetChanged. Checkbox clicks write
 * the checked state straight into the model, which is how selections reach the activity's result.
 */
package com.lanrimex.yeah100.act.markingsystem;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.entity.clazz.ClassManagerModel;

import java.util.List;

public class ClassExamAdapter extends RecyclerView.Adapter<ClassExamAdapter.ClassViewHolder> {
    private Context mContext;
    private ClassExamActivity mActivity;
    private LayoutInflater mLayoutInflater;
    private List<ClassManagerModel> mList;

    public ClassExamAdapter(Context mContext, ClassExamActivity mActivity, List<ClassManagerModel> mList) {
        this.mContext = mContext;
        this.mActivity = mActivity;
        this.mList = mList;
        this.mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public ClassViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_teacher_share, parent, false);
        ClassViewHolder viewHolder = new ClassViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ClassViewHolder holder, int position) {
        ClassManagerModel classManagerModel = mList.get(position);
        // setChecked does not fire the OnClickListener, so restoring state on a recycled row never
        // writes to any model.
        holder.checkBox.setChecked(classManagerModel.isCheck());
        holder.userNameTv.setText(classManagerModel.getClassManage().getName());
        holder.classCountTv.setVisibility(View.VISIBLE);
        // Shows the student list's size when the list is present, otherwise getSize(). Example:
        // students null and size 30 shows "30".
        if (classManagerModel.getClassManage().getStudents() == null) {
            holder.classCountTv.setText("" + classManagerModel.getClassManage().getSize());
        } else {
            holder.classCountTv.setText("" + classManagerModel.getClassManage().getStudents().size());
        }
        holder.deleteLl.setVisibility(View.GONE);
        // A new listener is made on every bind and holds the current model, so a recycled view
        // never writes to the model it showed before.
        holder.checkBox.setOnClickListener(new MyOnclickListener(holder, position, classManagerModel));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ClassViewHolder extends RecyclerView.ViewHolder {
        private CheckBox checkBox;
        private TextView userNameTv;
        private TextView classCountTv;
        private LinearLayout deleteLl;

        public ClassViewHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.teacher_check_rb);
            userNameTv = (TextView) itemView.findViewById(R.id.teacher_name_tv);
            deleteLl = (LinearLayout) itemView.findViewById(R.id.teacher_delete_ll);
            classCountTv = (TextView) itemView.findViewById(R.id.class_count_tv);
        }
    }

    /**
     * Reads the checkbox after the click has toggled it and stores that state in the model for
     * this row.
     */
    class MyOnclickListener implements View.OnClickListener {
        private ClassViewHolder viewHolder;
        private int position;
        private ClassManagerModel classManagerModel;

        public MyOnclickListener(ClassViewHolder viewHolder, int position, ClassManagerModel classManagerModel) {
            this.viewHolder = viewHolder;
            this.position = position;
            this.classManagerModel = classManagerModel;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.teacher_check_rb:
                    classManagerModel.setIsCheck(viewHolder.checkBox.isChecked());
                    break;
                default:
                    break;
            }
        }
    }
}
