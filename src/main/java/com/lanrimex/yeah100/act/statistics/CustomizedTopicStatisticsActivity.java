/*
 * Shows per-class statistics for one customized topic of an exam. It reads the exam id, topic id
 * and topic object from the launching intent, sends one Volley request, and on a successful reply
 * builds two tables. The score table has rows for class names, average, highest and lowest score.
 * The error-rate table has a header row of class names and then one row per question. Each row is
 * a label plus a strip of fixed-width cells, one per class, and each row's MyHScrollView is added
 * to a list shared by its table. A failed or empty reply closes the screen.
 */
package com.lanrimex.yeah100.act.statistics;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseActivity;
import com.lanrimex.yeah100.entity.TopicCustomizeds;
import com.lanrimex.yeah100.entity.statistics.CustomizedTopicCorrectRates;
import com.lanrimex.yeah100.entity.statistics.CustomizedTopicScore;
import com.lanrimex.yeah100.entity.statistics.QuestionCorrectRates;
import com.lanrimex.yeah100.ui.MyHScrollView;
import com.lanrimex.yeah100.utils.CommonUtil;
import com.lanrimex.yeah100.util.DensityUtil;
import com.lanrimex.yeah100.utils.IntentUtil;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.utils.constant.AnimEnum;
import com.lanrimex.yeah100.utils.constant.ResultCode;
import com.lanrimex.yeah100.util.dialog.LoadDialog;
import com.lanrimex.yeah100.util.http.ExaminationRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The network reply fills the two data lists, then initData must run before initView, because
 * every cell built in initView takes its width from mItemWidth.
 */
public class CustomizedTopicStatisticsActivity extends BaseActivity{

	private ExaminationRequest mRequest;
	private LoadDialog mLoadDialog;

	/**
	 * A queue owned by this activity alone, created in onCreate and stopped in onDestroy.
	 */
	public RequestQueue mQueue;
	/**
	 * Width in pixels given to every class column cell in both tables; set once in initData.
	 */
	private int mItemWidth;
	private List<CustomizedTopicScore> mCustomizedTopicScores;// 每个班级 班级平均分 最低分，最高分
	/**
	 * Each entry is one class with its per-question list; addCorrectRatesItem6 reads these lists
	 * by position.
	 */
	private List<CustomizedTopicCorrectRates> mCorrectRates;// 查询正确率

