/*
 * ListView with pull-to-refresh and load-more driven by one touch handler and one Scroller.
 * onTouchEvent turns drags at the top into header height and drags at the bottom into footer
 * bottom margin, damped by OFFSET_RADIO; on release it may start a refresh or a load, then
 * animates the header or footer back through computeScroll. The view is its own scroll listener,
 * tracking the item count and a roll-hidden view, and forwards events to the caller's listener.
 * Callers must call stopRefresh and stopLoadMore when requests end, or later ones stay blocked.
 */
package com.lanrimex.yeah100.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的ListView
 * <p>
 * 头部（下拉刷新）始终作为第一个HeaderView加入，所以列表位置比数据位置多getHeaderViewsCount()；
 * 底部（查看更多）在setAdapter时作为FooterView加入，点击或上拉都会加载更多。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /** 头部/底部状态 */
    private static final int STATE_NORMAL = 0;
    /**
     * READY means the drag has passed its release threshold; LOADING also shows the progress bar.
     */
    private static final int STATE_READY = 1;
    private static final int STATE_LOADING = 2;

    /**
     * Tells computeScroll whether the running Scroller animation drives the header height or the
     * footer margin.
     */
    private static final int SCROLL_BACK_HEADER = 0;
    private static final int SCROLL_BACK_FOOTER = 1;
    /**
     * Scroll-back duration in milliseconds.
     */
    private static final int SCROLL_DURATION = 400;
    /** 上拉超过此距离(dp)松开后加载更多 */
    private static final int PULL_LOAD_MORE_DELTA = 50;
    /** 拖动阻尼 */
    private static final float OFFSET_RADIO = 1.8f;

    /**
     * -1 means no drag in progress; onTouchEvent seeds it from the first event it sees and resets
     * it on any action other than down or move.
     */
    private float mLastY = -1;
    private Scroller mScroller;
    /**
     * Header and footer share the one Scroller, so starting a scroll-back for one replaces any
     * animation still running for the other.
     */
    private int mScrollBack;
    /** 调用者设置的滚动监听 */
    private OnScrollListener mScrollListener;
    private IXListViewListener mListViewListener;

    /** 头部：外层高度随下拉变化，内容固定高度 */
    private LinearLayout mHeaderView;
    private LinearLayout mHeaderContent;
    private TextView mHeaderHintTv;
    private ProgressBar mHeaderProgress;
    /**
     * Height of the header content, 60 dp in pixels, which is also the refresh threshold: the
     * header must be dragged taller than this to become ready.
     */
    private int mHeaderContentHeight;
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;

    /** 底部：内容底边距随上拉变化 */
    private LinearLayout mFooterView;
    private LinearLayout mFooterContent;
    private TextView mFooterHintTv;
    private ProgressBar mFooterProgress;
    private boolean mEnablePullLoad = false;
    private boolean mPullLoading = false;
    /** 是否允许上拉手势加载更多（关闭后只能点击底部加载） */
    private boolean mPullMore = true;
    /**
     * Lets setAdapter add the footer only once, however often the adapter is replaced.
     */
    private boolean mIsFooterReady = false;

    /**
     * Item count reported by onScroll, header and footer included, used by onTouchEvent to detect
     * the last position.
     */
    private int mTotalItemCount;

    /** 滚动时隐藏/显示的控件（如悬浮的添加按钮） */
    private ImageView mRollHiddenView;
    /** 滚动到底部时是否隐藏该控件 */
    private boolean mRollBottonIsMoveHiddenView = false;
    /**
     * First visible position from the previous onScroll, compared with the new one to tell the
     * scroll direction.
     */
    private int mLastFirstVisibleItem = 0;

    public XListView(Context context) {
        super(context);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWithContext(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWithContext(context);
    }

    private void initWithContext(Context context) {
        mScroller = new Scroller(context);
        // super is called because this class overrides setOnScrollListener to only store the
        // caller's listener; this keeps the view itself as the real listener.
        super.setOnScrollListener(this);

        // 头部
        mHeaderContentHeight = dip2px(60);
        mHeaderView = new LinearLayout(context);
        // Bottom gravity pins the fixed-height content to the header's bottom edge, so the hint
        // appears to slide down as the outer height grows from 0.
        mHeaderView.setGravity(Gravity.BOTTOM);
        // Starts at height 0, so the header stays hidden until pulled or refreshed.
        mHeaderView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        mHeaderContent = new LinearLayout(context);
        mHeaderContent.setGravity(Gravity.CENTER);
        mHeaderContent.setOrientation(LinearLayout.HORIZONTAL);
        mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mHeaderProgress.setVisibility(View.GONE);
        mHeaderContent.addView(mHeaderProgress);
        mHeaderHintTv = new TextView(context);
        mHeaderHintTv.setPadding(dip2px(8), 0, 0, 0);
        mHeaderContent.addView(mHeaderHintTv);
        mHeaderView.addView(mHeaderContent, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, mHeaderContentHeight));
        // Added in the constructor, before any adapter, so the header is always the first header
        // view; it is added as not selectable.
        addHeaderView(mHeaderView, null, false);
        setHeaderState(STATE_NORMAL);

        // 底部
        mFooterView = new LinearLayout(context);
        mFooterView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mFooterContent = new LinearLayout(context);
        mFooterContent.setGravity(Gravity.CENTER);
        mFooterContent.setOrientation(LinearLayout.HORIZONTAL);
        mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mFooterProgress.setVisibility(View.GONE);
        mFooterContent.addView(mFooterProgress);
        mFooterHintTv = new TextView(context);
        mFooterHintTv.setPadding(dip2px(8), 0, 0, 0);
        mFooterContent.addView(mFooterHintTv);
        mFooterView.addView(mFooterContent, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dip2px(48)));
        // The footer is built here but only added to the list in setAdapter.
        setFooterState(STATE_NORMAL);
        // 默认不开启加载更多
        mFooterContent.setVisibility(View.GONE);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // 底部只加入一次，并保证在最后
        if (!mIsFooterReady) {
            mIsFooterReady = true;
            // Added right before super.setAdapter so the list wraps the adapter together with the
            // footer.
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
    }

    /**
     * 开启或关闭下拉刷新
     */
    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // Only the content is hidden; the header view stays in the list at whatever height it has.
        mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 开启或关闭加载更多（底部“查看更多”）
     */
    public void setPullLoadEnable(boolean enable) {
        // Disabling also removes the click listener so footer taps stop loading; enabling clears
        // mPullLoading so a load still marked as running no longer blocks the next one.
        mEnablePullLoad = enable;
        if (!mEnablePullLoad) {
            mFooterContent.setVisibility(View.GONE);
            mFooterView.setOnClickListener(null);
        } else {
            mPullLoading = false;
            mFooterContent.setVisibility(View.VISIBLE);
            setFooterState(STATE_NORMAL);
            mFooterView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        }
    }

    /**
     * 是否允许上拉手势加载更多；关闭后只能点击底部加载
     */
    public void setPullMore(boolean pullMore) {
        mPullMore = pullMore;
    }

    /**
     * 设置滚动时隐藏的控件：向下滚动隐藏，向上滚动显示
     */
    public void setRollHiddenView(ImageView view) {
        mRollHiddenView = view;
    }

    /**
     * 滚动到底部时是否隐藏控件（避免挡住最后一条）
     */
    public void setRollBottonIsMoveHiddenView(boolean isMove) {
        mRollBottonIsMoveHiddenView = isMove;
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // 自身需要滚动回调，调用者的监听由这里转发
        mScrollListener = l;
    }

    /**
     * 开始刷新：显示头部并回调onRefresh
     */
    public void startRefresh() {
        // Ignored while a refresh runs or when no listener is set, so onRefresh is not called
        // again before stopRefresh.
        if (mPullRefreshing || mListViewListener == null) {
            return;
        }
        mPullRefreshing = true;
        setHeaderState(STATE_LOADING);
        // With pull refresh disabled the refresh still runs and calls onRefresh, but the header
        // keeps its current height.
        if (mEnablePullRefresh) {
            setHeaderVisibleHeight(mHeaderContentHeight);
        }
        mListViewListener.onRefresh();
    }

    /**
     * 停止刷新，收起头部
     */
    public void stopRefresh() {
        mPullRefreshing = false;
        setHeaderState(STATE_NORMAL);
        // Collapses the header at once, without the scroll-back animation.
        setHeaderVisibleHeight(0);
    }

    /**
     * 停止加载更多，恢复底部
     */
    public void stopLoadMore() {
        // Acts only while a load is running, so a second call has no further effect.
        if (mPullLoading) {
            mPullLoading = false;
            setFooterState(STATE_NORMAL);
        }
    }

    private void startLoadMore() {
        // Shared by the footer click and the pull release, so only one load runs until
        // stopLoadMore.
        if (mPullLoading) {
            return;
        }
        mPullLoading = true;
        setFooterState(STATE_LOADING);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    private void setHeaderState(int state) {
        mHeaderProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        if (state == STATE_READY) {
            mHeaderHintTv.setText("松开刷新数据");
        } else if (state == STATE_LOADING) {
            mHeaderHintTv.setText("正在加载...");
        } else {
            mHeaderHintTv.setText("下拉刷新");
        }
    }

    private void setFooterState(int state) {
        mFooterProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        if (state == STATE_READY) {
            mFooterHintTv.setText("松开载入更多");
        } else if (state == STATE_LOADING) {
            mFooterHintTv.setText("正在加载...");
        } else {
            mFooterHintTv.setText("查看更多");
        }
    }

    /**
     * The header's layout height is its visible height; setHeaderVisibleHeight clamps it at 0.
     */
    private int getHeaderVisibleHeight() {
        return mHeaderView.getLayoutParams().height;
    }

    private void setHeaderVisibleHeight(int height) {
        if (height < 0) {
            height = 0;
        }
        ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
        lp.height = height;
        mHeaderView.setLayoutParams(lp);
    }

    private void updateHeaderHeight(float delta) {
        // Example: at height 30 a drag of 18 px divided by 1.8 adds 10, giving 40; results below 0
        // are clamped to 0.
        setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
        if (mEnablePullRefresh && !mPullRefreshing) {
            // Above the content height the hint switches to release-to-refresh, and back to normal
            // when pushed under it again.
            setHeaderState(getHeaderVisibleHeight() > mHeaderContentHeight ? STATE_READY : STATE_NORMAL);
        }
        // 保持在顶部
        setSelection(0);
    }

    /**
     * 松手后头部回弹：刷新中回到内容高度，否则收起
     */
    private void resetHeaderHeight() {
        int height = getHeaderVisibleHeight();
        // Nothing to animate when the header is already closed.
        if (height == 0) {
            return;
        }
        // During a refresh a header at or below its content height is left as is, so it stays open
        // while loading.
        if (mPullRefreshing && height <= mHeaderContentHeight) {
            return;
        }
        int finalHeight = 0;
        // Refreshing and pulled further springs back to the content height; otherwise it collapses
        // to 0. E.g. from 120 px with a 90 px content height the scroll delta is -30.
        if (mPullRefreshing && height > mHeaderContentHeight) {
            finalHeight = mHeaderContentHeight;
        }
        mScrollBack = SCROLL_BACK_HEADER;
        // The Scroller only computes values; computeScroll applies them to the header on each
        // frame.
        mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        invalidate();
    }

    private int getFooterBottomMargin() {
        return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
    }

    private void setFooterBottomMargin(int margin) {
        if (margin < 0) {
            margin = 0;
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
        lp.bottomMargin = margin;
        mFooterContent.setLayoutParams(lp);
    }

    private void updateFooterHeight(float delta) {
        // The footer grows by raising its content's bottom margin; it becomes ready once the
        // margin exceeds 50 dp.
        int height = getFooterBottomMargin() + (int) delta;
        if (mEnablePullLoad && !mPullLoading) {
            setFooterState(height > dip2px(PULL_LOAD_MORE_DELTA) ? STATE_READY : STATE_NORMAL);
        }
        setFooterBottomMargin(height);
    }

    private void resetFooterHeight() {
        int bottomMargin = getFooterBottomMargin();
        // Animates only when the footer is raised; the margin always returns to 0.
        if (bottomMargin > 0) {
            mScrollBack = SCROLL_BACK_FOOTER;
            mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If no down event set the position, the first event seeds it so the first move yields a
        // delta of 0.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive deltaY means the finger moved down; dividing by 1.8 makes a 36 px drag
                // move the header or footer by 20 px. The header branch wins at the top: it
                // handles either direction once the header is open, or a downward drag to open it.
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                        && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                    // 在顶部下拉：拉出头部
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                } else if (mEnablePullLoad && mPullMore && !mPullLoading
                        && getLastVisiblePosition() == mTotalItemCount - 1
                        && (getFooterBottomMargin() > 0 || deltaY < 0)) {
                    // 在底部上拉：拉高底部
                    updateFooterHeight(-deltaY / OFFSET_RADIO);
                }
                break;
            default:
                // Any action other than down or move, such as up or cancel, ends the drag and
                // decides what the release does.
                mLastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    // Released with the header taller than its content: start the refresh, after
                    // which resetHeaderHeight springs it back to the content height.
                    if (mEnablePullRefresh && !mPullRefreshing
                            && getHeaderVisibleHeight() > mHeaderContentHeight) {
                        startRefresh();
                    }
                    resetHeaderHeight();
                }
                // The last visible position equals mTotalItemCount - 1 when the footer, the last
                // list entry, is on screen.
                if (getLastVisiblePosition() == mTotalItemCount - 1) {
                    // A release with the footer raised more than 50 dp starts loading; the margin
                    // then animates back to 0 either way.
                    if (mEnablePullLoad && mPullMore
                            && getFooterBottomMargin() > dip2px(PULL_LOAD_MORE_DELTA)) {
                        startLoadMore();
                    }
                    resetFooterHeight();
                }
                break;
        }
        // Every event still reaches ListView, so normal scrolling and clicks keep working
        // alongside the pulls.
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // While the Scroller runs, each frame applies its current value to the header or footer
        // and postInvalidate requests the next frame.
        if (mScroller.computeScrollOffset()) {
            if (mScrollBack == SCROLL_BACK_HEADER) {
                setHeaderVisibleHeight(mScroller.getCurrY());
            } else {
                setFooterBottomMargin(mScroller.getCurrY());
            }
            postInvalidate();
        }
        super.computeScroll();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Stored because onTouchEvent needs the count to recognise the last position.
        mTotalItemCount = totalItemCount;
        rollHiddenView(firstVisibleItem, visibleItemCount, totalItemCount);
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * 根据滚动方向隐藏或显示控件
     */
    private void rollHiddenView(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mRollHiddenView == null) {
            return;
        }
        // Bottom only when the list overflows the screen and the last item is visible; e.g. 5
        // visible items from position 15 of 20 reach 20, so it is the bottom.
        boolean isBottom = visibleItemCount > 0 && visibleItemCount < totalItemCount
                && firstVisibleItem + visibleItemCount >= totalItemCount;
        // Bottom hiding wins; otherwise a larger first position means scrolling down and hides, a
        // smaller one means scrolling up and shows, and an equal one changes nothing.
        if (mRollBottonIsMoveHiddenView && isBottom) {
            mRollHiddenView.setVisibility(View.INVISIBLE);
        } else if (firstVisibleItem > mLastFirstVisibleItem) {
            mRollHiddenView.setVisibility(View.INVISIBLE);
        } else if (firstVisibleItem < mLastFirstVisibleItem) {
            mRollHiddenView.setVisibility(View.VISIBLE);
        }
        mLastFirstVisibleItem = firstVisibleItem;
    }

    private int dip2px(int dp) {
        // Adding 0.5 rounds to the nearest pixel: 45 dp at density 1.5 gives 67.5, which becomes
        // 68.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 刷新和加载更多的回调
     */
    public interface IXListViewListener {
        /**
         * onRefresh comes from startRefresh, whether a pull triggered it or it was called
         * directly; onLoadMore comes from a footer tap or an upward pull.
         */
        void onRefresh();

        void onLoadMore();
    }
}
