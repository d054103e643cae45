package com.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.activity.setAct.ActQRCorde;
import com.elveNia.lgInputView;
import com.elveNia.lxTopView;
import com.ixviVan.lxIpc;
import com.ixviVan.lxManager;
import com.ralrira.FrgmMainCloud;
import com.ralrira.FrgmMainCloudSetting;
import com.ralrira.FrgmMainCloudStatus;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.wellebex.mykj.R;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import lxstub.CameraStub;
import lxstub.CloudStub;
import lxstub.SmtpStub;

/**
 * The app as a user runs it, for the jobs' tests: the stand-ins run in-process on 127.0.0.1 with the settings pointed
 * at them (as AppStart does), the launcher hands over to ActivityHome, and every activity the app starts is built from
 * the app's own intent and kept on a back stack with its lifecycle (results handed back, ActivityHome singleTask).
 * Intents for other apps (a browser, the chooser, the dialer) are kept in {@link #outside}.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
    /** The seeded cameras (stubs/server/data/cameras.json) and their plain passwords. */
    protected static final String IMEI_4G = "869012345678901", PWD_4G = "123456";
    protected static final String IMEI_LINGKE = "869012345678927", PWD_LINGKE = "654321";
    protected static final String IMEI_DASH = "869012345678919", PWD_DASH = "888888";

    protected CloudStub cloud;
    protected CameraStub cam;
    protected SmtpStub smtp;
    protected Application app;
    protected final List<Intent> outside = new ArrayList<>();
    private final List<Entry> stack = new ArrayList<>();

    private static class Entry {
        ActivityController<? extends Activity> c;
        Intent intent;
        Activity caller;
        boolean forResult;
    }

    @Before
    public void startStandIns() throws Exception {
        newProcess();
        File data = new File("stubs/server/data");
        cloud = CloudStub.start(0, data);
        cam = CameraStub.start(0, 0, data);
        smtp = SmtpStub.start(0);
        app = RuntimeEnvironment.getApplication();
        prefs().edit()
                .putString("cloud_server", "http://127.0.0.1:" + cloud.port())
                .putString("carrier_server", "http://127.0.0.1:" + cloud.port())
                .putString("camera_host", "127.0.0.1").putString("camera_port", "" + cam.directPort())
                .putString("relay_host", "127.0.0.1").putString("relay_port", "" + cam.relayPort())
                .putString("smtp_host", "127.0.0.1").putString("smtp_port", "" + smtp.port()).commit();
    }

    @After
    public void stopStandIns() {
        // requests still under way finish while their screens and the stand-ins are up, not in the next test
        until(() -> Thread.getAllStackTraces().values().stream().noneMatch(st -> java.util.Arrays.stream(st)
                .anyMatch(f -> f.getClassName().startsWith("com.lgUtil.HttpRequest"))));
        for (int i = stack.size() - 1; i >= 0; i--) {
            try {
                stack.get(i).c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
            }
        }
        stack.clear();
        smtp.stop();
        cam.stop();
        cloud.stop();
    }

    /**
     * The app's process-wide fields as a new process starts with them: Robolectric keeps static fields from one test
     * to the next, where each test stands for a fresh start of the app. So do FileProvider's roots (the first test's
     * folders) and EventBus's subscribers (activities of earlier tests).
     */
    private static void newProcess() throws Exception {
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
        ReflectionHelpers.setStaticField(org.greenrobot.eventbus.EventBus.class, "defaultInstance", null);
        ActivityHome.homeActivity = null;
        ActivityHome.CurIpc = null;
        ActivityHome.g_isAddedDev = false;
        ActivityHome.g_isShowErrorPwd = false;
        lxManager.getInstance().mIpc = null;
        lxManager.IpcList.clear();
        lxManager.DidList.clear();
        lxIpc.lxCloudConfigModel.flowInfo = null;
        FrgmMainCloud.gRemovedList.clear();
        ActQRCorde.chargeUrl = "";
        ActQRCorde.isChargeQRCode = false;
        ActivityAddDev.configModel = null;
        ActivityAddDev.defaultAlias = "";
        ReflectionHelpers.setStaticField(FrgmMainCloudSetting.class, "isNeedAutoReload", true);
        ReflectionHelpers.setStaticField(FrgmMainCloudStatus.class, "isNeedAutoReload", true);
    }

    /** The app's settings file (addresses of the stand-ins, the scanner's picture). */
    protected android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("lxIpc", Context.MODE_PRIVATE);
    }

    /** Starts the manifest's launcher, follows it to ActivityHome and accepts the first-run privacy prompt. */
    protected ActivityHome startApp() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(launch, null, false);
        ActivityHome home = waitFor(ActivityHome.class);
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof AlertDialog && d.isShowing()) {
            ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        idle(300);
        return home;
    }

    /** The activity on top of the back stack. */
    protected Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).c.get();
    }

    /** Runs the app (main looper and the stand-ins' threads) for ms milliseconds. */
    protected void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the app until cond holds (20 s at most) and tells whether it did. */
    protected boolean until(BooleanSupplier cond) {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            step();
            if (cond.getAsBoolean()) return true;
        }
        return false;
    }

    /** Runs the app until an activity of cls is on top, and returns it. */
    protected <T extends Activity> T waitFor(Class<T> cls) {
        assertTrue("no " + cls.getSimpleName() + " on top, but " + top(), until(() -> cls.isInstance(top())));
        return cls.cast(top());
    }

    /** The system's back key on the top activity. */
    protected void back() {
        top().onBackPressed();
        step();
    }

    /** Text of the latest toast the app showed. */
    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Whether the app showed a toast with this text. */
    protected boolean toasted(String text) {
        return ShadowToast.showedToast(text);
    }

    /** The dialog on screen, or null. */
    protected Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** Makes the picture the scanner stand-in shows: a QR code of text, made with the app's own CodeUtils. */
    protected void cameraSees(String text) throws Exception {
        Bitmap qr = CodeUtils.createImage(text, 400, 400, null);
        File f = new File(app.getCacheDir(), "capture.png");
        try (FileOutputStream o = new FileOutputStream(f)) {
            qr.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        prefs().edit().putString("capture_picture", f.getAbsolutePath()).commit();
    }

    /** Adds a seeded camera as a user does: "+" on Home, its QR code scanned, the password typed, Submit. */
    protected ActivityHome addCamera(String imei, String pwd) throws Exception {
        cameraSees(imei);
        ActivityHome home = waitFor(ActivityHome.class);
        clickTop(home, true);
        ActivityAddDev add = waitFor(ActivityAddDev.class);
        ((lgInputView) add.findViewById(R.id.ActAddDevPwdIpt)).setText(pwd);
        add.findViewById(R.id.ActAddDevSubmitBtn).performClick();
        home = waitFor(ActivityHome.class);
        loaded(home);
        return home;
    }

    /** Runs the app until Home has loaded the selected camera: its spinner gone and its settings read from the cloud. */
    protected void loaded(ActivityHome home) {
        assertTrue("Home still loading", until(() -> {
            Dialog hud = ReflectionHelpers.getField(home, "hudDialog");
            return (hud == null || !hud.isShowing()) && !(Boolean) ReflectionHelpers.getField(home, "isLoadingSetting");
        }));
    }

    /** Taps a tab of Home's bottom bar (R.id.ActMainBarCloudBtn, ...). */
    protected void tab(ActivityHome home, int barBtn) {
        home.findViewById(barBtn).findViewById(R.id.lxVTextBtn_mainView).performClick();
        idle(300);
    }

    /** Clicks the left or right button (image or text, whichever shows) of the top bar shown in a. */
    protected static void clickTop(Activity a, boolean left) {
        View t = firstShown(a.getWindow().getDecorView(), lxTopView.class, top -> true);
        assertNotNull("no top bar shown", t);
        View img = t.findViewById(left ? R.id.btn_left_img : R.id.btn_right_img);
        (img.getVisibility() == View.VISIBLE ? img : t.findViewById(left ? R.id.btn_left_text : R.id.btn_right_text)).performClick();
    }

    /** The first view of type cls under v that is shown and matches, or null. */
    protected static <T extends View> T firstShown(View v, Class<T> cls, Predicate<T> match) {
        if (cls.isInstance(v) && v.isShown() && match.test(cls.cast(v))) return cls.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = firstShown(((ViewGroup) v).getChildAt(i), cls, match);
            if (t != null) return t;
        }
        return null;
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idle();
        settle();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Closes finished activities (handing back their results) and opens what the app started. */
    private void settle() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Entry e = stack.get(i);
            if (!e.c.get().isFinishing()) continue;
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            if (wasTop) e.c.pause();
            if (e.forResult && e.caller != null) {
                ShadowActivity s = shadowOf(e.c.get());
                shadowOf(e.caller).receiveResult(e.intent, s.getResultCode(), s.getResultIntent());
            }
            if (wasTop && !stack.isEmpty()) stack.get(stack.size() - 1).c.restart().resume();
            e.c.stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            Activity caller = top();
            boolean forResult = false;
            if (caller != null) {
                ShadowActivity.IntentForResult r = shadowOf(caller).peekNextStartedActivityForResult();
                if (r != null && r.intent == next) {
                    shadowOf(caller).getNextStartedActivityForResult();
                    forResult = true;
                }
            }
            open(next, caller, forResult);
        }
    }

    private void open(Intent it, Activity caller, boolean forResult) {
        if (it.getComponent() == null || !it.getComponent().getPackageName().equals(app.getPackageName())) {
            outside.add(it);
            return;
        }
        Class<? extends Activity> cls;
        try {
            cls = Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        for (int i = 0; i < stack.size(); i++) {
            Entry e = stack.get(i);
            if (e.c.get().getClass() == cls && singleTask(cls)) {
                Activity a = top();
                if (a != e.c.get()) stack.get(stack.size() - 1).c.pause();
                while (stack.size() > i + 1) stack.remove(stack.size() - 1).c.stop().destroy();
                e.c.newIntent(it);
                if (a != e.c.get()) e.c.restart().resume();
                return;
            }
        }
        Entry e = new Entry();
        e.intent = it;
        e.caller = caller;
        e.forResult = forResult;
        if (caller != null) stack.get(stack.size() - 1).c.pause();
        e.c = Robolectric.buildActivity(cls, it).setup();
        stack.add(e);
        if (caller != null && !caller.isFinishing()) stack.get(stack.size() - 2).c.stop();
    }

    private boolean singleTask(Class<? extends Activity> cls) {
        try {
            ActivityInfo info = app.getPackageManager().getActivityInfo(
                    new android.content.ComponentName(app, cls), 0);
            return info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
        } catch (Exception e) {
            return false;
        }
    }

    /** Opens the Live tab and taps play; returns once the camera's frames show (the connecting view gone). */
    protected void watchLive(ActivityHome home) {
        tab(home, R.id.ActMainBarDevBtn);
        home.findViewById(R.id.ActStPlayReconnect).performClick();
        assertTrue("no live video", until(() -> home.findViewById(R.id.ActStPlayCntView).getVisibility() == View.GONE));
    }

    /** Turns the screen as the top activity asked (setRequestedOrientation), as the system does: a configuration change. */
    protected void rotate() {
        int o = top().getRequestedOrientation();
        boolean land = o == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || o == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        RuntimeEnvironment.setQualifiers(land ? "+land" : "+port");
        stack.get(stack.size() - 1).c.configurationChange();
        step();
    }

    /**
     * Pulls v (a pull-to-refresh layout) down with a finger, lets go and draws the screen for 600 ms: the layout
     * calls its listener at the end of its spinner's view animation, which runs only as frames are drawn.
     */
    protected void pullDown(View v) {
        ShadowView.setUseRealViewAnimations(true);
        try {
            long t = SystemClock.uptimeMillis();
            float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
            for (int i = 1; i <= 10; i++) {
                v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, 10 + y * i / 10, 0));
            }
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, 10 + y, 0));
            View root = v.getRootView();
            Canvas screen = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
            Object ai = ReflectionHelpers.getField(root, "mAttachInfo");
            for (int i = 0; i < 30; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                ReflectionHelpers.setField(ai, "mDrawingTime", SystemClock.uptimeMillis());
                root.draw(screen);
            }
        } finally {
            ShadowView.setUseRealViewAnimations(false);
        }
    }

    /** Starts the manifest's launcher and follows it to ActivityHome, leaving its first-run privacy prompt open. */
    protected ActivityHome launchApp() {
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null, false);
        return waitFor(ActivityHome.class);
    }

    /** Taps a text shown in a as a user does: the nearest clickable view holding it (a row, a tab, a button). */
    protected void tapText(Activity a, String text) {
        View v = shownText(a.getWindow().getDecorView(), text);
        assertNotNull("\"" + text + "\" not shown", v);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        step();
    }

    /** The view showing this text under v, or null. */
    protected static View shownText(View v, String text) {
        return firstShown(v, TextView.class, t -> text.contentEquals(t.getText()));
    }

    /** A finger drawn across v from its middle by (dx, dy) pixels in 300 ms (a swipe, a pull), then 1 s of the app's time. */
    protected void swipe(View v, float dx, float dy) {
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        step();
    }

    /** The phone joins a camera's own Wi-Fi: Android's Wi-Fi service gives it the address 192.168.1.23. */
    protected void phoneOnCameraWifi() throws Exception {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("192.168.1.23"));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
    }
}
