/*
 * Lets WheelView report when a drag first moves and when it ends.
 */
package com.ixrovio.widget.wheelview;

/**
 * 滚轮滚动开始与结束的回调
 */
public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
