// Stand-in for AMap's location SDK (a device): the position callback.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
