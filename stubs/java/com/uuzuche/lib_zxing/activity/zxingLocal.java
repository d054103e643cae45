// Stand-in for the zxing module's zxingLocal: the app language (a two-letter code) kept in preferences.
package com.uuzuche.lib_zxing.activity;

import android.content.Context;

import java.util.Locale;

public class zxingLocal {
    private static final String TAG = "zxingLocal";
    private static final String ePrefName = "zxingLocal";
    private static final String eLanguageKey = "language";

    /** The saved code, else the device's language; never null. */
    public static String getLanguage(Context context) {
        String code = context.getSharedPreferences(ePrefName, Context.MODE_PRIVATE).getString(eLanguageKey, null);
        return code != null ? code : Locale.getDefault().getLanguage();
    }

    public static void setLanguage(Context context, String language) {
        context.getSharedPreferences(ePrefName, Context.MODE_PRIVATE).edit().putString(eLanguageKey, language).apply();
    }
}
