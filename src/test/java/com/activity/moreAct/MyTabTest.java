/*
 * The tests drive ActivityHome's My tab and the screens it opens, then check the views, the stored
 * language and what the cloud object received. changeTheLanguage follows one whole path: the user
 * picks Chinese, the app stores "zh" and reports it for the push token, then the language screen
 * and Home come back as new instances under the zh locale. Static helpers find a shown text, read
 * an activity's first locale, count visible tab pages and test a row's check mark.
 */
package com.activity.moreAct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.activity.ActivityHome;
import com.activity.AppTestBase;
import com.activity.setAct.ActSetChinaLocation;
import com.elveNia.lxSetItem;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ralrira.LuBasicFragment;
import com.uuzuche.lib_zxing.activity.zxingLocal;
import com.wellebex.mykj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The My tab's own jobs: the app's language, its version and About, and the privacy page. */
@RunWith(RobolectricTestRunner.class)
public class MyTabTest extends AppTestBase {

    @Test
    public void changeTheLanguage() throws Exception {
        startApp();
        ActivityHome home = addCamera(IMEI_4G, PWD_4G);
        tab(home, R.id.ActMainBarMyBtn);
        tapText(home, home.getString(R.string.lu_more_language));
        ActivityLanguage language = waitFor(ActivityLanguage.class);
        String chinese = language.getString(R.string.lu_more_language_simple_chinese);
        tapText(language, chinese);

        // zxingLocal must now return the chosen language for the app.
        assertEquals("zh", zxingLocal.getLanguage(app));
        // The token comes from the task's result directly. The cloud must then record "zh" as the
        // push language for that token.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertTrue(until(() -> "zh".equals(cloud.pushLanguage(token))));
        // The language screen is recreated: it is a new instance, it runs under zh, and its
        // Chinese row shows the check mark.
        Activity shownAgain = waitFor(ActivityLanguage.class);
        assertNotSame(language, shownAgain);
        assertEquals("zh", locale(shownAgain));
        assertTrue(checked(shownAgain, chinese));

        back();
        ActivityHome homeAgain = waitFor(ActivityHome.class);
        assertNotSame(home, homeAgain);
        assertEquals("zh", locale(homeAgain));
        // After recreation Home must show exactly one visible LuBasicFragment page.
        assertEquals(1, shownPages(homeAgain));
        // Under zh, the Status tab's location row must open ActSetChinaLocation.
        tab(homeAgain, R.id.ActMainBarCloudStatusBtn);
        tapText(homeAgain, homeAgain.getString(R.string.lu_status_location));
        waitFor(ActSetChinaLocation.class);
    }

    @Test
    public void versionAndAbout() throws Exception {
        ActivityHome home = startApp();
        tab(home, R.id.ActMainBarMyBtn);
        // The version row is the parent of its label text, and its right-hand text view carries
        // the version.
        View row = (View) shownText(home.getWindow().getDecorView(), home.getString(R.string.About_LText_new)).getParent();
        assertEquals("v1.8.7(20240927)", ((TextView) row.findViewById(R.id.lxSetItemRText)).getText().toString());
        tapText(home, home.getString(R.string.About_LText_on));
        ActivityAbout about = waitFor(ActivityAbout.class);
        // About shows the same version string after the word "Version".
        assertEquals("Version v1.8.7(20240927)", ((TextView) about.findViewById(R.id.ActAboutText)).getText().toString());
    }

    @Test
    public void quicklyBackOnTheTabItStaysShown() {
        ActivityHome home = startApp();
        tab(home, R.id.ActMainBarMyBtn);
        // Switches to the settings tab and straight back to My, with each click 310 ms after the
        // last.
        for (int bar : new int[]{R.id.ActMainBarCloudSettingBtn, R.id.ActMainBarMyBtn}) {
            home.findViewById(bar).findViewById(R.id.lxVTextBtn_mainView).performClick();
            idle(310); // the bar takes a click 300 ms (real time) after the last; the looper's clock stays
        }
        // 300 ms of looper time lets any pending tab change run. The My page's About row must
        // still be shown afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertNotNull(shownText(home.getWindow().getDecorView(), home.getString(R.string.About_LText_on)));
    }

    @Test
    public void privacyPageFromTheFirstRunPrompt() {
        // launchApp leaves the first-run prompt showing, and dialog() returns it.
        launchApp();
        Dialog prompt = dialog();
        TextView tv = prompt.findViewById(R.id.agreeTv);
        // The privacy link is a ClickableSpan inside the text, so tapLink sends touch events at
        // the span's position to reach it.
        tapLink(tv);
        ActivityPrivacyWebview page = waitFor(ActivityPrivacyWebview.class);
        WebView web = page.findViewById(R.id.privacy_webview);
        assertEquals("https://www.brand-one.example/app/privacy_policy.html", shadowOf(web).getLastLoadedUrl());
        back();
        waitFor(ActivityHome.class);
        // Coming back from the privacy page must leave the first-run prompt still up over Home.
        assertTrue(prompt.isShowing());
    }

    /** How many tab pages Home shows at once. */
    private static int shownPages(ActivityHome home) {
        int n = 0;
        // Counts only fragments that are LuBasicFragment pages and currently visible, so any other
        // fragment is ignored.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (f instanceof LuBasicFragment && f.isVisible()) n++;
        return n;
    }

    private static String locale(Activity a) {
        // Returns the language code of the activity's first configured locale, for example "zh".
        return a.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    /** Whether the settings row with this text shows its check mark. */
    private static boolean checked(Activity a, String text) {
        // From the shown text it climbs the parent chain to the enclosing lxSetItem. Then it
        // checks whether that row's right-hand image is shown.
        View v = shownText(a.getWindow().getDecorView(), text);
        while (!(v instanceof lxSetItem)) v = (View) v.getParent();
        return v.findViewById(R.id.lxSetItemRImg).isShown();
    }

    /** A finger on the middle of the text's link. */
    private void tapLink(TextView tv) {
        Spanned text = (Spanned) tv.getText();
        ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        // Takes the character midway through the first clickable span; a span from 10 to 20 gives
        // 15.
        int at = (text.getSpanStart(link) + text.getSpanEnd(link)) / 2;
        Layout l = tv.getLayout();
        int line = l.getLineForOffset(at);
        // Layout coordinates plus the text view's total padding give view coordinates: x is the
        // character's left edge and y is the middle of its line.
        float x = l.getPrimaryHorizontal(at) + tv.getTotalPaddingLeft();
        float y = (l.getLineTop(line) + l.getLineBottom(line)) / 2f + tv.getTotalPaddingTop();
        long t = SystemClock.uptimeMillis();
        // DOWN and UP fall at the same point 100 ms apart, so the view sees a tap. The following
        // idle lets the span's click start its activity.
        tv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        tv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
        idle(200);
    }
}
