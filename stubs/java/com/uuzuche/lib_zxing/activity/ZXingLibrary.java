// Stand-in for com.uuzuche.lib_zxing (android-zxingLibrary) ZXingLibrary: keeps the screen size that
// CaptureActivity sizes its scan frame from.
package com.uuzuche.lib_zxing.activity;

import android.content.Context;
import android.util.DisplayMetrics;

public class ZXingLibrary {
    private static final String TAG = "ZXingLibrary";

    static int sScreenW = 0;
    static int sScreenH = 0;

    public static void initDisplayOpinion(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        sScreenW = dm.widthPixels;
        sScreenH = dm.heightPixels;
    }
}
