/*
 * Drives camera management through the real screens under Robolectric. Each test starts the app
 * and adds one or more cameras with helpers inherited from AppTestBase. It then clicks the same
 * buttons and dialogs a user would, and checks where the result lands: the toast shown, the camera
 * list saved in shared preferences, and the account the fake cloud holds. The private helpers at
 * the end find views by label or id rather than by position, so the shown title, setting rows and
 * dialog fields are read as the screens lay them out. When two cameras are added, the later one is
 * the one selected.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.setAct.ActQRCorde;
import com.elveNia.lgInputView;
import com.elveNia.lxSetItem;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ixviVan.lxIpc;
import com.ixviVan.lxManager;
import com.lgUtil.MD5Util;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.wellebex.mykj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Cameras: add (QR, typed ID, own Wi-Fi), switch, rename, unbind, password, share; each from its entry. */
@RunWith(RobolectricTestRunner.class)
public class CameraJobsTest extends AppTestBase {
    /**
     * Database file names are built from these identifiers, not from the IMEIs. Unbinding removes
     * the file named after DID_LINGKE, and afterwards the last operated camera is reported as
     * DID_4G.
     */
    private static final String DID_4G = "LXHG-104501-AMWKE", DID_LINGKE = "LXHG-104502-CXLNR";

    @Test
    public void addByScanningItsQrCode() throws Exception {
        startApp();
        // addCamera returns the home screen. The camera just added becomes lxManager's current
        // camera, is saved under its IMEI, and its name, here Oak ridge, is shown as the title.
        ActivityHome home = addCamera(IMEI_4G, PWD_4G);
        assertTrue(toasted("Device added successfully"));
        assertEquals(IMEI_4G, lxManager.getInstance().mIpc.getIMEI());
        assertTrue(savedList().contains(IMEI_4G));
        assertEquals("Oak ridge", title(home));

        // Tapping the top button again leads to the typed-ID screen, which must reject the same
        // camera: the duplicate message appears, the screen stays on top, and the list still holds
        // one camera.
        clickTop(home, true);
        ActivityInptDid again = waitFor(ActivityInptDid.class);
        assertTrue(until(() -> toasted(app.getString(R.string.ShowMsg_DevIsExsit))));
        // The short idle lets any screen change after the toast settle before checking that the ID
        // screen is still the top activity.
        idle(300);
        assertTrue(top() == again);
        assertEquals(1, lxManager.IpcList.size());
    }

