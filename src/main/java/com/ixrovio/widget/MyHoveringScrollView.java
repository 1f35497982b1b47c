/*
 * A ScrollView subclass that adds no behaviour; both constructors pass straight to super.
 */
package com.ixrovio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 正文页的滚动容器（悬停标签栏所在的 ScrollView）。
 */
public class MyHoveringScrollView extends ScrollView {

    public MyHoveringScrollView(Context context) {
        super(context);
    }

    public MyHoveringScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
