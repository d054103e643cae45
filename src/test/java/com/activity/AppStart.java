/*
 * Starts the app under Robolectric against local cloud, camera and SMTP servers and saves a PNG of
 * each screen it reaches. These are the launcher, ActivityHome, the privacy prompt if one shows,
 * then each of Home's five bottom-bar tabs. start writes the server addresses to the "lxIpc"
 * preferences before launching, follows the launcher's hand-over and taps the tabs. idle drives
 * the main looper by wall-clock time, and save numbers the pictures in the order they are taken.
 */
package com.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.wellebex.mykj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import lxstub.CameraStub;
import lxstub.CloudStub;
import lxstub.SmtpStub;

/**
 * The program's start under Robolectric (not a test of a job): runs the stand-ins on 127.0.0.1, launches the
 * manifest's launcher ActivityStart, lets it hand over to ActivityHome and writes a PNG of each screen it shows to
 * target/screens/. Run with: mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * A relative path, so it resolves against the working directory the tests run in.
     */
    private final File screens = new File("target/screens");
    /**
     * Prefixes each file 01-, 02-, ..., so the files sort in the order the screens were shown.
     */
    private int shot = 0;

    @Test
    public void start() throws Exception {
        // The cloud and camera servers read their seed data from this one folder. Port 0 lets each
        // pick a free port, which is read back afterwards.
        File data = new File("stubs/server/data");
        CloudStub cloud = CloudStub.start(0, data);
        CameraStub cam = CameraStub.start(0, 0, data);
        SmtpStub smtp = SmtpStub.start(0);
        Application app = RuntimeEnvironment.getApplication();
        // cloud_server and carrier_server both go to the cloud server. The entries are committed
        // before the launcher is built, so the app reads the local addresses from its first start.
        app.getSharedPreferences("lxIpc", Context.MODE_PRIVATE).edit()
                .putString("cloud_server", "http://127.0.0.1:" + cloud.port())
                .putString("carrier_server", "http://127.0.0.1:" + cloud.port())
                .putString("camera_host", "127.0.0.1").putString("camera_port", "" + cam.directPort())
                .putString("relay_host", "127.0.0.1").putString("relay_port", "" + cam.relayPort())
                .putString("smtp_host", "127.0.0.1").putString("smtp_port", "" + smtp.port()).commit();
        screens.mkdirs();

        // The launcher class comes from the manifest's launch intent, so the run follows whatever
        // activity the manifest declares.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<? extends Activity> start = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        save(start.get(), "start");
        Intent next = null;
        // Up to 400 rounds of at least 10 ms, about 4 s. If nothing is started, next stays null
        // and building the next activity fails.
        for (int i = 0; i < 400 && next == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(app).getNextStartedActivity();
        }
        ActivityController<? extends Activity> home = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        idle(1000);
        save(home.get(), "home");
        // Accepting with the positive button closes the prompt, so the tab pictures that follow
        // are not covered by it.
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            save(d.getWindow().getDecorView(), "home-privacy");
            ((android.app.AlertDialog) d).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        }
        // Parallel arrays: tabs[i] is the file name used for the button ids[i].
        String[] tabs = {"cloud", "live", "status", "settings", "my"};
        int[] ids = {R.id.ActMainBarCloudBtn, R.id.ActMainBarDevBtn, R.id.ActMainBarCloudStatusBtn,
                R.id.ActMainBarCloudSettingBtn, R.id.ActMainBarMyBtn};
        for (int i = 0; i < ids.length; i++) {
            // The click goes to the inner view lxVTextBtn_mainView of each bar button, not to the
            // button's root.
            home.get().findViewById(ids[i]).findViewById(R.id.lxVTextBtn_mainView).performClick();
            idle(600);
            save(home.get(), "home-" + tabs[i]);
        }
        // Shuts down in reverse order of start: activity, then SMTP, camera and cloud.
        home.pause().stop().destroy();
        smtp.stop();
        cam.stop();
        cloud.stop();
    }

    /**
     * Wall-clock loop whose condition is checked first, so ms of 0 runs nothing. The 10 ms sleep
     * lets the servers' threads progress between idles.
     */
    private void idle(long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private void save(Activity a, String name) throws Exception {
        save(a.getWindow().getDecorView(), name);
    }

    private void save(View v, String name) throws Exception {
        // A width of 0 means the view was never laid out, and a bitmap cannot be zero-sized. Such
        // a view is skipped, and the counter does not advance.
        if (v.getWidth() == 0) return;
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        // For example, the third saved screen named "home" becomes 03-home.png.
        try (FileOutputStream o = new FileOutputStream(new File(screens, String.format("%02d-%s.png", ++shot, name)))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("screen: " + name);
    }
}