    @Test
    public void addByTypingItsId() throws Exception {
        startApp();
        // A plain white image is saved and its path stored under capture_picture, so the scan step
        // reads a picture that holds no code. The expected failure toast leaves the user on the
        // typed-ID screen.
        Bitmap blank = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        File f = new File(app.getCacheDir(), "blank.png");
        try (FileOutputStream o = new FileOutputStream(f)) {
            blank.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        prefs().edit().putString("capture_picture", f.getAbsolutePath()).commit();
        clickTop(waitFor(ActivityHome.class), true);
        ActivityInptDid inpt = waitFor(ActivityInptDid.class);
        assertTrue(until(() -> toasted(app.getString(R.string.ShowMsg_QRCodeFailed))));
        // Submitting with the ID field still empty must only prompt for the ID.
        inpt.findViewById(R.id.IpcAddSubmitBtn).performClick();
        assertEquals(app.getString(R.string.ShowMsg_IptDevDid), toast());
        ((TextView) inpt.findViewById(R.id.IpcAddDidInputEdit)).setText(IMEI_LINGKE);
        inpt.findViewById(R.id.IpcAddSubmitBtn).performClick();

        // The add screen is filled in from the typed ID: the name and both number fields are
        // expected prefilled, and only the password is typed.
        ActivityAddDev add = waitFor(ActivityAddDev.class);
        assertEquals(IMEI_LINGKE, input(add, R.id.ActAddDevidIpt));
        assertEquals("Creek feeder", input(add, R.id.ActAddDevNameIpt));
        assertEquals("6598765432", input(add, R.id.ActAddDevPheIpt));
        assertEquals("65", input(add, R.id.ActAddDevCodeIpt));
        ((lgInputView) add.findViewById(R.id.ActAddDevPwdIpt)).setText(PWD_LINGKE);
        add.findViewById(R.id.ActAddDevSubmitBtn).performClick();
        ActivityHome home = waitFor(ActivityHome.class);
        assertTrue(toasted("Device added successfully"));
        assertTrue(savedList().contains(IMEI_LINGKE));
        // The title is polled because it may update after the home screen has returned.
        assertTrue(until(() -> "Creek feeder".equals(title(home))));
    }

    @Test
    public void addFoundOnItsOwnWifi() throws Exception {
        startApp();
        addCamera(IMEI_4G, PWD_4G);
        // With the phone joined to the camera's own network, the top button leads straight to the
        // add screen instead of the ID screen.
        phoneOnCameraWifi();

        clickTop(waitFor(ActivityHome.class), true);
        ActivityAddDev add = waitFor(ActivityAddDev.class);
        // the camera's identity, and none of the 4G camera added before
        assertEquals(IMEI_DASH, input(add, R.id.ActAddDevidIpt));
        assertEquals("", input(add, R.id.ActAddDevNameIpt));
        assertEquals("", input(add, R.id.ActAddDevPheIpt));
        assertEquals("", input(add, R.id.ActAddDevCodeIpt));
        ((lgInputView) add.findViewById(R.id.ActAddDevPwdIpt)).setText(PWD_4G);
        add.findViewById(R.id.ActAddDevSubmitBtn).performClick();
        assertEquals(app.getString(R.string.ShowMsg_IptPwdErr), toast());
        assertFalse(savedList().contains(IMEI_DASH));
        ((lgInputView) add.findViewById(R.id.ActAddDevPwdIpt)).setText(PWD_DASH);
        add.findViewById(R.id.ActAddDevSubmitBtn).performClick();
        waitFor(ActivityHome.class);
        assertTrue(toasted("Device added successfully"));
        assertTrue(savedList().contains(IMEI_DASH));
    }

    @Test
    public void switchCamerasFromTheTitle() throws Exception {
        startApp();
        addCamera(IMEI_4G, PWD_4G);
        ActivityHome home = addCamera(IMEI_LINGKE, PWD_LINGKE);
        assertEquals("Creek feeder", title(home));
        // The title button opens a popup listing the cameras. The row whose text is Oak ridge is
        // clicked by position, with the index also passed as its id.
        firstShown(home.getWindow().getDecorView(), View.class, v -> v.getId() == R.id.FrgmAlbumSwitchDevBtn).performClick();
        ListView list = home.mPWindow.getContentView().findViewById(R.id.MenuSwitchDevListView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (find(row, "Oak ridge")) list.performItemClick(row, i, i);
        }
        // Each bottom-bar tab carries its own title, so each is checked to show the switched
        // camera.
        for (int barBtn : new int[]{R.id.ActMainBarCloudBtn, R.id.ActMainBarDevBtn, R.id.ActMainBarCloudStatusBtn, R.id.ActMainBarCloudSettingBtn}) {
            tab(home, barBtn);
            assertTrue(until(() -> "Oak ridge".equals(title(home))));
        }
        assertEquals(IMEI_4G, lxManager.getInstance().mIpc.getIMEI());

        // Two backs leave the app. Starting it again yields a new home screen, which must restore
        // the last chosen camera both in its title and as lxManager's current camera.
        back();
        back();
        ActivityHome again = startApp();
        assertTrue(again != home);
        assertTrue(until(() -> "Oak ridge".equals(title(again))));
        assertEquals(IMEI_4G, lxManager.getInstance().mIpc.getIMEI());
    }

    @Test
    public void renameACamera() throws Exception {
        startApp();
        ActivityHome home = addCamera(IMEI_4G, PWD_4G);
        tab(home, R.id.ActMainBarCloudSettingBtn);
        settingRow(home, R.string.lu_setting_basic_name).performClick();
        Dialog d = dialog();
        assertEquals("Oak ridge", ((lgInputView) d.findViewById(R.id.lxDialogInputEdit0)).getText());
        ((lgInputView) d.findViewById(R.id.lxDialogInputEdit0)).setText("Back gate");
        d.findViewById(R.id.lxDialogInputCommitBtn).performClick();
        // The new name must reach three places: the cloud account, the saved list and the title.
        assertTrue(until(() -> toasted(app.getString(R.string.ShowMsg_SaveSuccess))));
        assertEquals("Back gate", cloud.account(IMEI_4G, "name"));
        assertTrue(savedList().contains("Back gate"));
        assertEquals("Back gate", title(home));
    }

    @Test
    public void unbindACamera() throws Exception {
        startApp();
        addCamera(IMEI_4G, PWD_4G);
        ActivityHome home = addCamera(IMEI_LINGKE, PWD_LINGKE);
        tab(home, R.id.ActMainBarCloudSettingBtn);
        // Opening the share screen once makes the QR image file exist. Together with the camera's
        // database file, it is what unbinding must delete.
        settingRow(home, R.string.SetUpTitle_ShareDevQRCode).performClick();
        waitFor(ActQRCorde.class);
        back();
        waitFor(ActivityHome.class);
        File qr = new File(lxIpc.QRCordePath + IMEI_LINGKE + ".png");
        File db = app.getDatabasePath(DID_LINGKE + ".db");
        assertTrue(qr.exists() && db.exists());

        // The prompt names the IMEI being removed. Confirming it leaves the 4G camera as the last
        // operated one and as the title.
        settingRow(home, R.string.lu_setting_sys_unbound).performClick();
        Dialog d = dialog();
        assertTrue(((TextView) d.findViewById(R.id.lxDialogPromptTip)).getText().toString().contains(IMEI_LINGKE));
        d.findViewById(R.id.lxDialogPromptCommitBtn).performClick();
        idle(300);
        assertFalse(savedList().contains(IMEI_LINGKE));
        assertFalse(qr.exists() || db.exists());
        assertEquals(DID_4G, lxManager.getInstance().lgGetLastOperateDID(app));
        assertTrue(until(() -> "Oak ridge".equals(title(home))));
        // pushImeis for this phone's messaging token is polled until it returns a list lacking the
        // unbound IMEI, so a null reply counts as not yet done.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertTrue(until(() -> cloud.pushImeis(token) != null && !cloud.pushImeis(token).contains(IMEI_LINGKE)));
    }

    @Test
    public void changeACamerasPassword() throws Exception {
        startApp();
        ActivityHome home = addCamera(IMEI_4G, PWD_4G);
        tab(home, R.id.ActMainBarCloudSettingBtn);
        // A wrong old password is refused, and the cloud keeps the MD5D digest of the first
        // password. The cloud is compared against digests, never the typed text.
        changePassword(home, "000000", "5678");
        assertTrue(until(() -> toasted(app.getString(R.string.ShowMsg_IptOldPwdErr))));
        assertEquals(MD5Util.MD5D(PWD_4G), cloud.account(IMEI_4G, "pwd"));

        changePassword(home, PWD_4G, "5678");
        assertTrue(until(() -> toasted(app.getString(R.string.ShowMsg_Success))));
        assertEquals(MD5Util.MD5D("5678"), cloud.account(IMEI_4G, "pwd"));
    }

    @Test
    public void aPasswordChangeTheCloudDoesNotConfirmEndsInAMessage() throws Exception {
        startApp();
        ActivityHome home = addCamera(IMEI_4G, PWD_4G);
        tab(home, R.id.ActMainBarCloudSettingBtn);
        // Each reply is served once for modifyPassword: first an HTTP 500, then a 200 whose body
        // is HTML. Both must close the dialog and show the network error, and the stored digest
        // stays the old one.
        cloud.replyOnce("modifyPassword", 500, "");
        changePassword(home, PWD_4G, "5678");
        assertTrue(until(() -> dialog() == null));
        assertEquals(app.getString(R.string.lu_net_error), toast());

        cloud.replyOnce("modifyPassword", 200, "<html>busy</html>");
        changePassword(home, PWD_4G, "5678");
        assertTrue(until(() -> dialog() == null));
        assertEquals(app.getString(R.string.lu_net_error), toast());
        assertEquals(MD5Util.MD5D(PWD_4G), cloud.account(IMEI_4G, "pwd"));
    }

    @Test
    public void reEnterAPasswordTheCloudNoLongerAccepts() throws Exception {
        startApp();
        ActivityHome home = addCamera(IMEI_4G, PWD_4G);
        tab(home, R.id.ActMainBarCloudSettingBtn);
        // Waiting for the name row's value makes sure the settings tab has loaded before the
        // password changes underneath it.
        assertTrue(until(() -> "Oak ridge".equals(settingRow(home, R.string.lu_setting_basic_name).getRText())));
        // another phone changes it
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + cloud.port() + "/api/modifyPassword").openConnection();
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(("imei=" + IMEI_4G + "&oldPwd=" + MD5Util.MD5D(PWD_4G) + "&newPwd=" + MD5Util.MD5D("2468")).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());

        // Switching to the status tab is expected to find the saved password rejected and to ask
        // for it in an input dialog. The new one counts as accepted once the saved list holds its
        // digest and the dialog is gone.
        tab(home, R.id.ActMainBarCloudStatusBtn);
        assertTrue(until(() -> dialog() != null && dialog().findViewById(R.id.lxDialogInputEdit0) != null));
        Dialog d = dialog();
        ((lgInputView) d.findViewById(R.id.lxDialogInputEdit0)).setText("2468");
        d.findViewById(R.id.lxDialogInputCommitBtn).performClick();
        assertTrue(until(() -> savedList().contains(MD5Util.MD5D("2468"))));
        assertTrue(dialog() == null);
    }

