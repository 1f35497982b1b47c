/*
 * An ImageView that shows an image from a web URL or a local path, and opens ZoomImageActivity on
 * a tap. setImageUrl stores the url and quanId but loads only while the view is attached.
 * onAttachedToWindow replays the stored values, so a url set before attaching, or set before a
 * detach, is loaded when the view is attached. The url is also kept as the view tag, which the
 * touch handler passes on as the zoom target.
 */
package com.ixrovio.widget;

import activity.ixrovio.com.ixrovio.friends.ZoomImageActivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.ixrovio.http.ApplicationController;
import com.ixrovio.util.Utils;

/**
 * 自定义一个特例的 继承与imageView 的图片加载
 */
public class CustomImageView extends ImageView {
    private CustomImageView mCustomImageView;
    private String url;
    private Context mContext;
    /**
     * True between attach and detach; setImageUrl loads nothing while it is false.
     */
    private boolean isAttachedToWindow;
    /**
     * Down position kept across the events of one gesture so the release can measure travel; for
     * example, down at (100,100) and up at (115,108) gives 15 and 8, a tap.
     */
    private float DownX;
    private float DownY;
    private String quanId;

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public CustomImageView(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * A release counts as a tap when horizontal and vertical travel since the down event are both
     * under 20 pixels; a cancel never does. The default touch handling still runs afterwards.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                DownX = event.getX();
                DownY = event.getY();
                Drawable drawable = getDrawable();
                if (drawable != null && drawable.mutate() != null) {
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                float MX = event.getX();
                float MY = event.getY();
                float tx = MX - DownX;
                float ty = MY - DownY;
                float von = 20;
                Drawable drawable2 = getDrawable();
                if (drawable2 != null && drawable2.mutate() != null) {
                    // Clears any color filter on the drawable on both release and cancel.
                    drawable2.mutate().clearColorFilter();
                }
                // 抬起且移动较小时视为点击，打开大图
                if (action == MotionEvent.ACTION_UP && Math.abs(tx) < von && Math.abs(ty) < von) {
                    Intent intent = new Intent(mContext, ZoomImageActivity.class);
                    // The tag is the url set by setImageUrl; if nothing was loaded while attached,
                    // it is null and the URL extra is left out.
                    final Object tag = getTag();
                    if(tag != null){
                        intent.putExtra("URL",tag.toString());
                    }
                    intent.putExtra("QUANID",quanId);
                    mContext.startActivity(intent);
                }
                break;
        }
        return super.onTouchEvent(event);
    }


    @Override
    public void onAttachedToWindow() {
        isAttachedToWindow = true;
        mCustomImageView = this;
        // Reloads with the stored url; if setImageUrl was never called with a non-empty url, this
        // returns at once.
        setImageUrl(url,quanId);
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        isAttachedToWindow = false;
        // Drops the bitmap while off screen; the next attach loads it again from the stored url.
        setImageBitmap(null);//置空
        super.onDetachedFromWindow();
    }

    public void setImageUrl(String url,String quanId) {
        Log.e("====!!!!!!@@!@=====","===url=="+url);
        // Null or empty input returns early and leaves the previously stored url, quanId and image
        // unchanged.
        if (TextUtils.isEmpty(url)) {//如果没有值
            return;//不进行显示
        }
        this.url = url;
        this.quanId = quanId;
        if (isAttachedToWindow) {
            // Any url containing "http" anywhere is loaded through ApplicationController; anything
            // else goes to Utils.getimage, and a null bitmap leaves the current image as it is.
            if(url.indexOf("http") > -1){
                ApplicationController.getInstance().imageLoad(this, url,quanId);
            }else{
                Bitmap bitmap = Utils.getimage(url);
                if(bitmap != null){
                    setImageBitmap(bitmap);
                }
            }
            // Read back by onTouchEvent as the URL extra for ZoomImageActivity.
            setTag(url);//设置该图片地址
        }
    }
}
