/*
 * Shows one objective question at a time, with its text, options, standard answer and analysis,
 * and steps through a list of questions passed in by intent. With flag 1 the list holds only
 * summaries, so each question is fetched by ID; with flags 2 and 3 the full questions are shown
 * straight from memory. A teacher viewing their own data (no friendId) also gets per-option answer
 * counts, followed by the names of students who chose the selected option A–D, with an animated
 * arrow under that option. Detail and favorite requests share one success listener and one error
 * listener, which route by mRequestFlag, so each request method sets the flag before enqueuing.
 */
package com.lanrimex.yeah100.act.notebook;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lanrimex.yeah100.utils.Yeah100;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseActivity;
import com.lanrimex.yeah100.entity.ImageId;
import com.lanrimex.yeah100.entity.QuestionDetails;
import com.lanrimex.yeah100.entity.QuestionStudent;
import com.lanrimex.yeah100.entity.json.AnswersCountJson;
import com.lanrimex.yeah100.entity.statistics.ObjectiveTopic;
import com.lanrimex.yeah100.util.DensityUtil;
import com.lanrimex.yeah100.utils.IntentUtil;
import com.lanrimex.yeah100.util.LoadUtil;
import com.lanrimex.yeah100.utils.LogUtil;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.ResourcesUtil;
import com.lanrimex.yeah100.utils.StringUtil;
import com.lanrimex.yeah100.utils.constant.AnimEnum;
import com.lanrimex.yeah100.utils.constant.ResultCode;
import com.lanrimex.yeah100.utils.constant.RoleEnum;
import com.lanrimex.yeah100.util.dialog.LoadDialog;
import com.lanrimex.yeah100.http.QuestionRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One onClick handles every tap by view id: back, share, favorite, previous/next and the A–D
 * option selector.
 */
public class DetailOfQuestionActivity extends BaseActivity implements View.OnClickListener{

	/*
     * 1:考试里面的召回的试题
     * 2:错题本里面的试题，由questions专递过来的
     * 3:收藏里面的试题，由questions专递过来的
     */
	private int mPostion = 0,mFlag = -1;
	/**
	 * Question summaries for flag 1, of which only the question IDs are used; stays null for flags
	 * 2 and 3.
	 */
	private ArrayList<ObjectiveTopic> mList;
	private View mView;
	/**
	 * Full questions for flags 2 and 3. Whether it is null decides which path initView and the
	 * previous/next handlers take.
	 */
	private ArrayList<QuestionDetails> mQuestionDetails;
	private LoadDialog mLoadDialog;
	/**
	 * Option letter whose student list is shown or loading; the refresh button reissues the
	 * request with it.
	 */
	private String mRequestAnswer = "A",mExaminationId,mFriendId;
	/**
	 * Kind of request started last; the shared listener, errorListener and refreshListener read it
	 * when they run, not when the request was sent.
	 */
	private RequestFlag mRequestFlag;
	private QuestionRequest mRequest;
	
	private TextView mQuestionTextTv,mSelectAnswerTotalA,mSelectAnswerTotalB,
			mSelectAnswerTotalC,mSelectAnswerTotalD,mStudentAnswerTv,mStandardAnswerTv,mStudentListTv,
			mAnalyzeTv,mQuestionCommonPart,mCollectionTv;
	private EditText mOption1Tv,mOption2Tv, mOption3Tv,mOption4Tv,mOption5Tv,mOption6Tv, mOption7Tv,mOption8Tv;

	private View mAnswerStatisticsLL,mQuestionAnswresLL,mStudentListLL;

	private ImageView mChooseAngleIv;
	
	/**
	 * Question now on screen, set by setQuestionData; the favorite tap reads it and a successful
	 * favorite updates it.
	 */
	private QuestionDetails mQuestionCur;
	
