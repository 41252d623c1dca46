/*
 * RecyclerView adapter for the per-student score table on the marking screen. Each row shows the
 * student's name and number, the objective score worked out from the answers, the subjective
 * score, and their total. Status C forces the scores to zero, and "--" marks a student with no
 * answer. Scoring uses the topics and standard answers held in the FragmentReadPaper fields.
 * Tapping a score opens its detail activity for a result through the fragment's marking menu
 * activity.
 */
package com.lanrimex.yeah100.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.markingsystem.FragmentReadPaper;
import com.lanrimex.yeah100.act.markingsystem.ObjectAnswerActivity;
import com.lanrimex.yeah100.act.markingsystem.SubjectAnswerActivity;
import com.lanrimex.yeah100.entity.marking.Student;
import com.lanrimex.yeah100.entity.marking.StudentModel;
import com.lanrimex.yeah100.ui.UnderlineTextView;
import com.lanrimex.yeah100.utils.AnswerUtil;
import com.lanrimex.yeah100.utils.CommonUtil;
import com.lanrimex.yeah100.utils.TopicUtil;
import com.lanrimex.yeah100.utils.constant.StudentStatus;

import java.util.List;
import java.util.Map;

/**
 * 答题卡成绩适配器
 */
public class FragmentStudentAdapter extends
		RecyclerView.Adapter<FragmentStudentAdapter.StudentAnswerViewHolder> {
	/**
	 * 正在上传
	 */
	public static final int UPLOADING = 1;
	/**
	 * 上传失败
	 */
	public static final int UPLOAD_FAILURE = 2;
	/**
	 * 批阅完成
	 */
	public static final int COMPLETE = 3;
	/**
	 * 等待批阅
	 */
	public static final int WAIT = 4;

	private Context mContext;
	private LayoutInflater mLayoutInflater;

	private List<StudentModel> mList;

	private FragmentReadPaper mFragment;

	/**
	 * The fragment supplies the topics and standard answers for every row, so its fields must be
	 * filled before rows are bound.
	 */
	public FragmentStudentAdapter(Context context, List<StudentModel> list,
			FragmentReadPaper p) {
		mLayoutInflater = LayoutInflater.from(context);
		mContext = context;
		mList = list;
		mFragment = p;
	}

	@Override
	public StudentAnswerViewHolder onCreateViewHolder(final ViewGroup parent,
			final int viewType) {
		View view = mLayoutInflater.inflate(R.layout.item_student_answer,
				parent, false);
		StudentAnswerViewHolder viewHolder = new StudentAnswerViewHolder(view);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(StudentAnswerViewHolder holder,
			final int position) {
		Student student = mList.get(position).getStudent();
		holder.mStudentName.setText(student.getName());
		holder.mStudentNo.setText(student.getNumber());

		// Subjective score: "--" when there is no answer, "0" for status C, otherwise the answer's
		// subjective score through subZeroAndDot.
		if (student.getAnswer() != null) {
			if (student.getStatus().equals(StudentStatus.C.text)) {
				holder.mStudentSubScore.setText("0");
			} else {
				holder.mStudentSubScore.setText(CommonUtil.subZeroAndDot(student
						.getAnswer().getSubjectScores()));
			}
		} else {
			holder.mStudentSubScore.setText("--");
		}
		
		if (student.getAnswer() != null) {
			// The objective answers are matched to the topics, then scored against the standard
			// answers, so the score is recomputed on every bind.
			List<Map<String, Object>> objectAnswerList = AnswerUtil
					.answerToStudentList(student.getAnswer()
							.getObjectAnswers(), mFragment.mTopics);
			float objectScores = AnswerUtil.getStudentGrade(
					mFragment.mTopics, mFragment.mStaList, objectAnswerList);
			holder.mStudentObjScore.setText(CommonUtil.subZeroAndDot(objectScores));
			
			// With no subjective topics the subjective column is hidden and the total is the
			// float's own string, for example 12.0 for 12 points, not passed through
			// subZeroAndDot.
			if (!TopicUtil.isHaveSubTopic(mFragment.mTopics)) {
				//没有主观题的情况
				holder.mStudentSubScore.setVisibility(View.GONE);
				holder.mStudentTotalScore.setText(objectScores + "");
			} else {
				//有主观题
				holder.mStudentSubScore.setVisibility(View.VISIBLE);
				// The total adds the two scores before formatting: objective 12 and subjective 8.5
				// give 20.5.
				holder.mStudentTotalScore.setText(CommonUtil.subZeroAndDot(objectScores + student
						.getAnswer().getSubjectScores()));
			}
			
			// Status C is checked after the scores are computed and overwrites both the objective
			// score and the total with 0.
			if (student.getStatus().equals(StudentStatus.C.text)) {
				//状态为C时成绩记为0
				holder.mStudentObjScore.setText("0");
				holder.mStudentTotalScore.setText("0");
			}
		} else {
			holder.mStudentObjScore.setText("--");
			holder.mStudentTotalScore.setText("--");
		}

		// Position 1, the second row, gives (1+1)%2 == 0 and takes the single colour; even
		// positions take the double colour.
		if ((position + 1) % 2 == 0) {
			holder.mStudentItemLl.setBackgroundColor(mContext.getResources()
					.getColor(R.color.e_student_item_single));
		} else {
			holder.mStudentItemLl.setBackgroundColor(mContext.getResources()
					.getColor(R.color.e_student_item_double));
		}
		
		// New listeners capture the position being bound, so a recycled holder always opens the
		// student it currently shows.
		holder.mStudentObjScore.setOnClickListener(new MyOnclickListener(holder, position, mFragment));
		holder.mStudentSubScore.setOnClickListener(new MyOnclickListener(holder, position, mFragment));
	}

	@Override
	public int getItemCount() {
		return mList.size();
	}

	/**
	 * 学生对应的ViewHolder
	 */
	public class StudentAnswerViewHolder extends RecyclerView.ViewHolder {
		
		private TextView mStudentName;
		private TextView mStudentNo;
		
		private UnderlineTextView mStudentObjScore;
		private UnderlineTextView mStudentSubScore;
		
		private TextView mStudentTotalScore;
		private LinearLayout mStudentItemLl;
		
		/**
		 * Each view is looked up once per created holder and reused for every bind.
		 */
		public StudentAnswerViewHolder(final View itemView) {
			super(itemView);

			mStudentName = (TextView) itemView
					.findViewById(R.id.item_e_student_name);
			mStudentNo = (TextView) itemView.findViewById(R.id.item_e_student_no);
			mStudentObjScore = (UnderlineTextView) itemView
					.findViewById(R.id.item_e_student_obj_score);
			mStudentSubScore = (UnderlineTextView) itemView
					.findViewById(R.id.item_e_student_sub_score);
			mStudentTotalScore = (TextView) itemView
					.findViewById(R.id.item_e_student_total_score);
			mStudentItemLl = (LinearLayout) itemView.findViewById(R.id.item_e_student_ll);
			
		}
	}
	
	class MyOnclickListener implements View.OnClickListener {
		private StudentAnswerViewHolder viewHolder;
		private int position;
		private FragmentReadPaper fragment;
		
		public MyOnclickListener(StudentAnswerViewHolder viewHolder, int position, FragmentReadPaper fragment) {
			this.viewHolder = viewHolder;
			this.position = position;
			this.fragment = fragment;
		}
		
		@Override
		public void onClick(View v) {
			// The clicked view decides which detail screen opens, and both screens get the student
			// and the topics.
			switch (v.getId()) {
			case R.id.item_e_student_obj_score:
				// Objective details also need the standard answers; request code 528 routes the
				// result to the marking menu activity's onActivityResult.
				Intent intent = new Intent(mFragment.mMarkingMenuActivity,
						ObjectAnswerActivity.class);
				intent.putExtra("student_answer", mList.get(position).getStudent());
				intent.putExtra("topic", mFragment.mTopics);
				intent.putExtra("standard_answer", mFragment.mStaList);
				mFragment.mMarkingMenuActivity.startActivityForResult(intent,
						528);
				break;
			case R.id.item_e_student_sub_score:
				// Subjective details get no standard answers and use request code 544 so the
				// result can be told apart from the objective one.
				Intent subjectIntent = new Intent(mFragment.mMarkingMenuActivity,
						SubjectAnswerActivity.class);
				subjectIntent.putExtra("student_answer", mList.get(position).getStudent());
				subjectIntent.putExtra("topic", mFragment.mTopics);
				mFragment.mMarkingMenuActivity.startActivityForResult(subjectIntent,
						544);
				break;
			}
		}
	}
}
