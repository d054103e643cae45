/*
 * Drives the Settings tab and its sub-screens as a user does, then checks the server's side: the
 * config JSON kept for the camera, its account fields and the commands it logged. settingsOf opens
 * the tab once the device ID and mobile rows show loaded values. choose and type answer the
 * chooser and input dialogs; saveFrom and saveAndSync save, confirm the sync prompt and wait for
 * the success toast, which every server-side check depends on. Two cameras are used, so the same
 * sync is seen logged under different command names for each.
 */
package com.ralrira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.ActivityHome;
import com.activity.AppTestBase;
import com.activity.setAct.ActAPNConfig;
import com.activity.setAct.ActEmailSetting;
import com.activity.setAct.ActFTPSetting;
import com.activity.setAct.ActSuntekSchedu;
import com.elveNia.lgInputView;
import com.elveNia.lxSetItem;
import com.elveNia.lxTopView;
import com.wellebex.mykj.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** The Settings tab (FrgmMainCloudSetting) and its sub-screens, driven from the tab as a user does. */
@RunWith(RobolectricTestRunner.class)
public class CloudSettingsTest extends AppTestBase {
    private ActivityHome home;

    @Test
    public void choiceSavedAndSyncedOverMqtt() throws Exception {
        settingsOf(IMEI_4G, PWD_4G);
        row(home, R.string.lu_setting_basic_delay).performClick();
        // The chooser's label is shown on the row, but the config stores another value: "5 min" is
        // saved as "5" under Delay.
        choose("5 min");
        assertEquals("5 min", row(home, R.string.lu_setting_basic_delay).getRText());
        saveAndSync();
        assertEquals("5", config(IMEI_4G).getString("Delay"));
        // For the 4G camera the sync is logged under two command names, both with 602.
        assertTrue(cloud.commands(IMEI_4G).contains("sendServerCmd:602"));
        assertTrue(cloud.commands(IMEI_4G).contains("sendMQTTSMSParam:602"));
    }

    @Test
    public void choiceSyncedThroughTheCarrierSmsApi() throws Exception {
        settingsOf(IMEI_LINGKE, PWD_LINGKE);
        row(home, R.string.lu_setting_basic_sensitivity).performClick();
        choose("Low");
        saveAndSync();
        // For this camera "Low" is stored as Sensivity "0", and the sync is logged as a single
        // lingke/sms command with 602.
        assertEquals("0", config(IMEI_LINGKE).getString("Sensivity"));
        assertTrue(cloud.commands(IMEI_LINGKE).contains("lingke/sms:602"));
    }

    @Test
    public void typedPhoneNumberSurvivesAnotherChoiceAndIsSaved() throws Exception {
        settingsOf(IMEI_4G, PWD_4G);
        row(home, R.string.lu_setting_apn_country_mobile).performClick();
        type("13911112222");
        row(home, R.string.lu_setting_apn_country_code).performClick();
        type("852");
        // A later choice must not reset the typed rows; both typed values reach the account
        // fields, the mobile also reaches the config, and "High" becomes Sensivity "2".
        row(home, R.string.lu_setting_basic_sensitivity).performClick();
        choose("High");
        assertEquals("13911112222", row(home, R.string.lu_setting_apn_country_mobile).getRText());
        assertEquals("852", row(home, R.string.lu_setting_apn_country_code).getRText());
        saveAndSync();
        assertEquals("13911112222", cloud.account(IMEI_4G, "mobile"));
        assertEquals("852", cloud.account(IMEI_4G, "countryCode"));
        assertEquals("13911112222", config(IMEI_4G).getString("Mobile"));
        assertEquals("2", config(IMEI_4G).getString("Sensivity"));
    }

    @Test
    public void scheduleFromTheTimePickers() throws Exception {
        settingsOf(IMEI_4G, PWD_4G);
        row(home, R.string.lu_setting_advanced_schedule).performClick();
        ActSuntekSchedu sch = waitFor(ActSuntekSchedu.class);
        row(sch, R.string.lu_setting_advanced_schedule_start).performClick();
        TimePickerDialog picker = (TimePickerDialog) dialog();
        // Only the start is changed, so the end 17:30:00 comes from the camera's existing
        // schedule; the row joins both as "07:45:00 - 17:30:00" while the config packs them as
        // "074500-173000".
        picker.updateTime(7, 45);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("07:45:00", row(sch, R.string.lu_setting_advanced_schedule_start).getRText());
        saveFrom(sch);
        assertEquals("07:45:00 - 17:30:00", row(home, R.string.lu_setting_advanced_schedule).getRText());
        assertEquals("074500-173000", config(IMEI_4G).getString("Schecule"));
    }

