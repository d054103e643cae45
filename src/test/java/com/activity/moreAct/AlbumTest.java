/*
 * Exercises the album screen over files the app wrote earlier in the same test: snapshots and
 * recordings taken in live view, plus a picture and a car path downloaded from the SD card. Each
 * test builds its files through liveOnDashCamera with snapshot, record or the SD-card screen, then
 * opens the album with openAlbum and reaches a page's grid through the pager adapter with grid.
 * Grids are read through cells and headers and tapped with tapCell, while files checks what
 * lxIpc's folders hold on disk. Where Robolectric does not drive views as a device would, the
 * tests call the surface and page callbacks themselves.
 */
package com.activity.moreAct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.jzvd.Jzvd;

import com.activity.ActivityCarPath;
import com.activity.ActivityDL;
import com.activity.ActivityHome;
import com.activity.ActivityLcPlay;
import com.activity.AppTestBase;
import com.elveNia.CustomMedia.JZMediaIjk;
import com.elveNia.MyJzvdStd;
import com.elveNia.lxHTextBtn;
import com.elveNia.lxSelBarView;
import com.garriDor.lxGridLib.sghGridView;
import com.garriDor.lxGridView.lgGridApt;
import com.ixviVan.lxIpc;
import com.lgUtil.lgUtil;
import com.ralrira.FrgmPagerAdp;
import com.torsavik.ActPhoto;
import com.wellebex.mykj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The album (My → Album) with the files the app itself saved: live-view snapshots and recordings, SD-card downloads. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest extends AppTestBase {

    @Test
    public void browseGroupedByDate() throws Exception {
        ActivityHome home = liveOnDashCamera();
        snapshot(home);
        record(home);
        downloadSdPicture(home);
        ActivityLocalPhotos album = openAlbum(home);

        sghGridView photos = grid(album, 0);
        String today = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new Date());
        // Today's snapshot and the downloaded picture, saved under the date in its name, give two
        // date sections and two cells on the first page.
        assertEquals(List.of(today, "20240511"), headers(photos));
        assertEquals(2, cells(photos).size());

        ViewPager pager = album.findViewById(R.id.FrgmAlbumViewAPager);
        lxSelBarView bar = album.findViewById(R.id.FrgmAlbumSelBarView);
        // A leftward swipe of 80% of the pager's width moves to page 1, and the tab bar's
        // selection follows the pager.
        swipe(pager, -pager.getWidth() * 0.8f, 0);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, bar.getSelIdx());
        // Page 1 holds only the one recording made today.
        assertEquals(List.of(today), headers(grid(album, 1)));
        assertEquals(1, cells(grid(album, 1)).size());
        // Tapping a tab moves the pager straight to its page, here from 1 to 3.
        tapText(album, album.getString(R.string.Album_SelBar_Pat));
        assertEquals(3, pager.getCurrentItem());
        assertEquals(3, bar.getSelIdx());
    }

    @Test
    public void viewShareAndDeleteAPicture() throws Exception {
        ActivityHome home = liveOnDashCamera();
        snapshot(home);
        ActivityLocalPhotos album = openAlbum(home);
        // The only file under LcPicPath, the snapshot just taken.
        File shot = files(lxIpc.LcPicPath).get(0);

        tapCell(grid(album, 0), 0);
        ActPhoto photo = waitFor(ActPhoto.class);
        assertEquals("1/1", ((TextView) photo.findViewById(R.id.tv_title)).getText().toString());
        back();
        album = waitFor(ActivityLocalPhotos.class);

        // Edit mode is entered before each action, so the cell tap selects the picture instead of
        // opening it.
        clickTop(album, false);
        tapCell(grid(album, 0), 0);
        tapText(album, album.getString(R.string.lxFrgmBotmView_Shear));
        // The last intent in outside is the chooser that sharing started, and the send intent sits
        // inside it.
        Intent chooser = outside.get(outside.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared stream's last path segment must be the snapshot's file name.
        assertEquals(shot.getName(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());

        clickTop(album, false);
        tapCell(grid(album, 0), 0);
        tapText(album, album.getString(R.string.lxFrgmBotmView_Del));
        // Confirms the delete prompt; afterwards the file is gone from disk, the grid has no cells
        // and its empty view shows.
        dialog().findViewById(R.id.lxDialogPromptCommitBtn).performClick();
        idle(200);
        assertFalse(shot.exists());
        assertEquals(0, cells(grid(album, 0)).size());
        assertTrue(album.findViewById(R.id.FrgmAlbumPicEmptyView).isShown());
    }

    @Test
    public void playARecording() throws Exception {
        ActivityHome home = liveOnDashCamera();
        record(home);
        File video = files(lxIpc.LcRecPath).get(0);
        // ShadowMediaPlayer needs media info for a data source before it can prepare it; this
        // registers the recording with a 5000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        ActivityLocalPhotos album = openAlbum(home);
        // A 200 px leftward swipe is enough to land on page 1.
        swipe(album.findViewById(R.id.FrgmAlbumViewAPager), -200, 0);
        tapCell(grid(album, 1), 0);
        ActivityLcPlay play = waitFor(ActivityLcPlay.class);
        MyJzvdStd player = play.findViewById(R.id.jz_video);
        // Called before waiting, since the prepared, playing state is awaited only after the
        // player has its surface.
        surfaceReady(player);
        assertTrue(until(() -> player.state == Jzvd.STATE_PREPARED && player.mediaInterface.isPlaying()));

        // A capture while playing saves one .jpg into LcPicPath, which was empty because this test
        // took no snapshot.
        tapText(play, play.getString(R.string.ActSP_V1PicBtn));
        assertTrue(toasted(play.getString(R.string.ShowMsg_CapturePhotoSuccess)));
        assertEquals(1, files(lxIpc.LcPicPath).size());
        assertTrue(files(lxIpc.LcPicPath).get(0).getName().endsWith(".jpg"));

        tapText(play, play.getString(R.string.lxFrgmBotmView_Shear));
        Intent send = outside.get(outside.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", send.getType());
        assertEquals(video.getName(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());

        clickTop(play, false);
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertEquals(ActivityLcPlay.JZMediaType_ijk, lgUtil.getValueFromPrefrence(play, lgUtil.lastMediaTypePrefence));
        // After the switch the player is awaited as JZMediaIjk, so it gets its surface again
        // first.
        surfaceReady(player);
        assertTrue(until(() -> player.state == Jzvd.STATE_PREPARED && player.mediaInterface instanceof JZMediaIjk
                && player.mediaInterface.isPlaying()));
    }

    /** The host's part: the player's TextureView gets its surface, as drawing it on a device does. */
    private static void surfaceReady(MyJzvdStd player) {
        // A SurfaceTexture on texture name 0 is set on the view first, so the view and the
        // callback hold the same texture.
        SurfaceTexture st = new SurfaceTexture(0);
        player.textureView.setSurfaceTexture(st);
        // The surface size passed is the TextureView's current size.
        player.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(st, player.textureView.getWidth(), player.textureView.getHeight());
    }

    @Test
    public void viewATrack() throws Exception {
        ActivityHome home = liveOnDashCamera();
        home.findViewById(R.id.ll_files_btn).performClick();
        ActivityDL dl = waitFor(ActivityDL.class);
        tapText(dl, dl.getString(R.string.Album_SelBar_Pat));
        // The car path page is item 3 of the ActivityDL pager's adapter, and its list is read from
        // that fragment's view.
        ListView tracks = ((FrgmPagerAdp) ((ViewPager) dl.findViewById(R.id.ActDLViewPager)).getAdapter()).getItem(3)
                .getView().findViewById(R.id.FrgmDlRfListView);
        // Waits until the card's list shows at least one car path row.
        assertTrue(until(() -> tracks.findViewById(R.id.DLItemCarPathView) != null));
        // The car path view's parent is the list row passed to performItemClick.
        View row = (View) tracks.findViewById(R.id.DLItemCarPathView).getParent();
        tracks.performItemClick(row, tracks.getPositionForView(row), 0);
        ActivityCarPath fromSd = waitFor(ActivityCarPath.class);
        TextView distance = fromSd.findViewById(R.id.ActCarPathJLText);
        // The distance from the freshly downloaded track, kept to compare with the same file
        // opened from the album.
        assertTrue(until(() -> !distance.getText().toString().equals("0.00KM")));
        String km = distance.getText().toString();
        // Two backs: out of ActivityCarPath, then out of ActivityDL to Home.
        back();
        back();

        ActivityLocalPhotos album = openAlbum(waitFor(ActivityHome.class));
        tapText(album, album.getString(R.string.Album_SelBar_Pat));
        // The track the SD screen just downloaded, the only file under SdCarPath.
        File track = files(lxIpc.SdCarPath).get(0);
        tapCell(grid(album, 3), 0);
        ActivityCarPath path = waitFor(ActivityCarPath.class);
        WebView map = path.findViewById(R.id.ActCarPathWebView);
        // The host's part: the page loads (Robolectric's WebView loads none).
        shadowOf(map).getWebViewClient().onPageFinished(map, shadowOf(map).getLastLoadedUrl());
        // Once the page has finished, the screen sends the track to the map as a javascript: call
        // to initGPSLine with a non-empty array.
        assertTrue(until(() -> shadowOf(map).getLastLoadedUrl().startsWith("javascript:initGPSLine([{")));
        // The same file opened from the album must give the same distance as on the SD screen.
        assertEquals(km, ((TextView) path.findViewById(R.id.ActCarPathJLText)).getText().toString());
        // The host's part again: the map gets the frame its layout gives it (Robolectric's WebView keeps 0 x 0).
        ReflectionHelpers.setField(map, "mRight", map.getLayoutParams().width);
        ReflectionHelpers.setField(map, "mBottom", map.getLayoutParams().height);
        back();
        waitFor(ActivityLocalPhotos.class);
        // Leaving the screen leaves a non-empty PNG beside the track, named by adding .png to its
        // path.
        assertTrue(new File(track.getPath() + ".png").length() > 0);
    }

    @Test
    public void backLeavesEditModeFirst() throws Exception {
        ActivityHome home = liveOnDashCamera();
        snapshot(home);
        ActivityLocalPhotos album = openAlbum(home);
        clickTop(album, false);
        // The bar that edit mode shows.
        View del = album.findViewById(R.id.FrgmAlbumBtmView);
        assertTrue(del.isShown());
        back();
        // The first back keeps the album on top and only hides the bar; the second leaves to Home.
        assertEquals(album, top());
        assertFalse(del.isShown());
        back();
        waitFor(ActivityHome.class);
    }

    /** The section titles shown: the date folders under lxIpc's paths. */
    private static List<String> headers(sghGridView grid) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView t = grid.getChildAt(i).findViewById(R.id.lxGlViewSectionText);
            // Only titles that are shown are listed, so a child holding a hidden title adds
            // nothing.
            if (t != null && t.isShown()) l.add(t.getText().toString());
        }
        return l;
    }

    /** The files under a folder of lxIpc's paths. */
    private static List<File> files(String dir) {
        List<File> l = new ArrayList<>();
        // listFiles returns null for a folder that does not exist, so this throws if nothing was
        // saved there; sub-folders are walked depth first.
        for (File f : new File(dir).listFiles()) {
            if (f.isDirectory()) l.addAll(files(f.getPath()));
            else l.add(f);
        }
        return l;
    }

    private static List<View> cells(sghGridView grid) {
        List<View> l = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View c = grid.getChildAt(i);
            // Only children tagged with an lgGridApt.VHolder count as cells.
            if (c.getTag() instanceof lgGridApt.VHolder) l.add(c);
        }
        return l;
    }

    /** Taps the grid's n-th file. */
    private void tapCell(sghGridView grid, int n) {
        View c = cells(grid).get(n);
        // Clicks through the grid's item listener with the cell's adapter position and id 0.
        grid.performItemClick(c, grid.getPositionForView(c), 0);
        idle(200);
    }

    private sghGridView grid(ActivityLocalPhotos album, int page) {
        ViewPager pager = album.findViewById(R.id.FrgmAlbumViewAPager);
        // The page fragment comes from the pager's adapter, and its view must already exist, since
        // getView is null before then.
        return ((FrgmPagerAdp) pager.getAdapter()).getItem(page).getView().findViewById(R.id.FrgmAlbumGridView);
    }

    private ActivityLocalPhotos openAlbum(ActivityHome home) {
        tab(home, R.id.ActMainBarMyBtn);
        // From Home's My tab, the Album entry is found by its label.
        tapText(home, home.getString(R.string.ActMain_BarAlbum));
        ActivityLocalPhotos album = waitFor(ActivityLocalPhotos.class);
        // Lets the album's pages settle before their grids are read.
        idle(300);
        return album;
    }

    /** The dash camera added and played on the Live tab until its pictures come. */
    private ActivityHome liveOnDashCamera() throws Exception {
        startApp();
        ActivityHome home = addCamera(IMEI_DASH, PWD_DASH);
        tab(home, R.id.ActMainBarDevBtn);
        // The reconnect button starts the live stream, and the connecting view hiding marks it as
        // playing.
        home.findViewById(R.id.ActStPlayReconnect).performClick();
        View connecting = home.findViewById(R.id.ActStPlayCntView);
        assertTrue(until(() -> !connecting.isShown()));
        return home;
    }

    private void snapshot(ActivityHome home) {
        home.findViewById(R.id.ll_snap_btn).performClick();
        // Done once the capture success toast appears.
        assertTrue(until(() -> toasted(home.getString(R.string.ShowMsg_CapturePhotoSuccess))));
    }

    private void record(ActivityHome home) {
        home.findViewById(R.id.ll_record_btn).performClick();
        // Starts recording, lets 1000 ms pass, stops it, then waits for the saved toast.
        idle(1000);
        home.findViewById(R.id.ll_record_btn).performClick();
        assertTrue(until(() -> toasted(home.getString(R.string.ShowMsg_SaveSuccess))));
    }

    /** Files → the SD card's newest picture downloaded → back on Home. */
    private void downloadSdPicture(ActivityHome home) {
        home.findViewById(R.id.ll_files_btn).performClick();
        ActivityDL dl = waitFor(ActivityDL.class);
        // findViewById returns the first match in the list, so the download button taken below is
        // the top row's.
        ListView list = dl.findViewById(R.id.FrgmDlRfListView);
        assertTrue(until(() -> list.findViewById(R.id.DLItemDlRBtn) != null));
        lxHTextBtn dlBtn = list.findViewById(R.id.DLItemDlRBtn);
        dlBtn.findViewById(R.id.lxHTextBtnView).performClick();
        // Waits until that same button shows the downloaded label before going back.
        assertTrue(until(() -> dlBtn.GetText().equals(dl.getString(R.string.DLItemApt_DlEd))));
        back();
        waitFor(ActivityHome.class);
    }
}
