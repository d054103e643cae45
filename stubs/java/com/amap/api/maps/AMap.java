// Stand-in for AMap's AMap: the state of the stand-in map view (MapView). It keeps the markers and the
// camera position, draws each marker as a dot, and reports a tap as the LatLng under the finger.
// Projection: Web Mercator, 256 dp per world at zoom 0, doubling with each zoom level, camera target at
// the view's centre.
package com.amap.api.maps;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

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
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private OnMapClickListener mClickListener = null;

    AMap(MapView view) {
        mView = view;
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
    private double worldPx() {
        return 256 * mView.getResources().getDisplayMetrics().density * Math.pow(2, mCamera.zoom);
    }

    private static double mercX(double lng) {
        return (lng + 180) / 360;
    }

    private static double mercY(double lat) {
        double s = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    void draw(Canvas canvas) {
        double world = worldPx(), cx = mercX(mCamera.target.longitude), cy = mercY(mCamera.target.latitude);
        float r = 8 * mView.getResources().getDisplayMetrics().density;
        mPaint.setTextSize(2 * r);
        for (Marker m : mMarkers) {
            LatLng p = m.getPosition();
            float x = (float) ((mercX(p.longitude) - cx) * world + mView.getWidth() / 2.0);
            float y = (float) ((mercY(p.latitude) - cy) * world + mView.getHeight() / 2.0);
            mPaint.setColor(Color.RED);
            canvas.drawCircle(x, y, r, mPaint);
            if (m.isInfoWindowShown()) {
                mPaint.setColor(Color.BLACK);
                String s = String.format(Locale.ENGLISH, "%.6f, %.6f", p.latitude, p.longitude);
                canvas.drawText(s, x - mPaint.measureText(s) / 2, y - 2 * r, mPaint);
            }
        }
    }

    /** A tap at view pixel (x, y). */
    void click(float x, float y) {
        if (mClickListener == null) return;
        double world = worldPx();
        double wx = mercX(mCamera.target.longitude) + (x - mView.getWidth() / 2.0) / world;
        double wy = mercY(mCamera.target.latitude) + (y - mView.getHeight() / 2.0) / world;
        mClickListener.onMapClick(new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy)))), wx * 360 - 180));
    }
}
