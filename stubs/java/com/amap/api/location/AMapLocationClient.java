// Stand-in for AMap's location SDK AMapLocationClient: locations from Android's LocationManager. Each
// startLocation gives one answer on the main thread: the newest last-known fix of the providers the
// mode allows, else a single update from the first enabled one, else an error location.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.MapsInitializer;

public class AMapLocationClient {
    private static final String TAG = "AMapLocationClient";

    private final Context mContext;
    private final LocationManager mLocationManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener mListener = null;
    private AMapLocationClientOption mOption = new AMapLocationClientOption();
    private boolean mStarted = false;

    private final LocationListener mUpdate = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(new AMapLocation(location));
        }
    };

    /** Fails unless the privacy text was shown and agreed to (MapsInitializer). */
    public AMapLocationClient(Context context) throws Exception {
        if (!MapsInitializer.isPrivacyAgreed()) throw new Exception("privacy not agreed: call MapsInitializer.updatePrivacyShow/updatePrivacyAgree first");
        mContext = context;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        mOption = option;
    }

    public void startLocation() {
        mStarted = true;
        if (mContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && mContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            post(new AMapLocation(AMapLocation.ERROR_CODE_NO_PERMISSION, "no location permission"));
            return;
        }
        String[] providers = mOption.mMode.providers;
        Location best = null;
        for (String p : providers) {
            Location l = mLocationManager.getLastKnownLocation(p);
            if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
        }
        if (best != null) {
            post(new AMapLocation(best));
            return;
        }
        for (String p : providers) {
            if (mLocationManager.isProviderEnabled(p)) {
                mLocationManager.requestSingleUpdate(p, mUpdate, Looper.getMainLooper());
                return;
            }
        }
        post(new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_LOCATION, "no location provider enabled"));
    }

    public void stopLocation() {
        mStarted = false;
        mLocationManager.removeUpdates(mUpdate);
    }

    /** Stops locating and lets go of the listener. */
    public void onDestroy() {
        stopLocation();
        mListener = null;
    }

    private void post(final AMapLocation location) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                deliver(location);
            }
        });
    }

    /** Answers reaching a stopped client are dropped. */
    private void deliver(AMapLocation location) {
        if (mStarted && mListener != null) mListener.onLocationChanged(location);
    }
}
