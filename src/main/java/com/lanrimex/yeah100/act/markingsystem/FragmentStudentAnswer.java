/*
 * Shows one student's objective answers in a grid, scores them against the A or B standard answers
 * held by the host's read-paper fragment, and lets the user edit, card-read, save or leave.
 * initData chooses the paper type and standard list and builds mList from the student's stored
 * answer string. initView then binds the widgets, and setData draws the title and score. Edits
 * made through the chained dialog, and answers from readComplete, change mList in place, recompute
 * the score and set isUpdate, which gates the read, save and cancel buttons. Saving serialises
 * mList into the student's answer and passes the student to the read-paper fragment for upload.
 */
package com.lanrimex.yeah100.act.markingsystem;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseFragment;
import com.lanrimex.yeah100.adapter.FragmentStudentAnswerAdapter;
import com.lanrimex.yeah100.entity.marking.Student;
import com.lanrimex.yeah100.entity.marking.StudentAnswer;
import com.lanrimex.yeah100.entity.marking.Topic;
import com.lanrimex.yeah100.utils.AnswerUtil;
import com.lanrimex.yeah100.utils.LogUtil;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.ResourcesUtil;
import com.lanrimex.yeah100.utils.TopicUtil;
import com.lanrimex.yeah100.utils.constant.PaperType;
import com.lanrimex.yeah100.utils.constant.StudentStatus;
import com.lanrimex.yeah100.util.dialog.ItemsDialog;
import com.lanrimex.yeah100.util.dialog.PromptDialog;
import com.lanrimex.yeah100.util.dialog.SingleAnswerDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 学生成绩界面
 */
