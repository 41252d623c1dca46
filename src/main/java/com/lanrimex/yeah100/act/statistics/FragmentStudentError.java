/*
 * Shows an exam's error-rate statistics as swipeable pages under a tab bar, using the paper type
 * read from the host StudentStatisticsActivity. An AB paper gets objective A, objective B and
 * subjective pages; any other type gets one objective page and a subjective page. Tapping a tab or
 * swiping updates the current index, recolors the tab text and slides an indicator image under the
 * tabs. refreshData refreshes every child page at once when this fragment is visible, otherwise it
 * sets a flag that onHiddenChanged acts on once the fragment is shown. initData must run before
 * initWidget, because the pager adapter and tab setup need the paper type and page list.
 */
package com.lanrimex.yeah100.act.statistics;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseFragment;
import com.lanrimex.yeah100.adapter.MenuPagerAdapter;
import com.lanrimex.yeah100.util.DensityUtil;
import com.lanrimex.yeah100.utils.LogUtil;
import com.lanrimex.yeah100.utils.constant.PaperType;

import java.util.ArrayList;
import java.util.List;

/**
 * 学生管理模块中，学生各科考试统计分析/错误率。 fragment
 * 
 */
public class FragmentStudentError extends BaseFragment implements View.OnClickListener {
	private Context mContext;
	private StudentStatisticsActivity mActivity;

	private ViewPager mPager = null;
	/** ViewPager里面的Fragment页 */
	private List<Fragment> mFragments;
	public FragmentStudentErrorObjective mFObjectiveA;
	public FragmentStudentErrorObjective mFObjectiveB;
	public FragmentStudentErrorSubjective mFSubjective;
	private FragmentManager mFm = null;
	private Animation mAnim = null;

	private LinearLayout mLinearLayout;
	private TextView mObjectiveATv, mObjectiveBTv, mSubjectiveTv;
	private ImageView mImage;// 动画图片
	private int mImageWidth = 0;// 动画图片宽度
	private int mNormalColor;// 字体默认颜色
	private int mFocusedColor;// 字体选择颜色

	private int mCurrentIndex = 0;
	private int mOldIndex = 0;

	private PaperType mPaperType;

