/*
 * Callback that fills a freshly made SwipeMenu each time a row's menu is about to be shown.
 */
package com.ixrovio.swipemenulistview;

/**
 * 为列表的一行创建侧滑菜单
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
