/*
 * Lays out up to nine image cells as equal squares, three per row, with a gap of about 4 dp
 * between them. setImagesData rebuilds the children from a list of images. onMeasure sizes every
 * child to the same square and derives the height from the row count. onLayout places child i at
 * column i % 3 and row i / 3, using the same cell computation. Both passes must see the same
 * content width, or cells would overlap or leave gaps.
 */
package com.ixrovio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixrovio.bean.Image;

import java.util.List;

/**
 * 九宫格图片：最多 9 张，每行 3 张的正方形格子，每格是一个 CustomImageView（点击看大图）。
 */
public class NineGridlayout extends ViewGroup {
    private static final int COLUMNS = 3;
    private static final int MAX_COUNT = 9;
    private final int mGap;

    public NineGridlayout(Context context) {
        this(context, null);
    }

    public NineGridlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 4 dp in pixels, rounded to the nearest: at density 2.0, 4 * 2 + 0.5 = 8.5 truncates to
        // 8.
        mGap = (int) (4 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** 设置要显示的图片 */
    public void setImagesData(List<Image> images) {
        // Old cells are dropped first, so each call replaces the grid rather than appending to it.
        removeAllViews();
        // Images past the ninth are ignored, and an empty list leaves no children.
        int count = Math.min(images.size(), MAX_COUNT);
        for (int i = 0; i < count; i++) {
            Image image = images.get(i);
            CustomImageView iv = new CustomImageView(getContext());
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(iv);
            iv.setImageUrl(image.getUrl(), image.getQuanId());
        }
    }

    /**
     * Width left after the two gaps, split three ways; integer division drops the remainder, e.g.
     * width 300 and gap 8 give (300 - 16) / 3 = 94, leaving 2 px unused at the right.
     */
    private int cellSize(int width) {
        return (width - mGap * (COLUMNS - 1)) / COLUMNS;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // With no width limit from the parent, the screen width is used, so cells still get a
        // finite size.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = getResources().getDisplayMetrics().widthPixels;
        }
        int cell = cellSize(width - getPaddingLeft() - getPaddingRight());
        int childSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childSpec, childSpec);
        }
        // Ceiling division: 4 children give (4 + 2) / 3 = 2 rows, so the height is 2 * cell + one
        // gap; no children give a height of only the padding.
        int rows = (getChildCount() + COLUMNS - 1) / COLUMNS;
        int height = rows == 0 ? 0 : rows * cell + (rows - 1) * mGap;
        setMeasuredDimension(width, height + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cell = cellSize(r - l - getPaddingLeft() - getPaddingRight());
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = getPaddingLeft() + (i % COLUMNS) * (cell + mGap);
            int top = getPaddingTop() + (i / COLUMNS) * (cell + mGap);
            child.layout(left, top, left + cell, top + cell);
        }
    }
}
