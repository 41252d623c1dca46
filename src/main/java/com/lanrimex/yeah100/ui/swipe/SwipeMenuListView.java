/*
 * Extends a list view so each row can be dragged left to reveal a row of menu buttons. setAdapter
 * wraps the caller's adapter, so every row becomes a SwipeMenuLayout holding the caller's view
 * plus a menu built once by the SwipeMenuCreator. Touch handling runs in two stages:
 * onInterceptTouchEvent takes over a gesture once it is mainly horizontal, and onTouchEvent drags
 * the touched row and, on release, animates it open or closed. Both handlers share the down
 * position, the touched row and its starting scroll offset, and only one opened row is remembered
 * at a time.
 */
package com.lanrimex.yeah100.ui.swipe;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.lanrimex.yeah100.ui.XListView;

/**
 * 可左滑显示菜单的XListView
 * <p>
 * 每一行包在SwipeMenuLayout里，右侧是由SwipeMenuCreator创建的菜单；
 * 向左滑动超过菜单一半宽度松手即展开，点击菜单项回调OnMenuItemClickListener，
 * 回调中的position是数据位置（不含HeaderView），index是菜单项下标。
 */
public class SwipeMenuListView extends XListView {

    /**
     * Gesture direction within one touch: NONE until movement passes the touch slop, then X for a
     * row swipe or Y for ordinary list scrolling; every down event resets it to NONE.
     */
    private static final int TOUCH_STATE_NONE = 0;
    private static final int TOUCH_STATE_X = 1;
    private static final int TOUCH_STATE_Y = 2;

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;

    /**
     * System touch slop in pixels; a drag must move strictly more than this before a direction is
     * chosen.
     */
    private int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private int mTouchState = TOUCH_STATE_NONE;
    /** 当前触摸的行 */
    private SwipeMenuLayout mTouchView;
    /** 已展开菜单的行 */
    private SwipeMenuLayout mOpenedView;
    /** 按下时当前行的滑动偏移 */
    private int mDownScrollX;