    @Test
    public void emailUploadWrittenIntoTheConfig() throws Exception {
        settingsOf(IMEI_4G, PWD_4G);
        row(home, R.string.lu_setting_cellular_upload_email).performClick();
        ActEmailSetting mail = waitFor(ActEmailSetting.class);
        row(mail, R.string.lu_setting_email_select_server).performClick();
        // Picking the preset fills the server and port, so only the receiver needs typing.
        choose("Provider");
        row(mail, R.string.lu_setting_email_receiver).performClick();
        type("ranger@example.org");
        saveFrom(mail);
        JSONObject cfg = config(IMEI_4G);
        assertEquals("mailservice.provider.example", cfg.getString("FileUploadEmailServer"));
        assertEquals("8587", cfg.getString("FileUploadEmailPort"));
        assertEquals("ranger@example.org", cfg.getString("FileUploadEmailReceiver"));
    }

    @Test
    public void emailPresetSavedWhenOnlyTheReceiverIsTyped() throws Exception {
        settingsOf(IMEI_4G, PWD_4G);
        row(home, R.string.lu_setting_cellular_upload_email).performClick();
        ActEmailSetting mail = waitFor(ActEmailSetting.class);
        // The server chooser is never opened, yet the preset's server and port must still be
        // saved.
        row(mail, R.string.lu_setting_email_receiver).performClick();
        type("ranger@example.org");
        saveFrom(mail);
        assertEquals("mailservice.provider.example", config(IMEI_4G).getString("FileUploadEmailServer"));
        assertEquals("8587", config(IMEI_4G).getString("FileUploadEmailPort"));
    }

    @Test
    public void ftpUploadLabelledAsFtpAndWrittenIntoTheConfig() throws Exception {
        settingsOf(IMEI_4G, PWD_4G);
        row(home, R.string.lu_setting_cellular_upload_ftp).performClick();
        ActFTPSetting ftp = waitFor(ActFTPSetting.class);
        assertEquals(ftp.getString(R.string.lu_setting_cellular_upload_ftp), title(ftp));
        int[] rows = {R.string.lu_setting_ftp_server, R.string.lu_setting_ftp_port, R.string.lu_setting_ftp_username,
                R.string.lu_setting_ftp_pwd, R.string.lu_setting_ftp_path};
        String[] typed = {"ftp.example.net", "2121", "ranger", "s3cret", "/traps/oak"};
        for (int i = 0; i < rows.length; i++) {
            row(ftp, rows[i]).performClick();
            // Each input dialog must be titled with the label of the row that opened it.
            assertEquals(ftp.getString(rows[i]), ((TextView) dialog().findViewById(R.id.lxDialogInputTitle)).getText().toString());
            type(typed[i]);
        }
        saveFrom(ftp);
        JSONObject cfg = config(IMEI_4G);
        String[] dps = {"FileUploadFTPServer", "FileUploadFTPPort", "FileUploadFTPPUsername", "FileUploadFTPPwd", "FileUploadFTPPath"};
        // The i-th typed value must land under the i-th DP name.
        for (int i = 0; i < dps.length; i++) assertEquals(typed[i], cfg.getString(dps[i]));
    }

    @Test
    public void apnSettingsShown() throws Exception {
        settingsOf(IMEI_4G, PWD_4G);
        row(home, R.string.lu_setting_config_apn).performClick();
        ActAPNConfig apn = waitFor(ActAPNConfig.class);
        assertEquals("cmnet", ((lxSetItem) apn.findViewById(R.id.APNServer)).getRText());
    }

    @Test
    public void formatSendsCommand503() throws Exception {
        settingsOf(IMEI_4G, PWD_4G);
        row(home, R.string.lu_setting_format_sorage).performClick();
        // Formatting asks for confirmation first; confirming must show the sent toast and log 503
        // under both command names.
        assertEquals(home.getString(R.string.lu_setting_format_sorage_tip), promptText());
        dialog().findViewById(R.id.lxDialogPromptCommitBtn).performClick();
        assertTrue(until(() -> toasted(home.getString(R.string.lu_live_did_send_format_sorage))));
        assertTrue(cloud.commands(IMEI_4G).contains("sendServerCmd:503"));
        assertTrue(cloud.commands(IMEI_4G).contains("sendMQTTSMSParam:503"));
    }

