// Stand-in for the AMap location SDK's client options: the interval and once flag drive the stand-in client.
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Battery_Saving
    }

    private long mInterval = 2000;
    private boolean mOnceLocation;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    /** Milliseconds between reports; as in the SDK, less than 1000 counts as 1000. */
    public AMapLocationClientOption setInterval(long interval) {
        mInterval = Math.max(interval, 1000);
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean once) {
        mOnceLocation = once;
        return this;
    }

    /** Kept for the caller; offline there is no address lookup, so addresses stay empty. */
    public AMapLocationClientOption setNeedAddress(boolean need) {
        return this;
    }

    public AMapLocationClientOption setWifiActiveScan(boolean scan) {
        return this;
    }

    public AMapLocationClientOption setMockEnable(boolean enable) {
        return this;
    }

    long getInterval() {
        return mInterval;
    }

    boolean isOnceLocation() {
        return mOnceLocation;
    }
}
