/*
 * Shows one student's scanned answer-sheet pages in a swipeable pager above two grids of that
 * student's answers, lets the teacher correct choice answers in a dialog and scores on a keyboard
 * popup, and uploads the result. Loading is a chain in which each request is sent only after the
 * previous one returns OK: getAllLeafTopics loads the topics, getStudentAnswersRequest loads
 * standard answers and class rosters, and getStudentAnswerRequest loads the single student's
 * answers. mTopics, mObjectList, mSubjectList and mStaList are shared by the adapters, dialogs and
 * requests, and isUpdate records whether anything was edited. Committing looks up the typed
 * student number in the rosters, writes both lists into that Student and uploads it; on success
 * configView runs the whole load chain again.
 */
package com.lanrimex.yeah100.act.markingsystem;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseActivity;
import com.lanrimex.yeah100.act.questionlib.HackyViewPager;
import com.lanrimex.yeah100.adapter.ImageViewPagerAdapter;
import com.lanrimex.yeah100.adapter.ObjectAnswerAdapter;
import com.lanrimex.yeah100.adapter.SubjectAnswerAdapter;
import com.lanrimex.yeah100.entity.clazz.ClassManage;
import com.lanrimex.yeah100.entity.marking.Answer;
import com.lanrimex.yeah100.entity.marking.ProofreadStudentAnswer;
import com.lanrimex.yeah100.entity.marking.Standard;
import com.lanrimex.yeah100.entity.marking.Student;
import com.lanrimex.yeah100.entity.marking.Topic;
import com.lanrimex.yeah100.http.MarkingSystemRequest;
import com.lanrimex.yeah100.ui.ExpandableGridView;
import com.lanrimex.yeah100.ui.dialog.KeyboardWindow;
import com.lanrimex.yeah100.util.dialog.LoadDialog;
import com.lanrimex.yeah100.util.dialog.SingleAnswerDialog;
import com.lanrimex.yeah100.utils.AnswerUtil;
import com.lanrimex.yeah100.utils.KeyBoardUtils;
import com.lanrimex.yeah100.utils.LogUtil;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.ResourcesUtil;
import com.lanrimex.yeah100.utils.StringUtil;
import com.lanrimex.yeah100.utils.TopicUtil;
import com.lanrimex.yeah100.utils.collections.TopicCollections;
import com.lanrimex.yeah100.utils.constant.ResultCode;
import com.lanrimex.yeah100.utils.constant.StudentStatus;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProofreadCorrectActivity extends BaseActivity implements View.OnClickListener{
	
	private TextView mImageSelectTv;
	private List<String> imageList;
	private RelativeLayout mWeightAdjustRl;
	private ImageView mStretchIv;
	private Button mCommitBt;
	private FrameLayout mProofreadImageLl;
	private HackyViewPager pager;
	private ImageViewPagerAdapter adapter;
	private boolean weightFlag = false;
	/**
	 * One-based index of the visible page, shown in the "index/total" label.
	 */
	private int imageIndex = 1;
	/**
	 * Number of images; stays 0 when no picture list was passed.
	 */
	private int totalNum ;
	private EditText mStudentNoTv,mStudentNameTv;
	private ExpandableGridView mStudentObjectAnswerGv, mStudentSubjectAnswerGv;
	private ObjectAnswerAdapter mObjectAdapter;
	private SubjectAnswerAdapter mSubjectAdapter;
	private LoadDialog mLoadDialog;
	private List<Answer> mObjectList;
	/**
	 * Declared as ArrayList because the same instance is handed to the keyboard popup as tempList.
	 */
	private ArrayList<Answer> mSubjectList;
	private List<ClassManage> mClassManages;
	private Student mStudent;
	/**
	 * Standard answers as maps; ObjectAnswerAdapter holds this same list, so it is refilled in
	 * place and never replaced.
	 */
	public ArrayList<Map<String,Object>> mStaList;
	
	private MarkingSystemRequest mRequest;
	/**
	 * The Temp values keep the number and name from the intent so commit can detect edits;
	 * mStudentNo itself is overwritten with the typed number on commit.
	 */
	private String mExaminationId,mStudentName,mStudentNo,mStudentTempName,mStudentTempNo,mExamLastModifiedTime;
	/**
	 * Comma-separated zeros, one per topic, used when no real student answer is available.
	 */
	private String emptyStudentAnswer;
	/**
	 * isInitDataRequest is true until the first upload and decides whether the loading dialog and
	 * the success toast appear; isUpdate is set by edits and cleared after a successful upload.
	 */
	private boolean  isInitDataRequest = true,isUpdate = false;
	private ProofreadStudentAnswer mProofreadStudentAnswer;
	private List<Topic> mTopics;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);   
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,    
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_proofread_correct);
		// initData must run first: the pager adapter reads imageList, and configView needs both
		// the views from initView and the adapters from initData.
		initData();
		initView();
		configView();
	}
	
	private void initData(){
		mExaminationId = this.getIntent().getStringExtra("examinationId");
		// Chained assignment keeps an untouched copy of the intent value for the edit check in
		// commitStudentAnswer.
		mStudentTempNo = mStudentNo = this.getIntent().getStringExtra("studentNo");
		mStudentTempName = mStudentName = this.getIntent().getStringExtra("studentName");
		mExamLastModifiedTime = this.getIntent().getStringExtra("lastModifiedTime");
		imageList = getIntent().getStringArrayListExtra("pictureUrl");
		mStaList = new ArrayList<Map<String,Object>>();
		mObjectList = new ArrayList<Answer>();
		mSubjectList = new ArrayList<Answer>();
		
		mRequest = MarkingSystemRequest.getInstance();
		// Adapters are built over the list instances that later steps clear and refill, so those
		// lists must never be reassigned.
		mObjectAdapter = new ObjectAnswerAdapter(mContext, mObjectList, mStaList);
		mSubjectAdapter = new SubjectAnswerAdapter(mContext, null, mSubjectList);
	}
	
	private void initView(){
		pager = (HackyViewPager)findViewById(R.id.proofread_pager);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override  
	        public void onPageSelected(int position) {      
	        }      
	        @Override  
	       public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	        	// Updated while scrolling, where position is the leftmost visible page, so the
	        	// label follows a drag; with three pages, page 0 reads "1/3". mImageSelectTv is
	        	// already set by configView, which runs in onCreate before any layout.
	        	imageIndex = position+1;
	        	mImageSelectTv.setText(imageIndex + "/" + totalNum);
	       }      
	        @Override  
	       public void onPageScrollStateChanged(int state) {      
	        }  
		});
		pager.setLocked(false);
		adapter = new ImageViewPagerAdapter(getSupportFragmentManager(), imageList , false);
		pager.setAdapter(adapter);
		
		mCommitBt = (Button)findViewById(R.id.commit_answer_tv);
		mStudentNameTv = (EditText)findViewById(R.id.proofread_student_name);
		mStudentNoTv = (EditText)findViewById(R.id.proofread_student_no);
		
		mWeightAdjustRl = (RelativeLayout)findViewById(R.id.proofread_weight_rl);
		mStretchIv = (ImageView)findViewById(R.id.proofread_stretch_iv);
		mProofreadImageLl = (FrameLayout)findViewById(R.id.proofread_image_ll);
		mStudentObjectAnswerGv = (ExpandableGridView)findViewById(R.id.proofread_student_object);
		mStudentSubjectAnswerGv = (ExpandableGridView)findViewById(R.id.proofread_student_subject);
	}
	
	private void configView(){
		//根据页数设置文字导航
		if(imageList != null){
			// A null list leaves totalNum at 0.
			totalNum = imageList.size();
		}
		mImageSelectTv = (TextView)findViewById(R.id.proofread_image_index_tv);
		// With no images the label reads "0/0" instead of "1/0".
		if(totalNum == 0){
			mImageSelectTv.setText(totalNum + "/" + totalNum);
		}else{
			mImageSelectTv.setText(imageIndex + "/" + totalNum);
		}
		
		mStudentObjectAnswerGv.setAdapter(mObjectAdapter);
		mStudentSubjectAnswerGv.setAdapter(mSubjectAdapter);
		
		mCommitBt.setOnClickListener(this);
		mWeightAdjustRl.setOnClickListener(this);
		
		mStudentObjectAnswerGv.setOnItemClickListener(itemObjectClickListener);
		mStudentSubjectAnswerGv.setOnItemClickListener(itemSubjectClickListener);
		//显示学生的姓名和学号
		mStudentNameTv.setText(mStudentName);
		// Places the cursor at the end of the prefilled text.
		mStudentNameTv.setSelection(mStudentName.length());
		mStudentNoTv.setText(mStudentNo);
		mStudentNoTv.setSelection(mStudentNo.length());
		//关闭键盘
		KeyBoardUtils.closeKeybord(mStudentNoTv, mContext);
		//获取科目的总分,和小题的题号
		getAllLeafTopics();
	}
	
	AdapterView.OnItemClickListener itemObjectClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			showAlterDialog(position);
		}
	};
	
	AdapterView.OnItemClickListener itemSubjectClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			showKeyboard(position);
		}
	};
	//选择选择题
	private void showAlterDialog(final int position) {
		// Choice options are fixed at A to H.
		final List<String> items = new ArrayList<String>();
		items.add("A");
		items.add("B");
		items.add("C");
		items.add("D");
		items.add("E");
		items.add("F");
		items.add("G");
		items.add("H");
		int serialNumber  = mObjectList.get(position).getSerialNumber();
		final String answer = mObjectList.get(position).getAnswer();
		boolean isSingle = true;
		String title = null;
		// Type 1 builds a single-choice title and type 2 a multi-choice one; any other type leaves
		// title null and the dialog single-select.
		int type = AnswerUtil.getCurrentTopicType(serialNumber, mTopics);
		if(type == 1){
			isSingle = true;
			title = "第" + serialNumber + "题(单选)： " + answer;
		}else if(type == 2){
			isSingle = false;
			title = "第" + serialNumber + "题(多选)：" + answer;
		}
		//如果多选按钮设置为多选
		final SingleAnswerDialog answerDialog = new SingleAnswerDialog(mContext,title,null,isSingle,false);
		answerDialog.setIsCancelShrinkFlag(true);
		answerDialog.setItems(items, answer,new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Picking an option saves it and opens the next question's dialog at once; on the
				// last question it only closes.
				setPositionAnswer(position,answerDialog,answer);
				if(position < mObjectList.size()-1 ){
					showAlterDialog(position + 1);
					dialog.dismiss();
				} else {
					dialog.dismiss();
				}
			}
		});
		
		// The confirm button reads "next question", or "done" on the last position.
		String confirmButton = "下一题";
		if(position == mObjectList.size() -1){
			confirmButton = "完成";
		}
		answerDialog.setOnConfirmButton(confirmButton, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirm saves, closes, and opens the next dialog unless this is the last one.
				setPositionAnswer(position,answerDialog,answer);
				dialog.dismiss();
				if(position < mObjectList.size() -1 ){
					showAlterDialog(position + 1);
				}
			}
		});
		String cancelButton = "上一题";
		// On the first position the back button reads "done" and only closes.
		if(position == 0){
			cancelButton = "完成";
		}
		answerDialog.setOnCancelButton(cancelButton, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// answer is the value captured when this dialog opened, so setPositionAnswer marks
				// an edit only if the selection differs from it.
				setPositionAnswer(position,answerDialog,answer);
				dialog.dismiss();
				if(position > 0){
					showAlterDialog(position - 1);
				}
			}
		});
		answerDialog.show();
	}
	
	private void showKeyboard(int position ){
		// tempList is the same instance as mSubjectList, not a copy.
		ArrayList<Answer> tempList = mSubjectList;
		List<String> items = selectSubjectScore(position);
		String answer = tempList.get(position).getAnswer();
		//显示键盘
		showKeyboardDialog(items,position,answer,tempList);
	}
	
	/**
	 * Builds the score choices for a subjective item: the first topic in mTopics, in the order
	 * setAnswers sorted it, whose end number is at least the item's serial gives the maximum
	 * point. For a point of 2 the list is "0.0", "0.5", "1.0", "1.5", "2.0"; if no topic matches,
	 * point stays 0 and the list is just "0.0".
	 */
	private List<String> selectSubjectScore(int position ) {
		float point = 0f;
		int serialNum = mSubjectList.get(position).getSerialNumber();
		for(int i=0; i<mTopics.size(); i++){
			Topic t = mTopics.get(i);
			if(t.getTopicEnd() >=  serialNum){
				point = t.getTopicPoint();
				break;
			}
		}
		List<String> items = new ArrayList<String>();
		for(float i=0.0f; i<= point ; ){
			items.add(i + "");
			// Steps of 0.5 are exact in float, so the loop reaches point exactly whenever point is
			// a multiple of 0.5.
			i = (float) (i + 0.5);
		}
		return items;
	}
	//弹出键盘
	private KeyboardWindow mPopupWindow;
	/**
	 * Current subject position shared by the next and previous listeners, which move it; the
	 * captured position argument stays at the opening value.
	 */
	private int index;
	private void showKeyboardDialog(final List<String> items,final int position,final String answer,
			final ArrayList<Answer> tempList){
		index = position;
		int serialNum = mSubjectList.get(index).getSerialNumber();
		int beginNo = mSubjectList.get(index).getTopic().getTopicBegin();
		int endNo = mSubjectList.get(index).getTopic().getTopicEnd();
		String title;
		// A topic spanning several numbers shows its range, e.g. begin 13 and end 15 gives "
		// 第13~15题：…"; otherwise the single serial number is shown.
		if(beginNo != endNo){
			title = " 第" + beginNo + "~" + endNo + "题：" + answer + " 分";
		}else{
			title = " 第" + serialNum + "题：" + answer + " 分";
		}
		mPopupWindow = new KeyboardWindow(mContext, this, title);
		// A blank answer opens the keyboard at "0"; setPositionData uses "0.0" for the same case.
		if(answer.trim().equals("")){
			mPopupWindow.setInputContent("0");
		} else {
			mPopupWindow.setInputContent(answer);
		}
		// At either end the matching button reads "done", and pressing it dismisses the popup.
		if(index == tempList.size() - 1){
			mPopupWindow.setNextText("完成");
		}
		if(index == 0) {
			mPopupWindow.setPreviewText("完成");
		}
		mPopupWindow.setNextListener(new KeyboardWindow.OnNextListener() {
			@Override
			public void next() {
				// The popup's score is saved before moving, so every navigation writes it back and
				// marks the student as updated.
				setKeyboardPositionAnswer(index);
				if(index < tempList.size()-1 ){
					index = index+1;
					// The same popup is reused, with title and input refreshed for the new index
					// rather than reopened.
					setPositionData(tempList);
					String nextButtonStr = "下一题";
					if(index == tempList.size() - 1){
						nextButtonStr = "完成";
					}
					mPopupWindow.setNextText(nextButtonStr);
					// Once off the first item, the previous button switches back from "done".
					if(index != 0){
						mPopupWindow.setPreviewText("上一题");
					}
				}else {
					mPopupWindow.dismiss();
				}
			}
		});
		
		mPopupWindow.setPreviewListener(new KeyboardWindow.OnPreviewListener() {
			@Override
			public void preview() {
				setKeyboardPositionAnswer(index);
				if(index > 0){
					index = index-1;
					setPositionData(tempList);
					String previewButtonStr = "上一题";
					if(index == 0){
						previewButtonStr = "完成";
					}
					mPopupWindow.setPreviewText(previewButtonStr);
					// Once off the last item, the next button switches back from "done".
					if(index != tempList.size() - 1){
						mPopupWindow.setNextText("下一题");
					}
				}else {
					mPopupWindow.dismiss();
				}
			}
		});
		
		// Shown at the bottom centre of the main layout.
		mPopupWindow.showAtLocation((View) findViewById(R.id.proofread_create_ll), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	/**
	 * Refreshes the popup's title and input for the item at the shared index.
	 */
	private void setPositionData(List<Answer> answerList){
		int serialNum = mSubjectList.get(index).getSerialNumber();
		String answer = answerList.get(index).getAnswer();
		int beginNo = mSubjectList.get(index).getTopic().getTopicBegin();
		int endNo = mSubjectList.get(index).getTopic().getTopicEnd();
		String title;
		if(beginNo != endNo){
			title = " 第" + beginNo + "~" + endNo + "题：" + answer + " 分";
		}else{
			title = " 第" + serialNum + "题：" + answer + " 分";
		}
		mPopupWindow.setTitle(title);
		if(answer.trim().equals("")){
			mPopupWindow.setInputContent("0.0");
		} else {
			mPopupWindow.setInputContent(answer);
		}
	}
	
	/**
	 * Stores the popup's score as text and sets isUpdate without comparing to the old value,
	 * unlike setPositionAnswer.
	 */
	private void setKeyboardPositionAnswer(int position ){
		String currentAnswer = mPopupWindow.getScore() + "";
		mSubjectList.get(position).setAnswer(currentAnswer);
		mSubjectAdapter.notifyDataSetChanged();
		isUpdate = true;
	}
	//获取科目的总分,和小题的题号
	public void getAllLeafTopics() {
		// The loading dialog appears only on the first load; after an upload the saving dialog is
		// still open and serves instead.
		if(isInitDataRequest){
			mLoadDialog = LoadDialog.show(mContext, null, "加载中...", false);
		}
		JsonObjectRequest request = mRequest.getAllSubTopics(mExaminationId,
			new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					// Starts empty so that a parse failure counts as not OK in finally and shows
					// the failure toast.
					String resultCode = "";
					try {
						resultCode = response.getString("resultCode");
						if (resultCode.equals(ResultCode.result_ok.resultCode)) {
							//总的题号
							mTopics = AnswerUtil.getTopics(response);
							//获取学生答案集合
							getStudentAnswersRequest();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						if (!resultCode.equals(ResultCode.result_ok.resultCode)) {
							LoadDialog.dismiss(mLoadDialog);
							MyToast.showShort(mContext, "加载学生答案失败");
						}
					}
				}
			},new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// Error handling is delegated, with the dialog to close and the message to
					// show.
					mRequest.disposeError(mContext, mLoadDialog, error,
							"加载学生答案失败");
				}
			});
		mQueue.add(request);
	}
	//获取班级答案集合
	public void getStudentAnswersRequest() {
		JsonObjectRequest request = mRequest.getAggregateRequest(
				mExaminationId, true, true , true,
			new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					getStudentAnswerExaminationListener(response);
				}
			},new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					mRequest.disposeError(mContext, mLoadDialog,
							error, "加载学生答案失败");
				}
			});
		mQueue.add(request);
	}
	
	/**
	 * Handles standard answers and rosters. The early return still passes through finally, which
	 * closes the dialog and shows the failure toast for any non-OK code.
	 */
	public void getStudentAnswerExaminationListener(JSONObject response) {
		String resultCode = "";
		try {
			resultCode = response.getString("resultCode");
			if (!resultCode.equals(ResultCode.result_ok.resultCode)) {
				return;
			}
			//获取标准答案
			List<Standard> mStadardAnswers = AnswerUtil.getStandardAnswers(response);
			//设置标准答案
			setAnswers(mStadardAnswers);
			if(mStaList == null){
				LoadDialog.dismiss(mLoadDialog);
				MyToast.showShort(mContext, "当前还未设置标准答案，请先设置标准答案！");
				return;
			}
			// Rosters are kept so commit can find the Student object for the typed number.
			mClassManages = AnswerUtil.getStudentAnswers(response);
			// With a student number the chain continues; without one the grids are filled with
			// zeros for manual entry.
			if (!mStudentNo.equals("")) {
				//获取单个学生的答案
				getStudentAnswerRequest();
			} else {
				LoadDialog.dismiss(mLoadDialog);
				MyToast.showShort(mContext, "学号不存在，请填写学号和答案");
				//对小题进行赋值
				setEmptyStudentAnswer();
				//把带有小题的所有答案的集合赋为初始答案
				setObjectAnswerToList(false);
				//把带有小题的所有答案的集合赋为初始答案
				setSubjectAnswerToList(false);
			}
		} catch (JSONException e) {
			LogUtil.e("JSON异常", e);
		} finally {
			if (!resultCode.equals(ResultCode.result_ok.resultCode)) {
				LoadDialog.dismiss(mLoadDialog);
				MyToast.showShort(mContext, "加载学生答案失败");
			}
		}
	}
	
	/**
	 * Builds one "0" per topic joined by commas: three topics give "0,0,0", no topics give "".
	 */
	private void setEmptyStudentAnswer(){
		StringBuffer objectAnswer = new StringBuffer();
		for(int i=0; i< mTopics.size(); i++){
			if(i == mTopics.size()-1){
				objectAnswer.append("0");
			}else{
				objectAnswer.append("0,");
			}
		}
		emptyStudentAnswer = objectAnswer.toString();
	}
	
	private void uploadSingleStudentAnswersRequest() {
		// Cleared so the reload after a successful upload skips the loading dialog and shows the
		// success toast.
		isInitDataRequest = false;
		JsonObjectRequest request = mRequest.uploadSingleStudentAnswersRequest(
				mExaminationId, mExamLastModifiedTime, mClassManages, mStudent,
			new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					uploadStudentAnswerListener(response);					
				}
			},
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					mRequest.disposeError(mContext,
							mLoadDialog, error, "修改失败");
				}
			});
		
		mQueue.add(request);
	}
		
	/**
	 * On OK, clears isUpdate and reloads through configView, leaving the saving dialog open until
	 * studentAnswerListener closes it. Known error codes map to their own toasts and anything else
	 * shows a generic failure; finally closes the dialog for every non-OK code.
	 */
	private void uploadStudentAnswerListener(JSONObject response) {
		String resultCode = "";
		try {
			resultCode = response.getString("resultCode");
			if (resultCode.equals(ResultCode.result_ok.resultCode)) {
				isUpdate = false;
				configView();
			} else if (resultCode.equals(ResultCode.result_000001E.resultCode)) {
				MyToast.showShort(mContext, R.string.readcard_07071_000001E);
			} else if (resultCode.equals(ResultCode.result_000012E.resultCode)) {
				MyToast.showShort(mContext, R.string.readcard_07072_000012E);
			} else if (resultCode.equals(ResultCode.result_200001E.resultCode)) {
				MyToast.showShort(mContext, R.string.readcard_07073_200001E);
			} else if (resultCode.equals(ResultCode.result_200003E.resultCode)) {
				MyToast.showShort(mContext, R.string.readcard_07074_200003E);
			} else if (resultCode.equals(ResultCode.result_300001E.resultCode)) {
				MyToast.showShort(mContext, R.string.readcard_07075_300001E);
			} else if (resultCode.equals(ResultCode.result_version_unlike_exception_777777E.resultCode)) {
				MyToast.showShort(mContext, "当前数据已被更改，请刷新后操作");
			}else if (resultCode.equals(ResultCode.result_system_exception_999999E.resultCode)) {
				MyToast.showShort(mContext, R.string.readcard_070799_999999E);
			} else if (resultCode.equals(ResultCode.result_300017E.resultCode)) {
				MyToast.showShort(mContext, "请录入标准答案");
			}else {
				MyToast.showShort(mContext, "修改失败");
			}
		} catch (JSONException e) {
			LogUtil.e("JSON异常", e);
		} finally {
			if (!resultCode.equals(ResultCode.result_ok.resultCode)) {
				LoadDialog.dismiss(mLoadDialog);
			}
		}
	}
	//获取学生的答案
	private void getStudentAnswerRequest() {
		// Fetches the answers of the student whose number is currently in mStudentNo.
		JsonObjectRequest request = mRequest.getStudentAnswerRequest(
				mExaminationId, mStudentNo, 
			new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject jsonObject) {
					studentAnswerListener(jsonObject);					
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					LogUtil.e("上传学生答案失败", volleyError);
					mRequest.disposeError(mContext, mLoadDialog, volleyError, "加载学生答案失败");					
				}
			});
		
		mQueue.add(request);
	}	
	
	/**
	 * Last step of the load chain. On OK, the studentAnswer object is parsed with Gson and both
	 * grids are filled from it. Any other result, including a parse failure, falls back to the
	 * zero answers in finally. The dialog is closed in every case.
	 */
	private void studentAnswerListener(JSONObject response){
		String resultCode = "";
		try {
			resultCode = response.getString("resultCode");
			if (resultCode.equals(ResultCode.result_ok.resultCode)) {
				JSONObject jsonObject = response.getJSONObject("studentAnswer");
				Gson gson = new Gson();
				//解析该学生答案
				mProofreadStudentAnswer = gson.fromJson(jsonObject.toString(), ProofreadStudentAnswer.class);
				// The success toast appears only when this load follows an upload.
				if(!isInitDataRequest){
					MyToast.showShort(mContext, "修改成功");
				}
				//答案显示页面
				setObjectAnswerToList(true);
				setSubjectAnswerToList(true);
			} else if (resultCode.equals(ResultCode.result_300001E.resultCode)) {
				MyToast.showShort(mContext, R.string.proofread_11001_300001E);
			}else if (resultCode.equals(ResultCode.result_300002E.resultCode)) {
				MyToast.showShort(mContext, R.string.proofread_11002_300002E);
			}else if (resultCode.equals(ResultCode.result_200025E.resultCode)) {
				MyToast.showShort(mContext, R.string.proofread_11003_200025E);
			}
		} catch (JSONException e) {
			LogUtil.e("JSON异常",e);
		} finally {
			if (!resultCode.equals(ResultCode.result_ok.resultCode)) {
				//显示0分数
				setEmptyStudentAnswer();
				setObjectAnswerToList(false);
				setSubjectAnswerToList(false);
			}
			LoadDialog.dismiss(mLoadDialog);
		}
	}
	//把标准答案转换成列表对象
	private void setAnswers(List<Standard> standards){
		//排序
		Collections.sort(mTopics, new TopicCollections(false));
		if(standards != null){
			ArrayList<Map<String,Object>> answerList;
			if (standards != null
					&& standards.size() > 0) {
				answerList = AnswerUtil.answerToStudentList(standards.get(0).getContent(), mTopics);
			} else {
				answerList = AnswerUtil.answerToStudentList(null, mTopics);
			}
			// Cleared and refilled rather than replaced, so the adapter keeps seeing the same
			// list.
			mStaList.clear();
			mStaList.addAll(answerList);
		}
	}
	
	private void setObjectAnswerToList(boolean isHaveAnswer){
		String objectAnswer;
		//当学生答案存在和重新上传答案
		if(mStudentNo.equals("") || !isHaveAnswer){
			objectAnswer = emptyStudentAnswer;
		} else {
			objectAnswer = mProofreadStudentAnswer.getAnswer().getObjectAnswers();
		}
		//把带有小题的所有答案的集合赋为初始答案
		List<Answer> objectAnswers = AnswerUtil.getAnswersByTopicStud(mTopics, objectAnswer, 1);
		mObjectList.clear();
		mObjectList.addAll(objectAnswers);
		mObjectAdapter.notifyDataSetChanged();
	}	
	
	private void setSubjectAnswerToList(boolean isHaveAnswer){
		String objectAnswer;
		if(mStudentNo.equals("") || !isHaveAnswer){
			objectAnswer = emptyStudentAnswer;
		} else {
			objectAnswer = mProofreadStudentAnswer.getAnswer().getSubjectAnswers();
		}
		//把带有小题的所有答案的集合赋为初始答案
		List<Answer> subjectAnswers = AnswerUtil.getAnswersByTopicStud(mTopics, objectAnswer, 3);
		mSubjectList.clear();
		mSubjectList.addAll(subjectAnswers);
		mSubjectAdapter.notifyDataSetChanged();
	}	
	//设置每个位置的答案
	private void setPositionAnswer(int position,SingleAnswerDialog answerDialog,String answer){
		String currentAnswer = answerDialog.getAnswer();
		if(!currentAnswer.equals(answer)){
			mObjectList.get(position).setAnswer(currentAnswer);
			mObjectAdapter.notifyDataSetChanged();
			isUpdate = true;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the request queue's dispatchers, so queued requests are no longer processed after
		// the screen closes.
		mQueue.stop();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeAct();
			result = true;
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}
	
	public void closeAct() {
		finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		//切换图片区域的大小
		case R.id.proofread_weight_rl:
			// weightFlag true means the image area is at weight 1; each click toggles between
			// weights 4 and 1 and swaps the arrow icon. Height 0 lets the parent LinearLayout size
			// the area by weight.
			if (weightFlag) {
				LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 0, 4);
				mProofreadImageLl.setLayoutParams(imageLp);
				mStretchIv.setImageDrawable(ResourcesUtil.getDrawable(mContext, R.mipmap.proofread_up));
				weightFlag = false;
			} else {
				LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
				mProofreadImageLl.setLayoutParams(imageLp);
				mStretchIv.setImageDrawable(ResourcesUtil.getDrawable(mContext, R.mipmap.proofread_down));
				weightFlag = true;
			}
			break;
		case R.id.commit_answer_tv:
			commitStudentAnswer();
			break;
		default:
			break;
		}
	}
	//提交学生的答案
	private void commitStudentAnswer(){
		// A changed name or number counts as an edit even when no answer changed.
		String studentNoTemp = mStudentNoTv.getText().toString();
		String studentNameTemp = mStudentNameTv.getText().toString();
		if (!studentNoTemp.equals(mStudentTempNo) || !studentNameTemp.equals(mStudentTempName)  ) {
			isUpdate = true;
		}else if(!isUpdate){
			isUpdate = false;
		}
		if(!isUpdate){
			MyToast.showShort(mContext, "答案没有修改");
		} else {
			//判断分数是否超过了总分
			boolean isExceed = isExceedScore();
			if(!isExceed){
				mLoadDialog = LoadDialog.show(mContext, null, "保存中...", false);
				// The typed number replaces mStudentNo, so the reload after upload fetches that
				// student.
				mStudentNo = mStudentNoTv.getText().toString();
				//班级没用这个学生
				boolean isHaveStudentNo = false;
				// break leaves only the inner loop, so when the number occurs in several classes
				// the last match wins.
				if (mClassManages != null)
				for (ClassManage classManage : mClassManages) {
					ArrayList<Student> students = classManage.getStudents();
					for (Student student : students) {
						//如果存在，记录该学生
						if (mStudentNo.equals(student.getNumber())) {
							mStudent = student;
							isHaveStudentNo = true;
							break;
						}
					}
				}
				//如果没有这个学生
				if (!isHaveStudentNo) {
					MyToast.showShort(mContext, "该学号不存在");
					LoadDialog.dismiss(mLoadDialog);
				}else{
					//对学生的客观题赋值
					String content = AnswerUtil.listToObjectAnswer(mObjectList,TopicUtil.getCurrentMaxNo(mTopics));
					String answerStr = AnswerUtil.listOneToAnswer(mSubjectList,mTopics,TopicUtil.getCurrentMaxNo(mTopics));
					//对学生的主观题赋值
					mStudent.getAnswer().setSubjectAnswers(answerStr);
					mStudent.getAnswer().setObjectAnswers(content);
					// The student's status is set to StudentStatus.I before upload.
					mStudent.setStatus(StudentStatus.I.text);
					uploadSingleStudentAnswersRequest();
				}
			}
		}
	}
	//判断分数是否超过了总分
	private boolean isExceedScore(){
		boolean isReturn = false;
		for(int i=0; i<mSubjectList.size();i++){
			Topic tp = mSubjectList.get(i).getTopic();
			float topicTotalScore =  tp.getTopicPoint();
			int startNo = tp.getTopicBegin();
			int endNo = tp.getTopicEnd();
		    
			String score = mSubjectList.get(i).getAnswer();
			if(StringUtil.parseFloat(score, 0.0f) > topicTotalScore){
				MyToast.showShort(mContext, "第"+ startNo + "~" + endNo + "题超出了总分，请重新录入");
				isReturn = true;
				break;
			}
		}
		return isReturn;
	}
}
