// Stand-in for AMap's AMap: the state of the stand-in map view (MapView). It keeps the markers and the
// camera position, draws each marker as a dot, and reports a tap as the LatLng under the finger, on the
// shared map plane (lxmap.lxMapPlane).
package com.amap.api.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import lxmap.lxMapPlane;

public final class AMap {
    private static final String TAG = "AMap";

    public static final String CHINESE = "zh_cn";
    public static final String ENGLISH = "en";

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private final MapView mView;
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<>();
    private final lxMapPlane mPlane;
    CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private OnMapClickListener mClickListener = null;

    AMap(MapView view) {
        mView = view;
        mPlane = new lxMapPlane(view);
    }

    /** The stand-in map has no labels, so there is nothing to translate. */
    public void setMapLanguage(String language) {
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mClickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(mView, options);
        mMarkers.add(m);
        mView.invalidate();
        return m;
    }

    public void moveCamera(CameraUpdate update) {
        mCamera = update.mPosition;
        mView.invalidate();
    }

    //////////////////////////////////////////////////////////////////////////
    void draw(Canvas canvas) {
        for (Marker m : mMarkers) {
            LatLng p = m.getPosition();
            mPlane.drawMarker(canvas, mCamera.target.latitude, mCamera.target.longitude, mCamera.zoom,
                    p.latitude, p.longitude, m.isInfoWindowShown());
        }
    }

    /** A touch on the map view; a tap calls the map-click listener. */
    void touch(MotionEvent e) {
        double[] ll = mPlane.tapAt(e, mCamera.target.latitude, mCamera.target.longitude, mCamera.zoom);
        if (ll != null && mClickListener != null) mClickListener.onMapClick(new LatLng(ll[0], ll[1]));
    }
}
