/*
 * Shows a list of teachers a marking item is shared with, each row with a checkbox and a delete
 * row, backed by the caller's own list object. Binding reads the activity's isSelfCreate flag
 * together with each model's check and delete flags to decide what the user may touch. A checkbox
 * click copies the new checked state into the model. A delete click sends a Volley request through
 * the MarkingSystemRequest singleton while a load dialog is shown. On a success code the model is
 * removed from the list and the whole list is redrawn.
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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.markingsystem.TeacherShareActivity;
import com.lanrimex.yeah100.entity.model.TeacherModel;
import com.lanrimex.yeah100.http.MarkingSystemRequest;
import com.lanrimex.yeah100.util.dialog.LoadDialog;
import com.lanrimex.yeah100.utils.LogUtil;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.constant.ResultCode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TeacherShareAdapter extends RecyclerView.Adapter<TeacherShareAdapter.TeacherViewHolder> {
    private List<TeacherModel> mList;
    private RequestQueue mQueue;
    private LayoutInflater mLayoutInflater;
    private LoadDialog mLoadDialog;
    private TeacherShareActivity mActivity;
    private Context mContext;
    private MarkingSystemRequest mRequest;

    public TeacherShareAdapter(Context context, TeacherShareActivity activity, List<TeacherModel> list, RequestQueue queue) {
        mContext = context;
        mActivity = activity;
        this.mList = list;
        this.mQueue = queue;
        mRequest = MarkingSystemRequest.getInstance();
        mLayoutInflater = LayoutInflater.from(mContext);
    }

    @Override
    public TeacherViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mLayoutInflater.inflate(R.layout.item_teacher_share, parent, false);
        TeacherViewHolder viewHolder = new TeacherViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(TeacherViewHolder holder, final int position) {
        TeacherModel teacherModel = mList.get(position);
        holder.checkBox.setChecked(teacherModel.isCheck());
        holder.userNameTv.setText(teacherModel.getTeacher().getUserName());
        // The delete row is hidden only when both are false: the activity is not self-created and
        // the model is not marked deletable. For example, isSelfCreate false with isDelete true
        // still shows it.
        if (!mActivity.isSelfCreate && !teacherModel.isDelete()) {
            holder.deleteLl.setVisibility(View.GONE);
        } else {
            holder.deleteLl.setVisibility(View.VISIBLE);
        }
        // Outside self-created mode, a teacher who is already checked gets no click listener and
        // cannot be clicked, so that share cannot be unchecked from here.
        if (!mActivity.isSelfCreate && teacherModel.isCheck()) {
            holder.checkBox.setClickable(false);
        } else {
            holder.checkBox.setOnClickListener(new MyOnclickListener(holder, position, teacherModel));
        }
        holder.deleteLl.setOnClickListener(new MyOnclickListener(holder, position, teacherModel));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * One listener type serves both the checkbox and the delete row, choosing the action by view
     * id. Each instance keeps the model captured when the row was bound.
     */
    class MyOnclickListener implements View.OnClickListener {
        private TeacherShareAdapter.TeacherViewHolder viewHolder;
        private int position;
        private TeacherModel teacherModel;

        public MyOnclickListener(TeacherShareAdapter.TeacherViewHolder viewHolder, int position, TeacherModel teacherModel) {
            this.viewHolder = viewHolder;
            this.position = position;
            this.teacherModel = teacherModel;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.teacher_check_rb:
                    // CompoundButton toggles its state before the click listener runs, so
                    // isChecked() already holds the new value the user chose.
                    teacherModel.setIsCheck(viewHolder.checkBox.isChecked());
                    break;
                case R.id.teacher_delete_ll:
                    deleteShareTeacherRequest(teacherModel);
                    break;
                default:
                    break;
            }
        }
    }

    public class TeacherViewHolder extends RecyclerView.ViewHolder {
        private CheckBox checkBox;
        private TextView userNameTv;
        private LinearLayout deleteLl;

        public TeacherViewHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.teacher_check_rb);
            userNameTv = (TextView) itemView.findViewById(R.id.teacher_name_tv);
            deleteLl = (LinearLayout) itemView.findViewById(R.id.teacher_delete_ll);
        }
    }

    /**
     * Removes one teacher at a time by sending a list that holds only that teacher's user id.
     */
    private void deleteShareTeacherRequest(final TeacherModel model) {
        // The dialog is kept in a field because both the success handler and the error handler
        // need it after the request finishes.
        mLoadDialog = LoadDialog.show(mContext, null, "移除中...", mQueue);
        List<String> ids = new ArrayList<String>();
        ids.add(model.getTeacher().getUserId());
        JsonObjectRequest request = mRequest.deteleShareTeacherRequest(ids, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                deleteShareTeacherListener(response, model);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error the dialog and the failure text are passed to the
                // shared error handler, and the list is left as it was.
                mRequest.disposeError(mContext, mLoadDialog, error, "删除老师失败");
            }
        });
        mQueue.add(request);
    }

    /**
     * Maps the server's resultCode to an outcome. Only the success code changes the list, and each
     * other code shows a toast.
     */
    private void deleteShareTeacherListener(JSONObject response, TeacherModel model) {
        try {
            String resultCode = response.getString("resultCode");
            if (resultCode.equals(ResultCode.result_ok.resultCode)) {
                // The model is removed by object, not by position. notifyDataSetChanged then
                // rebinds every row, so the positions stored in the listeners match the shortened
                // list again.
                mList.remove(model);
                notifyDataSetChanged();
            } else if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
                MyToast.showShort(mContext, R.string.mistakenotebook_10141_000001E);
            } else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
                MyToast.showShort(mContext, R.string.mistakenotebook_101399_999999E);
            } else {
                MyToast.showShort(mContext, "删除老师失败");
            }
        } catch (JSONException e) {
            LogUtil.e("JSON异常", e);
            MyToast.showShort(mContext, "删除老师失败");
        } finally {
            // The finally block closes the load dialog on every path, including a response that
            // has no resultCode.
            LoadDialog.dismiss(mLoadDialog);
        }
    }
}
