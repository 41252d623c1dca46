/*
 * Shows one paper's standard answers in a grid and lets the user edit them through a chain of
 * dialogs, one question at a time. onActivityCreated reads the paper type from the arguments, and
 * initData takes the A or B list from the host's standard-answer fragment. mList is that same list
 * object, so edits written into its maps appear in that fragment's data too. Tapping a cell opens
 * that question's dialog: picking an option or the confirm button saves and moves forward, and the
 * cancel button saves and moves back. Any changed answer sets the standard-answer fragment's
 * isUpdate flag.
 */
package com.lanrimex.yeah100.act.markingsystem;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseFragment;
import com.lanrimex.yeah100.adapter.FragmentStudentAnswerAdapter;
import com.lanrimex.yeah100.utils.AnswerUtil;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.constant.PaperType;
import com.lanrimex.yeah100.util.dialog.SingleAnswerDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lint warns about the non-default constructor. The paper type is also put into the fragment's
 * arguments, from which a recreated fragment takes it back.
 */
@SuppressLint("ValidFragment")
public class FragmentAnswerA extends BaseFragment implements View.OnClickListener {
	/**
	 * PaperType.A selects mAList; every other value, including null, selects mBList.
	 */
	private PaperType mPaperType;
	private GridView mExamStandardGv ;
	private FragmentStudentAnswerAdapter mAdapter;
	/**
	 * Each map holds "serial_number" (an Integer) and "answer" (a String); the dialogs cast to
	 * these types.
	 */
	private ArrayList<Map<String, Object>> mList;
	
	public FragmentAnswerA(PaperType paperType) {
		this.mPaperType = paperType;
		Bundle arguments = new Bundle();
		arguments.putSerializable("paperType", paperType);
		setArguments(arguments);
	}

	/** The host recreates the fragment with this constructor; the paper type is in its arguments. */
	public FragmentAnswerA() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_e_answer_a, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Read back from the arguments so a fragment recreated through the no-argument constructor
		// still gets its paper type.
		mPaperType = (PaperType) getArguments().getSerializable("paperType");
		// initData must run first because initWidget hands mAdapter to the grid.
		initData() ;
		initWidget() ;
	}
	private void initData() {
		if(mPaperType == PaperType.A){
			mList = mEMenuActivity.mFragmentStandardAnswer.mAList;
		}else{
			mList = mEMenuActivity.mFragmentStandardAnswer.mBList;
		}
		mAdapter = new FragmentStudentAnswerAdapter(mContext,mList,null);
	}

	private void initWidget() {
		// getView() is available here because onCreateView has already returned the inflated
		// layout.
		mExamStandardGv = (GridView)getView().findViewById(R.id.e_standard_gv);
		mExamStandardGv.setAdapter(mAdapter) ;
		
		mExamStandardGv.setOnItemClickListener(itemClickListener) ;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.e_standard_edit:
			MyToast.showLong(mContext, "当前答案");
			break;

		default:
			break;
		}
	}
	
	public void setData(List<Map<String, Object>> list){
		if(mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * ================================================================
	 * 试卷答案数据录入相关
	 * ================================================================
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			showAlterDialog(position);
		}
	};

	/**
	 * Builds one dialog for the question at position, using options A to H. Each handler saves and
	 * then opens the neighbouring question's dialog, so only one dialog is shown at a time. Topic
	 * type 1 gives a single-choice dialog and 2 a multiple-choice one; any other type keeps
	 * isSingle true and leaves the title null. Example with 5 questions: position 4 labels its
	 * confirm button "完成" and opens nothing further, and position 0 does the same with its cancel
	 * button.
	 */
	private void showAlterDialog(final int position) {
		final List<String> items = new ArrayList<String>();
		items.add("A");
		items.add("B");
		items.add("C");
		items.add("D");
		items.add("E");
		items.add("F");
		items.add("G");
		items.add("H");
		
		boolean isSingle = true;
		String title = null;
		
		int serialNumber = (Integer)mList.get(position).get("serial_number") ;
		// The answer captured when the dialog is built is the baseline that setPositionAnswer
		// compares against.
		final String answer = (String)mList.get(position).get("answer") ;
		int type = AnswerUtil.getCurrentTopicType(serialNumber, mEMenuActivity.mFragmentStandardAnswer.mTopics);
		
		if(type==1){
			isSingle = true ;
			title = "第"+serialNumber+"题(单选)： "+answer;
		}else if(type==2){
			isSingle = false;
			title = "第"+serialNumber+"题(多选)："+answer;
		}
		
		final SingleAnswerDialog answerDialog = new SingleAnswerDialog(mContext, title, null, isSingle,false);
		answerDialog.setVisibilityDismissButton(View.VISIBLE);
		answerDialog.setItems(items, answer, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setPositionAnswer(position,answerDialog,answer);
						// With 10 questions, positions 0 to 8 move on to the next dialog; position
						// 9 only closes.
						if (position < mList.size() -1) {
							showAlterDialog(position + 1);
							dialog.dismiss();
						} else {
							dialog.dismiss();
						}
					}
				});

		String confirmStr = "下一题" ;
		if (position == mList.size() -1) {
			confirmStr = "完成" ;
		}
		answerDialog.setOnConfirmButton(confirmStr,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setPositionAnswer(position,answerDialog,answer);
						dialog.dismiss();
						if (position < mList.size() -1) {
							showAlterDialog(position + 1);
						}
					}
				});

		String cancelStr = "上一题" ;
		if (position == 0) {
			cancelStr = "完成";
		}
		answerDialog.setOnCancelButton(cancelStr,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setPositionAnswer(position,answerDialog,answer);
						dialog.dismiss();
						if (position > 0) {
							showAlterDialog(position - 1);
						}
					}
				});
		answerDialog.show();
	}
	
	/**
	 * Writes only when the dialog's selection differs from the captured answer, so browsing
	 * without changes leaves isUpdate untouched. getAnswer() must not return null, because equals
	 * is called on it.
	 */
	private void setPositionAnswer(int position, SingleAnswerDialog answerDialog,
			 String answer) {
		String currentAnswer = answerDialog.getAnswer();
		if(!currentAnswer.equals(answer)){
			mList.get(position).put("answer", currentAnswer);
			mAdapter.notifyDataSetChanged();
			
			mEMenuActivity.mFragmentStandardAnswer.isUpdate = true;
		}
	}
}
