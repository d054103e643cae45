/*
 * Tests the dash camera's settings screen against the fake camera cam. openSettings adds the
 * camera once per test, opens its live video, calls onRecInFoBtn to start the screen, and waits
 * until the menu rows leave their loading text. Each test then works rows by label through row,
 * answers the dialogs they open with choose, type or commit, and checks both the row text and the
 * value cam reports as stored. The fields home and lostLink carry state into openSettings: home
 * lets a second call reuse the running app, and lostLink drops the link just before the screen
 * opens.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elveNia.lgInputView;
import com.elveNia.lxSetItem;
import com.ralrira.FrgmMainLiveview;
import com.wellebex.mykj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The dash camera's settings (ActivitySetting), started as its code expects: while the camera is connected and its
 * video open, through FrgmMainLiveview.onRecInFoBtn, which hands it the extras it reads.
 */
@RunWith(RobolectricTestRunner.class)
public class DashCamSettingsTest extends AppTestBase {
    /**
     * Key under which the fake camera holds this camera's settings and files; IMEI_DASH is what
     * the camera is added with.
     */
    private static final String DID = "LXCD-208830-BFJTD";
    /**
     * Set on the first openSettings call and reused by later calls in the same test.
     */
    private ActivityHome home;
    /**
     * When true, openSettings disconnects the current camera right after asking for the settings
     * screen.
     */
    private boolean lostLink;

    @Test
    public void theMenuIsReadAndAChoiceReachesTheCamera() throws Exception {
        ActivitySetting set = openSettings();
        assertEquals("1080P", row(set, R.string.SetSdCar_VRecRes).getRText());
        assertEquals("MIDDLE", row(set, R.string.SetAlarm_Gsensor).getRText());
        row(set, R.string.SetAlarm_Gsensor).performClick();
        choose("HIGH");
        assertEquals("HIGH", row(set, R.string.SetAlarm_Gsensor).getRText());
        // The G-sensor choice is stored on the camera as a number: HIGH reads back as 3 here, the
        // closed option as 0, and MIDDLE after a restore as 2.
        assertTrue(until(() -> Long.valueOf(3).equals(cam.setting(DID, "GSENSOR"))));

        // Leaving and reopening makes the screen read the menu again, so HIGH must come from the
        // camera rather than the row's old text.
        back();
        set = openSettings();
        assertEquals("read back from the camera", "HIGH", row(set, R.string.SetAlarm_Gsensor).getRText());
    }

    @Test
    public void changeTheWiFiPassword() throws Exception {
        ActivitySetting set = openSettings();
        assertTrue("the camera's info, Wi-Fi details with it, is in",
                until(() -> "V1.0.3".equals(row(set, R.string.SetUpLText_FirmwareVersion).getRText())));
        row(set, R.string.lgDTitle_ChangeWiFiPwd).performClick();
        // A five-letter password is refused with its toast, and the camera keeps its password.
        type("short", "short");
        assertEquals(app.getString(R.string.ShowMsg_Iptlt8Word), toast());
        assertEquals("12345678", cam.setting(DID, "apPwd"));
        type("roadtrip2024", "roadtrip2024");
        assertTrue(until(() -> toasted(app.getString(R.string.ShowMsg_SaveSuccess))));
        assertEquals("roadtrip2024", cam.setting(DID, "apPwd"));

        // After cam.hang the camera stops answering. Once five seconds of main-looper time pass,
        // the dialog must be gone and the save-failure toast shown.
        cam.hang(DID);
        row(set, R.string.lgDTitle_ChangeWiFiPwd).performClick();
        type("roadtrip2025", "roadtrip2025");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull("no answer in 5 s ends the wait", dialog());
        assertEquals(app.getString(R.string.ShowMsg_SaveFail), toast());
    }

