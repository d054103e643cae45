/*
 * Drives the Cloud tab end to end through AppTestBase: each test starts the app, adds the 4G
 * camera and waits for its four seeded files, then taps grid cells, bottom buttons and dialog
 * buttons as a user would. Results are checked in three places: the grid through shown and
 * firstSection, intents the app sends outside, and files written under lxIpc's folders, compared
 * byte for byte with the seeded copies. The server is changed directly with addFile to check that
 * a pull-down reload picks up new files, and deletions are rechecked after a reload so they are
 * known to reach the server.
 */
package com.ralrira;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.activity.ActivityHome;
import com.activity.ActivityLcPlay;
import com.activity.AppTestBase;
import com.garriDor.lxGridView.lgGridItem;
import com.ixviVan.lxIpc;
import com.torsavik.ActPhoto;
import com.wellebex.mykj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The Cloud tab's jobs (FrgmMainCloud, ActPhoto, ActivityLcPlay) on the 4G camera's seeded cloud files. */
@RunWith(RobolectricTestRunner.class)
public class CloudFilesTest extends AppTestBase {
    /**
     * The grid lists these newest first, so the expected order is VIDEO, PIC3, PIC2, PIC1.
     */
    private static final String DID_4G = "LXHG-104501-AMWKE";
    private static final String PIC1 = "20240512_061502.jpg", PIC2 = "20240512_061503.jpg", PIC3 = "20240512_174410.jpg",
            VIDEO = "20240512_174412.mp4";

    @Test
    public void browseByDateAndPullDownToReload() throws Exception {
        FrgmMainCloud f = openCloudTab();
        assertEquals(List.of(VIDEO, PIC3, PIC2, PIC1), shown(f));
        assertEquals("20240512", firstSection(f));
        assertEquals(View.GONE, f.getView().findViewById(R.id.FrgmAlbumPicEmptyView).getVisibility());

        // A file one day newer must head the grid and open its own section, 20240513, after the
        // reload.
        cloud.addFile(IMEI_4G, "20240513_080000.jpg", "2024-05-13 08:00:00", 0);
        reload(f);
        assertEquals(5, shown(f).size());
        assertEquals("20240513_080000.jpg", shown(f).get(0));
        assertEquals("20240513", firstSection(f));
    }

    @Test
    public void photoSwipedSharedAndDeleted() throws Exception {
        FrgmMainCloud f = openCloudTab();
        // Tapping PIC3 opens the viewer at 1/3: it holds the three photos but not the video,
        // starting from the newest.
        tapFile(f, PIC3);
        ActPhoto photo = waitFor(ActPhoto.class);
        assertEquals("1/3", title(photo));

        ViewPager pager = photo.findViewById(R.id.ActPhotoViewPager);
        pager.beginFakeDrag();
        // A leftward drag of more than half the page width settles on the next page, PIC2.
        pager.fakeDragBy(-0.6f * pager.getWidth());
        pager.endFakeDrag();
        assertEquals("2/3", title(photo));

        // Sharing downloads PIC2 into DlTmpPath and sends a chooser that wraps ACTION_SEND; both
        // are checked.
        photo.findViewById(R.id.ActPhotoBtmRBtn).findViewById(R.id.lxHTextBtnView).performClick();
        assertTrue(until(() -> !outside.isEmpty()));
        Intent share = outside.get(0);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
        assertArrayEquals(seeded(PIC2), Files.readAllBytes(new File(lxIpc.DlTmpPath, PIC2).toPath()));

        // Deleting page 2 of 3 leaves two photos, and the viewer shows 2/2, the remaining PIC1.
        photo.findViewById(R.id.ActPhotoBtmLBtn).findViewById(R.id.lxHTextBtnView).performClick();
        dialog().findViewById(R.id.lxDialogPromptCommitBtn).performClick();
        assertTrue(until(() -> "2/2".equals(title(photo))));
        back();
        waitFor(ActivityHome.class);
        // The grid drops PIC2 at once, and the reload shows the same list, so the delete reached
        // the server.
        assertEquals(List.of(VIDEO, PIC3, PIC1), shown(f));
        reload(f);
        assertEquals(List.of(VIDEO, PIC3, PIC1), shown(f));
    }

