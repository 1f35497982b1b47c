/*
 * Keeps one process-wide instance around an application context and converts dp to px and reads
 * the screen width from the display metrics.
 */
package com.ixrovio.util;

import android.content.Context;

/**
 * 屏幕尺寸与单位换算
 */
public class ScreenTools {
    private static ScreenTools mScreenTools;
    private Context mContext;

    private ScreenTools(Context context) {
        // Keeping the application context means the long-lived singleton does not hold on to an
        // Activity.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static ScreenTools instance(Context context) {
        if (mScreenTools == null) {
            mScreenTools = new ScreenTools(context);
        }
        return mScreenTools;
    }

    public int dip2px(float dipValue) {
        // Adding 0.5 before the int cast rounds to nearest; e.g. 3 dp at density 1.5 gives 4.5 +
        // 0.5 = 5 px.
        return (int) (dipValue * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** 屏幕宽度(px) */
    public int getScreenWidth() {
        return mContext.getResources().getDisplayMetrics().widthPixels;
    }
}
