/*
 * The tests exercise the settings activities against a CameraStub served from a local data folder.
 * setUp points the "lxIpc" preferences at the stub's direct port and connects, so each screen
 * built by open reads lxManager's current lxIpc. A test changes one setting through its row or
 * dialog. reopen then waits for the screen to finish, destroys that connection, connects again and
 * builds the screen anew, so the value read back comes from the camera. tearDown destroys and
 * clears the current connection before stopping the stub.
 */
package com.activity.setAct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.elveNia.lgInputView;
import com.elveNia.lxSetItem;
import com.ixviVan.lxIpc;
import com.ixviVan.lxManager;
import com.lgUtil.MD5Util;
import com.wellebex.mykj.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Instant;
import java.util.Date;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import lxstub.CameraStub;

/**
 * The old settings screens, each started with the dash camera connected as lxManager's current device: a change
 * made the way a user makes it reaches the camera stand-in, and a new connection reads it back into the reopened
 * screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SetActTest {
    /**
     * A new stub is started for every test, and its direct port is read back after start.
     */
    private CameraStub cam;

    @Before
    public void setUp() throws Exception {
        cam = CameraStub.start(0, 0, new File("stubs/server/data"));
        // commit writes the preferences synchronously, so the host and port are in place before
        // connect builds the lxIpc.
        RuntimeEnvironment.getApplication().getSharedPreferences("lxIpc", Context.MODE_PRIVATE).edit()
                .putString("camera_host", "127.0.0.1").putString("camera_port", "" + cam.directPort()).commit();
        // Connecting here makes every test start with settings already read.
        connect();
    }

    @After
    public void tearDown() {
        lxManager.getInstance().mIpc.Destroy(RuntimeEnvironment.getApplication());
        // Clearing the field keeps a destroyed connection from being lxManager's device in the
        // next test.
        lxManager.getInstance().mIpc = null;
        cam.stop();
    }

    /** The dash camera, logged in over Wi-Fi with its settings read, as lxManager's current device. */
    private lxIpc connect() {
        // The password goes in as MD5D of the plain text, the same way CameraTest builds it.
        lxIpc ipc = new lxIpc(RuntimeEnvironment.getApplication(), "LXCD-208830-BFJTD", "869012345678919",
                MD5Util.MD5D("888888"), "Family car", null, null, false);
        ipc.Connect(1, 0);
        // Waiting for Mode to reach at least 0 makes connect return only once the Wi-Fi settings
        // have been read; until fails the test after 10 s.
        until(() -> ipc.mWiFiCfg.Mode >= 0);
        // The assignment makes the new connection the one every settings screen reads.
        return lxManager.getInstance().mIpc = ipc;
    }

    /**
     * setup() runs the activity through create, start and resume, so the screen has read the
     * current lxIpc before the test touches it.
     */
    private static <T extends Activity> T open(Class<T> c) { return Robolectric.buildActivity(c).setup().get(); }

    /** Waits for the screen to finish on the camera's answer, then reopens it on a new connection. */
    private <T extends Activity> T reopen(Activity a, Class<T> c) {
        // Each screen closes itself once the camera answers. Waiting for that means the change has
        // reached the stub before the connection is destroyed.
        until(a::isFinishing);
        lxManager.getInstance().mIpc.Destroy(RuntimeEnvironment.getApplication());
        connect();
        return open(c);
    }

    private static void until(BooleanSupplier b) {
        // Polls with a 10 second deadline. Each round idles the main looper so posted callbacks
        // run, then sleeps 10 ms to give the connection's threads time.
        for (long end = System.currentTimeMillis() + 10000; !b.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    private static lxSetItem row(Activity a, int id) { return a.findViewById(id); }

    private static void choose(String label) {
        // Searches the latest dialog's list for items equal to the label and clicks each match.
        // getView with no old view builds the row passed with the click.
        ListView lv = ShadowDialog.getLatestDialog().findViewById(R.id.lxDialogChoseListView);
        for (int i = 0; i < lv.getCount(); i++)
            if (label.equals(lv.getItemAtPosition(i))) lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
    }

    private static void commit(String input) {
        Dialog d = ShadowDialog.getLatestDialog();
        // With text, it fills the input dialog's first field and presses its commit button. With
        // null, it presses the prompt's commit button instead.
        if (input != null) ((lgInputView) d.findViewById(R.id.lxDialogInputEdit0)).setText(input);
        d.findViewById(input != null ? R.id.lxDialogInputCommitBtn : R.id.lxDialogPromptCommitBtn).performClick();
    }

    @Test
    public void timeZoneSaved() {
        ActTime a = open(ActTime.class);
        // The stub's starting zone is GMT+08:00, which is checked before the change.
        assertEquals("GMT+08:00", row(a, R.id.ActTimeTzone).getRText());
        row(a, R.id.ActTimeTzone).performClick();
        choose("GMT+05:30");
        // Nothing is sent until Save is pressed, and reopen then reads the zone back.
        a.findViewById(R.id.ActTimeSaveBtn).performClick();
        assertEquals("GMT+05:30", row(reopen(a, ActTime.class), R.id.ActTimeTzone).getRText());
    }

    @Test
    public void appTimeSentFromAHalfHourZoneInSummerTime() {
        TimeZone before = TimeZone.getDefault();
        TimeZone zone = TimeZone.getTimeZone("America/St_Johns");
        // Either zone works as long as it is in summer time now. St. John's observes it in the
        // northern summer and Adelaide in the southern one, and both have a half-hour offset.
        if (!zone.inDaylightTime(new Date())) zone = TimeZone.getTimeZone("Australia/Adelaide");
        // The app reads the JVM's default zone. The finally block restores it so later tests keep
        // their own.
        TimeZone.setDefault(zone);
        try {
            ActTime a = open(ActTime.class);
            a.findViewById(R.id.ActTimeAppTimeBtn).performClick();
            until(a::isFinishing);
            lxIpc.Time t = lxManager.getInstance().mIpc.mTime;
            // Utc must be within 60 seconds of the current epoch second.
            assertEquals(Instant.now().getEpochSecond(), t.Utc, 60);
            // tZone is the raw offset in hours without the summer hour. For example, -12600000 /
            // 3600000f = -3.5 for St. John's; Adelaide gives 9.5. The summer hour is carried
            // separately as isSummer = 1.
            assertEquals(zone.getRawOffset() / 3600000f, t.tZone, 0);
            assertEquals(1, t.isSummer);
        } finally {
            TimeZone.setDefault(before);
        }
    }

    @Test
    public void motionLevelChosen() {
        ActAlarm a = open(ActAlarm.class);
        // getLeveStr turns keys into the labels the row and dialog show, so the comparisons use
        // displayed text.
        String high = lxIpc.Alarm.getLeveStr(a, "HIGH");
        assertEquals(lxIpc.Alarm.getLeveStr(a, "LOW"), row(a, R.id.ActAlarmMotion).getRText());
        row(a, R.id.ActAlarmMotion).performClick();
        // Choosing the level sends it directly; there is no save button, and reopen waits for the
        // screen to finish.
        choose(high);
        assertEquals(high, row(reopen(a, ActAlarm.class), R.id.ActAlarmMotion).getRText());
    }

    @Test
    public void audioRecordingSwitchedOff() {
        ActSdCar a = open(ActSdCar.class);
        assertTrue(row(a, R.id.ActSdCarAudioRec).getOnOff());
        // One click on the switch row both toggles the setting and sends it.
        row(a, R.id.ActSdCarAudioRec).performClick();
        assertFalse(row(reopen(a, ActSdCar.class), R.id.ActSdCarAudioRec).getOnOff());
    }

    @Test
    public void wdrSwitchedOff() {
        ActOther a = open(ActOther.class);
        assertTrue(row(a, R.id.ActOtherWdr).getOnOff());
        row(a, R.id.ActOtherWdr).performClick();
        assertFalse(row(reopen(a, ActOther.class), R.id.ActOtherWdr).getOnOff());
    }

    @Test
    public void factoryResetRestoresSettings() {
        // WDR is turned off first, so a restore to 1 after the reset is visible.
        lxManager.getInstance().mIpc.setWdr(false);
        until(() -> lxManager.getInstance().mIpc.mExtern.Wdr == 0);
        ActDevInFo a = open(ActDevInFo.class);
        assertEquals("LXCD-208830-BFJTD", row(a, R.id.ActDevInFoDid).getRText());
        // The IP row shows the host stored in the preferences.
        assertEquals("127.0.0.1", row(a, R.id.ActDevInFoIpaddr).getRText());
        a.findViewById(R.id.ActDevInFoResetBtn).performClick();
        commit(null);
        // The value is read through lxManager's new connection after reopen, not from the screen.
        reopen(a, ActDevInFo.class);
        assertEquals(1, lxManager.getInstance().mIpc.mExtern.Wdr);
    }

    @Test
    public void simPhoneNumberChanged() {
        Act4GWiFi a = open(Act4GWiFi.class);
        // The stub's SSID being shown proves the screen loaded before the phone number is changed.
        assertEquals("CAM-BFJTD", row(a, R.id.ActWiFiSsid).getRText());
        row(a, R.id.Act4GPhone).performClick();
        commit("13912345678");
        assertEquals("13912345678", row(reopen(a, Act4GWiFi.class), R.id.Act4GPhone).getRText());
    }

    @Test
    public void stationModeSwitchedBackToAccessPoint() {
        // Station mode (1) is set first, so the switch starts on.
        lxManager.getInstance().mIpc.SetWiFiMode(1);
        until(() -> lxManager.getInstance().mIpc.mWiFiCfg.Mode == 1);
        ActWiFi a = open(ActWiFi.class);
        assertTrue(row(a, R.id.WiFiCnfigModle).getOnOff());
        row(a, R.id.WiFiCnfigModle).performClick();
        commit(null);
        // The mode must reach 0 in lxIpc before the test closes the screen itself. After that,
        // reopen's wait on isFinishing passes at once.
        until(() -> lxManager.getInstance().mIpc.mWiFiCfg.Mode == 0);
        a.finish();
        ActWiFi b = reopen(a, ActWiFi.class);
        assertFalse(row(b, R.id.WiFiCnfigModle).getOnOff());
        // In access point mode the screen shows its AP title.
        assertEquals(View.VISIBLE, b.findViewById(R.id.WiFiApTitle).getVisibility());
    }
}
