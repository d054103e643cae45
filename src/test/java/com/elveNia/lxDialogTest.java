/*
 * The test checks that lxDialog's prompt reports a commit or a cancel to its callback with the
 * which value it was shown with. The callback records each call in calls. Its commit handler
 * closes the dialog through the singleton, while after a cancel the dialog must already be gone.
 */
package com.elveNia;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;

import com.wellebex.mykj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class lxDialogTest {
    private final List<String> calls = new ArrayList<>();
    private final lxDialog.Callback cbk = new lxDialog.Callback() {
        public void onlxDialogCancel(int which) { calls.add("cancel" + which); }
        // Commit closes the dialog here, so the second prompt opens on a closed singleton.
        public void onlxDialogCommit(int which) { calls.add("commit" + which); lxDialog.getInstance().close(); }
        public void onlxDialogDismiss(int which) { }
        public void onlxDialogTimeOut(int which) { }
        public void onlxDialotChose(int which, Map.Entry<String, Integer> E) { }
    };

    /**
     * Shows a prompt and returns the dialog Robolectric saw last, which is the one just shown.
     */
    private Dialog prompt(Activity act, int which) {
        lxDialog.getInstance().showPrompt(act, cbk, which, "title", "msg", "Cancel", "OK");
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void promptCallsBackCommitAndCancel() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        // The which values 7 and 8 tell the two prompts apart in calls.
        prompt(act, 7).findViewById(R.id.lxDialogPromptCommitBtn).performClick();
        Dialog d = prompt(act, 8);
        d.findViewById(R.id.lxDialogPromptCancelBtn).performClick();
        assertEquals(List.of("commit7", "cancel8"), calls);
        // The cancel handler does not close anything, so the dialog itself must be dismissed after
        // cancel.
        assertEquals(false, d.isShowing());
    }
}
