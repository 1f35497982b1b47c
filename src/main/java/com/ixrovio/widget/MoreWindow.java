/*
 * A full-screen popup holding a menu with two entries, each of which starts an Activity and then
 * dismisses the popup. init must run before showMoreWindow, because it sets the content view and
 * mMenuLayout. Every click, including one on the backdrop, goes through onClick and ends in
 * dismiss().
 */
package com.ixrovio.widget;

import activity.ixrovio.com.ixrovio.R;
import activity.ixrovio.com.ixrovio.friends.FriendsFaBuActivity;
import activity.ixrovio.com.ixrovio.map.SendProblemActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 主页加号弹出的菜单：提问、发布动态。点其它地方关闭。
 */
public class MoreWindow extends PopupWindow implements View.OnClickListener {
    private final Activity mContext;
    private View mMenuLayout;

    public MoreWindow(Activity context) {
        super(context);
        mContext = context;
    }

    public void init() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.more_window, null);
        // Kept so showMoreWindow can set its bottom padding on each call.
        mMenuLayout = view.findViewById(R.id.more_window_menu);
        view.findViewById(R.id.more_window_problem).setOnClickListener(this);
        view.findViewById(R.id.more_window_publish).setOnClickListener(this);
        // A tap on the backdrop reaches onClick through this listener and ends in dismiss().
        view.setOnClickListener(this);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // Focusable and outside-touchable together with a background drawable let outside taps and
        // the back key close the popup.
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0x99000000));
    }

    /**
     * @param anchor       加号按钮
     * @param bottomMargin 菜单离屏幕底部的距离(px)
     */
    public void showMoreWindow(View anchor, int bottomMargin) {
        // Bottom padding lifts the menu bottomMargin pixels above the screen's bottom edge.
        mMenuLayout.setPadding(0, 0, 0, bottomMargin);
        // Placed at the bottom with zero offsets; the anchor only supplies the window to attach
        // to.
        showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more_window_problem:
                mContext.startActivity(new Intent(mContext, SendProblemActivity.class));
                break;
            case R.id.more_window_publish:
                Intent intent = new Intent(mContext, FriendsFaBuActivity.class);
                intent.putExtra(FriendsFaBuActivity.DRR_ID, 1); // 新的动态，清空上次选的图片
                mContext.startActivity(intent);
                break;
        }
        dismiss();
    }
}
