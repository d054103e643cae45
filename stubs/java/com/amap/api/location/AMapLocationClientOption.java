// Stand-in for AMap's location SDK AMapLocationClientOption: the locating mode, which picks the providers
// AMapLocationClient asks.
package com.amap.api.location;

import android.location.LocationManager;

public class AMapLocationClientOption {
    public enum AMapLocationMode {
        /** GPS first, then the network. */
        Hight_Accuracy(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER);

        final String[] providers;

        AMapLocationMode(String... providers) {
            this.providers = providers;
        }
    }

    AMapLocationMode mMode = AMapLocationMode.Hight_Accuracy;

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        mMode = mode;
        return this;
    }
}
