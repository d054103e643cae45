// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: the base of the app's push service.
// No push service exists here, so nothing binds to it and onNewToken is never called by the stand-in.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    private static final String TAG = "FirebaseMessagingService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Called with a newly made token. */
    public void onNewToken(String token) {
    }
}
