/*
 * Drives the SD-card screen of one stub dash camera through Robolectric, from the Live tab to its
 * file lists, and checks each action on a row against the stub camera's files and the copies the
 * app saves. Every test starts with openCard, switches pages with page, finds rows through names
 * and row, and presses buttons through btn, bottom and commit. names and row first re-measure the
 * list so its children match the adapter's current data. Outcomes that arrive later are passed to
 * until rather than checked once.
 */
package com.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elveNia.lxHTextBtn;
import com.ixviVan.lxIpc;
import com.ralrira.FrgmDl;
import com.torsavik.ActPhoto;
import com.wellebex.mykj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/** The dash camera's SD card (ActivityDL / FrgmDl) opened from the Live tab, and its files opened on the phone. */
@RunWith(RobolectricTestRunner.class)
public class SdCardFilesTest extends AppTestBase {
    /**
     * Used three ways: to ask the stub camera cam for its files, as the folder name under SD, and
     * as the folder under lxIpc's paths where copies land.
     */
    private static final String DID = "LXCD-208830-BFJTD";
    /**
     * assertSaved reads the expected bytes from here, so a path given to it is relative to this
     * folder, such as Photo/20240511_120102.jpg.
     */
    private static final File SD = new File("stubs/server/data/sd/" + DID);
    /**
     * Values matched against FrgmDl.mAFTag by frgm to pick a page, and passed to cam.files to list
     * the same kind of file on the stub card.
     */
    private static final int PICTURES = 4, RECORDINGS = 1, LOCKED = 2, CAR_PATHS = 3;

    @Test
    public void browseTheCardByKind() throws Exception {
        ActivityDL dl = openCard();
        // Each page lists its files newest first, going by the names: 120530 comes before 120102.
        assertEquals(Arrays.asList("20240511_120530.jpg", "20240511_120102.jpg"), names(dl, PICTURES));
        page(dl, R.string.Album_SelBar_Rec);
        // The recordings page shows only unlocked recordings; 115700 appears on the locked page
        // instead.
        assertEquals(Arrays.asList("20240511_120300.mp4", "20240511_120000.mp4"), names(dl, RECORDINGS));
        page(dl, R.string.Album_SelBar_Loc);
        assertEquals(Arrays.asList("20240511_115700.mp4"), names(dl, LOCKED));
        page(dl, R.string.Album_SelBar_Pat);
        assertEquals(Arrays.asList("20240511_120300.raw", "20240511_120000.raw"), names(dl, CAR_PATHS));
    }

    @Test
    public void downloadARowAndTheSelectedRows() throws Exception {
        ActivityDL dl = openCard();
        View row = row(dl, PICTURES, "20240511_120102.jpg");
        // The row's right button starts a download of that one file, and the state text switches
        // to the in-progress string at once.
        btn(row, R.id.DLItemDlRBtn).performClick();
        assertEquals(app.getString(R.string.DLItemApt_DlIng), text(row, R.id.DLItemDlStateText));
        // The row is fetched again on every check rather than reusing row, so the list's current
        // children are read.
        assertTrue(until(() -> app.getString(R.string.DLItemApt_DlEd).equals(btnText(row(dl, PICTURES, "20240511_120102.jpg"), R.id.DLItemDlRBtn))));
        // Compares the saved copy byte for byte with the card's Photo/20240511_120102.jpg.
        assertSaved(lxIpc.SdPicPath, "Photo/20240511_120102.jpg");

        page(dl, R.string.Album_SelBar_Rec);
        // Puts the page into selection, so the taps below mark rows for the bottom bar instead of
        // opening them.
        clickTop(dl, false);
        // The loop runs over the list names returned before any tap, so selecting rows does not
        // change what is iterated.
        for (String n : names(dl, RECORDINGS)) tapRow(dl, RECORDINGS, n);
        // The bottom bar's right button downloads every selected row.
        bottom(dl, RECORDINGS, R.id.FrgmDlBtmRBtn);
        for (String n : new String[]{"20240511_120300.mp4", "20240511_120000.mp4"}) {
            assertTrue(until(() -> app.getString(R.string.DLItemApt_DlEd).equals(btnText(row(dl, RECORDINGS, n), R.id.DLItemDlRBtn))));
            // Recordings are compared against the card's Movie/ folder.
            assertSaved(lxIpc.SdRecPath, "Movie/" + n);
        }
    }

