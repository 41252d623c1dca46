/*
 * RecyclerView that watches its own scrolling and asks a listener for the next page once the last
 * item becomes visible. A single flag gates the callback: the scroll listener sets it before
 * calling onLoadMore and only setLoading(false) clears it, so the caller must reset it after each
 * request, whether it succeeded or failed, or paging stops.
 */
package com.lanrimex.yeah100.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;

/**
 * 滑到底部自动加载下一页的RecyclerView
 * <p>
 * 最后一项可见且没有正在加载时，置为加载中并回调LoadMoreListener.onLoadMore()；
 * 请求结束后调用者用setLoading(false)恢复；setLoadMoreListener(null)关闭分页。
 */
public class AutoLoadRecylerView extends RecyclerView {

    private LoadMoreListener mLoadMoreListener;
    /** 是否正在加载（一页请求进行中） */
    private boolean mIsLoading = false;

    public AutoLoadRecylerView(Context context) {
        this(context, null);
    }

    public AutoLoadRecylerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoLoadRecylerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Registered in the constructor chain, so views created in code and from XML both get the
        // auto-load check.
        addOnScrollListener(new AutoLoadScrollListener());
    }

    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        mLoadMoreListener = loadMoreListener;
    }

    public void setLoading(boolean loading) {
        mIsLoading = loading;
    }

    /**
     * 最后一个可见项的位置
     */
    private int findLastVisibleItemPosition(LayoutManager layoutManager) {
        // Starts at NO_POSITION, which is -1, so any other layout manager type returns -1 and
        // never triggers loading.
        int last = RecyclerView.NO_POSITION;
        if (layoutManager instanceof LinearLayoutManager) {
            // GridLayoutManager 也是 LinearLayoutManager
            last = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            // A staggered grid reports one last position per span, e.g. [8, 9] for two spans; the
            // loop keeps the largest, 9.
            int[] positions = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            for (int position : positions) {
                last = Math.max(last, position);
            }
        }
        return last;
    }

    private class AutoLoadScrollListener extends OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // 只在向下滚动（或布局变化时 dy 为 0）检查
            if (mLoadMoreListener == null || mIsLoading || dy < 0) {
                return;
            }
            LayoutManager layoutManager = getLayoutManager();
            if (layoutManager == null) {
                return;
            }
            int itemCount = layoutManager.getItemCount();
            // With 10 items the last index is 9, so loading fires once position 9 is visible; an
            // empty adapter, itemCount 0, never fires.
            if (itemCount > 0 && findLastVisibleItemPosition(layoutManager) >= itemCount - 1) {
                // Set before the callback so a scroll event arriving during onLoadMore cannot
                // start a second request.
                mIsLoading = true;
                mLoadMoreListener.onLoadMore();
            }
        }
    }

    /**
     * 加载更多的回调
     */
    public interface LoadMoreListener {
        void onLoadMore();
    }
}
