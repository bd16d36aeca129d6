// Stand-in for AMap's CameraUpdate (a renderer): a new centre and/or a zoom step or level.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final float zoomBy;
    /** The zoom level to take, NaN to keep the current one. */
    final float zoomTo;

    CameraUpdate(LatLng target, float zoomBy) {
        this(target, zoomBy, Float.NaN);
    }

    CameraUpdate(LatLng target, float zoomBy, float zoomTo) {
        this.target = target;
        this.zoomBy = zoomBy;
        this.zoomTo = zoomTo;
    }
}
