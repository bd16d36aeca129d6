// Stand-in for AMap's MyLocationStyle (a renderer): how my position would be drawn.
package com.amap.api.maps.model;

public class MyLocationStyle {
    float strokeWidth;
    int radiusFillColor, myLocationType;

    public MyLocationStyle strokeWidth(float width) {
        strokeWidth = width;
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        radiusFillColor = color;
        return this;
    }

    public MyLocationStyle myLocationType(int type) {
        myLocationType = type;
        return this;
    }
}