    @Test
    public void lockAndUnlockARecording() throws Exception {
        ActivityDL dl = openCard();
        page(dl, R.string.Album_SelBar_Rec);
        View row = row(dl, RECORDINGS, "20240511_120300.mp4");
        assertEquals(app.getString(R.string.ActDL_Lock), btnText(row, R.id.DLItemDlLBtn));
        // On a recording row the left button locks the file, after a prompt that names it.
        btn(row, R.id.DLItemDlLBtn).performClick();
        assertEquals("Lock file 20240511_120300.mp4?", promptText());
        commit();
        // The stub card then holds two locked files: the one already locked plus
        // 20240511_120300.mp4.
        assertTrue(until(() -> cam.files(DID, LOCKED).size() == 2));
        // The locked file leaves the recordings page without a pull, matching the card's own
        // recordings list.
        assertEquals(Arrays.asList("20240511_120000.mp4"), names(dl, RECORDINGS));
        assertEquals(Arrays.asList("20240511_120000.mp4"), cam.files(DID, RECORDINGS));
        page(dl, R.string.Album_SelBar_Loc);
        // Compared as sets, so only which files are listed is checked, not their order.
        assertEquals(new HashSet<>(cam.files(DID, LOCKED)), new HashSet<>(names(dl, LOCKED)));

        row = row(dl, LOCKED, "20240511_120300.mp4");
        // The same left button, now on the locked page, carries the unlock label.
        assertEquals(app.getString(R.string.ActDL_UnLock), btnText(row, R.id.DLItemDlLBtn));
        btn(row, R.id.DLItemDlLBtn).performClick();
        assertEquals("Unlock file 20240511_120300.mp4?", promptText());
        commit();
        // Unlocking moves the file back, so the card's recordings count returns to two.
        assertTrue(until(() -> cam.files(DID, RECORDINGS).size() == 2));
        assertEquals(Arrays.asList("20240511_115700.mp4"), names(dl, LOCKED));
        assertEquals(Arrays.asList("20240511_115700.mp4"), cam.files(DID, LOCKED));
        page(dl, R.string.Album_SelBar_Rec);
        assertEquals(new HashSet<>(cam.files(DID, RECORDINGS)), new HashSet<>(names(dl, RECORDINGS)));
    }

    @Test
    public void deleteTheSelectedFiles() throws Exception {
        ActivityDL dl = openCard();
        clickTop(dl, false);
        tapRow(dl, PICTURES, "20240511_120102.jpg");
        // The bottom bar's left button deletes the selected rows, after a fixed confirmation that
        // does not name the file.
        bottom(dl, PICTURES, R.id.FrgmDlBtmLBtn);
        assertEquals(app.getString(R.string.lgDPrompt_MakeSureDelFile), promptText());
        commit();
        // The row leaves the page at once, while the card's own list is awaited through until.
        assertEquals(Arrays.asList("20240511_120530.jpg"), names(dl, PICTURES));
        assertTrue(until(() -> cam.files(DID, PICTURES).equals(Arrays.asList("20240511_120530.jpg"))));
    }

    @Test
    public void aRowsOwnDeleteDeletesThatRow() throws Exception {
        ActivityDL dl = openCard();
        View row = row(dl, PICTURES, "20240511_120102.jpg");
        // On a picture row the left button is a delete, where on a recording it is the lock
        // button.
        assertEquals(app.getString(R.string.DLItemApt_Del), btnText(row, R.id.DLItemDlLBtn));
        btn(row, R.id.DLItemDlLBtn).performClick();
        assertEquals(app.getString(R.string.lgDPrompt_MakeSureDelFile), promptText());
        commit();
        assertEquals(Arrays.asList("20240511_120530.jpg"), names(dl, PICTURES));
        assertTrue(until(() -> cam.files(DID, PICTURES).equals(Arrays.asList("20240511_120530.jpg"))));
    }

