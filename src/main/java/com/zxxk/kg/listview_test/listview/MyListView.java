/*
 * Adds a pull-to-refresh header to a ListView. init inflates the header, measures its natural
 * height once and hides it with a negative top padding. Touch handling turns the vertical drag,
 * halved, into header padding and one of four states; setState updates the arrow, progress and tip
 * text and sets the padding for DONE and REFRESHING. Releasing past the header height fires the
 * listener, and the list stays in REFRESHING until onRefreshComplete is called.
 */
package com.zxxk.kg.listview_test.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.garredex.mylibrary.R;
import cn.garredex.util.DateUtil;

/**
 * 下拉刷新的 ListView：头部是第一行，平时以负的上内边距藏起；
 * 下拉超过头部高度松手即刷新，onRefreshComplete 后收起并更新"最近更新"时间。
 */
public class MyListView extends ListView {
    /** 手指移动距离与头部拉开距离之比 */
    private static final int RATIO = 2;
    /**
     * DONE means hidden; PULL_TO_REFRESH means dragged but not past full height;
     * RELEASE_TO_REFRESH means past it; REFRESHING means waiting for onRefreshComplete.
     */
    private static final int DONE = 0, PULL_TO_REFRESH = 1, RELEASE_TO_REFRESH = 2, REFRESHING = 3;

    private View mHeadView, mArrow, mProgress;
    private TextView mTips, mLastUpdated;
    /**
     * The header's natural height in px, fixed in init. It serves both as the hiding offset and as
     * the release threshold.
     */
    private int mHeadHeight;
    private int mState = DONE;
    /** 本次下拉的起点；-1 表示未开始下拉 */
    private float mStartY = -1;
    private OnRefreshListener mRefreshListener;

    public MyListView(Context context) {
        super(context);
        init(context);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    private void init(Context context) {
        mHeadView = inflate(context, R.layout.head, null);
        mArrow = mHeadView.findViewById(R.id.head_arrowImageView);
        mProgress = mHeadView.findViewById(R.id.head_progressBar);
        mTips = (TextView) mHeadView.findViewById(R.id.head_tipsTextView);
        mLastUpdated = (TextView) mHeadView.findViewById(R.id.head_lastUpdatedTextView);
        // Top padding is reset to 0 before measuring, so the measured height excludes any padding
        // from the layout.
        setHeadPadding(0);
        // UNSPECIFIED lets the header take the size it wants, since it has no parent yet to
        // measure against.
        mHeadView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mHeadHeight = mHeadView.getMeasuredHeight();
        // DONE applies padding of -mHeadHeight, hiding the header before it is even added.
        setState(DONE);
        // Added as a non-selectable header, so it is row 0 and getFirstVisiblePosition() == 0
        // means the header is at the top.
        addHeaderView(mHeadView, null, false);
    }

    /**
     * Only one listener is kept. A later call replaces it, and null turns refresh notifications
     * off.
     */
    public void setonRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    /** 刷新完成：收起头部并记下更新时间 */
    public void onRefreshComplete() {
        // Returning to DONE hides the header and leaves REFRESHING, so touches can pull again.
        setState(DONE);
        // The timestamp is formatted to minute precision by DateUtil.
        mLastUpdated.setText("最近更新:" + DateUtil.getCurrentDate("yyyy-MM-dd HH:mm"));
    }

    private void setState(int state) {
        mState = state;
        mArrow.setVisibility(state == REFRESHING ? GONE : VISIBLE);
        // The arrow is turned 180 degrees only while a release would refresh; every other state
        // resets it to 0.
        mArrow.setRotation(state == RELEASE_TO_REFRESH ? 180 : 0);
        mProgress.setVisibility(state == REFRESHING ? VISIBLE : GONE);
        mTips.setText(state == RELEASE_TO_REFRESH ? "松开刷新" : state == REFRESHING ? "正在刷新..." : "下拉刷新");
        // The two pull states leave the padding to onTouchEvent, which sets it from the drag
        // distance.
        if (state == DONE) {
            setHeadPadding(-mHeadHeight);
        } else if (state == REFRESHING) {
            setHeadPadding(0);
        }
    }

    private void setHeadPadding(int top) {
        mHeadView.setPadding(0, top, 0, 0);
    }

    /** 按下时（DOWN 可能被子项接走）记下起点 */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // The start point is kept only when the header row is at the top; otherwise it is -1
            // so the first move at the top picks a start.
            mStartY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Dragging is ignored while refreshing or when the list is not scrolled to the
                // top.
                if (mState == REFRESHING || getFirstVisiblePosition() != 0) {
                    break;
                }
                // If the DOWN event came while the list was scrolled down, the first move at the
                // top becomes the start.
                if (mStartY == -1) {
                    mStartY = ev.getY();
                }
                // Example: a finger 400 px below the start gives pulled = 200. With an 80 px
                // header that means RELEASE_TO_REFRESH and a padding of 120.
                int pulled = (int) ((ev.getY() - mStartY) / RATIO);
                if (pulled > 0) {
                    setState(pulled > mHeadHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
                    setHeadPadding(pulled - mHeadHeight);
                    // Keeps the header row in view while its padding grows.
                    setSelection(0);
                } else if (mState != DONE) {
                    setState(DONE);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cleared so that the next gesture gets its own start point.
                mStartY = -1;
                if (mState == RELEASE_TO_REFRESH) {
                    setState(REFRESHING);
                    if (mRefreshListener != null) {
                        mRefreshListener.onRefresh();
                    }
                } else if (mState == PULL_TO_REFRESH) {
                    setState(DONE);
                }
                break;
            default:
                break;
        }
        // Super still gets every event, so normal scrolling and clicks go on.
        return super.onTouchEvent(ev);
    }
}
