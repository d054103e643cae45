// Stand-in for AMap's Marker: a point drawn as a dot by the stand-in map view; with its info window
// shown, its coordinates are written above it.
package com.amap.api.maps.model;

import android.view.View;

public final class Marker {
    private final View mMapView;
    private LatLng mPosition;
    private boolean mInfoShown = false;

    /** Made by AMap.addMarker; mapView is redrawn when the marker changes. */
    public Marker(View mapView, MarkerOptions options) {
        mMapView = mapView;
        mPosition = options.getPosition();
    }

    public void setPosition(LatLng position) {
        mPosition = position;
        mMapView.invalidate();
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void showInfoWindow() {
        mInfoShown = true;
        mMapView.invalidate();
    }

    public boolean isInfoWindowShown() {
        return mInfoShown;
    }
}