    /** The page in its cloud mode (IsCloud, which this version never sets): a delete the cloud never got keeps the rows. */
    @Test
    public void aFailedCloudDeleteKeepsTheRows() throws Exception {
        ActivityDL dl = openCard();
        // Set directly on the Pictures page's fragment, and the stub cloud service is stopped
        // before the delete is sent.
        frgm(dl, PICTURES).IsCloud = true;
        cloud.stop();
        btn(row(dl, PICTURES, "20240511_120102.jpg"), R.id.DLItemDlLBtn).performClick();
        commit();
        // The failure is seen only as a toast; both pictures must still be listed afterwards.
        assertTrue(until(() -> toasted(app.getString(R.string.ShowMsg_Fail))));
        assertEquals(Arrays.asList("20240511_120530.jpg", "20240511_120102.jpg"), names(dl, PICTURES));
    }

    /**
     * A finger on the thumbnails (which take no touch themselves) scrolls the list down; the next, put down on the
     * scrolled list, drags it back past its top and pulls on a little: the header counts from the top, short of release.
     */
    @Test
    public void aPullStartedDownTheListCountsFromTheTop() throws Exception {
        // Six more pictures, 20240510_010000.jpg to 20240510_060000.jpg (i = 1 gives "20240510_0"
        // + 1 + "0000.jpg"), make the list long enough to scroll.
        for (int i = 1; i <= 6; i++) cam.addFile(DID, PICTURES, "20240510_0" + i + "0000.jpg");
        ListView lv = list(openCard(), PICTURES);
        // Both gestures start at the list's middle height.
        float y = lv.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        touch(lv, t, MotionEvent.ACTION_DOWN, y);
        // Ten moves of 30 px upward, 30 ms apart, drag the content 300 px and scroll the list
        // down, as the first visible position then shows.
        for (int i = 1; i <= 10; i++) touch(lv, t + 30 * i, MotionEvent.ACTION_MOVE, y - 30 * i);
        touch(lv, t + 2000, MotionEvent.ACTION_UP, y - 300);
        assertTrue(lv.getFirstVisiblePosition() > 0);
        // t is advanced by 3000 ms so the second gesture's events come after the first one's
        // ACTION_UP at t + 2000.
        touch(lv, t += 3000, MotionEvent.ACTION_DOWN, y);
        // Drags down 10 px per step; atTop counts moves made once the list can no longer scroll
        // up, so exactly six moves pull past the top, and i < 300 ends the loop if the top is
        // never reached.
        for (int i = 1, atTop = 0; atTop < 6 && i < 300; i++) {
            if (!lv.canScrollVertically(-1)) atTop++;
            touch(lv, t + 20 * i, MotionEvent.ACTION_MOVE, y + 10 * i);
        }
        // Read with no ACTION_UP sent, so the header reflects the gesture still in progress.
        assertEquals(app.getString(R.string.pull_to_refresh), text(lv, R.id.lgHeaderRLStateText));
    }

    @Test
    public void openTheDownloadedRecordingAndPicture() throws Exception {
        ActivityDL dl = openCard();
        // The picture is downloaded before its row is tapped; ActPhoto's title of 1/1 shows it was
        // given exactly one picture.
        btn(row(dl, PICTURES, "20240511_120530.jpg"), R.id.DLItemDlRBtn).performClick();
        assertTrue(until(() -> app.getString(R.string.DLItemApt_DlEd).equals(btnText(row(dl, PICTURES, "20240511_120530.jpg"), R.id.DLItemDlRBtn))));
        tapRow(dl, PICTURES, "20240511_120530.jpg");
        ActPhoto photo = waitFor(ActPhoto.class);
        assertEquals("1/1", text(photo.findViewById(R.id.tv_title)));
        back();

        // The same dl is used after back, since the ActivityDL that waitFor returns is expected to
        // be it.
        page(waitFor(ActivityDL.class), R.string.Album_SelBar_Rec);
        btn(row(dl, RECORDINGS, "20240511_120000.mp4"), R.id.DLItemDlRBtn).performClick();
        assertTrue(until(() -> app.getString(R.string.DLItemApt_DlEd).equals(btnText(row(dl, RECORDINGS, "20240511_120000.mp4"), R.id.DLItemDlRBtn))));
        tapRow(dl, RECORDINGS, "20240511_120000.mp4");
        ActivityLcPlay play = waitFor(ActivityLcPlay.class);
        cn.jzvd.JzvdStd video = play.findViewById(R.id.jz_video);
        // The player is handed the local copy: lxIpc.SdRecPath + DID + /20240511/ + the file name,
        // the same path assertSaved builds.
        assertEquals(lxIpc.SdRecPath + DID + "/20240511/20240511_120000.mp4", video.jzDataSource.getCurrentUrl().toString());
    }

