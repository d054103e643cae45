/*
 * Checks lgUtil helpers under Robolectric: setViewFLayout's placement of a child inside a
 * FrameLayout after measure and layout, and the extension and file-type checks on a path and a
 * URL.
 */
package com.lgUtil;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class lgUtilTest {
    @Test
    public void setViewFLayoutPlacesView() {
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        View v = new View(parent.getContext());
        parent.addView(v);
        // Fractions are truncated and negatives kept: left 30.7 lays out at 30, height 50.5 gives
        // 50, and top -20 stays -20.
        lgUtil.setViewFLayout(30.7f, -20, 100, 50.5f, v);
        parent.measure(MeasureSpec.makeMeasureSpec(500, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(500, MeasureSpec.EXACTLY));
        parent.layout(0, 0, 500, 500);
        assertEquals(30, v.getLeft());
        assertEquals(-20, v.getTop());
        assertEquals(100, v.getWidth());
        assertEquals(50, v.getHeight());
    }

    @Test
    public void extensionAndFileType() {
        // Only the text after the last dot counts, so "crash.1.txt" gives "txt".
        assertEquals("txt", lgUtil.getExtensionName("/x/log/crash.1.txt"));
        // The match ignores case, so "A.MOV" matches "mov".
        assertEquals(true, lgUtil.checkFType("http://h/f/A.MOV", "mp4", "mov"));
        assertEquals(false, lgUtil.checkFType("/x/a.jpg", "mp4", "mov"));
    }
}
