/*
 * The tests drive the message list screen through the app's own UI. Each one checks what the rows
 * show and also what the current camera's message database and the cloud object hold afterwards.
 * Every test starts from openMessages, which starts the app, adds the 4G camera, opens the screen
 * and waits for the adapter to reach an expected count. The helpers rows and tapRow read only the
 * ListView's laid-out child views, so they see just the rows on screen. The cloud object and
 * helpers such as until, waitFor, swipe and idle come from AppTestBase.
 */
package com.activity.moreAct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.ActMsg;
import com.activity.ActivityHome;
import com.activity.AppTestBase;
import com.mivoDex.lgDbUtils;
import com.wellebex.mykj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The cloud messages of the 4G camera (My → Messages), kept in the camera's own database. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends AppTestBase {

    @Test
    public void readMessages() throws Exception {
        // The seeded list comes back newest first: three rows whose times run downward through the
        // day.
        ActivityMessageList msgs = openMessages();
        assertEquals(List.of("2024-05-12 17:45:02", "2024-05-12 12:00:21", "2024-05-12 06:15:40"), rows(msgs));
        // The database must hold exactly the three messages shown, so the first fetch is stored as
        // well as listed.
        assertEquals(3, db().QueryAll().size());

        // A newer message is added on the cloud side only, so the list can show it only after the
        // pull-down refresh.
        cloud.addMessage(IMEI_4G, "PIR", "2024-05-13 08:00:00");
        pullDown(msgs);
        // until polls because the refresh completes asynchronously. The new message must then sit
        // at the top, and the database must grow to four.
        assertTrue(until(() -> rows(msgs).size() == 4));
        assertEquals("2024-05-13 08:00:00", rows(msgs).get(0));
        assertEquals(4, db().QueryAll().size());

        // Message 1003 starts out new; opening the row tapped next must clear IsNew before the
        // attachment checks.
        assertTrue(db().QueryMsgId(1003).IsNew);
        tapRow(msgs, "2024-05-12 17:45:02");
        ActMsg msg = waitFor(ActMsg.class);
        assertFalse(db().QueryMsgId(1003).IsNew);
        // Each attachment line is the file name, two spaces and the downloaded label, one file per
        // line. The jpg must also exist non-empty in the current camera's download temp folder.
        TextView attachments = msg.findViewById(R.id.ActMsgFileText);
        String done = msg.getString(R.string.DLItemApt_DlEd);
        assertTrue(until(() -> attachments.getText().toString().equals(
                "20240512_174410.jpg  " + done + "\n20240512_174412.mp4  " + done)));
        assertTrue(new File(ActivityHome.CurIpc.getDlTmpPath(), "20240512_174410.jpg").length() > 0);
    }

    /** After a full page (100) a pull up loads the older ones, but only once the list is at its end. */
    @Test
    public void pullUpAtTheEndFetchesOlderOnes() throws Exception {
        // i % 60 keeps the minutes in 00..59, so the 100 times repeat; for example i = 75 gives
        // 10:15:00, the same as i = 15. All of them are dated after the three seeded messages, so
        // they fill the newest page of 100.
        for (int i = 0; i < 100; i++) cloud.addMessage(IMEI_4G, "PIR", String.format("2024-06-01 10:%02d:00", i % 60));
        ActivityMessageList msgs = openMessages(100);
        ListView list = msgs.findViewById(R.id.FrgmMsgListView);
        ViewGroup pull = msgs.findViewById(R.id.refreshLayout);
        // A pull up while the list is not yet at its end must load nothing: the count stays 100.
        swipe(pull, 0, -pull.getHeight() * 0.8f);
        assertEquals(100, list.getCount());
        while (list.canScrollVertically(1)) swipe(list, 0, -list.getHeight() * 0.8f);
        // The list has been swiped up until it cannot scroll further down. Only now does the pull
        // up fetch the older page: the three seeded messages, 100 + 3 = 103, which must also be
        // stored.
        swipe(pull, 0, -pull.getHeight() * 0.8f);
        assertTrue(until(() -> list.getCount() == 103));
        assertEquals(103, db().QueryAll().size());
    }

    @Test
    public void deleteSelectedMessages() throws Exception {
        ActivityMessageList msgs = openMessages();
        // The top bar button puts the list into edit mode, where a row tap selects the row instead
        // of opening it.
        clickTop(msgs, false);
        tapRow(msgs, "2024-05-12 12:00:21");
        // Delete from the bottom bar asks for confirmation in a prompt dialog, and the next line
        // commits it.
        tapText(msgs, msgs.getString(R.string.lxFrgmBotmView_Del));
        dialog().findViewById(R.id.lxDialogPromptCommitBtn).performClick();
        assertTrue(until(() -> rows(msgs).size() == 2));
        assertEquals(List.of("2024-05-12 17:45:02", "2024-05-12 06:15:40"), rows(msgs));
        // The cloud keeps 1001 and 1003, so the selected 12:00:21 row was 1002. Locally that
        // message is flagged IsDel.
        assertEquals(List.of(1001L, 1003L), cloud.messageIds(IMEI_4G));
        assertTrue(db().QueryMsgId(1002).IsDel);
    }

    @Test
    public void backLeavesEditModeFirst() throws Exception {
        ActivityMessageList msgs = openMessages();
        clickTop(msgs, false);
        View del = msgs.findViewById(R.id.FrgmMsgDelBtn);
        assertTrue(del.isShown());
        // The first back only leaves edit mode: the list stays on top and its delete button hides.
        // The second back returns to Home.
        back();
        assertEquals(msgs, top());
        assertFalse(del.isShown());
        back();
        waitFor(ActivityHome.class);
    }

    private ActivityMessageList openMessages() throws Exception {
        // Three is the number of messages the 4G camera has before any test adds more.
        return openMessages(3);
    }

    /** My → Messages on the 4G camera, its newest page (count messages) listed. */
    private ActivityMessageList openMessages(int count) throws Exception {
        startApp();
        ActivityHome home = addCamera(IMEI_4G, PWD_4G);
        // Opens the My tab first, because the Messages entry is a row there.
        tab(home, R.id.ActMainBarMyBtn);
        tapText(home, home.getString(R.string.ActMain_BarMsg));
        ActivityMessageList msgs = waitFor(ActivityMessageList.class);
        ListView list = msgs.findViewById(R.id.FrgmMsgListView);
        // Waits on the adapter's item count, not on the laid-out child views that rows() reads. A
        // page of 100 is counted whole this way.
        assertTrue(until(() -> list.getCount() == count));
        return msgs;
    }

    /**
     * Pulls the list down. The host's part: the spinner's animation ends as it does on a device, where the view is
     * told (Robolectric runs the animation but never calls the view's onAnimationEnd).
     */
    private void pullDown(ActivityMessageList msgs) {
        ViewGroup pull = msgs.findViewById(R.id.refreshLayout);
        // Swiping down 0.8 of the refresh layout's height starts the refresh.
        swipe(pull, 0, pull.getHeight() * 0.8f);
        // ImageView children of the refresh layout are found by type, and each one gets the
        // onAnimationEnd call.
        for (int i = 0; i < pull.getChildCount(); i++) {
            if (pull.getChildAt(i) instanceof ImageView) ReflectionHelpers.callInstanceMethod(pull.getChildAt(i), "onAnimationEnd");
        }
    }

    /** The camera's message database. */
    private static lgDbUtils db() {
        // The database belongs to whichever camera ActivityHome.CurIpc holds at call time, which
        // here is the one openMessages added.
        return ActivityHome.CurIpc.mlgDb;
    }

    /** The times shown in the list's rows, top down. */
    private static List<String> rows(ActivityMessageList msgs) {
        ListView list = msgs.findViewById(R.id.FrgmMsgListView);
        List<String> l = new ArrayList<>();
        // Only children currently laid out are read, so rows scrolled out of view are absent. A
        // child without the time text view adds nothing.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.HoemMsgTText);
            if (t != null) l.add(t.getText().toString());
        }
        return l;
    }

    /**
     * Clicks the first laid-out row whose time text equals the given time exactly, then idles 200
     * ms so the click's effects run. It fails with an AssertionError when no visible row matches.
     */
    private void tapRow(ActivityMessageList msgs, String time) {
        ListView list = msgs.findViewById(R.id.FrgmMsgListView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (time.contentEquals(((TextView) row.findViewById(R.id.HoemMsgTText)).getText())) {
                list.performItemClick(row, list.getPositionForView(row), 0);
                idle(200);
                return;
            }
        }
        throw new AssertionError("no row " + time);
    }
}
