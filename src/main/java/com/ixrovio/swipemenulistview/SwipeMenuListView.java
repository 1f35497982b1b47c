/*
 * Detects a horizontal drag on a list row and, when the finger lifts to the left of where it went
 * down, shows that row's menu in a focusable PopupWindow over the row's right end.
 * onInterceptTouchEvent records the down point and row and takes the gesture once it moves
 * sideways. onTouchEvent then cancels the list's own press and scroll, reports start and end to
 * OnSwipeListener, and calls showMenu on ACTION_UP. showMenu asks SwipeMenuCreator for a new
 * SwipeMenu each time and builds one TextView per item. A tap on a button dismisses the popup and
 * reports row, menu and item index.
 */
package com.ixrovio.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * 可侧滑的 ListView：在一行上向左滑动后，该行右侧弹出 SwipeMenuCreator 创建的菜单按钮，
 * 点击按钮回调 OnMenuItemClickListener(行号, 菜单, 按钮序号)。
 */
public class SwipeMenuListView extends ListView {
    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private OnSwipeListener mOnSwipeListener;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    /**
     * Adapter position under the last ACTION_DOWN, or INVALID_POSITION when the touch landed
     * outside any row.
     */
    private int mTouchPosition = INVALID_POSITION;
    /**
     * True from the first horizontal move until UP or CANCEL; while it is set, the list itself
     * sees none of the move events.
     */
    private boolean mSwiping;
    /**
     * Replaced on each showMenu; click handlers dismiss whichever window this field holds at that
     * moment.
     */
    private PopupWindow mMenuWindow;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        mOnSwipeListener = listener;
    }

    /**
     * Counts as horizontal only when the x distance passes the touch slop and also exceeds the y
     * distance; with slop 16, dx 20 and dy 10 counts, while dx 20 and dy 25 does not.
     */
    private boolean isHorizontalMove(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX);
        return dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            // Recorded here because a child view that consumes the down event keeps onTouchEvent
            // from ever seeing it.
            mTouchPosition = pointToPosition((int) mDownX, (int) mDownY);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mMenuCreator != null
                && mTouchPosition != INVALID_POSITION && isHorizontalMove(ev)) {
            // Returning true takes the gesture away from the child views, so the following events
            // arrive in onTouchEvent.
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                // Recorded here too for downs that no child consumed and that therefore skip
                // interception.
                mTouchPosition = pointToPosition((int) mDownX, (int) mDownY);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mSwiping && mMenuCreator != null && mTouchPosition != INVALID_POSITION
                        && isHorizontalMove(ev)) {
                    mSwiping = true;
                    // 取消列表自己的按下/滚动状态
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    // The copy came from obtain, so it is returned to the pool once the list has
                    // processed it.
                    cancel.recycle();
                    if (mOnSwipeListener != null) {
                        mOnSwipeListener.onSwipeStart(mTouchPosition);
                    }
                }
                // Consumes every move of a swipe, so the list neither scrolls nor shows a pressed
                // row.
                if (mSwiping) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    mSwiping = false;
                    if (mOnSwipeListener != null) {
                        mOnSwipeListener.onSwipeEnd(mTouchPosition);
                    }
                    // Only a release left of the down point opens the menu; a cancel or a
                    // rightward swipe just ends the swipe.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && ev.getX() < mDownX) {
                        showMenu(mTouchPosition);
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /** 在该行右侧显示菜单 */
    private void showMenu(final int position) {
        // Children are indexed from the first visible row, so position 12 with first visible 10 is
        // child 2; a row scrolled out of view gives null.
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row == null) {
            return;
        }
        final SwipeMenu menu = new SwipeMenu();
        // A swipe only starts while a creator is set, which is what makes this call reachable.
        mMenuCreator.create(menu);
        LinearLayout layout = new LinearLayout(getContext());
        int totalWidth = 0;
        List<SwipeMenuItem> items = menu.getMenuItems();
        for (int i = 0; i < items.size(); i++) {
            SwipeMenuItem item = items.get(i);
            TextView tv = new TextView(getContext());
            tv.setGravity(Gravity.CENTER);
            tv.setBackgroundDrawable(item.getBackground());
            if (item.getTitle() != null) {
                tv.setText(item.getTitle());
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                tv.setTextColor(item.getTitleColor());
            }
            if (item.getIcon() != 0) {
                tv.setCompoundDrawablesWithIntrinsicBounds(0, item.getIcon(), 0, 0);
            }
            // Copied to a final local so that each listener reports its own button's index.
            final int index = i;
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMenuWindow.dismiss();
                    if (mOnMenuItemClickListener != null) {
                        mOnMenuItemClickListener.onMenuItemClick(position, menu, index);
                    }
                }
            });
            // Each button is its item's width wide and as tall as the row.
            layout.addView(tv, new LinearLayout.LayoutParams(item.getWidth(), row.getHeight()));
            totalWidth += item.getWidth();
        }
        // Focusable, so the popup receives touches; together with the background set below, a
        // touch outside it closes it.
        mMenuWindow = new PopupWindow(layout, totalWidth, row.getHeight(), true);
        mMenuWindow.setOutsideTouchable(true);
        mMenuWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // showAsDropDown places the window below the anchor, so the offsets move it up onto the
        // row, flush with its right edge; a 1080 by 150 row with two 200 px items gives offsets
        // 680 and -150.
        mMenuWindow.showAsDropDown(row, row.getWidth() - totalWidth, -row.getHeight());
    }

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }
}
