/*
 * Full-width bottom popup with three buttons that all share the caller's click listener, so the
 * caller tells them apart by view id. The window is focusable, animated and drawn on a
 * semi-transparent dark background. A release above the pop_layout area dismisses it, while button
 * clicks leave dismissing to the caller's listener.
 */
package com.ixrovio.widget;

import activity.ixrovio.com.ixrovio.R;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

/**
 * 选择性别弹出Popupwindow
 */
public class SelectSexPopupWindow extends PopupWindow {

    /**
     * All three buttons share the listener passed to the constructor, so its handler must tell
     * them apart by view id.
     */
    private Button btn_nan_problem, btn_nv_problem, btn_all_problem;
    private View mMenuView;

    public SelectSexPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.map_buttom_popupwindow, null);
        btn_nv_problem = (Button) mMenuView.findViewById(R.id.map_pop_btn_nv_problem);
        btn_nan_problem = (Button) mMenuView.findViewById(R.id.map_pop_btn_nan_problem);
        btn_all_problem = (Button) mMenuView.findViewById(R.id.map_pop_btn_all_problem);
        //添加按钮监听
        btn_nv_problem.setOnClickListener(itemsOnClick);
        btn_nan_problem.setOnClickListener(itemsOnClick);
        btn_all_problem.setOnClickListener(itemsOnClick);
        //设置SelectSexPopupWindow的View
        this.setContentView(mMenuView);
        //设置SelectSexPopupWindow弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置SelectSexPopupWindow弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置SelectSexPopupWindow弹出窗体可点击
        this.setFocusable(true);
        //设置SelectSexPopupWindow弹出窗体动画效果
        this.setAnimationStyle(R.style.popupAnimation);
        //实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        //设置SelectSexPopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);
        //mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // getTop is measured inside pop_layout's parent, while event.getY is relative to
                // mMenuView, so the two match when pop_layout is a direct child of mMenuView.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y=(int) event.getY();
                // Only a release is checked; with pop_layout's top at 600, a release at y 450
                // dismisses and one at 700 does not.
                if(event.getAction()==MotionEvent.ACTION_UP){
                    if(y<height){
                        dismiss();
                    }
                }
                // Returns true for every touch, so mMenuView consumes all touch events that reach
                // it.
                return true;
            }
        });

    }

}
