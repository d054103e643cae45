// Stand-in for Google Maps' SupportMapFragment: an androidx Fragment showing the stand-in map view
// (GoogleMap); getMapAsync's callbacks are called on the main thread once that view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private static final String TAG = "SupportMapFragment";

    private GoogleMap mMap = null;
    private final List<OnMapReadyCallback> mPending = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This map has nothing to load, so it is ready once this view exists; callbacks still
        // arrive later, posted to the main thread, as with Google Maps.
        mMap = new GoogleMap(inflater.getContext());
        for (OnMapReadyCallback cb : mPending) post(cb);
        mPending.clear();
        return mMap.mView;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (mMap == null) mPending.add(callback);
        else post(callback);
    }

    private void post(final OnMapReadyCallback callback) {
        final GoogleMap map = mMap;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
