/*
 * Draws a vertical picker of adapter items around a centred selection band, and turns finger drags
 * into item changes. mCurrentItem is the item in the band, and mOffset is the part of a drag, less
 * than a row, not yet turned into an item change. onTouchEvent moves both, and onDraw paints rows
 * above and below from them. Cyclic mode wraps indices modulo the item count; otherwise indices
 * are clamped to the adapter's range. Listeners hear a start on the first move of a drag over a
 * non-empty adapter, and a finish on up or cancel, when the offset snaps back to zero.
 */
package com.ixrovio.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixrovio.widget.wheelview.adapter.NumericWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：中间一行为当前项，上下拖动切换，松手时通知 OnWheelScrollListener。
 */
public class WheelView extends View {
    private NumericWheelAdapter mAdapter;
    private int mCurrentItem;
    /**
     * Number of rows the measured height is made for; the default of 5 gives the current row plus
     * two on each side.
     */
    private int mVisibleItems = 5;
    private boolean mCyclic;
    private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mItemHeight;
    private float mLastY;
    private float mOffset; // 拖动中未满一行的偏移
    /**
     * True from the first move of a drag to its up or cancel, so start and finish fire once per
     * drag.
     */
    private boolean mScrolling;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = 18 * getResources().getDisplayMetrics().scaledDensity;
        mPaint.setTextSize(textSize);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Each row is twice the text size: 18 sp at a scaled density of 2 gives 36 px text and 72
        // px rows.
        mItemHeight = (int) (textSize * 2);
    }

    public void setViewAdapter(NumericWheelAdapter adapter) {
        mAdapter = adapter;
        // 新数据变短时（如换月份后天数变少）当前项不越界
        if (mCurrentItem >= adapter.getItemsCount()) {
            // With an empty adapter this sets -1, which onDraw never uses as an index because it
            // returns early when there are no items.
            mCurrentItem = adapter.getItemsCount() - 1;
        }
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        invalidate();
    }

    public void setVisibleItems(int count) {
        mVisibleItems = count;
        // Height depends on the visible count, so a new measure pass is requested, not only a
        // redraw.
        requestLayout();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        int count = itemsCount();
        if (count == 0) {
            // With no adapter or no items the call is ignored, and the current item is kept.
            return;
        }
        if (mCyclic) {
            // The double modulo keeps negative indices in range: -1 with 12 items gives (-1 % 12 +
            // 12) % 12 = 11.
            index = (index % count + count) % count;
        } else {
            // Non-cyclic indices are clamped: 15 with 12 items becomes 11, and -3 becomes 0.
            index = Math.max(0, Math.min(count - 1, index));
        }
        mCurrentItem = index;
        invalidate();
    }

    private int itemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize((int) (100 * getResources().getDisplayMetrics().density), widthMeasureSpec);
        // Width defaults to 100 dp and height to mVisibleItems rows, each subject to the parent's
        // spec.
        setMeasuredDimension(width, resolveSize(mVisibleItems * mItemHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = itemsCount();
        float centerY = getHeight() / 2f;
        // Half of descent plus ascent is negative, so subtracting it lowers the baseline until the
        // text is vertically centred on the row's y.
        float baseline = (mPaint.descent() + mPaint.ascent()) / 2;
        mPaint.setColor(Color.LTGRAY);
        // Two grey lines one row apart mark the selection band around the centre; they are drawn
        // even when there are no items.
        canvas.drawLine(0, centerY - mItemHeight / 2f, getWidth(), centerY - mItemHeight / 2f, mPaint);
        canvas.drawLine(0, centerY + mItemHeight / 2f, getWidth(), centerY + mItemHeight / 2f, mPaint);
        if (count == 0) {
            return;
        }
        // One extra row beyond half the visible count on each side keeps the edges filled while
        // the offset shifts the rows: 5 visible rows give i from -3 to 3.
        int half = mVisibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = mCurrentItem + i;
            if (mCyclic) {
                index = (index % count + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            mPaint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            // Row i sits i rows from the centre, shifted by the live drag offset.
            float y = centerY + i * mItemHeight + mOffset - baseline;
            canvas.drawText(mAdapter.getItemText(index), getWidth() / 2f, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = itemsCount();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                if (getParent() != null) {
                    // Stops the parent from intercepting the rest of the gesture, so vertical
                    // drags stay with the wheel.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // With no items, moves are consumed but change nothing and start no scroll, so no
                // finish fires either.
                if (count == 0) {
                    return true;
                }
                if (!mScrolling) {
                    mScrolling = true;
                    for (OnWheelScrollListener l : mScrollingListeners) {
                        l.onScrollingStarted(this);
                    }
                }
                // The offset adds up finger movement since the last event, positive downward.
                mOffset += event.getY() - mLastY;
                mLastY = event.getY();
                // 向下拖出半行换到上一项，向上拖出半行换到下一项
                while (mOffset > mItemHeight / 2f && (mCyclic || mCurrentItem > 0)) {
                    // (x - 1 + count) % count wraps 0 to count - 1, and the loop condition allows
                    // that wrap only in cyclic mode; e.g. an offset of 80 with 72 px rows steps
                    // back one item and leaves 8.
                    mCurrentItem = (mCurrentItem - 1 + count) % count;
                    mOffset -= mItemHeight;
                }
                while (mOffset < -mItemHeight / 2f && (mCyclic || mCurrentItem < count - 1)) {
                    mCurrentItem = (mCurrentItem + 1) % count;
                    mOffset += mItemHeight;
                }
                // At a non-cyclic end the loops stop early, so the offset is capped at half a row
                // either way, e.g. -36..36 for 72 px rows.
                mOffset = Math.max(-mItemHeight / 2f, Math.min(mItemHeight / 2f, mOffset));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Letting go drops any partial offset, so the wheel comes to rest exactly on the
                // current item.
                mOffset = 0;
                invalidate();
                if (mScrolling) {
                    mScrolling = false;
                    for (OnWheelScrollListener l : mScrollingListeners) {
                        l.onScrollingFinished(this);
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
