// Stand-in for AMap's MapsInitializer: records the user's privacy consent, without which
// AMapLocationClient cannot be created (as with the SDK).
package com.amap.api.maps;

import android.content.Context;

public final class MapsInitializer {
    private static final String TAG = "MapsInitializer";

    private static boolean sPrivacyShown = false;
    private static boolean sPrivacyAgreed = false;

    /** isContains: the privacy text names the map SDK; isShow: it was shown to the user. */
    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        sPrivacyShown = isContains && isShow;
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        sPrivacyAgreed = isAgree;
    }

    /** True once the privacy text was shown and agreed to. */
    public static boolean isPrivacyAgreed() {
        return sPrivacyShown && sPrivacyAgreed;
    }
}