	private TopicCustomizeds mTopicCustomizeds;
	private LinearLayout mStatisticsLL;
	private View mClassScoreView;
	private LinearLayout mClassScoreLL;
	private View mClassCorrectRatesView;
	private LinearLayout mClassCorrectRatesLL;
	/**
	 * All scroll views of the error-rate table; every row gets a reference to the same list as it
	 * is added.
	 */
	private List<MyHScrollView> mCorrectRatesHScrollViews;
	/**
	 * Same as above for the score table, filled by addScoreItem1 to addScoreItem4.
	 */
	private List<MyHScrollView> mScoreHScrollViews;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customized_topic_statistics);
		mRequest = ExaminationRequest.getInstance();
		mQueue = Volley.newRequestQueue(mContext);

		String examinationId = getIntent().getStringExtra("examinationId");
		String customizedTopicId = getIntent().getStringExtra(
				"customizedTopicId");

		mTopicCustomizeds = (TopicCustomizeds) (getIntent()
				.getSerializableExtra("customizedTopic"));
		// Volley delivers the reply on the main thread after onCreate returns, so the header below
		// is set before any reply handling runs.
		getCustomizedAnalyzeRequest(examinationId, "N", customizedTopicId);

		TextView headerTitleTv = (TextView) findViewById(R.id.header_title);
		headerTitleTv.setText(mTopicCustomizeds.getTopicTypeName());
		findViewById(R.id.header_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						IntentUtil.finishActivity(
								CustomizedTopicStatisticsActivity.this,
								AnimEnum.TRANSLATE_HORIZONTAL);
					}
				});
	}
	
	@Override
	protected void onDestroy() {
		mQueue.stop();
		super.onDestroy();
	}

	private void getCustomizedAnalyzeRequest(String examinationId,
			String paperType, String customizedTopicId) {
		// The dialog is dismissed in the finally block of the success listener or by disposeError
		// on the error path.
		mLoadDialog = LoadDialog.show(mContext, null, "加载中...");
		JsonObjectRequest request = mRequest.getCustomizedStatistics(examinationId,paperType, customizedTopicId,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Starts empty so the finally block can tell whether an ok code was read;
						// if getString throws, it stays empty and the screen is closed.
						String resultCode = "";
						try {
							resultCode = response.getString("resultCode");
							if (resultCode.equals(ResultCode.result_ok.resultCode)) {
								Gson gson = new Gson();
								Type type = null;
								
								type = new TypeToken<List<CustomizedTopicScore>>() {}.getType();
								JSONArray jsonArray = response.getJSONArray("customizedTopicScores");
								// Gson maps the array text to a typed list; the TypeToken keeps
								// the generic element type that a plain class literal would lose.
								mCustomizedTopicScores = gson.fromJson(jsonArray.toString(), type);
								// An empty class list means nothing to show, and it also keeps
								// initData from dividing by a zero size.
								if (mCustomizedTopicScores == null
										|| mCustomizedTopicScores.size() == 0) {
									IntentUtil.finishActivity(
											CustomizedTopicStatisticsActivity.this,
											AnimEnum.TRANSLATE_HORIZONTAL);
									MyToast.showLong(mContext,
											"没有参考加考试的学生！");
									// The finally block still runs after this return, but
									// resultCode is ok here, so it only dismisses the dialog and
									// does not finish a second time.
									return;
								}
								
								type = new TypeToken<List<CustomizedTopicCorrectRates>>() {}.getType();
								jsonArray = response.getJSONArray("customizedTopicCorrectRates");
								mCorrectRates = gson.fromJson(jsonArray.toString(), type);

								// Views are built only after both lists are parsed, since initView
								// reads both.
								initData();
								initView();

							} else if (resultCode
									.equals(ResultCode.result_300001E.resultCode)) {
								MyToast.showLong(mContext, "考试不存在!");
							} else if (resultCode
									.equals(ResultCode.result_system_exception_999999E.resultCode)) {
								MyToast.showLong(mContext, "加载失败！");
							} else {
								MyToast.showLong(mContext, "加载失败！");
							}

						} catch (JSONException e) {
							MyToast.showLong( mContext, "加载失败！");
						}finally{
							LoadDialog.dismiss(mLoadDialog);
							// Only a non-ok code closes the screen here; an ok reply leaves the
							// activity open with its tables.
							if(!resultCode.equals(ResultCode.result_ok.resultCode))
								IntentUtil.finishActivity(CustomizedTopicStatisticsActivity.this,
										AnimEnum.TRANSLATE_HORIZONTAL);
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a transport or server error the shared handler gets the dialog and
						// message, then the screen is closed, matching the non-ok path.
						mRequest.disposeError(mContext, mLoadDialog, error,
								"加载失败！", true, false);
						IntentUtil
								.finishActivity(
										CustomizedTopicStatisticsActivity.this,
										AnimEnum.TRANSLATE_HORIZONTAL);
					}
				});
		// Adding to the queue starts the request; the listeners above run later.
		mQueue.add(request);
	}

	private void initData() {

		mItemWidth = CommonUtil.dip2px(mContext, 90);
		mScoreHScrollViews = new ArrayList<MyHScrollView>();
		mCorrectRatesHScrollViews = new ArrayList<MyHScrollView>();
		// Space left for the class columns: the screen width minus what CommonUtil.dip2px returns
		// for 120.
		int screenWidth = DensityUtil.getInstance(this).getWidth() - CommonUtil.dip2px(mContext, 120);
		// How many default-width columns fit; for example 600 px of space and 180 px per item
		// gives 3.
		int itemCount = screenWidth / mItemWidth;
		// If all classes fit, the space is split evenly: with 2 classes and 3 slots, each column
		// becomes 600 / 2 = 300 px. With 5 classes the 180 px width stays and the row is wider
		// than the space.
		if(mCustomizedTopicScores.size() <= itemCount)
			mItemWidth = screenWidth / mCustomizedTopicScores.size();
	}

	private void initView() {

		// Both tables are added into this container, score table first.
		mStatisticsLL = (LinearLayout) findViewById(R.id.customized_topic_statistics_ll);
		
		// 班级平均分
		mClassScoreView = View.inflate(mContext,
				R.layout.part_customized_topic_statistics_score, null);
		mClassScoreLL = (LinearLayout) mClassScoreView.findViewById(
				R.id.part_customized_topic_statistics_score_ll);
		TextView topicNameTv = (TextView) mClassScoreView.findViewById(R.id.customized_topic_name);
		topicNameTv.setText(mTopicCustomizeds.getTopicTypeName()+" "+mTopicCustomizeds.getBegin() + "~" + mTopicCustomizeds.getEnd());
		addScoreItem1();
		addScoreItem2();
		addScoreItem3();
		addScoreItem4();

		// 班级正确率
		mClassCorrectRatesView = View.inflate(mContext,
				R.layout.part_customized_topic_statistics_score, null);
		mClassCorrectRatesLL = (LinearLayout) mClassCorrectRatesView.findViewById(
				R.id.part_customized_topic_statistics_score_ll);
		TextView correctNameTv = (TextView) mClassCorrectRatesView.findViewById(R.id.customized_topic_name);
		// The score table is added before the error-rate table, which fixes their order on screen.
		mStatisticsLL.addView(mClassScoreView);
		// With no error-rate entries only the table header with its note is shown; no rows are
		// built, so addCorrectRatesItem6 never reads get(0) of an empty list.
		if(mCorrectRates.size() == 0){
			correctNameTv.setText("题目分析-错误率 (当前没有客观题)");
			mStatisticsLL.addView(mClassCorrectRatesView);
		}else{
			correctNameTv.setText("题目分析-错误率");
			// The header row must be added first so its class names sit above the question rows.
			addCorrectRatesItem5();
			addCorrectRatesItem6();
			mStatisticsLL.addView(
					mClassCorrectRatesView);
		}

	}
	
	

	// 班级正确率 第一横排班级名设置
	private void addCorrectRatesItem5() {
		// Header row of the error-rate table: the label column shows the question-number caption
		// and each cell shows a class name, in the same class order used for the rate cells.
		View scoreView = View.inflate(mContext,
				R.layout.part_customized_topic_statistics_score_item, null);
		MyHScrollView scoreHScrollView = (MyHScrollView) scoreView
				.findViewById(R.id.item_customized_statistics_score_shv);
		((TextView) scoreView
				.findViewById(R.id.item_statistics_item_class_name))
				.setText("题号");
		LinearLayout itemScoreLL = (LinearLayout) scoreView
				.findViewById(R.id.item_statistics_score_ll);
		for(CustomizedTopicCorrectRates c : mCorrectRates){
			View itemScoreView = View
					.inflate(
							mContext,
							R.layout.part_customized_topic_statistics_score_item_item,
							null);
			TextView scoreTv = (TextView) itemScoreView
					.findViewById(R.id.item_statistics_score);
			scoreTv.setText(c.getClassName());
			scoreTv.getLayoutParams().width = mItemWidth;
			itemScoreLL.addView(itemScoreView);
		}
	
		mClassCorrectRatesLL.addView(scoreView);
		mCorrectRatesHScrollViews.add(scoreHScrollView);
		// The shared list is handed to each row as it is added, so the row sees every scroll view
		// registered so far, including its own.
		scoreHScrollView.setMyHScrollViews(mCorrectRatesHScrollViews);
	}

	// 班级正确率  题目名字与正确率
	private void addCorrectRatesItem6() {
		// The first class's question list decides how many rows are built; every other class must
		// have at least as many entries in the same order, because get(i) below indexes them by
		// position.
		List<QuestionCorrectRates> questionCorrectRates = mCorrectRates.get(0).getQuestionCorrectRates();
		for (int i = 0 ; i < questionCorrectRates.size() ; i++) {
			View scoreView = View.inflate(mContext,
					R.layout.part_customized_topic_statistics_score_item, null);
			MyHScrollView scoreHScrollView = (MyHScrollView) scoreView
					.findViewById(R.id.item_customized_statistics_score_shv);
			TextView nameTv = (TextView) scoreView
					.findViewById(R.id.item_statistics_item_class_name);
			nameTv.setText(
					questionCorrectRates.get(i).getQuestionNo());
			// Only the last question row shows the bottom dividers, which close the table.
			if(i == questionCorrectRates.size() - 1){
				scoreView.findViewById(R.id.class_name_divider_bottom).setVisibility(View.VISIBLE);
				scoreView.findViewById(R.id.class_score_divider_bottom).setVisibility(View.VISIBLE);
			}
			LinearLayout itemScoreLL = (LinearLayout) scoreView
					.findViewById(R.id.item_statistics_score_ll);
			for(CustomizedTopicCorrectRates c : mCorrectRates){
				// Cell i of each class lines up under that class's name in the header row, because
				// both loops walk mCorrectRates in the same order.
				QuestionCorrectRates q = c.getQuestionCorrectRates().get(i);
				View itemScoreView = View
				.inflate(
						mContext,
						R.layout.part_customized_topic_statistics_score_item_item,
						null);
				TextView scoreTv = (TextView) itemScoreView
						.findViewById(R.id.item_statistics_score);
				// The rate is shown as returned by the server, with no formatting.
				scoreTv.setText(q.getCorrectRate());
				scoreTv.getLayoutParams().width = mItemWidth;
				itemScoreLL.addView(itemScoreView);
			}
			mClassCorrectRatesLL.addView(scoreView);
			mCorrectRatesHScrollViews.add(scoreHScrollView);
			scoreHScrollView.setMyHScrollViews(mCorrectRatesHScrollViews);
		}
	}

	// 班级分析 第一横排班级名设置
	private void addScoreItem1() {
		// Header row of the score table; each cell is a class name, in the order of
		// mCustomizedTopicScores, which the value rows below follow.
		View scoreView = View.inflate(mContext,
				R.layout.part_customized_topic_statistics_score_item, null);
		MyHScrollView scoreHScrollView = (MyHScrollView) scoreView
				.findViewById(R.id.item_customized_statistics_score_shv);
		((TextView) scoreView.findViewById(R.id.item_statistics_item_class_name))
				.setText("班级");
		LinearLayout itemScoreLL = (LinearLayout) scoreView
				.findViewById(R.id.item_statistics_score_ll);
		for(CustomizedTopicScore s : mCustomizedTopicScores){
			View itemScoreView = View
					.inflate(
							mContext,
							R.layout.part_customized_topic_statistics_score_item_item,
							null);
			TextView scoreTv = (TextView) itemScoreView
					.findViewById(R.id.item_statistics_score);
			scoreTv.setText(s.getClassName());
			scoreTv.getLayoutParams().width = mItemWidth;
			itemScoreLL.addView(itemScoreView);
		}
	
		mClassScoreLL.addView(scoreView);
		mScoreHScrollViews.add(scoreHScrollView);
		scoreHScrollView.setMyHScrollViews(mScoreHScrollViews);
	}

	
	
	//班级分析 平均分设置
	private void addScoreItem2() {
		View scoreView = View.inflate(mContext,
				R.layout.part_customized_topic_statistics_score_item, null);
		MyHScrollView scoreHScrollView = (MyHScrollView) scoreView
				.findViewById(R.id.item_customized_statistics_score_shv);
		((TextView) scoreView.findViewById(R.id.item_statistics_item_class_name))
				.setText("平均分");
		LinearLayout itemScoreLL = (LinearLayout) scoreView
				.findViewById(R.id.item_statistics_score_ll);
		for(CustomizedTopicScore s : mCustomizedTopicScores){
			View itemScoreView = View
					.inflate(
							mContext,
							R.layout.part_customized_topic_statistics_score_item_item,
							null);
			TextView scoreTv = (TextView) itemScoreView
					.findViewById(R.id.item_statistics_score);
			// String concatenation makes the value a CharSequence for setText.
			scoreTv.setText(s.getAvgScore() + "");
			scoreTv.getLayoutParams().width = mItemWidth;
			itemScoreLL.addView(itemScoreView);
		}
	
		// Rows are appended in call order, so average follows the class-name row.
		mClassScoreLL.addView(scoreView);
		mScoreHScrollViews.add(scoreHScrollView);
		scoreHScrollView.setMyHScrollViews(mScoreHScrollViews);
	}
	
	
	//班级分析 最高分设置
	private void addScoreItem3() {
		View scoreView = View.inflate(mContext,
				R.layout.part_customized_topic_statistics_score_item, null);
		MyHScrollView scoreHScrollView = (MyHScrollView) scoreView
				.findViewById(R.id.item_customized_statistics_score_shv);
		((TextView) scoreView.findViewById(R.id.item_statistics_item_class_name))
				.setText("最高分");
		LinearLayout itemScoreLL = (LinearLayout) scoreView
				.findViewById(R.id.item_statistics_score_ll);
		for(CustomizedTopicScore s : mCustomizedTopicScores){
			View itemScoreView = View
					.inflate(
							mContext,
							R.layout.part_customized_topic_statistics_score_item_item,
							null);
			TextView scoreTv = (TextView) itemScoreView
					.findViewById(R.id.item_statistics_score);
			// Same layout as the average row, showing each class's highest score.
			scoreTv.setText(s.getHighestScore() + "");
			scoreTv.getLayoutParams().width = mItemWidth;
			itemScoreLL.addView(itemScoreView);
		}
	
		mClassScoreLL.addView(scoreView);
		mScoreHScrollViews.add(scoreHScrollView);
		scoreHScrollView.setMyHScrollViews(mScoreHScrollViews);
	}

	// 班级分析 最低分设置
	private void addScoreItem4() {
		View scoreView = View.inflate(mContext,
				R.layout.part_customized_topic_statistics_score_item, null);
		MyHScrollView scoreHScrollView = (MyHScrollView) scoreView
				.findViewById(R.id.item_customized_statistics_score_shv);
		((TextView) scoreView.findViewById(R.id.item_statistics_item_class_name))
				.setText("最低分");
		// The lowest-score row is always the last row of the score table, so it always shows the
		// bottom dividers.
		scoreView.findViewById(R.id.class_name_divider_bottom).setVisibility(View.VISIBLE);
		scoreView.findViewById(R.id.class_score_divider_bottom).setVisibility(View.VISIBLE);
		LinearLayout itemScoreLL = (LinearLayout) scoreView
				.findViewById(R.id.item_statistics_score_ll);
		for(CustomizedTopicScore s : mCustomizedTopicScores){
			View itemScoreView = View
					.inflate(
							mContext,
							R.layout.part_customized_topic_statistics_score_item_item,
							null);
			TextView scoreTv = (TextView) itemScoreView
					.findViewById(R.id.item_statistics_score);
			// Same layout as the other value rows, showing each class's lowest score.
			scoreTv.setText(s.getLowestScore() + "");
			scoreTv.getLayoutParams().width = mItemWidth;
			itemScoreLL.addView(itemScoreView);
		}
	
		mClassScoreLL.addView(scoreView);
		mScoreHScrollViews.add(scoreHScrollView);
		// After this call every row of the score table holds a reference to the same four-entry
		// list.
		scoreHScrollView.setMyHScrollViews(mScoreHScrollViews);
	}
}
