package com.ixrovio.widget.interf;

import com.ixrovio.widget.SlideButton;

/**
 * 开关按钮状态改变的回调
 */
public interface OnToggleStateChangeListener {
    /**
     * @param state       改变后的状态，true 为开
     * @param slideButton 被点击的开关
     */
    void onToggleStateChange(boolean state, SlideButton slideButton);
}
