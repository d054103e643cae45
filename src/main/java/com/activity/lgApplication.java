package com.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.util.Log;

import com.ixviVan.lxIpc;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The application: singleton, list of open activities, crash logs. A crash writes its stack as
 * "crash_<time>.txt" into logForder, which ActivityStart offers to mail at the next start.
 */
public class lgApplication extends Application implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "lgApplication";

    private static lgApplication instance = null;
    /** Crash-log folder, ending in a separator. */
    public static String logForder = null;
    /** True while the home screen is in the foreground. */
    public static boolean g_enableProcNotification = false;

    private final List<WeakReference<Activity>> mActList = new ArrayList<WeakReference<Activity>>();
    private Thread.UncaughtExceptionHandler mPrevHandler = null;

    public static lgApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        lxIpc.InitPath(this);
        File dir = new File(getFilesDir(), "log");
        if (!dir.exists()) dir.mkdirs();
        logForder = dir.getAbsolutePath() + File.separator;
        Thread.UncaughtExceptionHandler prev = Thread.getDefaultUncaughtExceptionHandler();
        // Installed once per process; a later instance (tests) takes over the chain's start.
        mPrevHandler = prev instanceof lgApplication ? ((lgApplication) prev).mPrevHandler : prev;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        String name = "crash_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date()) + ".txt";
        try {
            PrintWriter pw = new PrintWriter(new FileWriter(logForder + name));
            pw.println("Time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date()));
            pw.println("Device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                    + " (SDK " + Build.VERSION.SDK_INT + ")");
            pw.println("Thread: " + t.getName());
            e.printStackTrace(pw);
            pw.close();
        } catch (Exception ex) {
            Log.e(TAG, "uncaughtException: log not written " + ex);
        }
        if (mPrevHandler != null) mPrevHandler.uncaughtException(t, e);
    }

    public void addActivity(Activity act) {
        synchronized (mActList) {
            mActList.add(new WeakReference<Activity>(act));
        }
    }

    /** Removes act (and entries of collected activities) from the list and finishes act. */
    public void finishActivity(Activity act) {
        synchronized (mActList) {
            for (int i = mActList.size() - 1; i >= 0; i--) {
                Activity a = mActList.get(i).get();
                if (a == null || a == act) mActList.remove(i);
            }
        }
        if (act != null && !act.isFinishing()) act.finish();
    }

    /** Finishes every registered activity. */
    public void exit() {
        List<WeakReference<Activity>> list;
        synchronized (mActList) {
            list = new ArrayList<WeakReference<Activity>>(mActList);
            mActList.clear();
        }
        for (WeakReference<Activity> r : list) {
            Activity a = r.get();
            if (a != null && !a.isFinishing()) a.finish();
        }
    }
}
