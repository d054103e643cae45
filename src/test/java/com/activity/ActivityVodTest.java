/*
 * A Robolectric test that writes two minimal MP4 headers to the cache folder, opens ActivityVod on
 * the second one and waits until its player page has played the full 2 s. movie builds the files,
 * until drives the main looper while polling a condition, and the checks read views from the
 * pager's current fragment page.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.wellebex.mykj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** ActivityVod opens on the selected video and plays it through lgAVPlayer's native stand-in to its end. */
@RunWith(RobolectricTestRunner.class)
public class ActivityVodTest {
    /** A movie header (moov: mvhd with the duration, trak/tkhd with a 640x480 picture) and no pictures. */
    private static String movie(String name, int durMs) throws Exception {
        // 216 bytes in total. A moov box of 216 starts at 0, and an mvhd box of 108 starts at
        // offset 8. After mvhd's version/flags and its creation and modification times come
        // timescale 1000 and the duration in those units, so 2000 means 2 s.
        ByteBuffer b = ByteBuffer.allocate(216).putInt(216).put("moov".getBytes()).putInt(108).put("mvhd".getBytes())
                .putInt(0).putInt(0).putInt(0).putInt(1000).putInt(durMs);
        // 116 is 8 + 108, where mvhd ends. The trak box of 100 bytes fills the rest up to 216, and
        // tkhd (92 bytes) starts at 124. The absolute puts at 208 and 212 set width and height in
        // 16.16 fixed point, so 640 << 16 means 640 pixels.
        b.position(116).putInt(100).put("trak".getBytes()).putInt(92).put("tkhd".getBytes()).putInt(208, 640 << 16).putInt(212, 480 << 16);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(f.toPath(), b.array());
        return f.getPath();
    }

    private static void until(BooleanSupplier b) throws InterruptedException {
        // 10 s deadline. The condition is tested before each idle, and the assertion fails on the
        // first round past the deadline.
        for (long end = System.currentTimeMillis() + 10000; !b.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void playsSelectedVideoToItsEnd() throws Exception {
        String[] paths = {movie("a.mp4", 5000), movie("b.mp4", 2000)};
        ActivityController<ActivityVod> c = Robolectric.buildActivity(ActivityVod.class, new Intent()
                .putExtra(ActivityVod.eCurSelItem, paths[1]).putExtra(ActivityVod.ePathListKey, paths)).setup();
        ActivityVod a = c.get();
        View page = a.getCurFragment(a.findViewById(R.id.ActVodViewPager)).getView();
        TextView time = page.findViewById(R.id.lgPlayerTimeText);
        // "2/2" because paths[1], the second of two entries, was selected.
        assertEquals("2/2", ((TextView) page.findViewById(R.id.lgPlayerTitle)).getText().toString());
        page.findViewById(R.id.lgPlayerPlayBtn).performClick();
        View loading = page.findViewById(R.id.lgPlayerLoadProgress);
        // The first wait needs the duration known ("/00:02") and the spinner gone. The second
        // waits for playback to reach the end.
        until(() -> time.getText().toString().endsWith("/00:02") && loading.getVisibility() == View.GONE);
        until(() -> time.getText().toString().equals("00:02/00:02"));
        c.pause().stop().destroy();
    }
}
