/*
 * Draws an on/off switch as a rounded track with a white knob, aligned to the right edge of the
 * view, and flips its state on each click. performClick toggles the state, redraws, and tells the
 * listener before the normal click handling runs. setToggleState changes the state without a
 * callback, so listeners hear only changes made by clicks.
 */
package com.ixrovio.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ixrovio.widget.interf.OnToggleStateChangeListener;

/**
 * 滑动开关：点击切换开/关，画在控件右侧，切换后通知监听器。
 */
public class SlideButton extends View {
    private boolean mToggleState;
    private OnToggleStateChangeListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public SlideButton(Context context) {
        this(context, null);
    }

    public SlideButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clickable, so that taps are routed to performClick, where the toggling happens.
        setClickable(true);
    }

    /** 设置开关状态（不回调监听器） */
    public void setToggleState(boolean state) {
        mToggleState = state;
        invalidate();
    }

    public void setOnToggleStateChangeListener(OnToggleStateChangeListener listener) {
        mListener = listener;
    }

    @Override
    public boolean performClick() {
        // The state flips before the listener is called, so the listener receives the new value.
        mToggleState = !mToggleState;
        invalidate();
        if (mListener != null) {
            mListener.onToggleStateChange(mToggleState, this);
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 52 x 32 dp, but resolveSize lets an exact or smaller parent spec win.
        setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
                resolveSize((int) (32 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        // The track is at most twice as wide as it is tall and is right aligned: a 200 x 40 view
        // draws an 80 px track starting at x = 120.
        float w = Math.min(getWidth(), h * 2);
        float radius = h / 2;
        mRect.set(getWidth() - w, 0, getWidth(), h);
        mPaint.setColor(mToggleState ? Color.rgb(76, 217, 100) : Color.rgb(200, 200, 200));
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        mPaint.setColor(Color.WHITE);
        // The knob sits at the track's right end when on and at its left end when off, with a
        // radius 2 px smaller than half the height.
        float cx = mToggleState ? mRect.right - radius : mRect.left + radius;
        canvas.drawCircle(cx, radius, radius - 2, mPaint);
    }
}