	/**
	 * Starts at 2, but initWidget replaces it with the number of tabs left in the bar: 3 for an AB
	 * paper, 2 otherwise.
	 */
	private int menuCount = 2;// 标题栏menu数量

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_teacher_statistic_error, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
		initWidget();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// 按屏幕宽度重新计算动画图片宽度
		mImageWidth = DensityUtil.getInstance(mActivity).getWidth() / menuCount;
		ViewGroup.LayoutParams imgLP = mImage.getLayoutParams();
		imgLP.width = mImageWidth;
		mImage.setLayoutParams(imgLP);
		// mOldIndex and mCurrentIndex both end up equal to mCurrentIndex, so the indicator is
		// redrawn at the new width without moving or changing the page; e.g. tab 1 at width 540
		// translates from 540 to 540.
		moveBottonImage(mCurrentIndex, false);
	}

	private void initData() {
		// The host must be a StudentStatisticsActivity; its exam and fragment manager are used
		// below.
		mContext = mActivity = (StudentStatisticsActivity) getActivity();
		mNormalColor = mActivity.getResources().getColor(R.color.fragment_menu_error_normal);
		mFocusedColor = mActivity.getResources().getColor(R.color.fragment_menu_error_focused);
		String pager = mActivity.mExamination.getPaperType();
		// The exam's paper type text is matched against each enum's text in turn, and any
		// unmatched value falls through to NONE.
		if (pager.equals(PaperType.A.text)) {
			mPaperType = PaperType.A;
		} else if (pager.equals(PaperType.B.text)) {
			mPaperType = PaperType.B;
		} else if (pager.equals(PaperType.AB.text)) {
			mPaperType = PaperType.AB;
		} else {
			mPaperType = PaperType.NONE;
		}
		initFragment();
	}

	/**
	 * 初始化fragment页面
	 */
	private void initFragment() {
		mFm = mActivity.getSupportFragmentManager();
		mFragments = new ArrayList<Fragment>();
		// Page order must match tab order, because a tab's index is used as the page index: non-AB
		// gives [objective, subjective] and AB gives [A, B, subjective].
		if (mPaperType != PaperType.AB) {
			mFObjectiveA = new FragmentStudentErrorObjective(mPaperType);
			mFragments.add(mFObjectiveA);
		} else {
			mFObjectiveA = new FragmentStudentErrorObjective(PaperType.A);
			mFObjectiveB = new FragmentStudentErrorObjective(PaperType.B);
			mFragments.add(mFObjectiveA);
			mFragments.add(mFObjectiveB);
		}
		mFSubjective = new FragmentStudentErrorSubjective();
		mFragments.add(mFSubjective);
	}

	private void initWidget() {
		mPager = (ViewPager)getView().findViewById(R.id.error_viewpager);
		mPager.setAdapter(new MenuPagerAdapter(mFm, mFragments));
		mPager.setOnPageChangeListener(new MyChangeListener());

		mObjectiveATv = (TextView) mActivity.findViewById(R.id.menu_item_tv_objective_a);
		mObjectiveBTv = (TextView) mActivity.findViewById(R.id.menu_item_tv_objective_b);
		mSubjectiveTv = (TextView) mActivity.findViewById(R.id.menu_item_tv_subjective);
		mLinearLayout = (LinearLayout)getView().findViewById(R.id.error_bar_ll);
		// For non-AB papers the B tab is removed so the two remaining tabs line up with the two
		// pages, and the A tab is relabelled as plain objective.
		if (mPaperType != PaperType.AB) {
			mLinearLayout.removeView(mObjectiveBTv);
			mObjectiveATv.setText("客观题");
		}
		menuCount = mLinearLayout.getChildCount();
		// Each tab's tag is its child index, which MyOnClickListener passes on as the page to
		// show.
		for (int i = 0; i < menuCount; i++) {
			View v = mLinearLayout.getChildAt(i);
			v.setOnClickListener(new MyOnClickListener());
			v.setTag(i);
		}

		mImage = (ImageView)getView().findViewById(R.id.image);
		// The indicator is one tab wide: the width from DensityUtil divided by the tab count, e.g.
		// 1080 / 3 = 360 px.
		mImageWidth = DensityUtil.getInstance(mActivity).getWidth() / menuCount;
		ViewGroup.LayoutParams imgLP = mImage.getLayoutParams();
		imgLP.width = mImageWidth;
		mImage.setLayoutParams(imgLP);
	}

	/**
	 * 重置按钮字体颜色
	 */
	private void resetFont() {
		mObjectiveATv.setTextColor(mNormalColor);
		// The B tab exists only for AB papers; otherwise it was removed from the bar in
		// initWidget.
		if (mPaperType == PaperType.AB)
			mObjectiveBTv.setTextColor(mNormalColor);
		mSubjectiveTv.setTextColor(mNormalColor);
	}

	/**
	 * 移动动画
	 * 
	 * @param index
	 *            当前选中的页面
	 */
	private void moveBottonImage(int index, boolean isClick) {
		mOldIndex = mCurrentIndex;
		// Only a tap drives the pager. The pager then reports the page through onPageSelected,
		// which recolors the tabs. A swipe reaches here after the pager has already moved.
		if (isClick)
			mPager.setCurrentItem(index);
		mCurrentIndex = index;
		// 初始化动画
		mAnim = new TranslateAnimation(mImageWidth * mOldIndex, mImageWidth * mCurrentIndex, 0, 0);
		mAnim.setFillAfter(true);
		mAnim.setDuration(100);
		mAnim.setInterpolator(new AccelerateDecelerateInterpolator());
		// 开始动画
		mImage.startAnimation(mAnim);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.menu_item_tv_objective_a:
			break;
		case R.id.menu_item_tv_objective_b:
			break;
		case R.id.menu_item_tv_subjective:
			break;
		default:
			break;
		}
	}

	// 1，当前界面是统计显示则刷新完成
	// 2，当前界面不是统计显示则记录信息，切换到统计显示后刷新
	private boolean isRefresh = false;

	public void refreshData() {
		// The flag stays set when the fragment is hidden, so onHiddenChanged can refresh the
		// children later.
		isRefresh = true;
		if (isVisible()) {// 在界面显示
			isRefresh = false;
			if (mFObjectiveA != null)
				mFObjectiveA.refreshData();
			if (mFObjectiveB != null)
				mFObjectiveB.refreshData();
			if (mFSubjective != null)
				mFSubjective.refreshData();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		LogUtil.d("hidden：" + hidden);
		// A refresh requested while hidden runs on the first show and clears the flag, so it is
		// not repeated.
		if (!hidden && isRefresh) {
			isRefresh = false;
			if (mFObjectiveA != null)
				mFObjectiveA.refreshData();
			if (mFObjectiveB != null)
				mFObjectiveB.refreshData();
			if (mFSubjective != null)
				mFSubjective.refreshData();
		}
	}

	class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int index = (Integer) v.getTag();
			moveBottonImage(index, true);
		}
	}

	class MyChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			resetFont();
			// Position 1 is objective B on an AB paper but the subjective page otherwise; position
			// 2 exists only for AB.
			if (position == 0) {
				mObjectiveATv.setTextColor(mFocusedColor);
			} else if (position == 1) {
				if (mPaperType == PaperType.AB)
					mObjectiveBTv.setTextColor(mFocusedColor);
				else
					mSubjectiveTv.setTextColor(mFocusedColor);
			} else {
				mSubjectiveTv.setTextColor(mFocusedColor);
			}
			moveBottonImage(position, false);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}
}
