/*
 * Robolectric tests of ActivityHome's first-run privacy prompt and its back key. Accepting the
 * prompt is stored under "isAcceptPrivacy" in the preferences of the same name, and the prompt
 * does not return on the next launch. Rejecting it finishes the activity, and leaving Home takes
 * two back presses. Each test calls privacyPrompt after setup, because the prompt is only read
 * once the main looper has run.
 */
package com.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivityHomeTest {
    /**
     * Idles the main looper first, so a dialog posted during setup has been shown. Returns null
     * when no dialog is showing, so a test that expects a prompt and gets none fails on the click.
     */
    private AlertDialog privacyPrompt() {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    @Test
    public void acceptedPrivacyIsRemembered() {
        ActivityController<ActivityHome> c = Robolectric.buildActivity(ActivityHome.class).setup();
        privacyPrompt().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The first activity is destroyed and the latest dialog is reset, so the second
        // privacyPrompt can only see what the second launch shows.
        c.pause().stop().destroy();
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(ActivityHome.class).setup();
        AlertDialog again = privacyPrompt();
        // When a dialog does appear, its title becomes the failure message.
        assertTrue(again == null ? "" : "" + shadowOf(again).getTitle(), again == null);
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("isAcceptPrivacy", Context.MODE_PRIVATE)
                .getBoolean("isAcceptPrivacy", false));
    }

    @Test
    public void rejectingPrivacyEndsTheApp() {
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        privacyPrompt().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void backTwiceLeavesHome() {
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
        privacyPrompt().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The first back press alone must not finish the activity; only the second one does.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
