// Stand-in for the AMap location SDK's client: reports the position Android's LocationManager holds, on the main looper.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener mListener;
    private AMapLocationClientOption mOption = new AMapLocationClientOption();
    private boolean mStarted;

    private final Runnable mPoll = new Runnable() {
        @Override
        public void run() {
            if (!mStarted) {
                return;
            }
            if (mOption.isOnceLocation()) {
                mStarted = false;
            } else {
                mHandler.postDelayed(this, mOption.getInterval());
            }
            AMapLocation location = locate();
            if (mListener != null) {
                mListener.onLocationChanged(location);
            }
        }
    };

    public AMapLocationClient(Context context) {
        mContext = context;
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        mOption = option;
    }

    /** Reports at once, then every interval (or only once) until stopLocation. */
    public void startLocation() {
        mHandler.removeCallbacks(mPoll);
        mStarted = true;
        mHandler.post(mPoll);
    }

    public void stopLocation() {
        mStarted = false;
        mHandler.removeCallbacks(mPoll);
    }

    /** The newest last-known fix over all providers; error 12 without permission, 13 with no fix. */
    private AMapLocation locate() {
        // Only last-known fixes are read, and no provider is asked for a new position; the SDK
        // client works out a fresh location itself.
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        SecurityException denied = null;
        if (manager != null) {
            for (String provider : manager.getAllProviders()) {
                try {
                    Location fix = manager.getLastKnownLocation(provider);
                    if (fix != null && (best == null || fix.getTime() > best.getTime())) {
                        best = fix;
                    }
                } catch (SecurityException e) {
                    denied = e;
                }
            }
        }
        if (best != null) {
            return new AMapLocation(best);
        }
        if (denied != null) {
            return new AMapLocation(12, "location permission missing: " + denied.getMessage());
        }
        return new AMapLocation(13, "no position known: no provider holds a fix");
    }
}
