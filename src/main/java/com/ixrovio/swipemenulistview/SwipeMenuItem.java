/*
 * Settings holder for one menu button: setters are public for callers, getters are package-private
 * for SwipeMenuListView. The Context argument is not stored.
 */
package com.ixrovio.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 侧滑菜单中的一个按钮：背景、宽度(px)、文字(大小 sp、颜色)或图标。
 */
public class SwipeMenuItem {
    private Drawable background;
    /**
     * Pixels; the popup's width is the sum of these across all items, so an unset width of 0 gives
     * an invisible button.
     */
    private int width;
    private String title;
    /**
     * Applied in sp, and only when a title is set.
     */
    private int titleSize;
    private int titleColor;
    /**
     * Drawable resource id drawn above the title; 0 means no icon.
     */
    private int icon;

    public SwipeMenuItem(Context context) {
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    Drawable getBackground() {
        return background;
    }

    int getWidth() {
        return width;
    }

    String getTitle() {
        return title;
    }

    int getTitleSize() {
        return titleSize;
    }

    int getTitleColor() {
        return titleColor;
    }

    int getIcon() {
        return icon;
    }
}
