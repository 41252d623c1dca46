/*
 * Lists teacher search results, one row per TeacherModel with a name and a checkbox. Ticking a
 * teacher writes the checkbox state back into its model, so the caller reads the selection from
 * the same list it passed in. A teacher already checked when bound is locked ticked. The row's
 * delete area is always hidden in this list.
 */
package com.lanrimex.yeah100.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.entity.model.TeacherModel;

import java.util.List;

public class TeacherSearchAdapter extends RecyclerView.Adapter<TeacherSearchAdapter.TeacherSearchViewHolder> {

    private LayoutInflater mInflater;
    private List<TeacherModel> models;
    private RequestQueue mQueue;
    private Context mContext;

    public TeacherSearchAdapter(Context context, List<TeacherModel> models, RequestQueue queue) {
        mInflater = LayoutInflater.from(context);
        this.models = models;
        mContext = context;
        mQueue = queue;
    }

    @Override
    public TeacherSearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_teacher_share, parent, false);
        TeacherSearchViewHolder viewHolder = new TeacherSearchViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(TeacherSearchViewHolder holder, int position) {
        TeacherModel teacherModel = models.get(position);
        // An already-checked teacher is shown ticked and cannot be clicked, so it cannot be
        // unticked from this list. A reused row shows its own teacher's state.
        holder.checkBox.setChecked(teacherModel.isCheck());
        if (teacherModel.isCheck()) {
            holder.checkBox.setClickable(false);
        }
        holder.userNameTv.setText(teacherModel.getTeacher().getUserName());

        if (teacherModel.isCheck()) {
            holder.checkBox.setClickable(false);
        } else {
            // Only teachers unchecked at bind time get a listener, so their box can still be
            // toggled both ways until the row is rebound.
            holder.checkBox.setOnClickListener(new MyOnclickListener(holder, position, teacherModel));
        }
        // This list only selects teachers; the delete control in the shared row layout is hidden.
        holder.deleteLl.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    class MyOnclickListener implements View.OnClickListener {
        private TeacherSearchViewHolder viewHolder;
        private int position;
        private TeacherModel teacherModel;

        public MyOnclickListener(TeacherSearchViewHolder viewHolder, int position, TeacherModel teacherModel) {
            super();
            this.viewHolder = viewHolder;
            this.position = position;
            this.teacherModel = teacherModel;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.teacher_check_rb:
                    // onClick runs after the CheckBox has toggled itself, so isChecked already
                    // gives the new state, e.g. ticking an empty box stores true.
                    teacherModel.setIsCheck(viewHolder.checkBox.isChecked());
                    break;
            }
        }
    }

    public class TeacherSearchViewHolder extends RecyclerView.ViewHolder {

        private CheckBox checkBox;
        private TextView userNameTv;
        private LinearLayout deleteLl;

        /**
         * Caches the row's checkbox, name text and delete area so binding doesn't search the view
         * tree again.
         */
        public TeacherSearchViewHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.teacher_check_rb);
            userNameTv = (TextView) itemView.findViewById(R.id.teacher_name_tv);
            deleteLl = (LinearLayout) itemView.findViewById(R.id.teacher_delete_ll);
        }
    }


}
