/*
 * The test builds an lxSelBarView with two items. It checks that selecting in code is silent,
 * while a click on an item's text selects it and hands that same item to Interface. findText walks
 * the view tree depth first to find the TextView with the exact text.
 */
package com.elveNia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class lxSelBarViewTest {
    @Test
    public void clickSelectsAndCallsBack() {
        lxSelBarView bar = new lxSelBarView(RuntimeEnvironment.getApplication());
        bar.Add(new lxSelBarView.lxSelBar("Videos", 1));
        bar.Add(new lxSelBarView.lxSelBar("Photos", 2));
        final List<lxSelBarView.lxSelBar> got = new ArrayList<>();
        bar.Interface = (view, item) -> got.add(item);
        // Selecting from code must not call Interface, so got stays empty.
        bar.setSelect(1);
        assertEquals(0, got.size());
        View photos = findText(bar, "Photos");
        // The click on the Photos text must set the selected index to 1 and pass the very instance
        // getItem(1) returns.
        photos.performClick();
        assertEquals(1, bar.getSelIdx());
        assertEquals(1, got.size());
        assertSame(bar.getItem(1), got.get(0));
    }

    /**
     * Returns the first TextView with the exact text in depth-first order, or null when none
     * matches.
     */
    private static View findText(View v, String text) {
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = findText(((ViewGroup) v).getChildAt(i), text);
                if (r != null) return r;
            }
        }
        return null;
    }
}