    @Test
    public void shareACamerasQrCode() throws Exception {
        startApp();
        ActivityHome home = addCamera(IMEI_4G, PWD_4G);
        tab(home, R.id.ActMainBarCloudSettingBtn);
        settingRow(home, R.string.SetUpTitle_ShareDevQRCode).performClick();
        ActQRCorde qr = waitFor(ActQRCorde.class);
        assertEquals(IMEI_4G, ((TextView) qr.findViewById(R.id.ActQrCordeTipText)).getText().toString());
        // The image is decoded back to text, so the check covers the code's content, not just that
        // an image is shown.
        assertEquals(IMEI_4G, qrText((ImageView) qr.findViewById(R.id.ActQrCordeImgView)));
        // Here the top button starts sharing. outside is read for the last intent sent out of the
        // app, which must be a chooser wrapping a send with an attached stream.
        clickTop(qr, false);
        idle(300);
        Intent chooser = outside.get(outside.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void addCancelledKeepsTheSelectedCamera() throws Exception {
        startApp();
        ActivityHome home = addCamera(IMEI_4G, PWD_4G);
        // With capture_picture removed, tapping the top button returns to the home screen without
        // adding anything. The share screen then proves the selected camera is still the 4G one.
        prefs().edit().remove("capture_picture").commit();
        clickTop(home, true);
        waitFor(ActivityHome.class);
        tab(home, R.id.ActMainBarCloudSettingBtn);
        settingRow(home, R.string.SetUpTitle_ShareDevQRCode).performClick();
        ActQRCorde qr = waitFor(ActQRCorde.class);
        assertEquals(IMEI_4G, ((TextView) qr.findViewById(R.id.ActQrCordeTipText)).getText().toString());
    }

    /**
     * Fills the dialog's three fields (old, new, repeat) and commits. It does not wait, so callers
     * poll for the outcome.
     */
    private void changePassword(ActivityHome home, String old, String pwd) {
        settingRow(home, R.string.lu_setting_modify_pwd_title).performClick();
        Dialog d = dialog();
        ((lgInputView) d.findViewById(R.id.lxDialogInputEdit0)).setText(old);
        ((lgInputView) d.findViewById(R.id.lxDialogInputEdit1)).setText(pwd);
        ((lgInputView) d.findViewById(R.id.lxDialogInputEdit2)).setText(pwd);
        d.findViewById(R.id.lxDialogInputCommitBtn).performClick();
    }

    /**
     * Reads the saved camera list as one string from the preferences file and key both named
     * elxIpcListKey, or empty when nothing is saved. Tests check it with contains, so names, IMEIs
     * and digests are all searched in the same text.
     */
    private String savedList() {
        return app.getSharedPreferences(lxManager.elxIpcListKey, 0).getString(lxManager.elxIpcListKey, "");
    }

    private static String input(android.app.Activity a, int id) {
        return ((lgInputView) a.findViewById(id)).getText();
    }

    /** The camera name the shown tab's title button shows. */
    private static String title(ActivityHome home) {
        // The first shown button with this id is taken, so the title of the tab currently
        // displayed is read. Returns null when none is shown.
        View t = firstShown(home.getWindow().getDecorView(), View.class, v -> v.getId() == R.id.FrgmAlbumSwitchDevBtn);
        return t == null ? null : ((TextView) t).getText().toString();
    }

    /**
     * Depth-first search of a row's views for a TextView whose text equals text exactly. It stops
     * at the first match.
     */
    private static boolean find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (find(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** The Settings tab's row labelled with this string. */
    private lxSetItem settingRow(ActivityHome home, int label) {
        // Rows are matched by left-hand label against the resolved string. Asserting non-null
        // makes a missing row fail here rather than as a later NullPointerException.
        lxSetItem row = firstShown(home.getWindow().getDecorView(), lxSetItem.class, r -> app.getString(label).equals(r.getLText()));
        assertNotNull(row);
        return row;
    }


    /** The text of the QR code an image view shows. */
    private String qrText(ImageView v) throws Exception {
        // The drawable's bitmap is written to a PNG in the cache because analyzeBitmap takes a
        // file path. The one-element array carries the result out of the callback and stays null
        // if decoding fails; it is read as soon as analyzeBitmap returns.
        File f = new File(app.getCacheDir(), "shown.png");
        try (FileOutputStream o = new FileOutputStream(f)) {
            ((BitmapDrawable) v.getDrawable()).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        String[] text = {null};
        CodeUtils.analyzeBitmap(f.getAbsolutePath(), new CodeUtils.AnalyzeCallback() {
            @Override
            public void onAnalyzeSuccess(Bitmap b, String result) {
                text[0] = result;
            }

            @Override
            public void onAnalyzeFailed() {
            }
        });
        return text[0];
    }
}