    @Test
    public void formatTheCard() throws Exception {
        ActivitySetting set = openSettings();
        row(set, R.string.SetUpBtn_SdCarFormat).performClick();
        commit(R.string.lgDPrompt_MakeSureFormatSdCar);
        assertTrue(until(() -> toasted(app.getString(R.string.ShowMsg_SdCarFormatSuccess))));
        // Formatting must empty all four file types the camera keeps, numbered 1 to 4. The row's
        // value is then re-read to end with the card's size.
        for (int type = 1; type <= 4; type++) assertTrue(cam.files(DID, type).isEmpty());
        assertTrue(until(() -> row(set, R.string.SetUpBtn_SdCarFormat).getRText().endsWith(": 30436MB")));
    }

    @Test
    public void restoreTheFactorySettings() throws Exception {
        ActivitySetting set = openSettings();
        // The G-sensor is first set to the closed option (0 on the camera) so that restoring has
        // something to undo.
        row(set, R.string.SetAlarm_Gsensor).performClick();
        choose(app.getString(R.string.SetUpList_Close));
        assertTrue(until(() -> Long.valueOf(0).equals(cam.setting(DID, "GSENSOR"))));
        row(set, R.string.SetUpBtn_RestoreSetting).performClick();
        commit(R.string.lgDPrompt_MakeSureRestoreSet);
        assertTrue(until(() -> toasted(app.getString(R.string.ShowMsg_RestoreSetSuccess))));
        assertEquals(2L, cam.setting(DID, "GSENSOR"));
        assertTrue("the menu read again", until(() -> "MIDDLE".equals(row(set, R.string.SetAlarm_Gsensor).getRText())));
        assertEquals("V1.0.3", row(set, R.string.SetUpLText_FirmwareVersion).getRText());
        assertTrue(row(set, R.string.SetUpBtn_SdCarFormat).getRText().endsWith("MB"));
    }

    @Test
    public void theValuesStayWhenTheScreenTurns() throws Exception {
        ActivitySetting set = openSettings();
        assertTrue(until(() -> "V1.0.3".equals(row(set, R.string.SetUpLText_FirmwareVersion).getRText())));
        // After rotate the values are checked without any wait, so they must already be on the
        // recreated screen.
        rotate();
        assertEquals("MIDDLE", row(set, R.string.SetAlarm_Gsensor).getRText());
        assertEquals("V1.0.3", row(set, R.string.SetUpLText_FirmwareVersion).getRText());
        assertTrue(row(set, R.string.SetUpBtn_SdCarFormat).getRText().endsWith("MB"));
    }

    @Test
    public void aLinkLostAsTheScreenOpensIsMadeAgain() throws Exception {
        lostLink = true;
        ActivitySetting set = openSettings();
        // The state check expects 3 right after the screen opens. The firmware row filling in
        // shows the info was read over the new link.
        assertEquals(3, ActivityHome.CurIpc.CntState());
        assertTrue(until(() -> "V1.0.3".equals(row(set, R.string.SetUpLText_FirmwareVersion).getRText())));
    }

    @Test
    public void updateTheFirmwareWithItsProgress() throws Exception {
        ActivitySetting set = openSettings();
        lxSetItem fw = row(set, R.string.SetUpLText_FirmwareVersion);
        assertTrue(until(() -> "V1.0.3".equals(fw.getRText())));
        // The row marks a newer version. Confirming the upgrade prompt shows an overlay whose bar
        // must pass half-way while the downloading text shows, and then a prompt with the done
        // text.
        assertTrue("a new version is marked", fw.getNew());
        fw.performClick();
        commit(R.string.lgDPrompt_HasUpgrade);
        assertTrue(set.findViewById(R.id.ActSettingUpgradeBgView).isShown());
        ProgressBar bar = set.findViewById(R.id.ActSettingUpgradeProBar);
        assertTrue(until(() -> bar.getProgress() >= 50));
        assertEquals(app.getString(R.string.ActSetUpdate_DlIng), ((TextView) set.findViewById(R.id.ActSettingUpgradeText)).getText().toString());
        assertTrue(until(() -> app.getString(R.string.ActSetUpdate_DlEd).equals(promptText())));
        // Confirming the final prompt returns to home, where the Live tab must show its reconnect
        // button and connecting text.
        dialog().findViewById(R.id.lxDialogPromptCommitBtn).performClick();
        waitFor(ActivityHome.class);
        assertTrue("the Live tab starts over", until(() -> home.findViewById(R.id.ActStPlayReconnect).isShown()));
        assertEquals(app.getString(R.string.lu_live_connect_device), ((TextView) home.findViewById(R.id.ActStPlayCntTipText)).getText().toString());
    }

