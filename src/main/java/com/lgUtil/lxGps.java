/*
 * Converts coordinates between datums with fixed formulas, returning each result as an lxLoc, a
 * plain mutable latitude/longitude pair. To get from WGS-84 to BD-09, call wgs84ToGcj02 and pass
 * its result to gcj02ToBd09, in that order.
 */
package com.lgUtil;

/**
 * A GPS point and the datum conversions the maps need: cameras report WGS-84; maps of China use
 * GCJ-02 (Google, AMap) or BD-09 (Baidu). Points outside China are left as they are.
 */
public class lxGps {
    private static final String TAG = "lxGps";
    private static final double A = 6378245.0;                  // Krasovsky 1940 semi-major axis
    private static final double EE = 0.00669342162296594323;    // its eccentricity squared
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    public static class lxLoc {
        public double lat;
        public double lon;

        public lxLoc(double lat, double lon) {
            this.lat = lat;
            this.lon = lon;
        }
    }

    public static boolean outOfChina(double lat, double lon) {
        // This is a plain rectangle in degrees, so any point inside the box counts as in China;
        // for example, lat 31.2, lon 121.5 is inside and gets shifted.
        return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    /** WGS-84 to GCJ-02. */
    public static lxLoc wgs84ToGcj02(double lat, double lon) {
        if (outOfChina(lat, lon)) return new lxLoc(lat, lon);
        // The offsets are measured from 105° E, 35° N; the polynomial and sine terms below give
        // the shift before it is turned into degrees.
        double x = lon - 105.0, y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLon = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = lat / 180.0 * Math.PI;
        double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        // The shift is turned into degrees using the local radii of the ellipsoid. Latitude uses
        // the meridian radius A(1-EE)/magic^1.5, and longitude uses the parallel radius
        // A/sqrt(magic)·cos(lat), so the same shift is more degrees of longitude further north.
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new lxLoc(lat + dLat, lon + dLon);
    }

    /** GCJ-02 to BD-09. */
    public static lxLoc gcj02ToBd09(double lat, double lon) {
        double z = Math.sqrt(lon * lon + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
        // The point is treated as polar coordinates: z and theta are nudged, then lat comes back
        // from sin and lon from cos before the fixed offsets are added.
        double theta = Math.atan2(lat, lon) + 0.000003 * Math.cos(lon * X_PI);
        return new lxLoc(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
    }
}
