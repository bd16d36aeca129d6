// Stand-in for AMap's Polyline (a renderer): a line's points and whether it is shown.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private List<LatLng> points;
    private final BitmapDescriptor texture;
    private final float width;
    private final int color;
    private boolean visible = true;

    public Polyline(PolylineOptions options) {
        points = new ArrayList<>(options.points);
        texture = options.texture;
        width = options.width;
        color = options.color;
    }

    /** A copy, as the SDK hands out. */
    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