    /** The dash camera added and watched on the Live tab, then its settings opened as the Live tab's code does. */
    private ActivitySetting openSettings() throws Exception {
        if (home == null) {
            startApp();
            home = addCamera(IMEI_DASH, PWD_DASH);
            watchLive(home);
        }
        // The zoom button in the live view's top bar is used as the sign that video is open.
        // onRecInFoBtn is then called directly on the Live fragment, found by its class-name tag.
        View zoom = home.findViewById(R.id.ActStPlayTopView).findViewById(R.id.btn_right_img);
        assertTrue("the video is open", until(zoom::isShown));
        ((FrgmMainLiveview) home.getSupportFragmentManager().findFragmentByTag(FrgmMainLiveview.class.getName())).onRecInFoBtn();
        if (lostLink) ActivityHome.CurIpc.DisConnect();   // the link drops before the screen opens
        ActivitySetting set = waitFor(ActivitySetting.class);
        // Each poll looks the row up again and waits until its value is no longer the loading
        // text.
        assertTrue("the camera's menu is read", until(() -> row(set, R.string.SetAlarm_Gsensor) != null
                && !row(set, R.string.SetAlarm_Gsensor).getRText().equals(app.getString(R.string.ShowMsg_Loading))));
        return set;
    }

    /**
     * Searches only the direct children of SettingItemView, each cast to lxSetItem, comparing left
     * labels. Returns null when no row has the label, which callers polling with until depend on.
     */
    private lxSetItem row(ActivitySetting set, int label) {
        ViewGroup items = set.findViewById(R.id.SettingItemView);
        for (int i = 0; i < items.getChildCount(); i++) {
            lxSetItem it = (lxSetItem) items.getChildAt(i);
            if (it.getLText().equals(app.getString(label))) return it;
        }
        return null;
    }

    /**
     * Clicks every list item equal to option, then idles so the choice is handled. An option not
     * in the list clicks nothing.
     */
    private void choose(String option) {
        ListView lv = dialog().findViewById(R.id.lxDialogChoseListView);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            if (option.equals(lv.getAdapter().getItem(i))) lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
        }
        idle(100);
    }

    /**
     * Fills the new password and its repeat, commits, and idles briefly; the caller checks the
     * result.
     */
    private void type(String pwd, String again) {
        ((lgInputView) dialog().findViewById(R.id.lxDialogInputEdit0)).setText(pwd);
        ((lgInputView) dialog().findViewById(R.id.lxDialogInputEdit1)).setText(again);
        dialog().findViewById(R.id.lxDialogInputCommitBtn).performClick();
        idle(100);
    }

    /**
     * Returns null when no dialog is shown or it has no prompt tip, so it can be polled.
     */
    private String promptText() {
        TextView tip = dialog() == null ? null : dialog().findViewById(R.id.lxDialogPromptTip);
        return tip == null ? null : tip.getText().toString();
    }

    /**
     * Checks that the prompt shown is the expected one before confirming it.
     */
    private void commit(int prompt) {
        assertEquals(app.getString(prompt), promptText());
        dialog().findViewById(R.id.lxDialogPromptCommitBtn).performClick();
        idle(100);
    }
}
