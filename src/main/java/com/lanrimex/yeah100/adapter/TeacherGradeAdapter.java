/*
 * Shows one row per student score entry, inflating and caching each row's views through HolderView
 * so that recycled rows skip the findViewById lookups. Each call to getView reads the caller's
 * list at the given position. The student's status decides whether the score and rankings appear
 * and which status label is shown. Rows also alternate between two background selectors by
 * position.
 */
package com.lanrimex.yeah100.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.entity.statistics.StudentScoreInfo;
import com.lanrimex.yeah100.utils.constant.StudentStatus;

import java.util.List;

public class TeacherGradeAdapter extends BaseAdapter{

	/**
	 * Kept by reference, not copied: getCount and getView read it on every call, so the caller's
	 * later changes to the list show up once the list view asks again.
	 */
	private List<StudentScoreInfo> mList;
	private LayoutInflater mInflater;
	private Context mContext;
	
	public TeacherGradeAdapter(Context context, List<StudentScoreInfo> list){
		mInflater = LayoutInflater.from(context);
		this.mList = list;
		this.mContext = context;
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
		StudentScoreInfo it = mList.get(position);
		HolderView holderView;
		// A null convertView means no row is available for reuse, so one is inflated and its child
		// views are stored in the tag; a reused row returns the same holder through getTag.
		if(convertView==null){
			holderView = new HolderView();
			convertView = mInflater.inflate(R.layout.item_teacher_statistic_grade, parent, false);
			
			holderView.itemLL = (LinearLayout)convertView.findViewById(R.id.item_ll);
			holderView.studentNoTv = (TextView) convertView.findViewById(R.id.item_student_no);
			holderView.studentNameTv = (TextView) convertView.findViewById(R.id.item_student_name);
			holderView.studentScoreTv = (TextView) convertView.findViewById(R.id.item_student_score);
			holderView.studentRankTv1 = (TextView) convertView.findViewById(R.id.item_student_rank1);
			holderView.studentRankTv2 = (TextView) convertView.findViewById(R.id.item_student_rank2);
			holderView.classNameTv = (TextView) convertView.findViewById(R.id.item_class_name);
			holderView.studentStatusTv = (TextView) convertView.findViewById(R.id.item_student_status);
			
			convertView.setTag(holderView);
		}else {
			holderView = (HolderView)convertView.getTag();
		}
		
		holderView.studentNoTv.setText(it.getStudentNo());
		holderView.studentNameTv.setText(it.getStudentName());
		
		if(it.getStatus().equals(StudentStatus.I.text) || it.getStatus().equals(StudentStatus.C.text)){
			holderView.studentScoreTv.setText(it.getScore());
			holderView.studentRankTv1.setText(it.getClassRanking());
			holderView.studentRankTv2.setText(it.getGradeRanking());
			
		}else{
			holderView.studentScoreTv.setText("--");
			holderView.studentRankTv1.setText("--");
			holderView.studentRankTv2.setText("--");
		}
		
		if(it.getStatus().equals(StudentStatus.I.text)){
			holderView.studentStatusTv.setText("");
		}else if(it.getStatus().equals(StudentStatus.C.text)){
			holderView.studentStatusTv.setText(StudentStatus.C.statusText);
		}else if(it.getStatus().equals(StudentStatus.P.text)){
			holderView.studentStatusTv.setText(StudentStatus.P.statusText);
		}else if(it.getStatus().equals(StudentStatus.A.text)){
			holderView.studentStatusTv.setText(StudentStatus.A.statusText);
		}
		
		holderView.classNameTv.setText(it.getClassName());
		
		// Odd positions get the double selector and even ones the single: position 0 is single, 1
		// is double, 2 is single again.
		if((position%2) == 1){
			holderView.itemLL.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.message_double_selector));
		} else {
			holderView.itemLL.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.message_single_selector));
		}
		
		return convertView;
	}

	/**
	 * Holds the child views of one inflated row, stored as the row's tag so that rebinding skips
	 * findViewById.
	 */
	class HolderView{
		public LinearLayout itemLL = null;
		public TextView studentNoTv = null;
		public TextView studentNameTv = null;
		public TextView studentScoreTv = null;
		public TextView studentRankTv1 = null;
		public TextView studentRankTv2 = null;
		public TextView studentStatusTv = null;
		public TextView classNameTv = null;
	}
}
