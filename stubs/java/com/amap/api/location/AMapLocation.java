// Stand-in for AMap's location SDK AMapLocation: an android.location.Location plus an error code (0 = a
// fix; the other codes are the stand-in's own) and error text.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    static final int LOCATION_SUCCESS = 0;
    /** No location permission granted. */
    static final int ERROR_CODE_NO_PERMISSION = 12;
    /** No provider enabled, or none could give a fix. */
    static final int ERROR_CODE_FAILURE_LOCATION = 4;

    private final int mErrorCode;
    private final String mErrorInfo;

    AMapLocation(Location fix) {
        super(fix);
        mErrorCode = LOCATION_SUCCESS;
        mErrorInfo = "success";
    }

    AMapLocation(int errorCode, String errorInfo) {
        super("lbs");
        mErrorCode = errorCode;
        mErrorInfo = errorInfo;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorInfo() {
        return mErrorInfo;
    }
}
