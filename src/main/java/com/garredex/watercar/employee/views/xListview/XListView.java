/*
 * Extends ListView with a pull-down header and a pull-up footer, each driven by raw touch deltas
 * divided by OFFSET_RADIO. The header's pull is stored as the layout height of mHeaderContainer,
 * and the footer's as its bottom padding. onTouchEvent grows them; on release it chooses refresh
 * or load-more, then posts both reset runnables to ease them back. mPullRefreshing and
 * mPullLoading stay set until the owner calls stopRefresh or stopLoadMore. While refreshing, the
 * header rests at full height instead of zero.
 */
package com.garredex.watercar.employee.views.xListview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garredex.watercar.employee.R;

/**
 * 下拉刷新、上拉（或点击底部）加载更多的 ListView。
 * 头部是列表第一行（拉开的高度即头部高度），底部在所有数据行之后（上拉时以底部留白表示拉动距离）。
 */
public class XListView extends ListView {
    /** 手指移动距离与头/底部拉开距离之比 */
    private static final float OFFSET_RADIO = 1.8f;
    /**
     * The same three states drive both header and footer; while loading, the footer hides its hint
     * and shows its progress.
     */
    private static final int STATE_NORMAL = 0, STATE_READY = 1, STATE_LOADING = 2;

    private IXListViewListener mListener;
    private float mLastY;
    private final Handler mHandler = new Handler();

    /** 头部可见部分：高度即拉开的距离，内容贴底 */
    private LinearLayout mHeaderContainer;
    private View mHeaderArrow, mHeaderProgress;
    private TextView mHeaderHint, mHeaderTime;
    /** 头部布局的完整高度：拉开超过它松手即刷新 */
    private int mHeaderHeight;
    private boolean mEnablePullRefresh = true, mPullRefreshing;

    private LinearLayout mFooterView;
    private View mFooterProgress;
    private TextView mFooterHint;
    /** 上拉超过它松手即加载更多 */
    private int mPullLoadDelta;
    private boolean mEnablePullLoad, mPullLoading;

    /** 头部高度、底部留白逐步收回到目标值，每步一条主线程消息 */
    private final Runnable mResetHeader = new Runnable() {
        @Override
        public void run() {
            // The target is full header height during a refresh and zero otherwise.
            int h = getHeaderHeight(), diff = (mPullRefreshing ? mHeaderHeight : 0) - h;
            if (diff != 0) {
                // Each step closes a third of the gap plus one pixel, which never overshoots and
                // lands exactly, e.g. 90 → 59 → 39 → 25 → 16 → 10 → 6 → 3 → 1 → 0.
                setHeaderHeight(h + diff / 3 + Integer.signum(diff));
                mHandler.post(this);
            }
        }
    };
    private final Runnable mResetFooter = new Runnable() {
        @Override
        public void run() {
            int p = mFooterView.getPaddingBottom();
            if (p > 0) {
                // The same easing for the padding, e.g. 30 → 19 → 12 → 7 → 4 → 2 → 1 → 0.
                mFooterView.setPadding(0, 0, 0, p - p / 3 - 1);
                mHandler.post(this);
            }
        }
    };

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private void init(Context context) {
        mPullLoadDelta = (int) (50 * getResources().getDisplayMetrics().density);
        mHeaderContainer = new LinearLayout(context);
        mHeaderContainer.setGravity(Gravity.BOTTOM);
        inflate(context, R.layout.xlistview_header, mHeaderContainer);
        // Measuring without limits gives the layout's natural height, which serves as the refresh
        // threshold before any layout pass.
        mHeaderContainer.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mHeaderHeight = mHeaderContainer.getMeasuredHeight();
        LinearLayout header = new LinearLayout(context);
        // The container starts at height 0 inside an outer wrapper, so the header row stays
        // collapsed until it is pulled.
        header.addView(mHeaderContainer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        mHeaderArrow = mHeaderContainer.findViewById(R.id.xlistview_header_arrow);
        mHeaderProgress = mHeaderContainer.findViewById(R.id.xlistview_header_progressbar);
        mHeaderHint = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_hint_textview);
        mHeaderTime = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_time);
        setHeaderState(STATE_NORMAL);
        // Added as a header that is not selectable and has no data; it takes list position 0, so
        // position 0 is visible only while the list is at its top.
        addHeaderView(header, null, false);

