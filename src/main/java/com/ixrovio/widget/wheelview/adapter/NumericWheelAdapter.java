/*
 * Supplies a contiguous range of integers to WheelView. Index 0 maps to minValue, and the count is
 * maxValue - minValue + 1, so 1 to 12 yields 12 items. Text is formatted with the optional format
 * string, and the optional label is then appended, e.g. "%02d" and value 5 give "05" followed by
 * the label.
 */
package com.ixrovio.widget.wheelview.adapter;

import android.content.Context;

/**
 * 数字滚轮的数据：从 minValue 到 maxValue，可指定格式（如 "%02d"）和单位（如 "年"）。
 */
public class NumericWheelAdapter {
    private final int mMinValue;
    private final int mMaxValue;
    private final String mFormat;
    private String mLabel;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        mMinValue = minValue;
        mMaxValue = maxValue;
        mFormat = format;
    }

    /** 设置显示在数字后的单位 */
    public void setLabel(String label) {
        mLabel = label;
    }

    public int getItemsCount() {
        return mMaxValue - mMinValue + 1;
    }

    public String getItemText(int index) {
        int value = mMinValue + index;
        String text = mFormat != null ? String.format(mFormat, value) : Integer.toString(value);
        return mLabel != null ? text + mLabel : text;
    }
}
