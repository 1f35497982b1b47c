// Stand-in for the AMap location SDK's result: a Location plus error code/info; address fields are empty offline.
package com.amap.api.location;

import android.location.Location;
import android.location.LocationManager;

public class AMapLocation extends Location {
    private int mErrorCode;
    private String mErrorInfo = "success";

    /** A fix taken from Android's LocationManager. */
    AMapLocation(Location fix) {
        super(fix);
    }

    /** A failed attempt: no position, only the reason. */
    AMapLocation(int errorCode, String errorInfo) {
        super("lbs");
        mErrorCode = errorCode;
        mErrorInfo = errorInfo;
    }

    /** 0 on success. */
    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorInfo() {
        return mErrorInfo;
    }

    /** 1 for a satellite fix, 5 for a network fix, 0 when there is none (the SDK's numbering). */
    public int getLocationType() {
        if (mErrorCode != 0) {
            return 0;
        }
        return LocationManager.GPS_PROVIDER.equals(getProvider()) ? 1 : 5;
    }

    // No reverse geocoding offline: the address parts are empty strings, never null.
    public String getAddress() {
        return "";
    }

    public String getCountry() {
        return "";
    }

    public String getProvince() {
        return "";
    }

    public String getCity() {
        return "";
    }

    public String getDistrict() {
        return "";
    }

    public String getRoad() {
        return "";
    }

    public String getCityCode() {
        return "";
    }

    public String getAdCode() {
        return "";
    }
}
