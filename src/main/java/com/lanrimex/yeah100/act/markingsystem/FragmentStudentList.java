/*
 * Shows every student of the loaded classes in one score table and reorders it when a header
 * column is tapped. Students are taken from the class list held by mEMenuActivity's read-paper
 * fragment and flattened into mList, which the adapter is built on; sorting, reloading and status
 * cycling all rearrange that same list and then notify the adapter. onActivityCreated must run
 * initData before initWidget: initData creates the shared scroll list and the adapter that
 * initWidget uses, and setListData touches the student number header only after initWidget has
 * cleared isFirstReflesh. Pull-to-refresh hands the request back to the read-paper fragment.
 */
package com.lanrimex.yeah100.act.markingsystem;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseFragment;
import com.lanrimex.yeah100.adapter.EObjScoresAdapter;
import com.lanrimex.yeah100.entity.clazz.ClassManage;
import com.lanrimex.yeah100.entity.marking.Student;
import com.lanrimex.yeah100.entity.marking.StudentModel;
import com.lanrimex.yeah100.ui.MoveOperationView;
import com.lanrimex.yeah100.ui.MyHScrollView;
import com.lanrimex.yeah100.ui.MyTextView;
import com.lanrimex.yeah100.ui.XListView;
import com.lanrimex.yeah100.utils.TopicUtil;
import com.lanrimex.yeah100.util.collections.StudentScoreCollections;
import com.lanrimex.yeah100.utils.constant.StudentStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FragmentStudentList extends BaseFragment implements View.OnClickListener {

	private XListView mXListView;
	public EObjScoresAdapter mAdapter;
	public List<StudentModel> mList;
	/**
	 * Horizontal scroll views; the same list object is given to the adapter and to the header
	 * view.
	 */
	private List<MyHScrollView> myHScrollViews;
	/**
	 * True until initWidget has run with an adapter; while true, setListData forces the number
	 * direction to false and leaves the header arrows alone, because the header views are not
	 * found yet.
	 */
	public  boolean isFirstReflesh = true;
	private MoveOperationView mMoveOperationView;
	private MyTextView mStudentNameTv;
	private MyTextView mStudentNoTv;
	private MyTextView mStudentObjScoreTv; 
	public MyTextView mStudentSubScoreTv;
	private LinearLayout mSubScoreLl;
	private MyTextView mStudentScoreTv;
	private MyTextView mStudentStatusTv;
	private TextView mSubjectFlagTv;
	
	private Drawable mRankSelectedDrawable;
	private Drawable mRankUnselectedDrawable;
	/**
	 * Sort direction per column; each tap flips its flag before sorting, so the first tap on a
	 * column sorts with false.
	 */
	boolean studentNoIsDesc =true;
	boolean studentNameIsDesc =true;
	boolean studentObjScoreIsDesc =true;
	public boolean studentSubScoreIsDesc =true;
	boolean studentScoreIsDesc =true;
	
	/**
	 * Status currently sorted by, 0 to 5 in the order I, U, F, P, C, A; starts at -1 so the first
	 * tap lands on 0.
	 */
	int studentStatusFlag = -1;
	/**
	 * Status steps taken so far in the current tap, used to stop after a full round with no
	 * students found.
	 */
	private int mStatusLoopNumber = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_e_student_scores, container,false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
		initWidget();
	}

	private void initData() {
		myHScrollViews = new ArrayList<MyHScrollView>();
		// Reads the class list from the read-paper fragment, so that fragment must already hold
		// mClassManages at this point.
		setListData(mEMenuActivity.mFragmentReadPaper.mClassManages); 
		mAdapter = new EObjScoresAdapter(mEMenuActivity,mList,myHScrollViews);
		// setCompoundDrawables draws nothing for a drawable without bounds, so both arrows get
		// their intrinsic size here.
		mRankSelectedDrawable = getResources().getDrawable(R.drawable.rank_ordering_selected);
		mRankSelectedDrawable.setBounds(0, 0, mRankSelectedDrawable.getIntrinsicWidth(), mRankSelectedDrawable.getIntrinsicHeight());
		
		mRankUnselectedDrawable = getResources().getDrawable(R.drawable.rank_ordering);
		mRankUnselectedDrawable.setBounds(0, 0, mRankUnselectedDrawable.getIntrinsicWidth(), mRankUnselectedDrawable.getIntrinsicHeight());
		
	}
	/**
	 * Rebuilds the adapter over the current mList and scroll list; the list view gets it only if
	 * initWidget has already found the view, otherwise initWidget attaches mAdapter later.
	 */
	public void setAdapterData(){
		mAdapter = new EObjScoresAdapter(mEMenuActivity,mList,myHScrollViews);
		if(mXListView!= null){
			mXListView.setAdapter(mAdapter);
		}
		
	}
	/**
	 * Subject flag "1" gives the major-question entry label, any other value the sub-question
	 * entry label; the null checks let this run from outside before the activity or the view
	 * exists.
	 */
	public void setSubjectFlagWidget(){
		if(mEMenuActivity != null){
			String str =mEMenuActivity.mExamination.getSubjectFlag().equals("1") ? "大题录入" : "小题录入";
			if(mSubjectFlagTv != null){
			mSubjectFlagTv.setText(str);
			mSubjectFlagTv.setVisibility(View.GONE);
			}
		}
		
	}

	private void initWidget() {
		mSubjectFlagTv = (TextView) getView().findViewById(R.id.subject_flag_tv);

		setSubjectFlagWidget();
		mStudentNameTv = (MyTextView) getView().findViewById(R.id.student_name);
		mStudentNoTv = (MyTextView) getView().findViewById(R.id.student_no);
		mStudentObjScoreTv = (MyTextView) getView().findViewById(R.id.student_obj_score);
		mStudentSubScoreTv = (MyTextView) getView().findViewById(R.id.student_sub_score);
		mSubScoreLl = (LinearLayout) getView().findViewById(R.id.student_sub_score_ll);
		mStudentScoreTv = (MyTextView) getView().findViewById(R.id.student_score);
		mStudentStatusTv = (MyTextView) getView().findViewById(R.id.student_status);
		mStudentObjScoreTv = (MyTextView) getView().findViewById(R.id.student_obj_score);
		mStudentSubScoreTv = (MyTextView) getView().findViewById(R.id.student_sub_score);
		mStudentScoreTv = (MyTextView) getView().findViewById(R.id.student_score);
		mStudentStatusTv = (MyTextView) getView().findViewById(R.id.student_status);
		mStudentObjScoreTv = (MyTextView) getView().findViewById(R.id.student_obj_score);
		mStudentSubScoreTv = (MyTextView) getView().findViewById(R.id.student_sub_score);
		mStudentScoreTv = (MyTextView) getView().findViewById(R.id.student_score);
		mStudentStatusTv = (MyTextView) getView().findViewById(R.id.student_status);
		
		mStudentNameTv.setOnClickListener(this);
		mStudentNoTv.setOnClickListener(this);
		mStudentObjScoreTv.setOnClickListener(this);
		mStudentSubScoreTv.setOnClickListener(this);
		mStudentScoreTv.setOnClickListener(this);
		mStudentStatusTv.setOnClickListener(this);
		
		// Hides the subjective score column when the read-paper fragment's topics have no sub
		// topics; clearing isFirstReflesh here lets later setListData calls mark the number
		// header.
		if(mAdapter != null && isFirstReflesh){
			boolean isHaveSubTopic = TopicUtil.isHaveSubTopic(mEMenuActivity.mFragmentReadPaper.mTopics);
			
			if(!isHaveSubTopic){
				mSubScoreLl.setVisibility(View.GONE);
			}else{
				mSubScoreLl.setVisibility(View.VISIBLE);
			}
		isFirstReflesh = false;
		}
		
		// The header's scroll view joins the list the adapter already holds and is handed that
		// list itself.
		MyHScrollView headerView = (MyHScrollView) getView().findViewById(R.id.e_student_list_title_shv);
		myHScrollViews.add(headerView);
		headerView.setMyHScrollViews(myHScrollViews);

		mXListView = (XListView) getView().findViewById(R.id.e_obj_scores_lv);
		mXListView.setPullLoadEnable(false);
		mXListView.setPullRefreshEnable(true);
		// Pull-down refresh asks the read-paper fragment to fetch answers again, passing the list
		// view along; loading more is switched off above, so onLoadMore stays empty.
		mXListView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				mEMenuActivity.mFragmentReadPaper.getStudentAnswersRequest(mXListView);
			}
			
			@Override
			public void onLoadMore() {
			}
		});
		mXListView.setAdapter(mAdapter);
	}

	@Deprecated
	private void setMoveOperationView(){
		mMoveOperationView = (MoveOperationView) getView().findViewById(R.id.move_operation_view);
		mMoveOperationView.setMoveToLeftOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myHScrollViews.get(0).moveToLeft();
				mMoveOperationView.resetDownCount();
			}
		});
		mMoveOperationView.setMoveToRightOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myHScrollViews.get(0).moveToRight();
				mMoveOperationView.resetDownCount();
			}
		});
		mMoveOperationView.show();
		mXListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					mMoveOperationView.show();
					break;
				default:
					break;
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.student_no:
			studentNoSort();
			
			break;
		case R.id.student_score:
			studentScoreSort();
			break;
		case R.id.student_obj_score:
			studentObjScoreSort();
			break;
		case R.id.student_sub_score:
			studentSubScoreSort();
			break;
		case R.id.student_status:
			studentStatusSort();
			break;
		default:
			break;
		}
		
	}
	/**
	 * Refills mList from a new class list, then refreshes the rows and the subjective column's
	 * visibility; while mAdapter is still null only the list is rebuilt.
	 */
	public void setData(List<ClassManage> classManages){
		setListData(classManages);
		if(mAdapter != null){
			mAdapter.notifyDataSetChanged();
			boolean isHaveSubTopic = TopicUtil.isHaveSubTopic(mEMenuActivity.mFragmentReadPaper.mTopics);
			
			if(!isHaveSubTopic){
				mSubScoreLl.setVisibility(View.GONE);
			}else{
				mSubScoreLl.setVisibility(View.VISIBLE);
			}
		}
		
	}


	/**
	 * Builds one StudentModel per student, tagged with its class name, in class order; two classes
	 * of 30 and 28 students give 58 entries. mList is cleared and refilled rather than replaced,
	 * so the list passed to the adapter stays the one being sorted. Key 1 is the number order that
	 * studentNoSort also uses.
	 */
	private void setListData(List<ClassManage> classManages) {
		if(mList == null){
			mList = new ArrayList<StudentModel>();
		}
		mList.clear();
		for(ClassManage c : classManages){
			ArrayList<Student> students = c.getStudents();
			for(Student s : students){
				StudentModel studentModel = new  StudentModel();
				studentModel.setStudent(s);
				studentModel.setClassName(c.getName());
				mList.add(studentModel);
			}
		}
		// On the first load the number direction becomes false, so the first tap on the number
		// header flips it to true.
		if(isFirstReflesh){
			studentNoIsDesc = false;
		}
		Collections.sort(mList, new StudentScoreCollections(studentNoIsDesc,1));
		// After the first load the current number direction is kept and the number header shows
		// the selected arrow.
		if(!isFirstReflesh){
		clearJiantou();
		mStudentNoTv.setCompoundDrawables(null, null, mRankSelectedDrawable, null);
		}
	}

	/**
	 * Replaces the read-paper fragment's current student with the instance in mList that has the
	 * same id and stores a deep copy as the backup; with no match both stay as they were. The
	 * current student must not be null.
	 */
	public void getStudent() {
		Student s = mEMenuActivity.mFragmentReadPaper.mStudent;
		for (int i = 0; i < mList.size(); i++) {
			StudentModel studentModel = mList.get(i);
			Student student = studentModel.getStudent();
			if (student.getId().equals(s.getId())) {
				mEMenuActivity.mFragmentReadPaper.mStudent = student;
				mEMenuActivity.mFragmentReadPaper.mBackupStudent= (Student) student.deepCopy();
				break;
			}
		}
	}
	/**
	 * Every column sort runs the same steps: reset all arrows, flip its own flag, sort with its
	 * key (1 number, 4 objective, 5 subjective, 3 total), notify the adapter, then mark its
	 * header. Resetting first leaves only one header with the selected arrow.
	 */
	public void studentNoSort() {
		clearJiantou();
		studentNoIsDesc =!studentNoIsDesc;
		Collections.sort(mList, new StudentScoreCollections(studentNoIsDesc,1));
		mAdapter.notifyDataSetChanged();
		mStudentNoTv.setCompoundDrawables(null, null, mRankSelectedDrawable, null);
	}
	private void studentObjScoreSort() {
		clearJiantou();
		studentObjScoreIsDesc =!studentObjScoreIsDesc;
		Collections.sort(mList, new StudentScoreCollections(studentObjScoreIsDesc,4));
		mAdapter.notifyDataSetChanged();
		mStudentObjScoreTv.setCompoundDrawables(null, null, mRankSelectedDrawable, null);
	}
	private void studentSubScoreSort() {
		clearJiantou();
		studentSubScoreIsDesc =!studentSubScoreIsDesc;
		Collections.sort(mList, new StudentScoreCollections(studentSubScoreIsDesc,5));
		mAdapter.notifyDataSetChanged();
		mStudentSubScoreTv.setCompoundDrawables(null, null, mRankSelectedDrawable, null);
	}
	private void studentScoreSort() {
		clearJiantou();
		studentScoreIsDesc =!studentScoreIsDesc;
		Collections.sort(mList, new StudentScoreCollections(studentScoreIsDesc,3));
		mAdapter.notifyDataSetChanged();
		mStudentScoreTv.setCompoundDrawables(null, null, mRankSelectedDrawable, null);
	}
	// Cycles to the next status, skipping statuses no student has; gives up after a full round.
	private void studentStatusSort() {
		// An empty list returns before either counter moves, so the flag keeps its value.
		if(mList.size() == 0){
			return;
		}
		int number = 0;
		mStatusLoopNumber++;
		studentStatusFlag ++;
		// After 5 (A) the flag wraps back to 0 (I).
		if(studentStatusFlag > 5){
			studentStatusFlag = 0;
		}
		if(studentStatusFlag == 0){
			number = studentNumberOfI(mList);
		}else if(studentStatusFlag == 1){
			number = studentNumberOfU(mList);
		}else if(studentStatusFlag == 2){
			number = studentNumberOfF(mList);
		}else if(studentStatusFlag == 3){
			number = studentNumberOfP(mList);
		}else if(studentStatusFlag == 4){
			number = studentNumberOfC(mList);
		}else if(studentStatusFlag == 5){
			number = studentNumberOfA(mList);
		}else{
			return;
		}
		// Counter example: five empty statuses in a row bring it to 5. The next call makes it 6,
		// so it resets to 0 and stops unless that status has students.
		if(mStatusLoopNumber > 5 && number == 0){
			// Reaching this stop means six calls have visited each status once, so the flag is
			// back where it was (5 if no status sort has happened yet) and the list order is
			// unchanged.
			mStatusLoopNumber = 0;
		}else{
			if(number == 0){
				// Recursion moves on to the next status. Example: sorted by P (3), C has no
				// students and A has two; the tap gives 4 with count 0, the recursive call gives 5
				// with count 2 and sorts by A.
				studentStatusSort();
			}else{
				clearJiantou();
				// Key 6 sorts by status and receives the chosen status index in place of a
				// direction; the step counter resets so the next tap starts a fresh round.
				Collections.sort(mList, new StudentScoreCollections( studentStatusFlag,6));
				mAdapter.notifyDataSetChanged();
				mStudentStatusTv.setCompoundDrawables(null, null, mRankSelectedDrawable, null);
				mStatusLoopNumber = 0;
			}
			
		}
		
	}
	/**
	 * Puts the unselected arrow on every sortable header; the null checks allow calls before
	 * initWidget has found the views.
	 */
	private void clearJiantou(){
		if(mStudentNoTv!= null){
		mStudentNoTv.setCompoundDrawables(null, null, mRankUnselectedDrawable, null);
		}
		if(mStudentScoreTv!= null){
		mStudentScoreTv.setCompoundDrawables(null, null, mRankUnselectedDrawable, null);
		}
		if(mStudentObjScoreTv!= null){
		mStudentObjScoreTv.setCompoundDrawables(null, null, mRankUnselectedDrawable, null);
		}
		if(mStudentSubScoreTv!= null){
		mStudentSubScoreTv.setCompoundDrawables(null, null, mRankUnselectedDrawable, null);
		}
		if(mStudentStatusTv!= null){
		mStudentStatusTv.setCompoundDrawables(null, null, mRankUnselectedDrawable, null);
		}
	}

	/**
	 * Counts students whose status text equals StudentStatus.I's; the A, C and P counters below
	 * work the same way with their own constant.
	 */
	public int studentNumberOfI(List<StudentModel> list) {
		int number = 0;
		for (StudentModel studentModel : list) {
			Student s = studentModel.getStudent();
			if(s.getStatus().equals(StudentStatus.I.text)){
				number++;
			}
			
		}
		
		return number;
	}
	public int studentNumberOfA(List<StudentModel> list) {
		int number = 0;
		for (StudentModel studentModel : list) {
			Student s = studentModel.getStudent();
			if(s.getStatus().equals(StudentStatus.A.text)){
				number++;
			}
			
		}
		
		return number;
	}
	public int studentNumberOfC(List<StudentModel> list) {
		int number = 0;
		for (StudentModel studentModel : list) {
			Student s = studentModel.getStudent();
			if(s.getStatus().equals(StudentStatus.C.text)){
				number++;
			}
			
		}
		
		return number;
	}
	public int studentNumberOfP(List<StudentModel> list) {
		int number = 0;
		for (StudentModel studentModel : list) {
			Student s = studentModel.getStudent();
			if(s.getStatus().equals(StudentStatus.P.text)){
				number++;
			}
			
		}
		
		return number;
	}
	/**
	 * Counts students with upload status 2; students without an upload status are skipped rather
	 * than failing.
	 */
	public int studentNumberOfF(List<StudentModel> list) {
		int number = 0;
		for (StudentModel studentModel : list) {
			Student s = studentModel.getStudent();
			if(s.getUploadStatus() != null){
				if(s.getUploadStatus().intValue() == 2){
					number++;
				}
			}
		}
		
		return number;
	}
	/**
	 * Same as studentNumberOfF, but counts upload status 1.
	 */
	public int studentNumberOfU(List<StudentModel> list) {
		int number = 0;
		for (StudentModel studentModel : list) {
			Student s = studentModel.getStudent();
			if(s.getUploadStatus() != null){
				if(s.getUploadStatus().intValue() == 1){
					number++;
				}
			}
		}
		
		return number;
	}

}
