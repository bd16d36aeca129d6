// Stand-in for AMap's SpatialRelationUtil (a renderer's helper): the point of a line nearest to a given point.
package com.amap.api.maps.utils;

import android.util.Pair;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public class SpatialRelationUtil {
    /** The index and value of the point of `points` nearest to `point` (plain degrees, fine for a short line). */
    public static Pair<Integer, LatLng> calShortestDistancePoint(List<LatLng> points, LatLng point) {
        int best = 0;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < points.size(); i++) {
            double dLat = points.get(i).latitude - point.latitude, dLng = points.get(i).longitude - point.longitude;
            double distance = dLat * dLat + dLng * dLng;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        return new Pair<>(best, points.get(best));
    }
}
