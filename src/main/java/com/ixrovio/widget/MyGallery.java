/*
 * A Gallery subclass with only the XML constructor, so it can be inflated from a layout but not
 * built from a Context alone.
 */
package com.ixrovio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 引导页的画廊（在布局 activity_start_image 中使用）。
 */
public class MyGallery extends Gallery {

    public MyGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