    public SwipeMenuListView(Context context) {
        super(context);
        init();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        mOnMenuItemClickListener = onMenuItemClickListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A null adapter is passed through as is; any other adapter is wrapped, so the list works
        // with the wrapper and not the caller's adapter. Menus are built only when a new row
        // layout is created, so setMenuCreator must be called before the rows are first drawn.
        super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The down position and the row under it are also recorded here, because when a child view
        // consumes the down event this list's onTouchEvent does not see it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mTouchState = TOUCH_STATE_NONE;
            mTouchView = findSwipeLayout(ev);
            mDownScrollX = mTouchView == null ? 0 : mTouchView.getScrollX();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && mTouchState == TOUCH_STATE_NONE) {
            // 横向滑动超过阈值时由列表接管事件
            float dx = Math.abs(ev.getX() - mDownX);
            float dy = Math.abs(ev.getY() - mDownY);
            // Interception needs horizontal movement larger than both the slop and the vertical
            // movement, over a row; with slop 16 px, dx 30 and dy 10 intercept, while dx 30 and dy
            // 40 leave the event to the children and to normal scrolling.
            if (dx > mTouchSlop && dx > dy && mTouchView != null) {
                mTouchState = TOUCH_STATE_X;
                // Returning true makes the framework send ACTION_CANCEL to the child and route the
                // rest of the gesture to onTouchEvent, already in state X.
                return true;
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mTouchState = TOUCH_STATE_NONE;
                SwipeMenuLayout view = findSwipeLayout(ev);
                // 按在其它行上时先收起已展开的菜单
                if (mOpenedView != null && mOpenedView != view && mOpenedView.isOpen()) {
                    mOpenedView.smoothCloseMenu();
                    mOpenedView = null;
                }
                mTouchView = view;
                // The row's offset at the down event is the base for the drag, so an already open
                // row is dragged from its open position instead of jumping back to 0.
                mDownScrollX = view == null ? 0 : view.getScrollX();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                if (mTouchState == TOUCH_STATE_NONE) {
                    // The direction is fixed once: the first threshold crossed wins, and a Y
                    // decision holds for the rest of the gesture, so later sideways motion cannot
                    // start a swipe.
                    if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy) && mTouchView != null) {
                        mTouchState = TOUCH_STATE_X;
                    } else if (Math.abs(dy) > mTouchSlop) {
                        mTouchState = TOUCH_STATE_Y;
                    }
                }
                if (mTouchState == TOUCH_STATE_X) {
                    // Dragging left makes dx negative and raises the offset; from 0 with dx = -120
                    // the row scrolls to 120, and from an open 200 with dx = +50 it scrolls to
                    // 150. swipe clamps the result to the menu width.
                    mTouchView.swipe((int) (mDownScrollX - dx));
                    // Resets the list selector's drawable state so the row is not drawn as pressed
                    // while it is being dragged.
                    getSelector().setState(new int[]{0});
                    // Returning without calling super keeps the list itself from scrolling during
                    // a horizontal swipe.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mTouchState == TOUCH_STATE_X) {
                    // The menu opens only if the row is released past half the menu width;
                    // otherwise it animates back shut.
                    if (mTouchView.shouldOpen()) {
                        mTouchView.smoothOpenMenu();
                        // Remembered so that the next down event on another row closes this one.
                        mOpenedView = mTouchView;
                    } else {
                        mTouchView.smoothCloseMenu();
                    }
                    mTouchState = TOUCH_STATE_NONE;
                    // 取消列表的点击和长按
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 找到触摸点所在的行
     */
    private SwipeMenuLayout findSwipeLayout(MotionEvent ev) {
        // pointToPosition returns a list position that counts header views, and subtracting the
        // first visible position gives the child index. Views not produced by SwipeMenuAdapter,
        // such as header views, are not SwipeMenuLayout, so touching them yields null and never
        // starts a swipe.
        int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        if (child instanceof SwipeMenuLayout) {
            return (SwipeMenuLayout) child;
        }
        return null;
    }

    /**
     * 菜单项点击回调
     */
    public interface OnMenuItemClickListener {
        /**
         * @param position 数据位置
         * @param menu     该行的菜单
         * @param index    菜单项下标
         */
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * 把调用者的每一行包进SwipeMenuLayout
     */
    private class SwipeMenuAdapter implements WrapperListAdapter {

        private ListAdapter mAdapter;

        SwipeMenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeMenuLayout layout;
            // A recycled row keeps its SwipeMenuLayout and its menu; only the inner content view
            // goes back to the wrapped adapter as its convertView, and it is swapped in only if
            // the adapter returns a different view.
            if (convertView instanceof SwipeMenuLayout) {
                layout = (SwipeMenuLayout) convertView;
                View content = mAdapter.getView(position, layout.getContentView(), parent);
                if (content != layout.getContentView()) {
                    layout.setContentView(content);
                }
            } else {
                View content = mAdapter.getView(position, null, parent);
                // The menu is built only here, for a new row layout. The creator is not told the
                // position, and recycled rows keep the menu they were first built with.
                SwipeMenu menu = new SwipeMenu(getContext());
                if (mMenuCreator != null) {
                    mMenuCreator.create(menu);
                }
                layout = new SwipeMenuLayout(getContext(), content, menu);
            }
            // 复用的行一律收起
            layout.closeMenu();
            // The menu click handler reads this stored position at click time, so a recycled row
            // reports the position it is currently showing.
            layout.setPosition(position);
            return layout;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers are registered on the wrapped adapter, so its notifyDataSetChanged reaches
            // the list directly.
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            // View types come straight from the wrapped adapter, so the list only reuses a row
            // layout for positions of the same type.
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }

    /**
     * 一行：左边是内容，右边（超出宽度的部分）是菜单，通过scrollTo滑出菜单
     */
    private class SwipeMenuLayout extends ViewGroup {

        /**
         * The content is always child 0 and the menu comes after it; the menu lies off-screen to
         * the right, and scrolling the layout by x pixels slides x pixels of the menu into view.
         */
        private View mContentView;
        private LinearLayout mMenuView;
        private SwipeMenu mMenu;
        private int mPosition;
        private Scroller mScroller;

        SwipeMenuLayout(Context context, View contentView, SwipeMenu menu) {
            super(context);
            mScroller = new Scroller(context);
            mMenu = menu;
            setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            setContentView(contentView);
            mMenuView = createMenuView(context, menu);
            addView(mMenuView);
        }

        View getContentView() {
            return mContentView;
        }

        void setContentView(View contentView) {
            if (mContentView != null) {
                // The old content view is removed before the new one is inserted at index 0, which
                // keeps the menu as the last child.
                removeView(mContentView);
            }
            mContentView = contentView;
            addView(mContentView, 0);
        }

        void setPosition(int position) {
            mPosition = position;
        }

        private LinearLayout createMenuView(Context context, SwipeMenu menu) {
            LinearLayout menuView = new LinearLayout(context);
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                // Copied into a final local so that each click listener reports its own item
                // index.
                final int index = i;
                SwipeMenuItem item = menu.getMenuItems().get(i);
                LinearLayout itemView = new LinearLayout(context);
                itemView.setOrientation(LinearLayout.VERTICAL);
                itemView.setGravity(Gravity.CENTER);
                itemView.setBackgroundDrawable(item.getBackground());
                if (item.getIcon() != null) {
                    ImageView iv = new ImageView(context);
                    iv.setImageDrawable(item.getIcon());
                    itemView.addView(iv);
                }
                if (!TextUtils.isEmpty(item.getTitle())) {
                    TextView tv = new TextView(context);
                    tv.setText(item.getTitle());
                    tv.setGravity(Gravity.CENTER);
                    // A title size of 0 or less keeps the TextView's default text size; any other
                    // value is applied in sp.
                    if (item.getTitleSize() > 0) {
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                    }
                    tv.setTextColor(item.getTitleColor());
                    itemView.addView(tv);
                }
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnMenuItemClickListener != null) {
                            // mPosition is read from the field when the click happens, not when
                            // the listener is created.
                            mOnMenuItemClickListener.onMenuItemClick(mPosition, mMenu, index);
                        }
                        // The menu closes after every click, whether or not a listener is set.
                        smoothCloseMenu();
                    }
                });
                // Each button is exactly its item's width and as tall as the row; buttons line up
                // left to right in the order the items were added.
                menuView.addView(itemView, new LinearLayout.LayoutParams(item.getWidth(),
                        LinearLayout.LayoutParams.MATCH_PARENT));
            }
            return menuView;
        }

        private int getMenuWidth() {
            // Sum of the item widths; two items of 180 px give 360. An empty menu gives 0, so
            // swipe clamps every drag to 0 and the row never opens.
            int width = 0;
            for (SwipeMenuItem item : mMenu.getMenuItems()) {
                width += item.getWidth();
            }
            return width;
        }

        boolean isOpen() {
            // Any positive offset counts as open, including a row that is partly dragged or still
            // animating.
            return getScrollX() > 0;
        }

        boolean shouldOpen() {
            // Uses integer half of the menu width; with 360 px the row opens only when scrolled
            // past 180 px.
            return getScrollX() > getMenuWidth() / 2;
        }

        void swipe(int distance) {
            // Clamps to the range 0 to menu width, so the row can scroll neither right past its
            // content nor beyond the end of the menu.
            int x = distance;
            if (x < 0) {
                x = 0;
            } else if (x > getMenuWidth()) {
                x = getMenuWidth();
            }
            scrollTo(x, 0);
        }

        void smoothOpenMenu() {
            // Animates from the current offset to the full menu width over 300 ms; invalidate
            // starts redrawing, and computeScroll advances the animation frame by frame.
            mScroller.startScroll(getScrollX(), 0, getMenuWidth() - getScrollX(), 0, 300);
            invalidate();
        }

        void smoothCloseMenu() {
            mScroller.startScroll(getScrollX(), 0, -getScrollX(), 0, 300);
            invalidate();
        }

        void closeMenu() {
            // Stopping the scroller first keeps a running open or close animation from moving the
            // row again after it has been reset to 0.
            mScroller.abortAnimation();
            scrollTo(0, 0);
        }

        @Override
        public void computeScroll() {
            // computeScrollOffset stays true while the animation runs, and postInvalidate requests
            // another frame until it finishes.
            if (mScroller.computeScrollOffset()) {
                scrollTo(mScroller.getCurrX(), 0);
                postInvalidate();
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The content is measured with the parent's specs. The row takes the full given width
            // and the content's height, and the menu is measured to exactly its total item width
            // by that same height.
            measureChild(mContentView, widthMeasureSpec, heightMeasureSpec);
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = mContentView.getMeasuredHeight();
            mMenuView.measure(MeasureSpec.makeMeasureSpec(getMenuWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            mContentView.layout(0, 0, width, height);
            // The menu is laid out just past the right edge, from width to width plus menu width,
            // so it stays hidden until the layout scrolls.
            mMenuView.layout(width, 0, width + mMenuView.getMeasuredWidth(), height);
        }
    }
}
