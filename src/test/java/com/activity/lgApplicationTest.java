/*
 * Checks that an exception escaping a worker thread ends up in exactly one .txt file in
 * lgApplication.logForder, holding the exception's message.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lgUtil.lgUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class lgApplicationTest {
    @Test
    public void crashWritesLogThatStartLists() throws Exception {
        Thread t = new Thread(() -> { throw new IllegalStateException("boom in worker"); });
        t.start();
        // join returns only after the thread has ended, and an uncaught exception's handler runs
        // on that thread before it ends, so the log exists here.
        t.join();
        assertTrue(lgApplication.logForder.endsWith(File.separator));
        File[] logs = new File(lgApplication.logForder).listFiles();
        assertEquals(1, logs.length);
        assertEquals("txt", lgUtil.getExtensionName(logs[0].getName()));
        assertTrue(new String(Files.readAllBytes(logs[0].toPath())).contains("boom in worker"));
    }
}
