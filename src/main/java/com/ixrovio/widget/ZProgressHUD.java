/*
 * Builds a title-less dialog whose only content is a padded, centred spinner on a drawable
 * background, and which touches outside it do not close. getInstance returns a new dialog on every
 * call, so each caller keeps its own reference in order to dismiss it.
 */
package com.ixrovio.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import activity.ixrovio.com.ixrovio.R;

/**
 * 加载进度框：半透明底上一个转圈进度
 */
public class ZProgressHUD extends Dialog {
    private final ProgressBar spinner;

    public ZProgressHUD(Context context) {
        super(context);
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundResource(R.drawable.dialog_background);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        spinner = new ProgressBar(context);
        layout.addView(spinner);
        setContentView(layout);
        setCanceledOnTouchOutside(false);
    }

    public static ZProgressHUD getInstance(Context context) {
        return new ZProgressHUD(context);
    }

    /** 0：转圈进度；其它值不显示转圈 */
    public void setSpinnerType(int type) {
        // GONE rather than INVISIBLE, so a hidden spinner also takes no space inside the padded
        // box.
        spinner.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
    }
}