        mFooterView = new LinearLayout(context);
        inflate(context, R.layout.xlistview_footer, mFooterView);
        mFooterProgress = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
        mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
        OnClickListener loadMore = new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        };
        mFooterView.setOnClickListener(loadMore);
        // Both the footer and its content view take the click, so whichever one receives the tap
        // loads more.
        mFooterView.findViewById(R.id.xlistview_footer_content).setOnClickListener(loadMore);
        addFooterView(mFooterView, null, false);
        // The footer content starts hidden and load-more starts off until the owner enables it.
        setPullLoadEnable(false);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        mHeaderContainer.setVisibility(enable ? VISIBLE : INVISIBLE);
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        // Changing this setting also drops any load in progress, so a later pull can start a new
        // one.
        mPullLoading = false;
        // Hides only the footer's first child; the footer view itself stays in the list and keeps
        // its padding.
        mFooterView.getChildAt(0).setVisibility(enable ? VISIBLE : GONE);
        setFooterState(STATE_NORMAL);
    }

    /** 结束刷新，收起头部 */
    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            setHeaderState(STATE_NORMAL);
            // With mPullRefreshing now false, the posted reset eases the header from full height
            // down to zero.
            mHandler.post(mResetHeader);
        }
    }

    /** 结束加载更多 */
    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            setFooterState(STATE_NORMAL);
        }
    }

    /** 上次刷新时间，如"刚刚" */
    public void setRefreshTime(String time) {
        mHeaderTime.setText(getContext().getString(R.string.xlistview_header_last_time) + time);
    }

    private int getHeaderHeight() {
        return mHeaderContainer.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
        lp.height = Math.max(0, height);
        mHeaderContainer.setLayoutParams(lp);
    }

    private void setHeaderState(int state) {
        mHeaderArrow.setVisibility(state == STATE_LOADING ? INVISIBLE : VISIBLE);
        mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
        mHeaderProgress.setVisibility(state == STATE_LOADING ? VISIBLE : INVISIBLE);
        mHeaderHint.setText(state == STATE_NORMAL ? R.string.xlistview_header_hint_normal
                : state == STATE_READY ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_loading);
    }

    private void setFooterState(int state) {
        mFooterProgress.setVisibility(state == STATE_LOADING ? VISIBLE : GONE);
        mFooterHint.setVisibility(state == STATE_LOADING ? INVISIBLE : VISIBLE);
        mFooterHint.setText(state == STATE_READY ? R.string.xlistview_footer_hint_ready
                : R.string.xlistview_footer_hint_normal);
    }

    private void startLoadMore() {
        // Guards both the footer tap and the release path, so onLoadMore fires once per load until
        // stopLoadMore or setPullLoadEnable clears the flag.
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        setFooterState(STATE_LOADING);
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    /** DOWN 可能被子项接走，在此也记下起点 */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mLastY = ev.getRawY();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                // A new touch stops any easing, so the finger takes over from the current height
                // and padding.
                mHandler.removeCallbacks(mResetHeader);
                mHandler.removeCallbacks(mResetFooter);
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                int padding = mFooterView.getPaddingBottom();
                // The header takes the move only at the top of the list with no footer pull open,
                // and only if the header is already open or the finger moves down; a drag back up
                // shrinks it.
                if (mEnablePullRefresh && getFirstVisiblePosition() == 0 && padding == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    // Example: a 90 px downward move adds 90 / 1.8 = 50 px to the header.
                    setHeaderHeight(getHeaderHeight() + (int) (deltaY / OFFSET_RADIO));
                    if (!mPullRefreshing) {
                        // During a refresh, the loading look stays whatever the height.
                        setHeaderState(getHeaderHeight() > mHeaderHeight ? STATE_READY : STATE_NORMAL);
                    }
                    // Holds the list at its top, so the move opens the header and does not scroll
                    // rows.
                    setSelection(0);
                } else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
                        && (padding > 0 || deltaY < 0)) {
                    // The footer takes the move when the last row is visible and it is already
                    // stretched or the finger moves up; a 45 px move up adds 25 px, and the
                    // padding never goes below zero.
                    padding = Math.max(0, padding - (int) (deltaY / OFFSET_RADIO));
                    mFooterView.setPadding(0, 0, 0, padding);
                    if (!mPullLoading) {
                        setFooterState(padding > mPullLoadDelta ? STATE_READY : STATE_NORMAL);
                    }
                    setSelection(getCount() - 1);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a release beyond the full header height starts a refresh, and never while
                // one is already running.
                if (getHeaderHeight() > mHeaderHeight && mEnablePullRefresh && !mPullRefreshing) {
                    mPullRefreshing = true;
                    setHeaderState(STATE_LOADING);
                    if (mListener != null) {
                        mListener.onRefresh();
                    }
                }
                // Beyond 50 dp of padding a release asks for more, subject to startLoadMore's own
                // guards.
                if (mFooterView.getPaddingBottom() > mPullLoadDelta) {
                    startLoadMore();
                }
                // Both resets run on every release: the header eases to full height if refreshing
                // and to zero otherwise, and the padding eases to zero.
                mHandler.post(mResetHeader);
                mHandler.post(mResetFooter);
                break;
            default:
                break;
        }
        // The list still gets every event, so normal scrolling and item clicks keep working.
        return super.onTouchEvent(ev);
    }
}