    @Test
    public void aCarPathOpensWithItsFigures() throws Exception {
        ActivityDL dl = openCard();
        page(dl, R.string.Album_SelBar_Pat);
        // The car path is tapped before any download, so ActivityCarPath opens at once and fetches
        // the file itself, announced by the in-progress toast.
        tapRow(dl, CAR_PATHS, "20240511_120300.raw");
        ActivityCarPath path = waitFor(ActivityCarPath.class);
        assertEquals(app.getString(R.string.DLItemApt_DlIng), toast());
        // 00:00:00 is the duration shown before the file arrives; any other value means the
        // figures were read from it.
        assertTrue("downloaded, then shown", until(() -> !text(path.findViewById(R.id.ActCarPathDuText)).equals("00:00:00")));
        assertSaved(lxIpc.SdCarPath, "GPS/20240511_120300.raw");
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd\nHH:mm:ss", Locale.ENGLISH);
        // Formatted in the default time zone with the screen's pattern, so the check holds
        // wherever the test runs.
        assertEquals(f.format(new Date(1715400180000L)), text(path.findViewById(R.id.ActCarPathStText)));
        assertEquals(f.format(new Date(1715400239000L)), text(path.findViewById(R.id.ActCarPathEnText)));
        // 1715400239000 − 1715400180000 = 59000 ms, which is the 00:00:59 shown.
        assertEquals("00:00:59", text(path.findViewById(R.id.ActCarPathDuText)));
        assertEquals("the average is no more than the maximum", "55.50KM/H", text(path.findViewById(R.id.ActCarPathPJText)));
        assertEquals("55.50KM/H", text(path.findViewById(R.id.ActCarPathMaxText)));
        assertEquals("0.91KM", text(path.findViewById(R.id.ActCarPathJLText)));
    }

    /** Home → the dash camera added → Live → play → files: the card's screen on its Pictures page. */
    private ActivityDL openCard() throws Exception {
        startApp();
        ActivityHome home = addCamera(IMEI_DASH, PWD_DASH);
        watchLive(home);
        home.findViewById(R.id.ll_files_btn).performClick();
        ActivityDL dl = waitFor(ActivityDL.class);
        // The Pictures page counts as ready once it lists at least one row and no dialog is open.
        assertTrue(until(() -> !names(dl, PICTURES).isEmpty() && dialog() == null));
        return dl;
    }

    private void assertSaved(String folder, String onCard) throws Exception {
        // Copies land in a date folder fixed at 20240511, the date in every file name here;
        // Photo/20240511_120102.jpg is expected at folder + DID + /20240511/20240511_120102.jpg.
        File saved = new File(folder + DID + "/20240511/" + new File(onCard).getName());
        // Both files are read whole, so a missing copy fails with an exception rather than an
        // assertion.
        assertArrayEquals(Files.readAllBytes(new File(SD, onCard).toPath()), Files.readAllBytes(saved.toPath()));
    }

    /** Taps the tab of the card's screen with this label. */
    private void page(ActivityDL dl, int label) {
        ViewGroup bar = dl.findViewById(R.id.lxSelBarViewMain);
        for (int i = 0; i < bar.getChildCount(); i++) {
            View v = bar.getChildAt(i);
            // Every TextView child whose text equals the label is clicked, so a label present
            // twice would be clicked twice.
            if (v instanceof TextView && text(v).equals(app.getString(label))) v.performClick();
        }
        // Lets the page switch settle before waiting for any open dialog to close.
        idle(300);
        assertTrue(until(() -> dialog() == null));
    }

