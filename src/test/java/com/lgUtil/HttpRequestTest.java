/*
 * Checks HttpRequest.Download against a local HttpServer that serves a 100000-byte patterned body
 * at /f.jpg and has no other path. download records every state the callback reports, pumping the
 * Robolectric main looper until a non-zero state arrives, and returns the last one. Success must
 * give 1 and a byte-identical file; a missing path must give -1 and leave neither the file nor its
 * .tmp.
 */
package com.lgUtil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private HttpServer server;
    private final byte[] body = new byte[100000];

    @Before
    public void setUp() throws Exception {
        // Byte i is i cast to byte, so the pattern repeats every 256 bytes and a truncated or
        // shifted copy fails the comparison.
        for (int i = 0; i < body.length; i++) body[i] = (byte) i;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/f.jpg", ex -> {
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream o = ex.getResponseBody()) { o.write(body); }
        });
        server.start();
    }

    @After
    public void tearDown() { server.stop(0); }

    private int download(String path, File dst) throws Exception {
        final List<Integer> states = new ArrayList<>();
        new HttpRequest().Download("http://127.0.0.1:" + server.getAddress().getPort() + path, dst.getPath(), "t",
                (tag, state, fraction) -> states.add(state));
        // Loops while no state or only 0 has arrived, for at most 1000 rounds of about 10 ms;
        // idling the main looper runs whatever is queued on it.
        for (int i = 0; i < 1000 && (states.isEmpty() || states.get(states.size() - 1) == 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // If no state ever arrived, get(-1) throws and the test fails.
        return states.get(states.size() - 1);
    }

    @Test
    public void downloadEndsInWholeFile() throws Exception {
        File dst = new File(tmp.getRoot(), "a/f.jpg");
        assertEquals(1, download("/f.jpg", dst));
        assertArrayEquals(body, Files.readAllBytes(dst.toPath()));
    }

    @Test
    public void failedDownloadLeavesNoFile() throws Exception {
        File dst = new File(tmp.getRoot(), "missing.jpg");
        assertEquals(-1, download("/missing.jpg", dst));
        assertFalse(dst.exists());
        assertFalse(new File(dst.getPath() + ".tmp").exists());
    }
}
