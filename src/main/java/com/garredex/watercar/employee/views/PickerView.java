/*
 * Draws a wrapping list of strings as a wheel, and a vertical drag changes the selection. mMoveLen
 * is the only scroll state. Dragging adds to it; each time it passes half an item spacing,
 * mSelected moves by one and the offset is pulled back by a full spacing. On release, mSettle
 * shrinks it to zero over repeated handler posts.
 */
package com.garredex.watercar.employee.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚动的字符串选择器：选中项大字居中，两侧项渐小渐淡，选中值右侧画单位。
 * 上拖选后面的项（首尾相接）；松手后滚回最近的项，选中项变了就通知 onSelectListener。
 */
public class PickerView extends View {
    /**
     * A colour without alpha; onDraw adds a separate alpha for each row.
     */
    private static final int TEXT_COLOR = 0x333333;
    private List<String> mData = new ArrayList<String>();
    private int mSelected;
    /** 按下时的选中项，停稳后与之比较 */
    private int mDownSelected;
    /** 当前拖动的偏移（像素，向下为正） */
    private float mMoveLen;
    private float mLastY;
    private String mLog;
    private final float mItemSpace, mMaxTextSize, mMinTextSize;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler mHandler = new Handler();
    private onSelectListener mSelectListener;

    /** 松手后把偏移逐步收回 0，每步一条主线程消息 */
    private final Runnable mSettle = new Runnable() {
        @Override
        public void run() {
            // Below two pixels the wheel snaps to rest; otherwise each step removes a third, e.g.
            // 18 → 12 → 8 → 5.33 → 3.56 → 2.37 → 1.58, then the snap.
            if (Math.abs(mMoveLen) < 2) {
                mMoveLen = 0;
                invalidate();
                if (mSelected != mDownSelected && mSelectListener != null) {
                    mSelectListener.onSelect(mData.get(mSelected));
                }
                return;
            }
            mMoveLen -= mMoveLen / 3;
            invalidate();
            mHandler.post(this);
        }
    };

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Spacing and text sizes are given in dp and converted to pixels once.
        mItemSpace = 40 * density;
        mMaxTextSize = 28 * density;
        mMinTextSize = 14 * density;
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public interface onSelectListener {
        void onSelect(String text);
    }

    public void setOnSelectListener(onSelectListener listener) {
        mSelectListener = listener;
    }

    /** 设置数据，选中第一项 */
    public void setData(List<String> data) {
        // The list is stored as given, not copied; an empty list turns off both touch and drawing.
        mData = data;
        mSelected = 0;
        mMoveLen = 0;
        invalidate();
    }

    /** 选中值右侧的单位，如"小时" */
    public void setLog(String log) {
        mLog = log;
        invalidate();
    }

    /** 当前选中的字符串 */
    public String getDate() {
        return mData.isEmpty() ? null : mData.get(mSelected);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any settling still running, so the two never change mMoveLen
                // at once.
                mHandler.removeCallbacks(mSettle);
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                mDownSelected = mSelected;
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                mMoveLen += event.getY() - mLastY;
                mLastY = event.getY();
                int size = mData.size();
                while (mMoveLen > mItemSpace / 2) {
                    // Dragging down past half a spacing shows the previous item; adding size lets
                    // index 0 wrap to the last item.
                    mSelected = (mSelected - 1 + size) % size;
                    mMoveLen -= mItemSpace;
                }
                while (mMoveLen < -mItemSpace / 2) {
                    mSelected = (mSelected + 1) % size;
                    mMoveLen += mItemSpace;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mHandler.post(mSettle);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mData.isEmpty()) {
            return;
        }
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        int size = mData.size();
        // At most three rows on each side, and fewer for short lists, e.g. 5 items give 2 per side
        // and 1 item only the centre row.
        int count = Math.min(3, size / 2);
        for (int i = -count; i <= count; i++) {
            float y = cy + i * mItemSpace + mMoveLen;
            // 离中心越远 scale 越小：字号、透明度随之变化
            float d = Math.min(1f, Math.abs(y - cy) / (cy > 0 ? cy : 1));
            // d is the row's distance from centre as a fraction of half the height, capped at 1;
            // halfway out gives d 0.5 and scale 0.75, so the text is 14 + 14 × 0.75 = 24.5 dp with
            // alpha 80 + 175 × 0.75 ≈ 211.
            float scale = 1 - d * d;
            mPaint.setTextSize(mMinTextSize + (mMaxTextSize - mMinTextSize) * scale);
            mPaint.setColor(TEXT_COLOR | ((int) (80 + 175 * scale) << 24));
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            // Shifts the baseline so the glyphs' vertical middle sits on y.
            float baseline = y - (fm.ascent + fm.descent) / 2;
            // The double modulo keeps negative offsets in range; e.g. selected 0, i -2 and size 5
            // give index 3.
            String text = mData.get(((mSelected + i) % size + size) % size);
            canvas.drawText(text, cx, baseline, mPaint);
            if (i == 0 && mLog != null) {
                float textWidth = mPaint.measureText(text);
                // The unit is drawn small and left-aligned, half the small text size past the
                // value's right edge; the alignment is then restored so later rows stay centred.
                mPaint.setTextSize(mMinTextSize);
                mPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(mLog, cx + textWidth / 2 + mMinTextSize / 2, baseline, mPaint);
                mPaint.setTextAlign(Paint.Align.CENTER);
            }
        }
    }
}
