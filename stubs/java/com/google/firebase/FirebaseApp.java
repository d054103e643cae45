// Stand-in for Firebase's FirebaseApp: holds the application context the stand-in FirebaseMessaging keeps
// its token with. Nothing initialises it on its own: call initializeApp(context) first.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static final String TAG = "FirebaseApp";

    private static FirebaseApp sDefault = null;
    private final Context mContext;

    private FirebaseApp(Context context) {
        mContext = context.getApplicationContext();
    }

    /** Makes the default app on the first call; later calls return it. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (sDefault == null) sDefault = new FirebaseApp(context);
        return sDefault;
    }

    public static synchronized FirebaseApp getInstance() {
        if (sDefault == null) throw new IllegalStateException("Default FirebaseApp is not initialized: call FirebaseApp.initializeApp(Context) first");
        return sDefault;
    }

    public Context getApplicationContext() {
        return mContext;
    }
}
