// Stand-in for AMap's UiSettings. The stand-in map view draws neither a my-location button nor zoom
// controls, so turning them off (as its caller does) leaves nothing to change.
package com.amap.api.maps;

public final class UiSettings {
    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
