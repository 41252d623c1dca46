/*
 * Shows one student's objective answers in a grid, titled with the student's name, as a page of
 * the host activity's ViewPager. The answers and the student record are read from the host's grade
 * fragment each time the fragment starts or is shown again, so they reflect the student picked
 * there. The cancel button returns the pager to page 0, and the save button and score header stay
 * hidden.
 */
package com.lanrimex.yeah100.act.statistics;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseFragment;
import com.lanrimex.yeah100.adapter.FragmentStudentAdapter2;
import com.lanrimex.yeah100.entity.statistics.ObjectAnswer;
import com.lanrimex.yeah100.entity.statistics.StudentScoreInfo;
import com.lanrimex.yeah100.utils.constant.StudentStatus;

import java.util.List;

public class FragmentStudentAnswer extends BaseFragment implements View.OnClickListener {
	private GridView mStudentGv;
	private TextView mTitleTv, mScoreTv;
	private TeacherStatisticsActivity mActivity;
	private FragmentStudentAdapter2 mAdapter2;
	private List<ObjectAnswer> mList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_e_student_answer, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
		initView();
	}

	private void initData() {
		// The cast requires the host to be a TeacherStatisticsActivity.
		mContext = mActivity = (TeacherStatisticsActivity) getActivity();
	}

	private void initView() {
		mStudentGv = (GridView) getView().findViewById(R.id.e_student_gv);
		mTitleTv = (TextView) getView().findViewById(R.id.header_title);
		mScoreTv = (TextView) getView().findViewById(R.id.header_score);
		getView().findViewById(R.id.e_student_cancel).setOnClickListener(this);
		// This page is read-only, so save and the score header are hidden.
		getView().findViewById(R.id.e_student_save).setVisibility(View.GONE);
		mScoreTv.setVisibility(View.GONE);
	}

	@Override
	public void onStart() {
		super.onStart();
		// A new adapter is built from the grade fragment's current answers each time, and its
		// mStudentAnswer and mCurrentStudentScoreInfo must be set before this page starts or a
		// NullPointerException follows.
		mList = mActivity.mFragmentGrade.mStudentAnswer.getObjectAnswer();
		mAdapter2 = new FragmentStudentAdapter2(mContext, mList);
		mStudentGv.setAdapter(mAdapter2);
		
		StudentScoreInfo studentScoreInfo = mActivity.mFragmentGrade.mCurrentStudentScoreInfo;
		// A student whose status equals StudentStatus.C.text gets that status text after the name,
		// shown in red; every other status shows the plain name in black.
		if (studentScoreInfo.getStatus().equals(StudentStatus.C.text)) {
			mTitleTv.setText(studentScoreInfo.getStudentName() + "(" + StudentStatus.C.statusText  + ")");
			mTitleTv.setTextColor(Color.RED);
		}
		else {
			mTitleTv.setText(studentScoreInfo.getStudentName());
			mTitleTv.setTextColor(Color.BLACK);
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Repeats the onStart binding on each showing, since the grade fragment may have selected
		// another student in the meantime.
		if (!hidden) {
			mList = mActivity.mFragmentGrade.mStudentAnswer.getObjectAnswer();
			mAdapter2 = new FragmentStudentAdapter2(mContext, mList);
			mStudentGv.setAdapter(mAdapter2);
			
			StudentScoreInfo studentScoreInfo = mActivity.mFragmentGrade.mCurrentStudentScoreInfo;
			if (studentScoreInfo.getStatus().equals(StudentStatus.C.text)) {
				mTitleTv.setText(studentScoreInfo.getStudentName() + "(" + StudentStatus.C.statusText  + ")");
				mTitleTv.setTextColor(Color.RED);
			}
			else {
				mTitleTv.setText(studentScoreInfo.getStudentName());
				mTitleTv.setTextColor(Color.BLACK);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.e_student_cancel:
			// Returns to the first pager page instead of closing the activity.
			mActivity.mViewPager.setCurrentItem(0);
			break;

		default:
			break;
		}
	}
}
