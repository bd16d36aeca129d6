// Stand-in for AMap's UiSettings (a renderer's controls): keeps the settings, shows no controls.
package com.amap.api.maps;

/**
 * Settings are only stored; AMap's own UiSettings shows or hides the map's controls.
 */
public class UiSettings {
    int logoBottomMargin, zoomPosition;
    boolean scaleControls, compass, myLocationButton, zoomControls;

    public void setLogoBottomMargin(int margin) {
        logoBottomMargin = margin;
    }

    public void setScaleControlsEnabled(boolean enabled) {
        scaleControls = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setZoomPosition(int position) {
        zoomPosition = position;
    }
}