    @Test
    public void videoHandedOnUntilDownloadedThenPlayed() throws Exception {
        FrgmMainCloud f = openCloudTab();
        tapFile(f, VIDEO);
        // A video not yet downloaded is handed to an outside viewer by its cloud URL,
        // /files/IMEI/name, and ActivityLcPlay is not opened.
        assertEquals(1, outside.size());
        assertEquals(Intent.ACTION_VIEW, outside.get(0).getAction());
        assertEquals("http://127.0.0.1:" + cloud.port() + "/files/" + IMEI_4G + "/" + VIDEO, outside.get(0).getDataString());

        // clickTop with false enters selection mode, so the next tap selects the video and the
        // right bottom button downloads it.
        clickTop(f.getActivity(), false);
        tapFile(f, VIDEO);
        bottomButton(f, R.id.FrgmAlbumBtmRBtn);
        dialog().findViewById(R.id.lxDialogPromptCommitBtn).performClick();
        assertTrue(until(() -> toasted(app.getString(R.string.ShowMsg_Success))));

        tapFile(f, VIDEO);
        // Once saved under CuRecPath, the same tap opens ActivityLcPlay on the local path, and
        // outside still holds only the first intent.
        ActivityLcPlay play = waitFor(ActivityLcPlay.class);
        assertEquals(saved(lxIpc.CuRecPath, VIDEO).getPath(), play.getIntent().getStringExtra(ActivityLcPlay.eVideoPathKey));
        assertEquals(1, outside.size());
    }

    @Test
    public void selectedFilesDownloadedWhole() throws Exception {
        FrgmMainCloud f = openCloudTab();
        clickTop(f.getActivity(), false);
        tapFile(f, PIC1);
        tapFile(f, PIC3);
        bottomButton(f, R.id.FrgmAlbumBtmRBtn);
        assertEquals(app.getString(R.string.lu_download_confirm), prompt());
        dialog().findViewById(R.id.lxDialogPromptCommitBtn).performClick();
        assertEquals(View.VISIBLE, f.getView().findViewById(R.id.ActMainUpgradeBgView).getVisibility());
        // With two files selected, the overlay shows 1/2 while the first is downloading.
        assertEquals(app.getString(R.string.DLItemApt_DlIng) + "1/2", upgradeText(f));

        assertTrue(until(() -> toasted(app.getString(R.string.ShowMsg_Success))));
        assertEquals(View.GONE, f.getView().findViewById(R.id.ActMainUpgradeBgView).getVisibility());
        assertArrayEquals(seeded(PIC1), Files.readAllBytes(saved(lxIpc.CuPicPath, PIC1).toPath()));
        assertArrayEquals(seeded(PIC3), Files.readAllBytes(saved(lxIpc.CuPicPath, PIC3).toPath()));
        // PIC2 was not selected, so nothing may be saved for it.
        assertFalse(saved(lxIpc.CuPicPath, PIC2).exists());
    }

    @Test
    public void backDuringDownloadAsksAndCancelLeavesNoPartialFile() throws Exception {
        FrgmMainCloud f = openCloudTab();
        clickTop(f.getActivity(), false);
        tapFile(f, PIC1);
        tapFile(f, PIC2);
        tapFile(f, PIC3);
        bottomButton(f, R.id.FrgmAlbumBtmRBtn);
        dialog().findViewById(R.id.lxDialogPromptCommitBtn).performClick();

        // Back during the download asks to cancel; confirming must hide both the progress overlay
        // and the bottom bar.
        back();
        assertEquals(app.getString(R.string.lgDPrompt_MakeSureCancelDownload), prompt());
        dialog().findViewById(R.id.lxDialogPromptCommitBtn).performClick();
        assertEquals(View.GONE, f.getView().findViewById(R.id.ActMainUpgradeBgView).getVisibility());
        assertEquals(View.GONE, f.getView().findViewById(R.id.FrgmAlbumBtmView).getVisibility());
        // After a second of idling, no .tmp may remain, fewer than all three files may be saved,
        // and no success toast may appear.
        idle(1000);
        File day = saved(lxIpc.CuPicPath, PIC1).getParentFile();
        String[] left = day.exists() ? day.list() : new String[0];
        for (String n : left) assertFalse(n, n.endsWith(".tmp"));
        assertTrue(left.length < 3);
        assertFalse(toasted(app.getString(R.string.ShowMsg_Success)));
    }

