// Stand-in for Google Maps' MarkerOptions: the position of a marker to add.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private LatLng mPosition = null;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    /** The stand-in map's markers are not dragged; only a map click moves them (through the caller). */
    public MarkerOptions draggable(boolean draggable) {
        return this;
    }

    public LatLng getPosition() {
        return mPosition;
    }
}