    @Test
    public void topUpOpensTheCarrierPageForTheSim() throws Exception {
        settingsOf(IMEI_LINGKE, PWD_LINGKE);
        row(home, R.string.lu_setting_charge).performClick();
        assertTrue(until(() -> !outside.isEmpty()));
        Intent page = outside.get(0);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The carrier page goes outside the app as ACTION_VIEW, with a deviceCode query at the end
        // of its URL.
        assertTrue(page.getDataString(), page.getDataString().endsWith("deviceCode=89852240810733211234"));
    }

    @Test
    public void scheduleInAnotherFormLeftBlank() throws Exception {
        // The schedule is rewritten in another form before the app loads it, and the row must then
        // show nothing rather than a misread time.
        cloud.setConfig(IMEI_4G, config(IMEI_4G).put("Schecule", "08:00 - 17:00").toString());
        settingsOf(IMEI_4G, PWD_4G);
        assertEquals("", row(home, R.string.lu_setting_advanced_schedule).getRText());
    }

    /** Starts the app, adds the camera and opens the Settings tab once its config has loaded. */
    private void settingsOf(String imei, String pwd) throws Exception {
        startApp();
        home = addCamera(imei, pwd);
        tab(home, R.id.ActMainBarCloudSettingBtn);
        loaded(home);
        // A matching ID row and a non-empty mobile row show the config has reached the screen; the
        // idle after lets late updates settle.
        assertTrue(until(() -> {
            lxSetItem id = row(home, R.string.SetUpLText_DevID);
            return id != null && id.getRText().equals(imei)
                    && !row(home, R.string.lu_setting_apn_country_mobile).getRText().isEmpty();
        }));
        idle(100);
    }

    /** Save on a sub-screen's top bar, which closes it, then Save and sync on the tab. */
    private void saveFrom(Activity sub) {
        clickTop(sub, false);
        waitFor(ActivityHome.class);
        saveAndSync();
    }

    /** Save on the tab's top bar, then "sync now" on the prompt that follows. */
    private void saveAndSync() {
        clickTop(home, false);
        String tip = home.getString(R.string.lu_setting_sync_tip);
        // The wait compares text because the prompt may not be up yet, which promptText reports as
        // null.
        assertTrue(until(() -> tip.equals(promptText())));
        dialog().findViewById(R.id.lxDialogPromptCommitBtn).performClick();
        assertTrue(until(() -> toasted(home.getString(R.string.lu_setting_sync_succeed))));
    }

    private String promptText() {
        Dialog d = dialog();
        TextView tip = d == null ? null : d.findViewById(R.id.lxDialogPromptTip);
        // Returns null when no dialog or no prompt tip is shown, so until can poll before the
        // prompt appears.
        return tip == null ? null : tip.getText().toString();
    }

    private void choose(String label) {
        ListView lv = dialog().findViewById(R.id.lxDialogChoseListView);
        for (int i = 0; i < lv.getCount(); i++) {
            if (label.equals(lv.getItemAtPosition(i))) {
                // Clicks the first item whose text equals label, passing a view built by the
                // adapter; if none matches, an AssertionError names the missing choice.
                lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
                idle(50);
                return;
            }
        }
        throw new AssertionError("no choice " + label);
    }

    private void type(String text) {
        Dialog d = dialog();
        ((lgInputView) d.findViewById(R.id.lxDialogInputEdit0)).setText(text);
        // Writes into the dialog's first input field, then commits it.
        d.findViewById(R.id.lxDialogInputCommitBtn).performClick();
        idle(50);
    }

    private JSONObject config(String imei) throws Exception {
        // The server keeps the config as a JSON string in the account, so it is parsed afresh on
        // every call.
        return new JSONObject((String) cloud.account(imei, "config"));
    }

    private static String title(Activity a) {
        lxTopView top = firstShown(a.getWindow().getDecorView(), lxTopView.class, t -> true);
        return ((TextView) top.findViewById(R.id.tv_title)).getText().toString();
    }

    /** The shown row of a labelled by the string label. */
    private static lxSetItem row(Activity a, int label) {
        // Finds the first shown row whose left text equals the string of label, so rows are
        // matched by what the user reads.
        return firstShown(a.getWindow().getDecorView(), lxSetItem.class, r -> a.getString(label).equals(r.getLText()));
    }
}