    private static FrgmDl frgm(ActivityDL dl, int tag) {
        for (Fragment f : dl.getSupportFragmentManager().getFragments()) {
            // Pages are found by mAFTag among the manager's fragments, not by position; a page
            // with no fragment yet ends in the AssertionError below.
            if (f instanceof FrgmDl && ((FrgmDl) f).mAFTag == tag) return (FrgmDl) f;
        }
        throw new AssertionError("no page " + tag);
    }

    private static ListView list(ActivityDL dl, int tag) {
        // getView is null until the fragment's view exists, so the page must already have been
        // created.
        return frgm(dl, tag).getView().findViewById(R.id.FrgmDlRfListView);
    }

    /** The names the rows of a page show, top to bottom. */
    private static List<String> names(ActivityDL dl, int tag) {
        ListView lv = list(dl, tag);
        // Measures and lays out the list at its current size so its children are rebound to the
        // adapter's current data; without it, rows changed since the last layout would keep their
        // old text.
        lv.measure(View.MeasureSpec.makeMeasureSpec(lv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(lv.getHeight(), View.MeasureSpec.EXACTLY));
        lv.layout(lv.getLeft(), lv.getTop(), lv.getRight(), lv.getBottom());
        List<String> l = new ArrayList<>();
        for (int i = 0; i < lv.getChildCount(); i++) {
            View r = lv.getChildAt(i);
            // Children without a title view, such as a list header, are skipped.
            if (r.findViewById(R.id.DLItemDlTitle) == null) continue;
            // A row shows either the file layout, when DLItemDlView is visible, or the car path
            // layout, and the name is read from the title of whichever is shown.
            l.add(text(r.findViewById(r.findViewById(R.id.DLItemDlView).getVisibility() == View.VISIBLE ? R.id.DLItemDlTitle : R.id.DLItemCarPathTText)));
        }
        return l;
    }

    private static View row(ActivityDL dl, int tag, String name) {
        // Called only for its layout step, so the children searched below are current.
        names(dl, tag);
        ListView lv = list(dl, tag);
        for (int i = 0; i < lv.getChildCount(); i++) {
            View r = lv.getChildAt(i);
            if (r.findViewById(R.id.DLItemDlTitle) != null
                    && (name.equals(text(r.findViewById(R.id.DLItemDlTitle))) || name.equals(text(r.findViewById(R.id.DLItemCarPathTText))))) {
                return r;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private void tapRow(ActivityDL dl, int tag, String name) {
        ListView lv = list(dl, tag);
        View r = row(dl, tag, name);
        // Goes through the list's item click, with the row's adapter position and id 0.
        lv.performItemClick(r, lv.getPositionForView(r), 0);
        idle(100);
    }

    /** A button of the page's bottom bar (edit mode). */
    private void bottom(ActivityDL dl, int tag, int id) {
        // The bottom bar's buttons sit in the list's parent, beside the list.
        btn((View) list(dl, tag).getParent(), id).performClick();
        idle(100);
    }

    /** A touch event at height y on the rows' thumbnails. */
    private static void touch(View v, long t, int action, float y) {
        // x is fixed at 20; down time and event time are both t, and meta state is 0.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 20, y, 0));
    }

    private static View btn(View parent, int id) {
        // The click is taken by the lxHTextBtnView inside the lxHTextBtn, not by the lxHTextBtn
        // itself.
        return parent.findViewById(id).findViewById(R.id.lxHTextBtnView);
    }

    private static String btnText(View row, int id) {
        // The label is read through lxHTextBtn.GetText rather than from a child view.
        return ((lxHTextBtn) row.findViewById(id)).GetText();
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static String text(View row, int id) {
        return text(row.findViewById(id));
    }

    private String promptText() {
        Dialog d = dialog();
        // Null when no dialog is open, so a missing prompt fails the equality check instead of
        // throwing.
        return d == null ? null : text(d.findViewById(R.id.lxDialogPromptTip));
    }

    private void commit() {
        // A prompt must be open: if dialog() returns null this throws a NullPointerException.
        dialog().findViewById(R.id.lxDialogPromptCommitBtn).performClick();
        idle(100);
    }
}
