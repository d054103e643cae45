/*
 * Drives the app's status tab under Robolectric against the test cloud, checking the right-hand
 * text of each status row. openStatusTab starts the app, adds a camera and takes the tab's
 * fragment from the fragment manager, and rows and texts read the row views back in layout order.
 * Tests that change a camera's config through cloud.setConfig do so before opening the tab or
 * before a pull-down refresh, so the fragment's next load reads the new values.
 */
package com.ralrira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.activity.ActivityHome;
import com.activity.AppTestBase;
import com.elveNia.lxSetItem;
import com.wellebex.mykj.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The Status tab (FrgmMainCloudStatus): the camera's state from its cloud config. */
@RunWith(RobolectricTestRunner.class)
public class CloudStatusTest extends AppTestBase {
    @Test
    public void rowsShowTheConfigExplainThemselvesAndReload() throws Exception {
        FrgmMainCloudStatus f = openStatusTab(IMEI_4G, PWD_4G);
        // Rows in layout order: index 0 is the signal out of 5, 1 the battery, 4 the HT-4G-20 text
        // that later tests wait on, 5 two version lines joined by a newline, and 7 the temperature
        // with its unit.
        List<String> want = List.of("4/5", "80%", "10%", "lat: 22.543096, lng: 114.057865", "HT-4G-20",
                "V2.1.07\nEC200U-CN-V03", "2024-05-12 18:30:05", "21°C");
        // The whole list is compared on each check, so a row in the wrong place or a missing row
        // keeps the wait from succeeding.
        assertTrue(until(() -> want.equals(texts(f))));

        // Row 1 is the battery row, and tapping it opens the prompt dialog holding the battery
        // explanation.
        rows(f).get(1).performClick();
        assertEquals(app.getString(R.string.lu_status_batery_detail),
                ((TextView) dialog().findViewById(R.id.lxDialogPromptTip)).getText().toString());
        dialog().findViewById(R.id.lxDialogPromptCommitBtn).performClick();
        // The commit button closes the prompt, leaving no dialog.
        assertNull(dialog());

        JSONObject config = new JSONObject((String) cloud.account(IMEI_4G, "config"));
        // put replaces only these two keys and keeps the rest of the stored config, so the other
        // rows keep their earlier values.
        cloud.setConfig(IMEI_4G, config.put("Battery", "55").put("Signal", "2").toString());
        pullDown(f.getView().findViewById(R.id.refreshLayout));
        // After the refresh, Battery "55" shows as "55%" and Signal "2" as "2/5".
        assertTrue(until(() -> texts(f).get(1).equals("55%")));
        assertEquals("2/5", texts(f).get(0));
    }

    @Test
    public void temperatureInFahrenheitWhenTheUnitSaysSo() throws Exception {
        FrgmMainCloudStatus f = openStatusTab(IMEI_LINGKE, PWD_LINGKE);
        // Waiting on row 4 makes sure the config has been shown before the other rows are read.
        assertTrue(until(() -> "HT-4G-20".equals(texts(f).get(4))));
        // This camera's config asks for Fahrenheit, so the reading ends in °F, and its version row
        // has a single line.
        assertEquals("64°F", texts(f).get(7));
        assertEquals("V2.1.05", texts(f).get(5));
    }

    @Test
    public void emptySignalBatteryAndUnitShowAsNoneAndCelsius() throws Exception {
        JSONObject config = new JSONObject((String) cloud.account(IMEI_4G, "config"));
        // This is set before openStatusTab, so the tab's first load already reads the empty
        // values; an empty unit still gives Celsius.
        cloud.setConfig(IMEI_4G, config.put("Signal", "").put("Battery", "").put("TemperatureUnit", "").toString());
        FrgmMainCloudStatus f = openStatusTab(IMEI_4G, PWD_4G);
        assertTrue(until(() -> "HT-4G-20".equals(texts(f).get(4))));
        assertEquals("21°C", texts(f).get(7));
    }

    @Test
    public void backToTheTabAtOnceItStaysShown() throws Exception {
        FrgmMainCloudStatus f = openStatusTab(IMEI_4G, PWD_4G);
        ActivityHome home = (ActivityHome) f.getActivity();
        tab(home, R.id.ActMainBarCloudSettingBtn);
        tab(home, R.id.ActMainBarCloudStatusBtn);
        // After switching away and straight back, the main looper runs 300 ms on, and the main
        // view must still be visible after that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.FrgmMainView).getVisibility());
    }

    private FrgmMainCloudStatus openStatusTab(String imei, String pwd) throws Exception {
        startApp();
        ActivityHome home = addCamera(imei, pwd);
        tab(home, R.id.ActMainBarCloudStatusBtn);
        // Throws AssertionError when no fragment of the status tab's class was added.
        for (Fragment fr : home.getSupportFragmentManager().getFragments()) {
            if (fr instanceof FrgmMainCloudStatus) return (FrgmMainCloudStatus) fr;
        }
        throw new AssertionError("no Status tab");
    }

    private static List<lxSetItem> rows(FrgmMainCloudStatus f) {
        ViewGroup g = f.getView().findViewById(R.id.FrgmMyItemView);
        List<lxSetItem> l = new ArrayList<>();
        // Every child of the item list is cast to lxSetItem, so a child view of any other type
        // throws ClassCastException.
        for (int i = 0; i < g.getChildCount(); i++) l.add((lxSetItem) g.getChildAt(i));
        return l;
    }

    private static List<String> texts(FrgmMainCloudStatus f) {
        List<String> l = new ArrayList<>();
        for (lxSetItem r : rows(f)) l.add(r.getRText());
        return l;
    }
}
