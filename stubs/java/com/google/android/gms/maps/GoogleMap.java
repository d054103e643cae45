// Stand-in for Google Maps' GoogleMap: a plain map view with no tiles. It keeps the markers and the camera
// position, draws each marker as a dot, and reports a tap as the LatLng under the finger. Projection:
// Web Mercator, 256 dp per world at zoom 0, doubling with each zoom level, camera target at the centre.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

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

    private final class MapCanvas extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int mTouchSlop;
        private float mDownX, mDownY;

        MapCanvas(Context context) {
            super(context);
            setBackgroundColor(0xFFE8E6DF);
            mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            double world = worldPx(), cx = mercX(mCamera.target.longitude), cy = mercY(mCamera.target.latitude);
            float r = 8 * getResources().getDisplayMetrics().density;
            mPaint.setTextSize(2 * r);
            for (Marker m : mMarkers) {
                LatLng p = m.getPosition();
                float x = (float) ((mercX(p.longitude) - cx) * world + getWidth() / 2.0);
                float y = (float) ((mercY(p.latitude) - cy) * world + getHeight() / 2.0);
                mPaint.setColor(Color.RED);
                canvas.drawCircle(x, y, r, mPaint);
                if (m.isInfoWindowShown()) {
                    mPaint.setColor(Color.BLACK);
                    String s = String.format(Locale.ENGLISH, "%.6f, %.6f", p.latitude, p.longitude);
                    canvas.drawText(s, x - mPaint.measureText(s) / 2, y - 2 * r, mPaint);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                mDownX = e.getX();
                mDownY = e.getY();
            } else if (e.getActionMasked() == MotionEvent.ACTION_UP
                    && Math.hypot(e.getX() - mDownX, e.getY() - mDownY) < mTouchSlop && mClickListener != null) {
                double world = worldPx();
                double wx = mercX(mCamera.target.longitude) + (e.getX() - getWidth() / 2.0) / world;
                double wy = mercY(mCamera.target.latitude) + (e.getY() - getHeight() / 2.0) / world;
                mClickListener.onMapClick(new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy)))), wx * 360 - 180));
            }
            return true;
        }
    }
}