public class FragmentStudentAnswer extends BaseFragment implements
		View.OnClickListener {
	private GridView mExamStandardGv;		//标准答案表格
	private TextView mReadTv;				//读取
	private TextView mSaveTv;				//保存
	private TextView mCancelTv;				//取消
	private TextView headerTitleTv;			//头部标题
	private TextView mHeaderScoreTv;		//头部成绩

	/**
	 * Only setButtonStatus sets this. It becomes true after an edit or a card read, and setData
	 * resets it to false.
	 */
	private boolean isUpdate = false;		//试卷是否更新
	private FragmentStudentAnswerAdapter mAdapter;
	/**
	 * One map per question, with "serial_number" and "answer". It is changed in place so the
	 * adapter keeps pointing at it.
	 */
	private ArrayList<Map<String, Object>> mList;
	/**
	 * Standard answers for the chosen paper; both the adapter and the score calculation use them.
	 */
	private ArrayList<Map<String, Object>> mStaList;
	private List<Topic> mTopics;
	public Student mStudent;
	private PaperType mPaperType;		//当前试卷类型
	private float mObjTotalScore;		//试卷总分
	private float mObjStudentScore;		//学生成绩

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.d("FragmentTeacherError-onCreateView");
		return inflater.inflate(R.layout.fragment_e_student_answer, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
		initView();
	}

	public void initData() {
		// The A list is the default. The branches below overwrite it, except while the paper-type
		// dialog is still unanswered.
		mStaList = mEMenuActivity.mFragmentReadPaper.mStaAList;/* 设置ＡＢ卷中标准答案数据 */
		mStudent = mEMenuActivity.mFragmentReadPaper.mStudent;/* 当前操作学生对象 */
		// Holds SINGLE_STUDENT_FLAG while this fragment is shown and NOT_READ_FLAG while it is hidden;
		// onHiddenChanged keeps it in step.
		mEMenuActivity.mReadFlag = EMenuActivity.SINGLE_STUDENT_FLAG;
		
		// Guarantees that getAnswer() is non-null for the rest of this method and for saving.
		if (mStudent.getAnswer() == null) {
			mStudent.setAnswer(new StudentAnswer());
		}
		
		//1.试卷ＡＢ类型选择
		if(!mEMenuActivity.mExamination.getPaperType().equals(PaperType.AB.text)){
			mPaperType = PaperType.NONE;
			mStaList = mEMenuActivity.mFragmentReadPaper.mStaAList;
		}else{
			if (mStudent.getAnswer() != null && mStudent.getAnswer().getPaperType() != null) {
				String paperTypeText = mStudent.getAnswer().getPaperType() ;
				if (paperTypeText!=null && paperTypeText.equals(PaperType.A.text)) {
					mPaperType = PaperType.A;
					mStaList = mEMenuActivity.mFragmentReadPaper.mStaAList ;
				}else if(paperTypeText!=null && paperTypeText.equals(PaperType.B.text)){
					mPaperType = PaperType.B;
					mStaList = mEMenuActivity.mFragmentReadPaper.mStaBList ;
				}else{
					mPaperType = PaperType.A ; 
					mStaList = mEMenuActivity.mFragmentReadPaper.mStaAList ;
				}
			}else{
				// The dialog does not block, so initData continues and builds mList and the
				// adapter with the A list. The dialog's handler later replaces the adapter and
				// rebinds.
				selectPaperType() ;
			}
		}
		
		//2.设置学生答案数据
		mTopics = mEMenuActivity.mFragmentReadPaper.mTopics;
		// Rebuilt from the stored answer string each time initData runs, so the grid reflects the
		// last saved answers.
		mList = AnswerUtil.answerToMapList(mStudent.getAnswer().getObjectAnswers(), mTopics);
		mAdapter = new FragmentStudentAnswerAdapter(mContext,mList,mStaList);
		
		//3.设置组件信息
		if (mExamStandardGv != null) mExamStandardGv.setAdapter(mAdapter);
		
		//4.试卷总分获取
		mObjTotalScore = AnswerUtil.getObjTotalScore(mTopics);
	}

	/**
	 * 试卷类型选择
	 */
	private void selectPaperType() {
		boolean ispositive = false;
		// The dialog cannot be dismissed by touching outside it. The key listener returns true for
		// every key, so Back closes it and switches to tab 3, leaving without a paper type.
		final ItemsDialog itemsDialog = new ItemsDialog(mContext, "请选择试卷类型", false, ispositive);
		itemsDialog.setCanceledOnTouchOutside(false);
		itemsDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode,
								 KeyEvent event) {
				// 监听手机返回按钮
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					mEMenuActivity.setTabSelection(3) ;
					dialogInterface.dismiss();
				}
				return true;
			}
		});

		List<String> items = new ArrayList<String>();
		items.add("A卷");
		items.add("B卷");

		itemsDialog.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Item 0 selects A and any other item selects B. A new adapter is built over the
				// same mList, and initView rebinds the grid and redraws the title and score.
				if (which == 0) {
					mPaperType = PaperType.A;
					mStaList = mEMenuActivity.mFragmentReadPaper.mStaAList;
					mAdapter = new FragmentStudentAnswerAdapter(mContext,mList, mStaList);
				} else {
					mPaperType = PaperType.B;
					mStaList = mEMenuActivity.mFragmentReadPaper.mStaBList ;
					mAdapter = new FragmentStudentAnswerAdapter(mContext,mList, mStaList);
				}
				initView();
			}
		});
		itemsDialog.show();
	}

	/**
	 * 设置成绩
	 */
	private void setHeaderScore() {
		// The score depends on the topics, the current standard list and the current answers, so
		// it must be recomputed after any of them changes.
		mObjStudentScore = AnswerUtil.getStudentGrade(mTopics,mStaList,mList);
		mHeaderScoreTv.setText("("+mObjStudentScore+"/"+mObjTotalScore+")分");
	}
	
	/**
	 * 创建组件
	 */
	private void initView() {
		// This may run twice, once from onActivityCreated and once after paper selection; it
		// simply finds the views again and re-registers the listeners.
		headerTitleTv = (TextView) getView().findViewById(R.id.header_title);
		mHeaderScoreTv = (TextView) getView().findViewById(R.id.header_score);
		
		mExamStandardGv = (GridView) getView().findViewById(R.id.e_student_gv);
		mExamStandardGv.setAdapter(mAdapter);
		mExamStandardGv.setOnItemClickListener(itemClickListener);

		mReadTv = (TextView) getView().findViewById(R.id.e_student_read);
		mReadTv.setOnClickListener(this);
		mSaveTv = (TextView) getView().findViewById(R.id.e_student_save);
		mSaveTv.setOnClickListener(this);
		mCancelTv = (TextView) getView().findViewById(R.id.e_student_cancel);
		mCancelTv.setOnClickListener(this);
		
		// setData also resets the buttons to the unmodified state.
		setData();
	}
	/**
	 * 设置数据信息
	 */
	public void setData() {
		StringBuilder title = new StringBuilder(mStudent.getName());
		setHeaderScore();
		// mPaperType is still null while an AB paper-type choice is pending, so no suffix is
		// added.
		if(mPaperType != PaperType.NONE && mPaperType!=null){
			title.append("(").append(mPaperType.text).append("卷)") ;
		}
		headerTitleTv.setText(title.toString());
		setButtonStatus(false);
	}
	
	/**
	 * ================================================================
	 * 试卷答案数据录入相关
	 * ================================================================
	 */ 
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			showAlterDialog(position);
		}
	};

	/**
	 * Works like the standard-answer dialog chain, with topic types taken from mTopics and a ninth
	 * item, "未填", that setPositionAnswer turns into an empty answer. Example with 3 questions:
	 * position 2 shows "完成" on confirm and only closes.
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
		items.add("未填");
		
		boolean isSingle = true;
		String title = null;
		
		// The value stored under "serial_number" must be an Integer, or this cast fails.
		int serialNumber = (Integer)mList.get(position).get("serial_number") ;
		final String answer = (String)mList.get(position).get("answer") ;
		int type = AnswerUtil.getCurrentTopicType(serialNumber, mTopics);
		// 1是单选，2是多选
		if(type==1){
			isSingle = true ;
			title = "第"+serialNumber+"题(单选)："+answer;
		}else if(type==2){
			isSingle = false;
			title = "第"+serialNumber+"题(多选)："+answer;
		}
		
		final SingleAnswerDialog answerDialog = new SingleAnswerDialog(mContext, title, null, isSingle,false);
		answerDialog.setVisibilityDismissButton(View.VISIBLE);
		//选择某项回调
		answerDialog.setItems(items, answer, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setPositionAnswer(position,answerDialog,answer);
						
						if (position < mList.size() -1) {
							showAlterDialog(position + 1);
							dialog.dismiss();
						} else {
							dialog.dismiss();
						}
					}
				});

		//下一题回调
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

		//上一题回调
		String cancelStr = "上一题" ;
		if (position == 0) {
			cancelStr = "完成" ;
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
	 * 设置指定试卷位置答案
	 */
	private void setPositionAnswer(int position,
			SingleAnswerDialog answerDialog,String answer) {
		String currentAnswer = answerDialog.getAnswer();
		//遭遇到未填
		if(currentAnswer.indexOf("未填")!=-1){
			currentAnswer = "" ;
		}
		// Compares with the answer captured when the dialog opened; an unchanged selection leaves
		// the buttons and score alone.
		if(!currentAnswer.equals(answer)){
			mList.get(position).put("answer", currentAnswer);
			mAdapter.notifyDataSetChanged();
			
			// Marks the screen as modified, which greys out the read button and blocks reading
			// until the user saves or cancels.
			setButtonStatus(true);
			setHeaderScore();
		}
	}

	/**
	 * ================================================================
	 *  button相关操作
	 * ================================================================
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.e_student_read:
			// Reading is refused while edits are unsaved, and it also needs the Bluetooth or USB
			// helper to be connected. The activity performs the read itself.
			if(!isUpdate ){
				if(!mEMenuActivity.mBluetoothHelper.isConn && !mEMenuActivity.mUsbHelper.isConn){
					MyToast.showLong(mContext, "没有连接蓝牙");
					return ;
				}
				mEMenuActivity.readStudentAnswer(mStudent) ;
			}else{
				MyToast.showLong(mContext, "请先保存/取消修改的答案");
			}
			break;
		case R.id.e_student_save:
			if (isUpdate) {
				String content = AnswerUtil.mapListToAnswer(mList,TopicUtil.getCurrentMaxNo(mTopics));
				mStudent.getAnswer().setObjectAnswers(content);
				mStudent.getAnswer().setObjectScores(mObjStudentScore) ;
				mStudent.getAnswer().setPaperType(mPaperType.text) ;
				mStudent.setStatus(StudentStatus.I.text) ;
				mStudent.setIsReadCard("1") ;
				mEMenuActivity.mFragmentReadPaper.uploadSingleStudentAnswerRequest(mStudent,true,"1") ;
			} else {
				MyToast.showLong(mContext, "答案没有修改");
			}
			break;
		case R.id.e_student_cancel:
			// With unsaved edits, the prompt's "是" leaves for tab 3. The edits then exist only in
			// mList, not in the student's answer.
			if (!isUpdate) {
				mEMenuActivity.setTabSelection(3);
			} else {
				final PromptDialog promptDialog = new PromptDialog(mContext,null, "最新一次修改未保存，是否返回？");
				promptDialog.setOnConfirmButton("是",new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								mEMenuActivity.setTabSelection(3);
								dialog.dismiss();
							}
						});
				promptDialog.setOnCancelButton("否", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				promptDialog.show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 设置试卷是否修改
	 */
	public void setButtonStatus(boolean isUpdate) {
		// The read button is greyed and save is green while modified, and the reverse otherwise;
		// the flag and the backgrounds always change together.
		Drawable invalid = ResourcesUtil.getDrawable(mContext,R.drawable.button_invalid_selector);
		Drawable green = ResourcesUtil.getDrawable(mContext,R.drawable.button_green_selector);
		this.isUpdate = isUpdate;
		if (isUpdate) {
			mReadTv.setBackgroundDrawable(invalid);
			mSaveTv.setBackgroundDrawable(green);
		} else {
			mReadTv.setBackgroundDrawable(green);
			mSaveTv.setBackgroundDrawable(invalid);
		}
	}

	/**
	 * 读卡返回答案后被调用
	 * @param map,存放答案的map
	 */
	public void readComplete(Map<String,Object> map) {
		// A null map means the read failed, so the activity is told and the backward command is
		// sent. Otherwise the answers replace mList, the screen becomes modified, and the forward
		// command is sent.
		if (map == null) {
			mEMenuActivity.readCardFailure();
			mEMenuActivity.sendCommandForBackward() ;
		} else {
			List<Map<String,Object>> answerList = AnswerUtil.mapToList(map, mTopics);//将答案Map对象转换为list对象
			// The list is cleared and refilled rather than reassigned, so the adapter's list stays
			// the same object.
			mList.clear();
			mList.addAll(answerList);
			mAdapter.notifyDataSetChanged();
			MyToast.showLong(mContext, "导入学生成绩成功");
			setButtonStatus(true);
			setHeaderScore();
			mEMenuActivity.sendCommandForForward() ;
		}
	}
	
	/**
	 * ================================================================
	 *  生命周期相关
	 * ================================================================
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		// Keeps the activity's read flag in step with visibility: NOT_READ_FLAG while hidden,
		// SINGLE_STUDENT_FLAG while shown.
		if(hidden){
			mEMenuActivity.mReadFlag = EMenuActivity.NOT_READ_FLAG;
		}else{
			mEMenuActivity.mReadFlag = EMenuActivity.SINGLE_STUDENT_FLAG;
		}
	}
}
