/*
 * Drives the app's live tab under Robolectric against the test cloud and the seeded cameras:
 * watching over the relay, over the camera's own Wi-Fi and after a 4G wake-up command, then full
 * screen, photos, recordings, the phone-call wake-up and the files button. Each test starts the
 * app and adds a camera, and most go through watchLive before they check views, toasts, saved
 * files or the commands the cloud recorded. The dash camera's photos and recordings are written on
 * the phone from the shown frames. For 4G cameras the test instead expects server commands: 505
 * for a photo, 500 for a recording and 999 for a wake-up.
 */
package com.ralrira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.activity.ActivityDL;
import com.activity.ActivityHome;
import com.activity.AppTestBase;
import com.ixviVan.lxIpc;
import com.wellebex.mykj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/** The Live tab (FrgmMainLiveview): live video, full screen, photo, recording, the wake-up call, the files button. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest extends AppTestBase {
    /** A seeded 4G camera on the carrier mqdigi, asleep (stubs/server/data/cameras.json). */
    private static final String IMEI_ASLEEP = "869012345678935", PWD_ASLEEP = "246810";

    @Test
    public void watchTheDashCameraOverTheRelay() throws Exception {
        startApp();
        ActivityHome home = addCamera(IMEI_DASH, PWD_DASH);
        tab(home, R.id.ActMainBarDevBtn);
        // Before watching, the reconnect control is offered on the device tab.
        assertTrue(home.findViewById(R.id.ActStPlayReconnect).isShown());
        watchLive(home);
        String online = app.getString(R.string.HAddDev_OnLine) + ":1";
        // The rate must contain a nonzero digit just before kB/s and be followed by the online
        // label with ":1", so "12.5kB/s" passes while "0kB/s" or "0.0kB/s" fails.
        assertTrue(until(() -> text(home, R.id.ActStPlayKBPSText).matches(".*[1-9][0-9.]*kB/s\\s+" + online)));
        // A black sample means no frame was drawn into the video view.
        assertNotEquals("the frame is drawn", Color.BLACK, shownPixel(home));
        assertEquals("Relay", ActivityHome.CurIpc.mBoard.getCntModel(app));
    }

    @Test
    public void watchTheDashCameraOnItsOwnWiFi() throws Exception {
        phoneOnCameraWifi();
        startApp();
        ActivityHome home = addCamera(IMEI_DASH, PWD_DASH);
        watchLive(home);
        assertNotEquals(Color.BLACK, shownPixel(home));
        // Joined over the camera's Wi-Fi, the connection mode reads LAN instead of Relay.
        assertTrue(until(() -> "LAN".equals(ActivityHome.CurIpc.mBoard.getCntModel(app))));
    }

    @Test
    public void watchThe4GCameraAfterItsWakeUpCommand() throws Exception {
        startApp();
        ActivityHome home = addCamera(IMEI_4G, PWD_4G);
        watchLive(home);
        // The wake-up command 999 has to be sent both as a server command and as an MQTT SMS
        // parameter.
        assertTrue(until(() -> cloud.commands(IMEI_4G).contains("sendServerCmd:999")
                && cloud.commands(IMEI_4G).contains("sendMQTTSMSParam:999")));
        assertNotEquals(Color.BLACK, shownPixel(home));
    }

    @Test
    public void aCameraThatDoesNotAnswerEndsInTheCodesMessages() throws Exception {
        int closed;
        // Port 0 asks the system for a free port, and closing the socket at once leaves a port
        // with nothing listening, so the relay cannot be reached.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        // Stored before startApp, so the relay port is already set when the app starts.
        prefs().edit().putString("relay_port", "" + closed).commit();
        startApp();
        ActivityHome home = addCamera(IMEI_DASH, PWD_DASH);
        tab(home, R.id.ActMainBarDevBtn);
        home.findViewById(R.id.ActStPlayReconnect).performClick();
        assertTrue(until(() -> app.getString(R.string.ShowMsg_PhoneWakeupTip).equals(promptText())));
        dialog().findViewById(R.id.lxDialogPromptCommitBtn).performClick();
        // The second prompt comes after the wake-up prompt is confirmed, because this camera has
        // no SIM number to call.
        assertEquals("the dash camera has no SIM number", app.getString(R.string.lu_setting_need_mobile_tip), promptText());
        dialog().findViewById(R.id.lxDialogPromptCommitBtn).performClick();
        assertTrue("play is offered again after the last attempt", until(() -> home.findViewById(R.id.ActStPlayReconnect).isShown()));
        // After the last attempt the connection state is back to 0.
        assertEquals(0, ActivityHome.CurIpc.CntState());
    }

    @Test
    public void fullScreenTurnsToLandscapeAndBack() throws Exception {
        startApp();
        ActivityHome home = addCamera(IMEI_DASH, PWD_DASH);
        watchLive(home);
        // Waits for the top bar's right button, which has to be shown before it can be clicked.
        assertTrue(until(() -> home.findViewById(R.id.ActStPlayTopView).findViewById(R.id.btn_right_img).isShown()));
        clickTop(home, false);
        rotate();
        assertTrue(home.findViewById(R.id.rl_land_top).isShown());
        assertTrue(home.findViewById(R.id.ActStPlayHPicBtn).isShown());
        // In landscape both bottom bars are GONE and the landscape top bar and photo button are
        // shown.
        assertEquals(View.GONE, home.findViewById(R.id.ActStPlayBotyView).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.ActMainBotmView).getVisibility());
        // Taps cycle the bars: the first shows them all, the second hides the right tool column
        // and the landscape top bar, and the third shows them again.
        tapVideo(home);
        assertTrue("a tap shows all bars", home.findViewById(R.id.ActStPlayTopView).isShown());
        tapVideo(home);
        assertEquals("the next hides them", View.GONE, home.findViewById(R.id.ll_right_tool).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.rl_land_top).getVisibility());
        tapVideo(home);
        assertTrue(home.findViewById(R.id.ll_right_tool).isShown());
        // The landscape back button followed by a rotation restores the portrait bars and hides
        // the landscape top bar.
        home.findViewById(R.id.btn_land_back).performClick();
        rotate();
        assertTrue(home.findViewById(R.id.ActStPlayBotyView).isShown());
        assertTrue(home.findViewById(R.id.ActMainBotmView).isShown());
        assertEquals(View.GONE, home.findViewById(R.id.rl_land_top).getVisibility());
    }

    @Test
    public void aPhotoOfTheDashCameraSavesTheShownFrame() throws Exception {
        startApp();
        ActivityHome home = addCamera(IMEI_DASH, PWD_DASH);
        watchLive(home);
        home.findViewById(R.id.ll_snap_btn).performClick();
        assertTrue(toasted(app.getString(R.string.ShowMsg_CapturePhotoSuccess)));
        File[] days = new File(lxIpc.LcPicPath).listFiles();
        // Exactly one day folder holding exactly one picture is expected, so a photo left over
        // from earlier in the same storage would fail this.
        assertEquals(1, days.length);
        File[] pics = days[0].listFiles();
        assertEquals(1, pics.length);
        Bitmap b = BitmapFactory.decodeFile(pics[0].getPath());
        // The saved picture keeps the shown frame's size of 320 by 240.
        assertEquals(320, b.getWidth());
        assertEquals(240, b.getHeight());
    }

    @Test
    public void aPhotoOfThe4GCameraIsCommand505() throws Exception {
        startApp();
        ActivityHome home = addCamera(IMEI_4G, PWD_4G);
        tab(home, R.id.ActMainBarDevBtn);
        home.findViewById(R.id.ll_snap_btn).performClick();
        assertTrue(until(() -> toasted(app.getString(R.string.lu_live_did_send_snap))));
        // A 4G photo is not taken on the phone; the 505 command has to go out both as a server
        // command and as an MQTT SMS parameter.
        assertTrue(cloud.commands(IMEI_4G).contains("sendServerCmd:505"));
        assertTrue(cloud.commands(IMEI_4G).contains("sendMQTTSMSParam:505"));
    }

    @Test
    public void recordOnTheDashCamera() throws Exception {
        startApp();
        ActivityHome home = addCamera(IMEI_DASH, PWD_DASH);
        watchLive(home);
        home.findViewById(R.id.ll_record_btn).performClick();
        assertTrue(home.findViewById(R.id.ActStPlayLcRecView).isShown());
        // The recording timer shows hh:mm:ss, and reaching one second means it is counting.
        assertTrue("the running time", until(() -> text(home, R.id.ActStPlayLcRecText).equals("00:00:01")));
        home.findViewById(R.id.ll_record_btn).performClick();
        assertTrue(toasted(app.getString(R.string.ShowMsg_SaveSuccess)));
        assertEquals(View.GONE, home.findViewById(R.id.ActStPlayLcRecView).getVisibility());
        File[] days = new File(lxIpc.LcRecPath).listFiles(File::isDirectory);
        File[] movs = days[0].listFiles((d, n) -> n.endsWith(".mov"));
        assertEquals(1, movs.length);
        try (FileInputStream in = new FileInputStream(movs[0])) {
            // 0xFF 0xD8 is the JPEG start-of-image marker, so the file begins with a JPEG frame.
            assertEquals("the frames, JPEG after JPEG", 0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
        // More than 5000 bytes means more than a trivial amount of frame data was written.
        assertTrue(movs[0].length() > 5 * 1000);
    }

    @Test
    public void recordOnThe4GCameraIsCommand500() throws Exception {
        startApp();
        ActivityHome home = addCamera(IMEI_4G, PWD_4G);
        tab(home, R.id.ActMainBarDevBtn);
        home.findViewById(R.id.ll_record_btn).performClick();
        assertTrue(until(() -> toasted(app.getString(R.string.lu_live_did_send_record))));
        // Only the server-command copy of 500 is checked here.
        assertTrue(cloud.commands(IMEI_4G).contains("sendServerCmd:500"));
    }

    @Test
    public void wakeTheAsleep4GCameraByCallingItsSim() throws Exception {
        startApp();
        ActivityHome home = addCamera(IMEI_ASLEEP, PWD_ASLEEP);
        tab(home, R.id.ActMainBarDevBtn);
        home.findViewById(R.id.ll_snap_btn).performClick();
        assertTrue(until(() -> app.getString(R.string.ShowMsg_PhoneWakeupTip).equals(promptText())));
        // The photo command is still recorded on the server even though the camera is asleep, and
        // then the wake-up call is offered.
        assertTrue("the command waits on the server", cloud.commands(IMEI_ASLEEP).contains("sendServerCmd:505"));
        dialog().findViewById(R.id.lxDialogPromptCommitBtn).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, asked.requestedPermissions[0]);
        // Confirming the prompt only requests CALL_PHONE, so no call intent exists until the
        // permission result arrives.
        assertTrue("no call before the permission", calls().isEmpty());
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // Granting alone is not enough: the result is handed to the activity by hand, the way the
        // system would deliver it.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(until(() -> calls().size() == 1));
        // The call goes to the asleep camera's SIM number.
        assertEquals("tel:13700137000", Objects.toString(calls().get(0).getData()));
    }

    @Test
    public void recordOnTheAsleep4GCameraWithTheCloudDownOffersTheWakeUpCall() throws Exception {
        startApp();
        ActivityHome home = addCamera(IMEI_ASLEEP, PWD_ASLEEP);
        tab(home, R.id.ActMainBarDevBtn);
        // With the cloud stopped before the click, recording still ends in the wake-up prompt.
        cloud.stop();
        home.findViewById(R.id.ll_record_btn).performClick();
        assertTrue(until(() -> app.getString(R.string.ShowMsg_PhoneWakeupTip).equals(promptText())));
    }

    @Test
    public void theFilesButtonOpensTheCardWhileWatching() throws Exception {
        startApp();
        ActivityHome home = addCamera(IMEI_DASH, PWD_DASH);
        tab(home, R.id.ActMainBarDevBtn);
        home.findViewById(R.id.ll_files_btn).performClick();
        // Before watching, the files button only toasts the disconnected message.
        assertEquals(app.getString(R.string.SetUpWiFi_DisConnect), toast());
        watchLive(home);
        home.findViewById(R.id.ll_files_btn).performClick();
        ActivityDL dl = waitFor(ActivityDL.class);
        // Opening the file list leaves the live connection in state 3.
        assertEquals("the connection stays for the files", 3, ActivityHome.CurIpc.CntState());
        assertNotNull(dl.findViewById(R.id.ActDLSelBarView));
    }

    @Test
    public void theFilesButtonOfACameraWithoutCardSaysSo() throws Exception {
        startApp();
        ActivityHome home = addCamera(IMEI_LINGKE, PWD_LINGKE);
        watchLive(home);
        // Waits for frame info from the camera before the click, so the answer about the card
        // comes from that info.
        assertTrue(until(() -> ActivityHome.CurIpc.mFrameInFo != null));
        home.findViewById(R.id.ll_files_btn).performClick();
        assertEquals(app.getString(R.string.SetUpSdCar_OffLine), toast());
        // No file list opens; the home activity stays on top.
        assertTrue(top() instanceof ActivityHome);
    }

    private List<Intent> calls() {
        List<Intent> l = new ArrayList<>();
        // Keeps only the captured outgoing intents whose action is ACTION_CALL.
        for (Intent i : outside) if (Intent.ACTION_CALL.equals(i.getAction())) l.add(i);
        return l;
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private String promptText() {
        // Gives null both when no dialog is open and when the dialog has no tip view.
        TextView tip = dialog() == null ? null : dialog().findViewById(R.id.lxDialogPromptTip);
        return tip == null ? null : tip.getText().toString();
    }

    /** The colour lxGlView draws a quarter down its middle (above the stand-in's moving bar). */
    private static int shownPixel(ActivityHome home) {
        View gl = home.findViewById(R.id.ActStPlayGlView);
        // The view must already be laid out, because a zero width or height makes createBitmap
        // throw IllegalArgumentException.
        Bitmap b = Bitmap.createBitmap(gl.getWidth(), gl.getHeight(), Bitmap.Config.ARGB_8888);
        gl.draw(new Canvas(b));
        // For a 640 by 480 view this samples the pixel at (320, 120).
        return b.getPixel(gl.getWidth() / 2, gl.getHeight() / 4);
    }

    private void tapVideo(ActivityHome home) {
        View gl = home.findViewById(R.id.ActStPlayGlView);
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point form a single tap, and the idle after it
        // lets the resulting bar changes happen before the next assertion.
        gl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        gl.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        idle(50);
    }
}
