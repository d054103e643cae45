// Stand-in for Google Maps' GoogleMap: a plain map view with no tiles. It keeps the markers and the camera
// position, draws each marker as a dot, and reports a tap as the LatLng under the finger, on the shared
// map plane (lxmap.lxMapPlane).
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import lxmap.lxMapPlane;

public final class GoogleMap {
    private static final String TAG = "GoogleMap";

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    final View mView;
    private final List<Marker> mMarkers = new ArrayList<>();
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private OnMapClickListener mClickListener = null;

    GoogleMap(Context context) {
        mView = new MapCanvas(context);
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

    public void setOnMapClickListener(OnMapClickListener listener) {
        mClickListener = listener;
    }

    //////////////////////////////////////////////////////////////////////////
    private final class MapCanvas extends View {
        private final lxMapPlane mPlane = new lxMapPlane(this);

        MapCanvas(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Unlike Google Maps, no tiles are drawn; only the markers appear, placed by the
            // camera's target and zoom.
            for (Marker m : mMarkers) {
                LatLng p = m.getPosition();
                mPlane.drawMarker(canvas, mCamera.target.latitude, mCamera.target.longitude, mCamera.zoom,
                        p.latitude, p.longitude, m.isInfoWindowShown());
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            double[] ll = mPlane.tapAt(e, mCamera.target.latitude, mCamera.target.longitude, mCamera.zoom);
            if (ll != null && mClickListener != null) mClickListener.onMapClick(new LatLng(ll[0], ll[1]));
            // Every touch is consumed, but no gesture pans or zooms this map; only moveCamera
            // changes the camera.
            return true;
        }
    }
}
