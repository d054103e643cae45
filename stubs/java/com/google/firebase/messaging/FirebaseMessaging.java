// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: the push token only. The token is made on
// the first request and kept in preferences ("firebase_messaging", key "token"); no push service exists.
package com.google.firebase.messaging;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseMessaging {
    private static final String TAG = "FirebaseMessaging";
    private static final String ePrefName = "firebase_messaging";
    private static final String eTokenKey = "token";

    private static FirebaseMessaging sInstance = null;
    private final FirebaseApp mApp;

    private FirebaseMessaging(FirebaseApp app) {
        mApp = app;
    }

    /** Needs FirebaseApp.initializeApp(context) first. */
    public static synchronized FirebaseMessaging getInstance() {
        if (sInstance == null) sInstance = new FirebaseMessaging(FirebaseApp.getInstance());
        return sInstance;
    }

    /** A task already complete with this install's token. */
    public synchronized Task<String> getToken() {
        SharedPreferences sp = mApp.getApplicationContext().getSharedPreferences(ePrefName, 0);
        String token = sp.getString(eTokenKey, null);
        if (token == null) {
            token = (UUID.randomUUID().toString() + UUID.randomUUID().toString()).replace("-", "");
            sp.edit().putString(eTokenKey, token).apply();
        }
        return new Task<>(token);
    }
}
