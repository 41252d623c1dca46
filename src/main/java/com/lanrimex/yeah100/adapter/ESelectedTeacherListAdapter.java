/*
 * Shows the teachers picked for an exam as a list of name rows, each with a delete area. getView
 * inflates a row or reuses one, shows the teacher's user name and attaches a new click listener
 * for that teacher. A click first asks the hosting EMenuActivity whether its exam was created by
 * this user. If so, a confirm dialog removes the teacher from the list the adapter shares with its
 * caller and redraws it; otherwise a notice says only the exam's creator may remove shared
 * teachers.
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
import com.lanrimex.yeah100.act.markingsystem.EMenuActivity;
import com.lanrimex.yeah100.entity.marking.Teacher;
import com.lanrimex.yeah100.util.dialog.PromptDialog;

import java.util.List;

/**
 * 
 * 所选教师列表
 * 
 * 
 */
public class ESelectedTeacherListAdapter extends BaseAdapter {

	private Context   mContext  = null;
	/**
	 * The caller's own list object is held, so removals made here are seen by whoever passed it
	 * in.
	 */
	private List<Teacher> mList = null;
	private LayoutInflater    mInflater = null;
	
	/*
	 * 构造
	 */
	public ESelectedTeacherListAdapter(Context context , List<Teacher> list) {
		mContext = context;
		mList  = list;
		mInflater = LayoutInflater.from(context);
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
		
		final Teacher teacher = mList.get(position);
		
		HolderView holderView = null;
		if (convertView == null) {
			holderView = new HolderView();
			convertView = mInflater.inflate(R.layout.item_e_selected_teacher, parent,
					false);

			holderView.itemFL = (FrameLayout) convertView
					.findViewById(R.id.item_e_teacher_delete_fl);

			holderView.teacherNameTv = (TextView) convertView.findViewById(R.id.item_e_teacher_name);

			convertView.setTag(holderView);
		} else {
			holderView = (HolderView) convertView.getTag();
		}

		// Rows are recycled, so a new listener is set on every bind; this ties the delete area to
		// the teacher now shown rather than the one the row showed before.
		holderView.itemFL.setOnClickListener(new MyOnClickListener(teacher));

		holderView.teacherNameTv.setText(teacher.getUserName());

		return convertView;
	}
	
	class HolderView {
		public FrameLayout itemFL;
		public TextView teacherNameTv;
	}
	
	/**
	 * 点击事件处理
	 * 
	 *
	 */
	class MyOnClickListener implements View.OnClickListener {

		private Teacher teacher;

		public MyOnClickListener(Teacher teacher) {
			this.teacher = teacher;
		}

		@Override
		public void onClick(View v) {
			
			// mContext must be an EMenuActivity or this cast throws. With no exam loaded, the user
			// is treated as the creator and may remove teachers.
			boolean isSelfCreate = ((EMenuActivity)mContext).mExamination == null ? true : ((EMenuActivity)mContext).mExamination.isSelfCreate();
			
			if (!isSelfCreate) {
				PromptDialog.showSimpleDialog(mContext, "", "只有创建考试的老师才有权限移除被共享的老师");
				return;
			}
			
			PromptDialog promptDialog = new PromptDialog(mContext , teacher.getUserName() , "确定要将该老师移出考试吗？");
			promptDialog.setOnConfirmButton("确定" ,new DialogInterface.OnClickListener() {

						@Override
						public void onClick(final DialogInterface dialog, int which) {
							// Removes the first element equal to this teacher;
							// notifyDataSetChanged then makes the list view redraw with one row
							// fewer.
							mList.remove(teacher);
							notifyDataSetChanged();
							dialog.dismiss();
						}
					});
			
			promptDialog.setOnCancelButton("取消" ,new DialogInterface.OnClickListener() {

						@Override
						public void onClick(final DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			
			promptDialog.show();
		}
	}
	
}
