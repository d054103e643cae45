package com.lgUtil;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.ixviVan.lxIpc;
import com.ixviVan.lxManager;
import com.uuzuche.lib_zxing.activity.zxingLocal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Push service. uploadFCMPushToken tells each cloud server of the cameras in lxManager.IpcList
 * this phone's push token, the app language and which of its cameras push messages:
 * POST &lt;server&gt;/api/uploadFCMPushToken with token, language and imeis (csv of the cameras with
 * IsPushMsg on). A server's list replaces what it had for the token, so a server whose cameras all
 * have push off (or the server of a camera just removed) gets an empty list.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMessagingService";

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        uploadFCMPushToken(getApplicationContext());
    }

    public static void uploadFCMPushToken(Context ctx) {
        uploadFCMPushToken(ctx, null, null);
    }

    /**
     * forbidIMEI/forbidServer: a camera just removed and its server; the camera is left out and its
     * server is told even when no camera of the list uses it any more. Does not block: the token
     * comes back on the main thread and the requests run on a worker thread.
     */
    public static void uploadFCMPushToken(Context ctx, final String forbidIMEI, final String forbidServer) {
        final Context c = ctx.getApplicationContext();
        FirebaseApp.initializeApp(c);
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    Log.w(TAG, "uploadFCMPushToken: no token");
                    return;
                }
                final String token = task.getResult();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        upload(c, token, forbidIMEI, forbidServer);
                    }
                }).start();
            }
        });
    }

    private static void upload(Context c, String token, String forbidIMEI, String forbidServer) {
        Map<String, List<String>> byServer = new LinkedHashMap<>();
        if (!TextUtils.isEmpty(forbidServer)) byServer.put(forbidServer, new ArrayList<String>());
        synchronized (lxManager.IpcList) {
            for (lxIpc ipc : lxManager.IpcList) {
                String server = ipc.getServerAddr();
                List<String> imeis = byServer.get(server);
                if (imeis == null) byServer.put(server, imeis = new ArrayList<>());
                if (ipc.IsPushMsg && !ipc.getIMEI().equals(forbidIMEI)) imeis.add(ipc.getIMEI());
            }
        }
        String language = zxingLocal.getLanguage(c);
        for (Map.Entry<String, List<String>> e : byServer.entrySet()) {
            Map<String, String> p = new LinkedHashMap<>();
            p.put("token", token);
            p.put("language", language);
            p.put("imeis", TextUtils.join(",", e.getValue()));
            String r = HttpRequest.PostSync(e.getKey() + "/api/uploadFCMPushToken", p);
            Log.d(TAG, "uploadFCMPushToken " + e.getKey() + " " + p.get("imeis") + ": " + r);
        }
    }
}
