// Stand-in for AMap's location SDK (a device): a position; 0, 0 when none is known.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation {
    private final double latitude;
    private final double longitude;

    AMapLocation(Location location) {
        latitude = location == null ? 0 : location.getLatitude();
        longitude = location == null ? 0 : location.getLongitude();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
