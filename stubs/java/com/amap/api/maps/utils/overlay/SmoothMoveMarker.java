// Stand-in for AMap's SmoothMoveMarker (a renderer's animation): the marker goes straight to the last point when started.
package com.amap.api.maps.utils.overlay;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class SmoothMoveMarker {
    public interface MoveListener {
        void move(double distance);
    }

    private final AMap map;
    private BitmapDescriptor descriptor;
    private List<LatLng> points = new ArrayList<>();
    private Marker marker;
    private MoveListener listener;
    private int totalDuration;

    public SmoothMoveMarker(AMap map) {
        this.map = map;
    }

    public void setDescriptor(BitmapDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    /** The marker is put on the first point. */
    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
        if (marker == null && !points.isEmpty()) {
            marker = map.addMarker(new MarkerOptions().position(points.get(0)).icon(descriptor));
        }
    }

    public void setTotalDuration(int seconds) {
        totalDuration = seconds;
    }

    public void startSmoothMove() {
        if (marker != null && !points.isEmpty()) {
            marker.setPosition(points.get(points.size() - 1));
            if (listener != null) {
                // AMap reports the distance left as the marker moves; here a single 0 follows the
                // jump.
                listener.move(0);
            }
        }
    }

    public Marker getMarker() {
        return marker;
    }

    public void setMoveListener(MoveListener listener) {
        this.listener = listener;
    }
}
