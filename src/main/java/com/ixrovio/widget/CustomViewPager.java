/*
 * A ViewPager that ignores all touch: both intercept and touch handlers return false, so swipes
 * never change pages and gestures reach the child views. Pages change only when code selects them.
 */
package com.ixrovio.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 主页的 ViewPager：页面只随底部标签切换，不响应左右滑动（地图页需要拖动）。
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
