/*
 * Holds one row's menu buttons in insertion order; SwipeMenuListView reads them through the
 * package-private getter when it builds the popup.
 */
package com.ixrovio.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行的侧滑菜单：按添加顺序排列的菜单项，序号即回调里的 index。
 */
public class SwipeMenu {
    private final List<SwipeMenuItem> mMenuItems = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        mMenuItems.add(item);
    }

    List<SwipeMenuItem> getMenuItems() {
        return mMenuItems;
    }
}
