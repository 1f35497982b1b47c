// Stand-in for the AMap location SDK's listener: receives each position the stand-in client reports.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
