/*
 * Keeps its own Matrix and a zoom factor mScale, and fit resets both whenever the drawable or the
 * view size changes. Touch events reach the scale detector first, and reach the gesture detector
 * only when no pinch is underway. Every zoom or pan ends in applyMatrix, which corrects the matrix
 * along each axis before handing it to the view.
 */
package com.ixrovio.widget.uk.co.senab.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的 ImageView：图片先居中适应控件，双指或双击放大（最大 4 倍），放大后可拖动，单击触发 OnClickListener。
 */
public class PhotoView extends ImageView {
    private static final float MAX_SCALE = 4f;
    private Matrix mMatrix;
    private float mScale = 1f; // 相对适应大小的倍数
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;

    public PhotoView(Context context) {
        super(context);
        // With the MATRIX scale type, setImageMatrix governs drawing; with any other type the
        // matrix changes here would not show.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down is what lets the detector go on to report taps, double
                // taps and scrolls for this gesture.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Only a confirmed single tap, not the first tap of a double tap, counts as a
                // click.
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A zoomed image goes back to the fitted view, and an unzoomed one doubles around
                // the tapped point.
                if (mScale > 1f) {
                    fit();
                } else {
                    zoom(2f, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (mScale > 1f) {
                    // Scroll distances are the finger's last movement reversed, so negating them
                    // makes the image follow the finger.
                    mMatrix.postTranslate(-dx, -dy);
                    applyMatrix();
                }
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 放大或双指时不让 ViewPager 翻页
        if (getParent() != null && (mScale > 1f || event.getPointerCount() > 1)) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        mScaleDetector.onTouchEvent(event);
        // Scrolls and taps are skipped during a pinch, so the fingers' motion does not also pan
        // the image.
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        // Always consuming the event keeps the rest of the gesture coming to this view.
        return true;
    }

    private int contentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int contentHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    /** 图片居中并完整显示 */
    private void fit() {
        // The field has no initializer, so fit allocates the matrix on its first call and resets
        // it on later calls.
        if (mMatrix == null) {
            mMatrix = new Matrix();
        }
        mMatrix.reset();
        mScale = 1f;
        Drawable d = getDrawable();
        // Without a drawable, with a drawable of no intrinsic size, or before layout gives a
        // width, the matrix stays identity and the zoom stays at 1.
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && contentWidth() > 0) {
            // The smaller ratio fits the whole image: 1000 x 500 into 400 x 400 gives s = min(0.4,
            // 0.8) = 0.4, drawn at 400 x 200 and shifted by (0, 100).
            float s = Math.min((float) contentWidth() / d.getIntrinsicWidth(),
                    (float) contentHeight() / d.getIntrinsicHeight());
            mMatrix.setScale(s, s);
            mMatrix.postTranslate((contentWidth() - d.getIntrinsicWidth() * s) / 2,
                    (contentHeight() - d.getIntrinsicHeight() * s) / 2);
        }
        setImageMatrix(mMatrix);
    }

    private void zoom(float factor, float x, float y) {
        // The target zoom is clamped to [1, 4], and the matrix scales by the ratio of new zoom to
        // old, so pinches compound: at 3x a factor of 2 is capped at 4, so the matrix scales by
        // 4/3.
        float scale = Math.max(1f, Math.min(MAX_SCALE, mScale * factor));
        // The focus point is moved into content coordinates, since the image matrix applies inside
        // the padding.
        mMatrix.postScale(scale / mScale, scale / mScale, x - getPaddingLeft(), y - getPaddingTop());
        mScale = scale;
        applyMatrix();
    }

    /** 限制拖动范围：比控件小的方向居中，大的方向不露出空白 */
    private void applyMatrix() {
        Drawable d = getDrawable();
        if (d != null) {
            // Maps the drawable bounds through the current matrix to get the image's rectangle in
            // the content area, then translates by the correction for each axis.
            RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            mMatrix.mapRect(rect);
            mMatrix.postTranslate(offset(rect.left, rect.right, contentWidth()),
                    offset(rect.top, rect.bottom, contentHeight()));
        }
        setImageMatrix(mMatrix);
    }

    /**
     * Shift for one axis of the mapped span [start, end] in a content size: 50..250 in 400 fits,
     * giving (400 - 200) / 2 - 50 = 50; 20..620 moves by -20; -300..300 moves by 100; -100..500
     * needs 0.
     */
    private static float offset(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }
}
