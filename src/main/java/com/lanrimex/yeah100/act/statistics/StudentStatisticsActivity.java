/*
 * Hosts the student statistics screen, which has two tabs, grades and error analysis, switched by
 * swapping fragments in R.id.menu_content. onCreate reads the examination, friend id and share
 * flag from the intent; the fragments read mExamination and mFriendId from here, so both must be
 * set before any tab is selected. Each fragment is created the first time its tab is chosen and
 * afterwards only hidden and shown, which keeps its state. In share mode the tab bar is hidden and
 * a share control appears; share() captures the grade fragment after it reports isLoadSuccess,
 * saves the image off the UI thread, and the image is deleted when the activity is destroyed.
 */
package com.lanrimex.yeah100.act.statistics;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseFragmentActivity;
import com.lanrimex.yeah100.entity.Examination;
import com.lanrimex.yeah100.utils.IntentUtil;
import com.lanrimex.yeah100.utils.MyToast;
import com.lanrimex.yeah100.util.ScreenshotUtil;
import com.lanrimex.yeah100.util.ShareUtil;
import com.lanrimex.yeah100.utils.constant.AnimEnum;
import com.lanrimex.yeah100.util.dialog.LoadDialog;

/**
 * 学生统计Activity
 *  
 */
public class StudentStatisticsActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	/** FragmentManager */
	private FragmentManager mFm;
	/**
	 * 成绩情况副本
	 */
	public FragmentStudentGrade mFragmentGrade;
	/**
	 * 错误分析副本
	 */
	public FragmentStudentError mFragmentError;

	/** 返回按钮 */
	private ImageButton mBackBtn;

	/** 成绩TextView */
	private TextView mGradeTv;

	/** 错误分析TextView */
	private TextView mErrorTv;

	/** 标题TextView */
	private TextView mHeaderTitleTv;

	/** 考试信息 */
	public Examination mExamination;

	/** 好友Id */
	public String mFriendId;

	/**
	 * Normal background for each tab, indexed in parallel with menuTvs: 0 is grade (left) and 1 is
	 * error (right), so both arrays must keep the same length and order.
	 */
	private int[] drawableIds = {
			R.drawable.statistics_option_left_normal,
			R.drawable.statistics_option_right_normal
	};

	/**
	 * Filled in initViews; clearSelection indexes it with the drawableIds positions.
	 */
	private TextView[] menuTvs = null;

	/** 是否是分享界面 */
	private boolean isShare;

	/** 所有数据请求是否完成 */
	public boolean isLoadSuccess = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_statistic);

		// If an extra is missing, mExamination or mFriendId stays null, and the fragments call
		// mExamination.getId() when they build their requests.
		mExamination = (Examination) getIntent().getSerializableExtra(
				"FragmentExam.examination");

		mFriendId = getIntent().getStringExtra("FragmentExam.friend");

		isShare = getIntent().getBooleanExtra("isShare", false);

		initViews();
		// Must be assigned before setTabSelection, which opens a transaction on it.
		mFm = getSupportFragmentManager();
		// Opens on the grade tab, which adds the grade fragment whose view and load flag the share
		// action relies on.
		setTabSelection(0);
	}

	private void initViews() {
		mBackBtn = (ImageButton) findViewById(R.id.header_back);
		mBackBtn.setOnClickListener(this);

		mGradeTv = (TextView) findViewById(R.id.statistics_option_grade);
		mErrorTv = (TextView) findViewById(R.id.statistics_option_error);
		menuTvs = new TextView[] {
				mGradeTv, mErrorTv
		};
		mGradeTv.setOnClickListener(this);
		mErrorTv.setOnClickListener(this);

		mHeaderTitleTv = (TextView) findViewById(R.id.header_title);

		// Share mode hides the tab bar, so the grade tab selected in onCreate is the only one
		// reachable.
		if (isShare) {
			findViewById(R.id.statistics_option_ll).setVisibility(View.GONE);
			findViewById(R.id.header_share).setVisibility(View.VISIBLE);
			mHeaderTitleTv.setText("考试分享");
		} else {
			findViewById(R.id.header_share).setVisibility(View.GONE);
			mHeaderTitleTv.setText("统计分析");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_back:
			IntentUtil.finishActivity(this, AnimEnum.TRANSLATE_HORIZONTAL);
			break;
		case R.id.statistics_option_grade:
			setTabSelection(0);
			break;
		case R.id.statistics_option_error:
			setTabSelection(1);
			break;
		default:
			break;
		}

	}


	/**
	 * 根据传入的index参数来设置选中的tab页。
	 * 
	 * @param index
	 *            每个tab页对应的下标。0表示成绩 ，1表示错误分析
	 * */
	private void setTabSelection(int index) {
		// 每次选中之前先清楚掉上次的选中状态
		clearSelection();
		// 开启一个Fragment事务
		FragmentTransaction transaction = mFm.beginTransaction();
		// 先隐藏掉所有的Fragment，以防止有多个Fragment显示在界面上的情况
		hideFragments(transaction);

		int fontPressed = getResources().getColor(
				R.color.statistics_option_font_pressed);

		// After clearSelection, only the chosen tab needs its pressed drawable and colour; any
		// other index changes no fragment and leaves both tabs unselected.
		switch (index) {
		case 0:
			// 当点击了成绩tab时，改变控件的图片和文字颜色
			Drawable drawableLeft = getResources().getDrawable(
					R.drawable.statistics_option_left_pressed);
			drawableLeft.setBounds(0, 0, mGradeTv.getWidth(),
					mGradeTv.getHeight());
			mGradeTv.setBackgroundDrawable(drawableLeft);
			mGradeTv.setTextColor(fontPressed);
			if (mFragmentGrade == null) {
				// 如果mFragmentGrade为空，则创建一个并添加到界面上
				mFragmentGrade = new FragmentStudentGrade();
				transaction.add(R.id.menu_content, mFragmentGrade);
			} else {
				// 如果mFragmentGrade不为空，则直接将它显示出来
				transaction.show(mFragmentGrade);
			}
			break;
		case 1:
			// 当点击了错误分析tab时，改变控件的图片和文字颜色
			Drawable drawableRight = getResources().getDrawable(
					R.drawable.statistics_option_right_pressed);
			drawableRight.setBounds(0, 0, mErrorTv.getWidth(),
					mErrorTv.getHeight());
			mErrorTv.setBackgroundDrawable(drawableRight);
			mErrorTv.setTextColor(fontPressed);
			if (mFragmentError == null) {
				// 如果mFragmentError为空，则创建一个并添加到界面上
				mFragmentError = new FragmentStudentError();
				transaction.add(R.id.menu_content, mFragmentError);
			} else {
				// 如果mFragmentError不为空，则直接将它显示出来
				transaction.show(mFragmentError);
			}
			break;
		}
		// One commit applies the hiding of existing fragments together with the add or show of the
		// chosen one.
		transaction.commit();
	}

	/**
	 * 清除掉所有的选中状态。
	 */
	private void clearSelection() {

		int fontNormal = getResources().getColor(
				R.color.statistics_option_font_normal);

		// Resets every tab to its normal drawable and font colour, so setTabSelection only has to
		// style the tab that is chosen.
		for (int i = 0; i < drawableIds.length; i++) {
			Drawable drawable = getResources().getDrawable(drawableIds[i]);
			drawable.setBounds(0, 0, menuTvs[i].getWidth(),
					menuTvs[i].getHeight());
			menuTvs[i].setBackgroundDrawable(drawable);
			menuTvs[i].setTextColor(fontNormal);
		}
	}

	/**
	 * 将所有的Fragment都置为隐藏状态。
	 * 
	 * @param transaction
	 *            用于对Fragment执行操作的事务
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (mFragmentGrade != null) {
			transaction.hide(mFragmentGrade);
		}
		if (mFragmentError != null) {
			transaction.hide(mFragmentError);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isShare) {
			// Removes the screenshot that share() may have saved; share is only offered in this
			// mode.
			ShareUtil.deleteScreenshot();
		}
	}

	/**
	 * 分享
	 * 
	 * @param view
	 */
	public void share(View view) {
		// isLoadSuccess is set by the grade fragment after a successful response; until then share
		// only shows a toast.
		if (!isLoadSuccess) {
			MyToast.showLong(mContext, "正在加载分享界面，请稍后！");
		} else {
			new AsyncTask<Void, Void, Void>() {
				LoadDialog loadDialog;
				String imagePath = null;
				Bitmap bitmap = null;
				@Override
				protected void onPreExecute() {
					super.onPreExecute();
					// The view is captured here on the UI thread, while compression and saving run
					// in doInBackground.
					bitmap = ScreenshotUtil.getBitmapByView(mFragmentGrade.mScrollView);
					loadDialog = LoadDialog.show(mContext, null, "加载中...");
					
				}
				@Override
				protected void onPostExecute(Void result) {
					// A null path means saving gave no file; the dialog is dismissed on both
					// branches.
					if(imagePath == null) {
						MyToast.showLong(mContext, "分享失败...");
					} else {
						ShareUtil
						.share(mContext, mExamination, imagePath);
					}
					LoadDialog.dismiss(loadDialog);
					
				}
				@Override
				protected Void doInBackground(Void... params) {
					// Compresses the captured bitmap and then saves it, and the returned path is
					// handed to onPostExecute through the imagePath field.
					imagePath = ScreenshotUtil.savePic(ScreenshotUtil.compressImage(bitmap));
					return null;
				}

			}.execute();
			
		}
	}
}