	/**
	 * Selector slots run 1–4 for A–D; the arrow animation runs from mOldIndex to mCurrentIndex.
	 * mChooseAngleWidth is the arrow's width in pixels, used to centre it.
	 */
	private int mOldIndex = 1,mCurrentIndex = 1,mChooseAngleWidth;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_details);
		
		initData();
		// initData closes the screen when there is no question to show.
		if (!isFinishing()) {
			initView();
		}
	}
	
	/**
	 * Reads the intent extras. The caller must send flag 1, 2 or 3 and a position that is a valid
	 * index into the list for that flag, because initView reads that element without a bounds
	 * check.
	 */
	private void initData() {

		mRequest = QuestionRequest.getInstance();
		
		mFlag = getIntent().getIntExtra("flag", -1);
		mPostion = getIntent().getIntExtra("position", -1);
		mExaminationId = getIntent().getStringExtra("examinationId");
		mFriendId = getIntent().getStringExtra("friendId");
		
		if(mFlag == 1){
			
			mList = (ArrayList<ObjectiveTopic>) getIntent().getSerializableExtra("ObjectiveTopics");
			// An empty or missing list closes the screen; onCreate sees isFinishing() and skips
			// initView.
			if(mList == null || mList.size() == 0){
				IntentUtil.finishActivity(this,AnimEnum.TRANSLATE_HORIZONTAL);
				MyToast.showDataError(mContext);
			}
			
		}
		else if(mFlag == 2){
			
			mQuestionDetails = (ArrayList<QuestionDetails>) getIntent().getSerializableExtra("questions");
			
			if(mQuestionDetails == null || mQuestionDetails.size() == 0){
				MyToast.showDataError(mContext);
				IntentUtil.finishActivity(this,AnimEnum.TRANSLATE_HORIZONTAL);
			}
			
		}
		else if(mFlag == 3){
			
			mQuestionDetails = (ArrayList<QuestionDetails>) getIntent().getSerializableExtra("questions");
			
			if(mQuestionDetails == null || mQuestionDetails.size() == 0){
				MyToast.showDataError(mContext);
				IntentUtil.finishActivity(this,AnimEnum.TRANSLATE_HORIZONTAL);
			}
			
		}

	}
	
	/**
	 * Wires the taps, puts the arrow under A and blanks every field. It then shows the starting
	 * question, either from memory plus a count request, or by fetching it by ID.
	 */
	private void initView() {

		findViewById(R.id.header_share).setOnClickListener(this);
		
		
		/***********初始化View***********/
		mView = findViewById(R.id.question_details_fl);
		
		mQuestionTextTv = (TextView) findViewById(R.id.question_text);
		
		mQuestionCommonPart = (TextView) findViewById(R.id.question_common_part);
		
		//选项A
		mOption1Tv = (EditText) findViewById(R.id.item_question_answer1_tv);
		//选项B
		mOption2Tv = (EditText) findViewById(R.id.item_question_answer2_tv);
		//选项C
		mOption3Tv = (EditText) findViewById(R.id.item_question_answer3_tv);
		//选项D
		mOption4Tv = (EditText) findViewById(R.id.item_question_answer4_tv);
		//选项E
		mOption5Tv = (EditText) findViewById(R.id.item_question_answer5_tv);
		//选项F
		mOption6Tv = (EditText) findViewById(R.id.item_question_answer6_tv);
		//选项G
		mOption7Tv = (EditText) findViewById(R.id.item_question_answer7_tv);
		//选项H
		mOption8Tv = (EditText) findViewById(R.id.item_question_answer8_tv);
		
		//年级A答案
		mSelectAnswerTotalA = (TextView) findViewById(R.id.select_answer_total_a);
		//年级B答案
		mSelectAnswerTotalB = (TextView) findViewById(R.id.select_answer_total_b);
		//年级C答案
		mSelectAnswerTotalC= (TextView) findViewById(R.id.select_answer_total_c);
		//年级D答案
		mSelectAnswerTotalD = (TextView) findViewById(R.id.select_answer_total_d);
		
		mStudentAnswerTv = (TextView) findViewById(R.id.question_student_answer);
		mStandardAnswerTv = (TextView) findViewById(R.id.question_standard_answer);
		
		mAnswerStatisticsLL = (View) findViewById(R.id.answer_statistics_ll);
		
		mQuestionAnswresLL = (View) findViewById(R.id.question_answres_ll);
		
		mStudentListLL = (View) findViewById(R.id.question_student_list_ll);
		
		
		mStudentListTv = (TextView) findViewById(R.id.question_student_list_tv);
		mAnalyzeTv = (TextView) findViewById(R.id.analyze);
		
		findViewById(R.id.last_one).setOnClickListener(this);
		findViewById(R.id.next_one).setOnClickListener(this);
		
		mCollectionTv = (TextView) findViewById(R.id.collection);
		mCollectionTv.setOnClickListener(this);
		
		
		// Only a teacher viewing their own data can tap A–D; for everyone else initQuestionData
		// hides the statistics and student list.
		if(mFriendId == null && Yeah100.mRoleEnum == RoleEnum.TEACHER){
			
			findViewById(R.id.answer_a).setOnClickListener(this);
			findViewById(R.id.answer_b).setOnClickListener(this);
			findViewById(R.id.answer_c).setOnClickListener(this);
			findViewById(R.id.answer_d).setOnClickListener(this);
			
		}
		
		findViewById(R.id.header_back).setOnClickListener(this);
		
		mChooseAngleIv = (ImageView) findViewById(R.id.choose_angle);
		
		mChooseAngleWidth = (int) getResources().getDimension(R.dimen.choose_angle_width);
		
		// Both indexes start at 1, so this places the arrow under A without visible travel.
		moveImageView(1);
		
		LogUtil.d("全部题目"+mList);

		initQuestionData();
		
		// With full questions in memory, the question is shown at once and counts are requested
		// here. The fetch path instead requests them in detailListener, after the role check.
		if(mQuestionDetails != null){
			
			setQuestionData(mQuestionDetails.get(mPostion));
			
			LoadUtil.loadSuccess(mView);
			
			answersCountRequest();
		}
		else{
			
			getQuestionByIdRequest(mList.get(mPostion).getQuestionID());
		}

	}

	/**
	 * Sets the student-list area to one of three states: names text, progress bar, or refresh
	 * button. Callers use (false,true,false) while loading, (true,false,false) when loaded and
	 * (false,false,true) on failure. The refresh click is attached each time the button is shown.
	 */
	private void setLoadingVisibility(boolean dataVisibility,boolean loadVisibility,boolean refreshVisibility){
		
		if(dataVisibility)
			mStudentListTv.setVisibility(View.VISIBLE);
		else
			mStudentListTv.setVisibility(View.GONE);
		
		if(loadVisibility)
			findViewById(R.id.student_list_progress_bar).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.student_list_progress_bar).setVisibility(View.GONE);
		
		if(refreshVisibility){
			
			findViewById(R.id.student_list_refresh).setVisibility(View.VISIBLE);
			findViewById(R.id.student_list_refresh).setOnClickListener(refreshListener);
		}
		else
			findViewById(R.id.student_list_refresh).setVisibility(View.GONE);
		
	}
	
	/**
	 * 获取一道题目的具体信息
	 * @param questionId
	 */
	private void getQuestionByIdRequest(String questionId){

		// Must be set before the request is queued so the shared listener sends the reply to
		// detailListener.
		mRequestFlag = RequestFlag.detail;
		
		LoadUtil.loadingDouble(mView);
		
		JsonObjectRequest request = mRequest.getQuestionByIdRequest(questionId, listener, errorListener);

		mQueue.add(request);
		mQueue.start();

	}
	
	/*
	 * 根据条件获取学生名单列表
	 */
	private void questionStudentListRequest(String answer){
		
		setLoadingVisibility(false,true,false);
	
		mRequestFlag = RequestFlag.student_list;

		String examinationId,questionId;
		
		if(mQuestionDetails != null){
			
			if(mQuestionDetails.get(mPostion).getExaminationId() == null){
				
				examinationId = mExaminationId;
				questionId = mQuestionDetails.get(mPostion).getQuestionId();
			}
			else{
				
				examinationId = mQuestionDetails.get(mPostion).getExaminationId();
				questionId = mQuestionDetails.get(mPostion).getId();
			}
			
			
		}
		else{
			
			examinationId = mExaminationId;
			questionId = mList.get(mPostion).getQuestionID();
		}

		// This request has its own listeners, so its reply never passes through the shared
		// listener. A failure shows the refresh button, which calls back here with mRequestAnswer.
		JsonObjectRequest request = mRequest.getQuestionStudentListRequest(examinationId,questionId,answer,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						studentListListener(response);
					}
					
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						setLoadingVisibility(false,false,true);
						
					}
				});

		mQueue.add(request);
		mQueue.start();
		
	}
	
	
	/*
	 * 获取ABCD选项选择的总人数
	 */
	private void answersCountRequest(){
		
		setLoadingVisibility(false,true,false);
	
		mRequestFlag = RequestFlag.student_list;

		String examinationId,questionId;
		
		if(mQuestionDetails != null){
			
			if(mQuestionDetails.get(mPostion).getExaminationId() == null){
				
				examinationId = mExaminationId;
				questionId = mQuestionDetails.get(mPostion).getQuestionId();
			}
			else{
				
				examinationId = mQuestionDetails.get(mPostion).getExaminationId();
				questionId = mQuestionDetails.get(mPostion).getId();
			}
			
			
		}
		else{
			
			examinationId = mExaminationId;
			questionId = mList.get(mPostion).getQuestionID();
		}

		JsonObjectRequest request = mRequest.getAnswersCountRequest(examinationId,questionId,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						
						Gson gson = new Gson();
						
						// Gson maps the whole response onto AnswersCountJson; answersMap is keyed
						// by option letter.
						AnswersCountJson answersCountJson = gson.fromJson(response.toString(), AnswersCountJson.class);
						
						if(answersCountJson != null && ResultCode.result_ok.resultCode.equals(answersCountJson.resultCode)){
							
							setAnswersCount(answersCountJson.answersMap);
							
							questionStudentListRequest("A");
							
						}
						
					}
					
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

						
					}
				});

		mQueue.add(request);
		mQueue.start();
		
	}
	
	/**
	 * Shows a per-letter count with the "人" suffix, and "0人" when a letter is missing. For
	 * example, {A:12, C:3} gives A "12人", B "0人", C "3人", D "0人". Keys other than A–D are ignored.
	 */
	private void setAnswersCount(Map<String, Integer> answersMap){
		
		if(answersMap.get("A") != null){
			
			setSelectAnswerTotal(String.valueOf(answersMap.get("A"))+"人", mSelectAnswerTotalA);
		}
		else{
			
			setSelectAnswerTotal("0人", mSelectAnswerTotalA);
		}
		
		if(answersMap.get("B") != null){
			
			setSelectAnswerTotal(String.valueOf(answersMap.get("B"))+"人", mSelectAnswerTotalB);
		}
		else{
			
			setSelectAnswerTotal("0人", mSelectAnswerTotalB);
		}
		
		if(answersMap.get("C") != null){
			
			setSelectAnswerTotal(String.valueOf(answersMap.get("C"))+"人", mSelectAnswerTotalC);
		}
		else{
			
			setSelectAnswerTotal("0人", mSelectAnswerTotalC);
		}
		
		if(answersMap.get("D") != null){
			
			setSelectAnswerTotal(String.valueOf(answersMap.get("D"))+"人", mSelectAnswerTotalD);
		}
		else{
			
			setSelectAnswerTotal("0人", mSelectAnswerTotalD);
		}

	}
	
	
	
	/**
	 * Splits the screen width into four columns and centres the arrow under column `position`. The
	 * x offset is col*index − (col + arrowWidth)/2, which is the column centre minus half the
	 * arrow. For example, width 1080 and arrow 40 give col 270 and (270+40)/2 = 155, so index 1 →
	 * 115 and index 2 → 385. The animation slides from the old slot to the new one.
	 */
	private void moveImageView(int position){

		mOldIndex = mCurrentIndex;
		mCurrentIndex = position;
		
		int width = DensityUtil.getInstance(this).getWidth();

		int offset = (width/4*mOldIndex) - (width/4+mChooseAngleWidth)/2;
		int offset2 = (width/4*mCurrentIndex)- (width/4+mChooseAngleWidth)/2;

		TranslateAnimation animation = new TranslateAnimation(offset,offset2,0,0);
		animation.setFillAfter(true);// True:图片停在动画结束位置
		// fillAfter keeps the arrow at the end position, since the view itself is never moved.
		animation.setDuration(100);
		animation.setInterpolator(new AccelerateDecelerateInterpolator());
		mChooseAngleIv.startAnimation(animation);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			IntentUtil.finishActivity(this,AnimEnum.TRANSLATE_HORIZONTAL);
			break;
		case R.id.header_share:
			boolean hasCustomePlatform = false;
			showShare(hasCustomePlatform, null, false);
			
			break;
		case R.id.collection:
			
			// The favorited value is parsed as an int, defaulting to 0. A 0 sends a favorite
			// request; any other value only shows the "already saved" toast.
			if(StringUtil.parseInt(mQuestionCur.getFavorited(), 0) == 0){
				
				addRequest();
				
			}
			else{
				
				MyToast.showLong(mContext, "已收藏");
				
			}
			
			break;
		case R.id.last_one:

			// Lower bound check; position 0 has no previous question.
			if(mPostion <= 0)
				MyToast.showLong(mContext, "当前是第一题");
			else{
				// On the fetch path the arrow and mRequestAnswer are not reset here;
				// detailListener shows the question and requests counts, and those counts load the
				// A list.
				if(mQuestionDetails == null){
					mPostion--;
					getQuestionByIdRequest(mList.get(mPostion).getQuestionID());
				}else{
					
					// With a passed-in list the next question is already in memory. The short
					// background pause only lets the loading state show before the content is
					// swapped on the UI thread.
					// The index moves at the tap, so a second tap within the pause checks the bound
					// against it.
					mPostion--;
					new AsyncTask<Void, Void, Void>(){

						@Override
						protected void onPreExecute() {
							LoadUtil.loadingDouble(mView);
							super.onPreExecute();
						}

						@Override
						protected Void doInBackground(Void... params) {
							
							try {
								Thread.sleep(300);
							} catch (InterruptedException e) {
								LogUtil.e("中断异常", e);
							}
							
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							
							LoadUtil.loadSuccess(mView);
							
							// The selector goes back to A because answersCountRequest loads the
							// student list for A.
							mRequestAnswer = "A";
							
							moveImageView(1);
							
							setQuestionData(mQuestionDetails.get(mPostion));
							
							answersCountRequest();
							
						}
						
					}.execute();
					
				}
			}
			
			break;
		case R.id.next_one:

			// The upper bound is checked against whichever list this screen uses.
			if(mQuestionDetails == null){
				if(mPostion >= mList.size() - 1){
					MyToast.showLong(mContext, "当前是最后一题");
				}
				else{
					mPostion++;
					getQuestionByIdRequest(mList.get(mPostion).getQuestionID());
				}
			}else{
				if(mPostion >= mQuestionDetails.size() - 1){
					MyToast.showLong(mContext, "当前是最后一题");
				}
				else{
					mPostion++;
					new AsyncTask<Void, Void, Void>(){

						@Override
						protected void onPreExecute() {
							LoadUtil.loadingDouble(mView);
							super.onPreExecute();
						}

						@Override
						protected Void doInBackground(Void... params) {
							
							try {
								Thread.sleep(300);
							} catch (InterruptedException e) {
								LogUtil.e("中断异常", e);
							}
							
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							
							LoadUtil.loadSuccess(mView);
							
							// The selector goes back to A to match the list that
							// answersCountRequest requests.
							mRequestAnswer = "A";
							
							moveImageView(1);
							
							setQuestionData(mQuestionDetails.get(mPostion));
							
							answersCountRequest();
							
						}
						
					}.execute();
				}
			}
			
			break;
			
		case R.id.answer_a:
			
			// Each option tap moves the arrow to that slot, remembers the letter for refresh, and
			// reloads the student list for it. These taps are only wired for a teacher viewing
			// their own data.
			moveImageView(1);
			mRequestAnswer = "A";
			questionStudentListRequest(mRequestAnswer);
			
			break;
			
		case R.id.answer_b:
			
			moveImageView(2);
			mRequestAnswer = "B";
			questionStudentListRequest(mRequestAnswer);
			
			break;
			
		case R.id.answer_c:
			
			moveImageView(3);
			mRequestAnswer = "C";
			questionStudentListRequest(mRequestAnswer);
			
			break;
			
		case R.id.answer_d:
				
			moveImageView(4);
			mRequestAnswer = "D";
			questionStudentListRequest(mRequestAnswer);
			
			break;
		default:
			break;
		}
		
	}

	/**
	 * Sends the current question, wrapped in a one-element list, as a favorite request. The
	 * LoadDialog is tied to the queue; it is dismissed in collectionListListener's finally block
	 * on a reply, or by disposeError on a network error.
	 */
	private void addRequest() {

		mRequestFlag = RequestFlag.collection;
		
		mLoadDialog = LoadDialog.show(mContext, null, "加载中...",mQueue);
		
		List<QuestionDetails> questionDetails = new ArrayList<QuestionDetails>();
		questionDetails.add(mQuestionCur);
		
		JsonObjectRequest request = mRequest.collectQuestionRequest(null, questionDetails, listener, errorListener);
		
		mQueue.add(request);
		mQueue.start();
		
	}
	
	/**
	 * Shared success listener for detail and favorite requests. It dispatches on mRequestFlag as
	 * it stands when the reply arrives, so a later request that changed the flag changes where
	 * this reply goes.
	 */
	Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			
			if(mRequestFlag == RequestFlag.detail){
				detailListener(response);
			}
			else if(mRequestFlag == RequestFlag.student_list){
				studentListListener(response);
			}
			else if(mRequestFlag == RequestFlag.collection){
				collectionListListener(response);
			}
			
		}

		// An ok result marks the question favorited ("1") in memory and changes the button text,
		// so a later tap only shows a toast. Any other result code maps to a teacher or student
		// message resource, with a generic failure text for unknown codes. A missing resultCode
		// throws and shows the exception toast. The dialog is dismissed in every case.
		private void collectionListListener(JSONObject response) {
			
			try {
				
				String resultCode = response.getString("resultCode");
				
				if(resultCode.equals(ResultCode.result_ok.resultCode)){
					
					MyToast.showLong(mContext, "收藏成功"); 
					mQuestionCur.setFavorited("1");
					mCollectionTv.setText("已收藏");
					
				}
				else if(Yeah100.mRoleEnum == RoleEnum.TEACHER){
				
					if(resultCode.equals(ResultCode.result_000001E.resultCode))
						MyToast.showLong(mContext, R.string.questionlib_09041_000001E);
					else if(resultCode.equals(ResultCode.result_000012E.resultCode))
						MyToast.showLong(mContext, R.string.questionlib_09042_000012E);
					else if(resultCode.equals(ResultCode.result_300006E.resultCode))
						MyToast.showLong(mContext, R.string.questionlib_09043_300006E);
					else if(resultCode.equals(ResultCode.result_300007E.resultCode))
						MyToast.showLong(mContext, R.string.questionlib_09044_300007E);
					else if(resultCode.equals(ResultCode.result_300008E.resultCode))
						MyToast.showLong(mContext, R.string.questionlib_09045_300008E);
					else if(resultCode.equals(ResultCode.result_system_exception_999999E.resultCode))
						MyToast.showLong(mContext, R.string.questionlib_090499_999999E);
					else
						MyToast.showLong(mContext, "收藏失败");
					
				}
				else{
					
					if(resultCode.equals(ResultCode.result_000001E.resultCode))
						MyToast.showLong(mContext, R.string.mistakenotebook_10051_000001E);
					else if(resultCode.equals(ResultCode.result_300010E.resultCode))
						MyToast.showLong(mContext, R.string.mistakenotebook_10052_300010E);
					else if(resultCode.equals(ResultCode.result_300011E.resultCode))
						MyToast.showLong(mContext, R.string.mistakenotebook_10053_300011E);
					else if(resultCode.equals(ResultCode.result_300012E.resultCode))
						MyToast.showLong(mContext, R.string.mistakenotebook_10054_300012E);
					else if(resultCode.equals(ResultCode.result_system_exception_999999E.resultCode))
						MyToast.showLong(mContext, R.string.mistakenotebook_100599_999999E);
					else
						MyToast.showLong(mContext, "收藏失败");

				}
				
			} catch (Exception e) {
				
				e.printStackTrace();
				MyToast.showLong(mContext, "收藏试题出现异常");
				
			}
			finally{
				LoadDialog.dismiss(mLoadDialog);
			}
			
		}


		// Parses the "question" object into QuestionDetails and shows it. For a teacher viewing
		// their own data it then starts the count request, which in turn loads the A student list.
		private void detailListener(JSONObject response) {
			
			/******************解析题目详细信息begin*******************/

			try{
				String resultCode = response.getString("resultCode");

				if(resultCode.equals(ResultCode.result_ok.resultCode)){

					JSONObject jsonObject = response.getJSONObject("question");
					Gson gson = new Gson(); 

					Type type = new TypeToken<QuestionDetails>() {}.getType();         
					QuestionDetails questionDetails = gson.fromJson(jsonObject.toString(), type);

					if(questionDetails == null)
						MyToast.showLong(mContext, "没有找到相关的题目内容");
					else{
						setQuestionData(questionDetails);
						
						LoadUtil.loadSuccess(mView);
						
						//请求试卷题目回收的结果
						if(mFriendId == null && Yeah100.mRoleEnum == RoleEnum.TEACHER)
							answersCountRequest();
					}

				}
				else if(resultCode.equals(ResultCode.result_300001E.resultCode))
					MyToast.showLong(mContext, R.string.examination_08181_300001E);
				else if(resultCode.equals(ResultCode.result_system_exception_999999E.resultCode))
					MyToast.showLong(mContext, R.string.examination_081899_999999E);
				else
					MyToast.showLong(mContext, "获取题目详情失败");

				// Checked apart from the toast chain so that every non-ok code, including unknown
				// ones, switches the page to its failure view with a retry.
				if(!resultCode.equals(ResultCode.result_ok.resultCode)){
					LoadUtil.loadFail(mView, refreshListener);
				}

			}
			catch(Exception e){
				LogUtil.e("", e);
				
				MyToast.showLong(mContext, "获取题目详情失败");
				
				LoadUtil.loadFail(mView, refreshListener);
				
			}
			
		}

	};

	/**
	 * Network failures route by mRequestFlag: detail shows the page failure view with retry,
	 * favorite passes the dialog to disposeError so it is closed there, and anything else shows
	 * the student-list refresh button.
	 */
	Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			if(mRequestFlag == RequestFlag.detail){
				
				LoadUtil.loadFail(mView, refreshListener);
				
			}
			else if(mRequestFlag == RequestFlag.collection){
				
				mRequest.disposeError(mContext, mLoadDialog, error,"收藏题目发生异常", true, false);
				
			}
			else{

				setLoadingVisibility(false,false,true);
			}
		}
	};
	
	/**
	 * Used both by the page failure view and by the student-list refresh button. Detail requests
	 * are only made on the flag-1 path, where mList holds the summaries, so mList is present when
	 * this branch retries one.
	 */
	View.OnClickListener refreshListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

			if(mRequestFlag == RequestFlag.detail)
				getQuestionByIdRequest(mList.get(mPostion).getQuestionID());
			else 
				questionStudentListRequest(mRequestAnswer);

		}
	};

	/**
	 * Reads the "students" array into QuestionStudent objects; a null parse becomes an empty list,
	 * so the view shows empty text. Any non-ok code or parse exception shows a toast and the
	 * refresh button instead of the names.
	 */
	private void studentListListener(JSONObject response) {
		
		try {
			
			String resultCode = response.getString("resultCode");

			if(resultCode.equals(ResultCode.result_ok.resultCode)){
				
				JSONArray jsonArray = response.getJSONArray("students");
				
				Gson gson = new Gson(); 

				Type type = new TypeToken<List<QuestionStudent>>() {}.getType();         
				List<QuestionStudent> questionStudents = gson.fromJson(jsonArray.toString(), type);
				
				if(questionStudents == null)
					questionStudents = new ArrayList<QuestionStudent>();
				
				setQuestionStudentListData(questionStudents);
				
				setLoadingVisibility(true,false,false);

			}
			else if(resultCode.equals(ResultCode.result_000001E.resultCode))
				MyToast.showLong(mContext, R.string.examination_08251_000001E);
			else if(resultCode.equals(ResultCode.result_300001E.resultCode))
				MyToast.showLong(mContext, R.string.examination_08252_300001E);
			else if(resultCode.equals(ResultCode.result_000012E.resultCode))
				MyToast.showLong(mContext, R.string.examination_08253_000012E);
			else if(resultCode.equals(ResultCode.result_300005E.resultCode))
				MyToast.showLong(mContext, R.string.examination_08254_300005E);
			else if(resultCode.equals(ResultCode.result_system_exception_999999E.resultCode))
				MyToast.showLong(mContext, R.string.examination_082599_999999E);
			else
				MyToast.showLong(mContext, "获取学生列表信息失败");

			if(!resultCode.equals(ResultCode.result_ok.resultCode))
				setLoadingVisibility(false,false,true);
	
		}
		catch(Exception e){
			LogUtil.e("", e);
			
			MyToast.showLong(mContext, "获取学生列表信息发生异常");
			
			setLoadingVisibility(false,false,true);
			
		}
		
	}

	/**
	 * Joins student names with commas and drops the trailing comma, so names s1 and s2 become
	 * "s1,s2". With no students the text stays the empty string set at the top; setTag does not
	 * change what is shown.
	 */
	private void setQuestionStudentListData(List<QuestionStudent> questionStudents) {
		
		mStudentListTv.setText("");
		
		StringBuilder sb = new StringBuilder();
		
		for(QuestionStudent s : questionStudents){
			
			sb.append(s.getStudentName()+",");
		}
		
		if(questionStudents.size() > 0){
			
			mStudentListTv.setText(sb.toString().substring(0, sb.toString().length()-1));
			
		}
		else{
			
			mStudentListTv.setTag("");
		}
		
	}



	private void setSelectAnswerTotal(String data,TextView tv){
		
		tv.setText(data);
		tv.setVisibility(View.VISIBLE);
		
	}
	
	/**
	 * 初始化题目数据
	 */
	private void initQuestionData(){
		
		if(mFlag == 2)
			mCollectionTv.setVisibility(View.VISIBLE);
		else
			mCollectionTv.setVisibility(View.GONE);
		
		mQuestionCommonPart.setVisibility(View.GONE);
		mQuestionCommonPart.setText("");
		
		mQuestionTextTv.setText("");
		mSelectAnswerTotalA.setText("");
		mOption1Tv.setVisibility(View.GONE);mOption2Tv.setVisibility(View.GONE);
		mOption3Tv.setVisibility(View.GONE);mOption4Tv.setVisibility(View.GONE);
		mOption5Tv.setVisibility(View.GONE);mOption6Tv.setVisibility(View.GONE);
		mOption7Tv.setVisibility(View.GONE);mOption8Tv.setVisibility(View.GONE);
		

		if(mFriendId == null && Yeah100.mRoleEnum == RoleEnum.TEACHER){
			
			mStudentAnswerTv.setVisibility(View.GONE);
			mStandardAnswerTv.setText("");

		}
		else{
			// Clears the right/wrong icon left over from a previous question.
			mStudentAnswerTv.setCompoundDrawables(null, null, null, null);
			
			mStandardAnswerTv.setText("标准答案：");
			mStudentAnswerTv.setText("你的答案：");
		}
		
		
		//好友及学生观看必须关闭的控件
		if(mFriendId == null && Yeah100.mRoleEnum == RoleEnum.TEACHER){
			
			mSelectAnswerTotalA.setText("");mSelectAnswerTotalB.setText("");
			mSelectAnswerTotalC.setText("");mSelectAnswerTotalD.setText("");
			
		}
		else{	
			
			mAnswerStatisticsLL.setVisibility(View.GONE);
			mStudentListLL.setVisibility(View.GONE);
			mChooseAngleIv.setVisibility(View.GONE);
		}
		
		mAnalyzeTv.setText("");
		
	}
	
	/**
	 * 设置题目内容
	 * @param questionDetails
	 */
	private void setQuestionData(QuestionDetails questionDetails){

		if(questionDetails == null){
			initQuestionData();
		}
		else{

			mQuestionCur = questionDetails;
			
			if(StringUtil.parseInt(questionDetails.getFavorited(), 0) == 0)
				mCollectionTv.setText("收藏题目");
			else
				mCollectionTv.setText("已收藏");
			
			/*************设置试题通用部分**************/
			if(questionDetails.getCommonPart() != null){
				
				mQuestionCommonPart.setVisibility(View.VISIBLE);
				mQuestionCommonPart.setText(questionDetails.getCommonPart());
				
				String sa = questionDetails.getSeqNo() + "、" + questionDetails.getQuestionText();
				mQuestionTextTv.setText(sa);
				
			}
			else{
				
				// Without a shared passage, an empty question text is replaced by a red "not
				// uploaded" notice after the sequence number.
				if(StringUtil.stringIsNull(questionDetails.getQuestionText())){
					String sa = questionDetails.getSeqNo() + "、（该题目还没上传）";
					mQuestionTextTv.setText(sa);
					mQuestionTextTv.setTextColor(Color.RED);
				}
				else{
					String sa = questionDetails.getSeqNo() + "、" + questionDetails.getQuestionText();
					mQuestionTextTv.setText(sa);
				}
				
				mQuestionCommonPart.setVisibility(View.GONE);
				mQuestionCommonPart.setText("");
				
			}
			
			List<ImageId> imageids = questionDetails.getImageids();
			
			if(imageids != null && imageids.size() > 0){
				

			}
			
			// Fills the A–D totals from the question's own subtotals. A later count reply replaces
			// them with the "N人" values.
			setOptionNumber(questionDetails); 
			
			setOptionContent(questionDetails);

			String standardAnswer = questionDetails.getStandardAnswer();

			// A teacher viewing their own data sees only the standard answer. Everyone else also
			// sees their own answer, with a right or wrong icon and colour chosen by exact string
			// equality with the standard answer.
			if(mFriendId == null && Yeah100.mRoleEnum == RoleEnum.TEACHER){
				mStudentAnswerTv.setVisibility(View.GONE);
				mStandardAnswerTv.setText("标准答案："+standardAnswer);
				
			}
			else{
				String studentAnswer = questionDetails.getAnswer();
	
				Drawable drawable;int color;
				if(standardAnswer.equals(studentAnswer)){
					drawable = ResourcesUtil.getDrawable(mContext, R.drawable.right);
					color = ResourcesUtil.getColor(mContext, R.color.question_standard_answer);
				}
				else{
					drawable = ResourcesUtil.getDrawable(mContext, R.drawable.error);
					color = ResourcesUtil.getColor(mContext, R.color.question_student_answer);
				}
				
				// setCompoundDrawables draws with the bounds already on the drawable, so they are
				// set to its intrinsic size first.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				
				mStudentAnswerTv.setCompoundDrawables(drawable, null, null, null);
				
				mStandardAnswerTv.setText("标准答案："+standardAnswer);
				mStudentAnswerTv.setText("你的答案："+studentAnswer);
				mStudentAnswerTv.setTextColor(color);
			}
				
			
			
			if(mFriendId == null && Yeah100.mRoleEnum == RoleEnum.TEACHER){
			}
			else{	
				mStudentListLL.setVisibility(View.GONE);
			}

			mAnalyzeTv.setText(questionDetails.getComment());
			
			// A missing type or type "3" hides both the statistics and the answer section. Any
			// other type shows the answer section, and shows statistics only to a teacher viewing
			// their own data.
			if(questionDetails.getType() == null || questionDetails.getType().equals("3")){
				
				mAnswerStatisticsLL.setVisibility(View.GONE);
				mQuestionAnswresLL.setVisibility(View.GONE);
				
			}
			else{
				
				if(mFriendId == null && Yeah100.mRoleEnum == RoleEnum.TEACHER)
					mAnswerStatisticsLL.setVisibility(View.VISIBLE);
				else
					mAnswerStatisticsLL.setVisibility(View.GONE);
				
				mQuestionAnswresLL.setVisibility(View.VISIBLE);
				
			}
	
		}
			
	}
	
	/**
	 * Shows each of the A–D subtotals as a whole number, or hides that label when the subtotal is
	 * null; for example, subTotalOption2 = 7 shows "7" under B.
	 */
	private void setOptionNumber(QuestionDetails questionDetails){
		
		if(questionDetails != null){
			
			//选项A按英文来算
			if(questionDetails.getSubTotalOption1() != null){
				mSelectAnswerTotalA.setVisibility(View.VISIBLE);
				mSelectAnswerTotalA.setText(String.valueOf(questionDetails.getSubTotalOption1().intValue()));
			}
			else{
				mSelectAnswerTotalA.setVisibility(View.GONE);
			}
			//选项B按英文来算
			if(questionDetails.getSubTotalOption2()!= null){
				mSelectAnswerTotalB.setVisibility(View.VISIBLE);
				mSelectAnswerTotalB.setText(String.valueOf(questionDetails.getSubTotalOption2().intValue()));
			}
			else{
				mSelectAnswerTotalB.setVisibility(View.GONE);
			}
			//选项C按英文来算
			if(questionDetails.getSubTotalOption3() != null){
				mSelectAnswerTotalC.setVisibility(View.VISIBLE);
				mSelectAnswerTotalC.setText(String.valueOf(questionDetails.getSubTotalOption3().intValue()));
			}
			else{
				mSelectAnswerTotalC.setVisibility(View.GONE);
			}
			//选项D按英文来算
			if(questionDetails.getSubTotalOption4() != null){
				mSelectAnswerTotalD.setVisibility(View.VISIBLE);
				mSelectAnswerTotalD.setText(String.valueOf(questionDetails.getSubTotalOption4().intValue()));
			}
			else{
				mSelectAnswerTotalD.setVisibility(View.GONE);
			}

		}

	}
	
	/**
	 * Each of the eight option fields is shown with its text only when StringUtil.stringIsNull
	 * reports it non-empty, and hidden otherwise, so nothing from the previous question remains.
	 */
	private void setOptionContent(QuestionDetails questionDetails){

		if(!StringUtil.stringIsNull(questionDetails.getOption1())){
			mOption1Tv.setVisibility(View.VISIBLE);
			mOption1Tv.setText(questionDetails.getOption1());
		}
		else
			mOption1Tv.setVisibility(View.GONE);
		
		if(!StringUtil.stringIsNull(questionDetails.getOption2())){
			mOption2Tv.setVisibility(View.VISIBLE);
			mOption2Tv.setText(questionDetails.getOption2());
		}
		else
			mOption2Tv.setVisibility(View.GONE);

		if(!StringUtil.stringIsNull(questionDetails.getOption3())){
			mOption3Tv.setVisibility(View.VISIBLE);
			mOption3Tv.setText(questionDetails.getOption3());
		}
		else
			mOption3Tv.setVisibility(View.GONE);

		if(!StringUtil.stringIsNull(questionDetails.getOption4())){
			mOption4Tv.setVisibility(View.VISIBLE);
			mOption4Tv.setText(questionDetails.getOption4());
		}
		else
			mOption4Tv.setVisibility(View.GONE);
		
		if(!StringUtil.stringIsNull(questionDetails.getOption5())){
			mOption5Tv.setVisibility(View.VISIBLE);
			mOption5Tv.setText(questionDetails.getOption5());
		}
		else
			mOption5Tv.setVisibility(View.GONE);
		
		if(!StringUtil.stringIsNull(questionDetails.getOption6())){
			mOption6Tv.setVisibility(View.VISIBLE);
			mOption6Tv.setText(questionDetails.getOption6());
		}
		else
			mOption6Tv.setVisibility(View.GONE);
		
		if(!StringUtil.stringIsNull(questionDetails.getOption7())){
			mOption7Tv.setVisibility(View.VISIBLE);
			mOption7Tv.setText(questionDetails.getOption7());
		}
		else
			mOption7Tv.setVisibility(View.GONE);
		
		if(!StringUtil.stringIsNull(questionDetails.getOption8())){
			mOption8Tv.setVisibility(View.VISIBLE);
			mOption8Tv.setText(questionDetails.getOption8());
		}
		else
			mOption8Tv.setVisibility(View.GONE);

	}
	
	/**
	 * Tells the shared listeners, and the refresh button, which kind of request was started last.
	 */
	enum RequestFlag{
		detail,student_list,collection
	}
	
	  
	/**
	 * Builds a ShareSDK OnekeyShare with a fixed title, text, link and site name, then opens it.
	 * The only caller passes silent=false, no platform and captureView=false, so the image URL is
	 * always set and the platform chooser is shown in dialog mode. The edit page background is a
	 * fresh inflation of this screen's layout, not the view on screen.
	 */
	private void showShare(boolean silent, String platform, boolean captureView) {  
	      final OnekeyShare oks = new OnekeyShare();  
	      oks.setTitle("这个是标题");  
	      oks.setTitleUrl("http://www.share-site.example");  
	      String customText = "这是我自定义的文本...";
	      if(customText != null) {  
	         oks.setText(customText);  
	      }  

	      if (!captureView) {  
	         oks.setImageUrl("https://mmbiz.qlogo.cn/mmbiz/vfDXjbeFbPHLMoxtJS7yiaGsZ5KhicmP2iam4mZJOWbETtEgiaFuzl7ic9jEYCBOXPPPic6K3MN0oPB7udef7caRapOQ/0");  
	      }  
	      oks.setUrl("http://mp.weixin.qq.com/s?__biz=YOUR_BIZ_ID&mid=203560042&idx=1&sn=1155ed67edeb928f49bb3c026be4b319#rd");  
	      oks.setComment("");  
	      oks.setSite(mContext.getString(R.string.app_name));  
	      oks.setSiteUrl("www.share-site.example");  
	      oks.setSilent(silent);  
	      oks.setShareFromQQAuthSupport(false);
	      oks.setTheme(OnekeyShareTheme.CLASSIC);
	      if (platform != null) {  
	         oks.setPlatform(platform);  
	      }  
	    
	         oks.setDialogMode();
	         oks.disableSSOWhenAuthorize();//分享时Notification无图标  
	         oks.setEditPageBackground(View.inflate(mContext,R.layout.activity_question_details,null));
	       oks.setExecuteUrl("kakaoTalkTest://starActivity");
	       
	       oks.show(mContext);
	   }  

	
	
}
