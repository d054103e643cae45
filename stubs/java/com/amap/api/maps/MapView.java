// Stand-in for AMap's MapView: a plain View showing the stand-in map (AMap). Taps call AMap's map-click
// listener; the camera is kept across onSaveInstanceState / onCreate.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class MapView extends View {
    private static final String TAG = "MapView";
    private static final String eCameraKey = "MapView.camera";

    private final AMap mMap = new AMap(this);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        return mMap;
    }

    public void onCreate(Bundle savedInstanceState) {
        double[] c = savedInstanceState == null ? null : savedInstanceState.getDoubleArray(eCameraKey);
        if (c != null) mMap.mCamera = new CameraPosition(new LatLng(c[0], c[1]), (float) c[2], 0, 0);
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition p = mMap.mCamera;
        outState.putDoubleArray(eCameraKey, new double[]{p.target.latitude, p.target.longitude, p.zoom});
    }

    /** Nothing of the stand-in map runs while paused, so resuming, pausing and destroying leave it as it is. */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mMap.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        mMap.touch(e);
        return true;
    }
}
