/*
 * Hosts the teacher's statistics screen for one examination passed in the launch intent: a
 * toolbar, a tab strip and a ViewPager of three fragments. onCreate reads the intent and tab
 * titles, builds the fragments, wires the pager and tabs, then configures the toolbar and clicks,
 * in that order. Selecting a page retitles the toolbar and shows the grade filter bar only on the
 * first page. The toolbar's up arrow and the hardware back key both leave through
 * finishMenuActivity. Tapping the class-rank field opens a popup list of five newly created,
 * unchecked rank entries.
 */
package com.lanrimex.yeah100.act.statistics;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.act.base.BaseActivity;
import com.lanrimex.yeah100.adapter.ClassRanksAdapter;
import com.lanrimex.yeah100.adapter.StatisticTeacherAdapter;
import com.lanrimex.yeah100.entity.Examination;
import com.lanrimex.yeah100.entity.statistics.ClassRanks;
import com.lanrimex.yeah100.entity.statistics.ClassRanksModel;
import com.lanrimex.yeah100.entity.statistics.ClassSimple;
import com.lanrimex.yeah100.utils.IntentUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc 老师数据统计
 */
public class TeacherStatisticsActivity extends BaseActivity implements ViewPager.OnPageChangeListener,View.OnClickListener{

    private List<Fragment> mFragments;
    private FragmentManager mFragmentManager;
    private String[] mTitles;
    /**
     * Public so FragmentTeacherGrade can read its id; null if the intent lacks the extra.
     */
    public Examination mExamination;

    private FragmentTeacherGrade mFragmentTeacherGrade;
    private FragmentTeacherError mFragmentTeacherError;
    private FragmentTeacherClass mFragmentTeacherClass;
    /**
     * Public alias of the same grade fragment instance stored in mFragmentTeacherGrade.
     */
    public FragmentTeacherGrade mFragmentGrade;
    public List<ClassSimple> mSelectedClassList;

    private Toolbar mToolBar;
    private TabLayout mTabLayout;
    public ViewPager mViewPager;
    private DrawerLayout mDrawerLayout;
    private LinearLayout mGradeFilterLl;
    public TextView mClassRanksEt;

    private StatisticTeacherAdapter mStatisticTeacherAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_statistics_teacher);

        // Titles and fragments must exist before initView builds the pager adapter; configView
        // needs the toolbar found in initView.
        initData();
        initFragment();
        initView();
        configView();
    }


    private void initData() {
        // The key must match the one used by the launching screen.
        mExamination = (Examination) this.getIntent().getSerializableExtra("FragmentExam.examination");
        mFragmentManager = this.getSupportFragmentManager();
        mTitles = this.getResources().getStringArray(R.array.statistics_teacher_titles);
    }

    private void initFragment() {
        mFragments = new ArrayList<>();
        mFragmentGrade = mFragmentTeacherGrade = new FragmentTeacherGrade();
        mFragmentTeacherError = new FragmentTeacherError();
        mFragmentTeacherClass = new FragmentTeacherClass();

        // Insertion order sets page positions 0, 1 and 2, which must line up with mTitles and the
        // switch in onPageSelected.
        mFragments.add(mFragmentTeacherGrade);
        mFragments.add(mFragmentTeacherError);
        mFragments.add(mFragmentTeacherClass);
    }

    private void initView() {

        mDrawerLayout = (DrawerLayout) findViewById(R.id.statistics_teacher_drawer_ly);
        // Locked closed, so the drawer cannot be swiped open by the user.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mGradeFilterLl = (LinearLayout) findViewById(R.id.statistics_teacher_grade_filter);
        mClassRanksEt = (TextView) findViewById(R.id.teacher_statistics_class_rank_et);

        mToolBar = (Toolbar) findViewById(R.id.toolbar_statistics_teacher);
        mTabLayout = (TabLayout) findViewById(R.id.tab_statistics_teacher);
        mViewPager = (ViewPager) findViewById(R.id.viewpager_statistics_teacher);
        mStatisticTeacherAdapter = new StatisticTeacherAdapter(getSupportFragmentManager(), mTitles, mFragments);
        mViewPager.setAdapter(mStatisticTeacherAdapter);
        // A limit of 3 keeps every page alive, so the grade fragment's loaded list survives tab
        // switches.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.addOnPageChangeListener(this);
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setTabsFromPagerAdapter(mStatisticTeacherAdapter);

    }


    private void configView() {
        mToolBar.setTitle("成绩表");
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The up arrow uses the same exit path as the back key.
        mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishMenuActivity();
            }
        });

        mClassRanksEt.setOnClickListener(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is consumed on key-up and routed to the shared finish path instead of the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishMenuActivity();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * 结束当前页面
     */
    private void finishMenuActivity() {
        IntentUtil.finishActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because the inherited queue may not have been created.
        if (mQueue != null) {
            mQueue.stop();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Indexes mTitles by page position, so the array needs an entry for each of the three
        // pages.
        mToolBar.setTitle(mTitles[position]);
        // The grade filter bar belongs only to the grades page at position 0.
        switch (position) {
            case 0:
                mGradeFilterLl.setVisibility(View.VISIBLE);
                break;
            case 1:
                mGradeFilterLl.setVisibility(View.GONE);
                break;
            case 2:
                mGradeFilterLl.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.teacher_statistics_class_rank_et:
                showDialogItems();
                break;
        }
    }

    private void showDialogItems(){
         List<ClassRanksModel> classRanksModelList = new ArrayList<>();

        // Builds five entries, each with an empty ClassRanks and unchecked.
        for (int i = 0;i < 5 ;i++){
            ClassRanksModel classRanksModel = new ClassRanksModel();
            ClassRanks classRanks = new ClassRanks();
            classRanksModel.setClassRanks(classRanks);
            classRanksModel.setIsChecked(false);
            classRanksModelList.add(classRanksModel);
        }
        ListPopupWindow mSubjectPopupWindow = new ListPopupWindow(this);
        ClassRanksAdapter classRanksAdapter = new ClassRanksAdapter(mContext,this,classRanksModelList);
        mSubjectPopupWindow.setAdapter(classRanksAdapter);
        mSubjectPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Fixed height of 600 pixels; width wraps the item content.
        mSubjectPopupWindow.setHeight(600);
        mSubjectPopupWindow.setAnchorView(mClassRanksEt);
        // Modal, so the popup takes focus and touches outside it dismiss it.
        mSubjectPopupWindow.setModal(true);
        mSubjectPopupWindow.show();

    }


}
