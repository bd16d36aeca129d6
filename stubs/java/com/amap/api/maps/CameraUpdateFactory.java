// Stand-in for AMap's CameraUpdateFactory (a renderer): centre and zoom changes for AMap.moveCamera.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    public static CameraUpdate zoomBy(float amount) {
        return new CameraUpdate(null, amount);
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(null, 0, zoom);
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(latLng, 0);
    }

    public static CameraUpdate changeLatLng(LatLng latLng) {
        return new CameraUpdate(latLng, 0);
    }

    /** Centres on the bounds; the padding only matters to a drawn map. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                (bounds.southwest.longitude + bounds.northeast.longitude) / 2), 0);
    }
}
