/*
 * Wraps a single title-less dialog showing a centred spinner, which touches outside it cannot
 * close. show and dismiss forward to that same dialog, so one builder can be shown and hidden
 * repeatedly.
 */
package com.ixrovio.widget.kyloading;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import activity.ixrovio.com.ixrovio.R;

/**
 * 加载中对话框的构建者：show() 显示，dismiss() 关闭
 */
public class KyLoadingBuilder {
    private final Dialog dialog;

    public KyLoadingBuilder(Context context) {
        dialog = new Dialog(context);
        // Has to precede setContentView; Android throws if a window feature is requested after
        // content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundResource(R.drawable.dialog_background);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(context));
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(false);
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
