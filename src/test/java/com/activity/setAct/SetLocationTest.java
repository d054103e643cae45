/*
 * The tests set a camera's position from the Status tab. openPosition adds the camera and clicks
 * the fourth row of the status list, which opens ActSetLocation, or ActSetChinaLocation under the
 * "zh" qualifier. A test picks a point either by tapping the map or with the locate button fed
 * from a faked last GPS fix. It then saves with the top bar button and reads the saved config JSON
 * from the cloud account. For the dash camera the save is refused with a toast, and its config
 * stays the same.
 */
package com.activity.setAct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.activity.ActivityHome;
import com.activity.AppTestBase;
import com.ralrira.FrgmMainCloudStatus;
import com.wellebex.mykj.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Locale;

/** Setting a camera's location from the Status tab's Position row (ActSetLocation, ActSetChinaLocation). */
@RunWith(RobolectricTestRunner.class)
public class SetLocationTest extends AppTestBase {
    @Test
    public void tapOnTheMapSaved() throws Exception {
        openPosition(IMEI_4G, PWD_4G);
        ActSetLocation a = waitFor(ActSetLocation.class);
        // The idle lets the map fragment lay out before its width and height are used.
        idle(100);
        View map = a.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        // The tap lands 100 px right of the map's centre at the same height.
        tap(map, map.getWidth() / 2f + 100, map.getHeight() / 2f);
        clickTop(a, false);
        assertTrue(until(() -> toasted(app.getString(R.string.ShowMsg_SaveSuccess))));
        waitFor(ActivityHome.class);

        // 100 px east of the centre covers 100 / (256 · density · 65536) of the world's 360°. With
        // density 1 that is about 0.002146°, giving about 114.060011.
        double lng = 114.057865 + 100 / (256 * map.getResources().getDisplayMetrics().density * 65536) * 360;
        JSONObject config = new JSONObject((String) cloud.account(IMEI_4G, "config"));
        // A purely horizontal tap leaves the latitude at 22.543096.
        assertEquals("22.543096", config.getString("Latitude"));
        // Locale.ENGLISH keeps a dot as the decimal separator, and "%06f" prints six decimals,
        // matching the stored string.
        assertEquals(String.format(Locale.ENGLISH, "%06f", lng), config.getString("Longitude"));
    }

    @Test
    @Config(qualifiers = "zh")
    public void locateMeOnTheChinaMapSaved() throws Exception {
        // phoneIsAt fakes the GPS fix. The locate button must move the point there, so the save
        // stores 22.600000 and 114.100000.
        phoneIsAt(22.6, 114.1);
        openPosition(IMEI_4G, PWD_4G);
        ActSetChinaLocation a = waitFor(ActSetChinaLocation.class);
        a.findViewById(R.id.location_imgview).performClick();
        idle(100);
        clickTop(a, false);
        assertTrue(until(() -> toasted(app.getString(R.string.ShowMsg_SaveSuccess))));

        JSONObject config = new JSONObject((String) cloud.account(IMEI_4G, "config"));
        assertEquals("22.600000", config.getString("Latitude"));
        assertEquals("114.100000", config.getString("Longitude"));
    }

    @Test
    public void locateMeOnTheMapAtTheFirstPress() throws Exception {
        phoneIsAt(22.6, 114.1);
        openPosition(IMEI_4G, PWD_4G);
        ActSetLocation a = waitFor(ActSetLocation.class);
        idle(100);
        // A single press of the locate button must be enough here, before any map tap.
        a.findViewById(R.id.location_imgview).performClick();
        idle(100);
        clickTop(a, false);
        assertTrue(until(() -> toasted(app.getString(R.string.ShowMsg_SaveSuccess))));
        assertEquals("22.600000", new JSONObject((String) cloud.account(IMEI_4G, "config")).getString("Latitude"));
    }

    @Test
    @Config(qualifiers = "zh")
    public void closingTheChinaMapStopsLocating() throws Exception {
        // Permission is granted but no fix is set, so the locate click has to register for
        // updates. Exactly one listener is expected, and none once the screen is closed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        openPosition(IMEI_4G, PWD_4G);
        ActSetChinaLocation a = waitFor(ActSetChinaLocation.class);
        a.findViewById(R.id.location_imgview).performClick();
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
        back();
        waitFor(ActivityHome.class);
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void cameraWithoutPhoneNumberGetsTheMessage() throws Exception {
        openPosition(IMEI_DASH, PWD_DASH);
        ActSetLocation a = waitFor(ActSetLocation.class);
        // The config before the attempt is kept to prove the refused save changes nothing.
        String before = (String) cloud.account(IMEI_DASH, "config");
        idle(100);
        View map = a.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        tap(map, map.getWidth() / 2f + 100, map.getHeight() / 2f);
        clickTop(a, false);
        // Idles 300 ms for the toast to appear. The screen must stay on top.
        idle(300);
        assertEquals(app.getString(R.string.lu_setting_need_mobile_tip), toast());
        assertEquals(a, top());
        assertEquals(before, (String) cloud.account(IMEI_DASH, "config"));
    }

    /** Adds the camera, opens the Status tab and taps its Position row. */
    private void openPosition(String imei, String pwd) throws Exception {
        startApp();
        ActivityHome home = addCamera(imei, pwd);
        tab(home, R.id.ActMainBarCloudStatusBtn);
        // Searches the fragments for the status page. Its Position row is child index 3, the
        // fourth, of that page's item view.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof FrgmMainCloudStatus) {
                ((ViewGroup) f.getView().findViewById(R.id.FrgmMyItemView)).getChildAt(3).performClick();
            }
        }
        idle(100);
    }

    /** Location permission granted and the phone's last GPS fix at lat, lng. */
    private void phoneIsAt(double lat, double lng) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        // The fix becomes the GPS provider's last known location, which the locate button reads.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    private static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // DOWN and UP fall at the same view coordinates 50 ms apart. No idle follows, so callers
        // idle or act next.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