    @Test
    public void selectedFilesDeletedUntilTheCameraHasNone() throws Exception {
        FrgmMainCloud f = openCloudTab();
        clickTop(f.getActivity(), false);
        // A second clickTop with no tap in between must select every file, since the delete that
        // follows empties the camera.
        clickTop(f.getActivity(), false);
        bottomButton(f, R.id.FrgmAlbumBtmLBtn);
        dialog().findViewById(R.id.lxDialogPromptCommitBtn).performClick();
        View empty = f.getView().findViewById(R.id.FrgmAlbumPicEmptyView);
        assertTrue(until(() -> shown(f).isEmpty() && empty.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, f.getView().findViewById(R.id.FrgmAlbumBtmView).getVisibility());

        reload(f);
        assertEquals(List.of(), shown(f));
        // The empty view stays shown after a reload, so the server holds no files either.
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    //////////////////////////////////////////////////////////////////////////
    private FrgmMainCloud openCloudTab() throws Exception {
        // Finds FrgmMainCloud among ActivityHome's fragments and waits for all four seeded files,
        // so each test starts from a loaded grid.
        startApp();
        ActivityHome home = addCamera(IMEI_4G, PWD_4G);
        FrgmMainCloud f = null;
        for (Fragment fr : home.getSupportFragmentManager().getFragments()) if (fr instanceof FrgmMainCloud) f = (FrgmMainCloud) fr;
        assertNotNull(f);
        final FrgmMainCloud cf = f;
        assertTrue(until(() -> shown(cf).size() == 4));
        return f;
    }

    /** Pulls the grid down and waits until the reload's answer is shown (its toast, the spinner gone). */
    private void reload(FrgmMainCloud f) throws Exception {
        // Counting toasts first means only a toast shown after this pull-down counts as the
        // reload's answer.
        int toasts = ShadowToast.shownToastCount();
        pullDown(f.getView().findViewById(R.id.refreshLayout));
        assertTrue(until(() -> ShadowToast.shownToastCount() > toasts && dialog() == null));
    }

    /** Names of the files in the grid, in its order. */
    private static List<String> shown(FrgmMainCloud f) {
        List<String> l = new ArrayList<>();
        GridView g = f.mGridView;
        for (int i = 0; i < g.getCount(); i++) {
            Object o = g.getItemAtPosition(i);
            // Items that are not lgGridItem are skipped, and each path is cut to the text after
            // its last slash.
            if (o instanceof lgGridItem) l.add(((lgGridItem) o).path.substring(((lgGridItem) o).path.lastIndexOf('/') + 1));
        }
        return l;
    }

    /** The title of the grid's first date section. */
    private static String firstSection(FrgmMainCloud f) {
        return ((TextView) f.mGridView.getChildAt(0).findViewById(R.id.lxGlViewSectionText)).getText().toString();
    }

    /** Taps the grid cell of the file named name. */
    private void tapFile(FrgmMainCloud f, String name) {
        GridView g = f.mGridView;
        int i = 0;
        while (!(g.getItemAtPosition(i) instanceof lgGridItem) || !((lgGridItem) g.getItemAtPosition(i)).path.endsWith("/" + name)) i++;
        // getChildAt counts only visible cells, so the adapter position is shifted by the first
        // visible one; a cell scrolled off screen is null and fails the assertion.
        View cell = g.getChildAt(i - g.getFirstVisiblePosition());
        assertNotNull(name + " not on screen", cell);
        g.performItemClick(cell, i, g.getItemIdAtPosition(i));
        idle(100);
    }

    private void bottomButton(FrgmMainCloud f, int id) {
        f.getView().findViewById(id).findViewById(R.id.lxHTextBtnView).performClick();
        idle(100);
    }

    private String prompt() {
        return ((TextView) dialog().findViewById(R.id.lxDialogPromptTip)).getText().toString();
    }

    private static String upgradeText(FrgmMainCloud f) {
        return ((TextView) f.getView().findViewById(R.id.ActMainUpgradeText)).getText().toString();
    }

    private static String title(ActPhoto a) {
        return ((TextView) a.findViewById(R.id.ActPhotoTopView).findViewById(R.id.tv_title)).getText().toString();
    }

    private static File saved(String folder, String name) {
        // Downloads are expected under the folder, then the camera's DID, then the day folder
        // 20240512, then the file name.
        return new File(folder + DID_4G + "/20240512/" + name);
    }

    private static byte[] seeded(String name) throws Exception {
        // Read straight from the seeded data folder, so a downloaded file can be compared byte for
        // byte.
        return Files.readAllBytes(new File("stubs/server/data/files/" + IMEI_4G + "/" + name).toPath());
    }
}
