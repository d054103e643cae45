/*
 * Robolectric tests of how ActivityStart handles crash logs. With a crash file in
 * lgApplication.logForder it shows a dialog: commit mails the log to a local SMTP server and
 * cancel deletes it. Either way, and directly when there are no logs, it then starts ActivityHome.
 * setUp points the smtp_host and smtp_port entries of the "lxIpc" preferences at the server before
 * any activity is built, and tearDown stops the server.
 */
package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.wellebex.mykj.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import lxstub.SmtpStub;

@RunWith(RobolectricTestRunner.class)
public class ActivityStartTest {
    private SmtpStub smtp;
    private Application app;
    private File log;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port. smtp.port() reads back the one it bound, which
        // is why the settings are written after start.
        smtp = SmtpStub.start(0);
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("lxIpc", Context.MODE_PRIVATE).edit()
                .putString("smtp_host", "127.0.0.1").putString("smtp_port", "" + smtp.port()).commit();
        // Only startWithLog writes this file. The commit and cancel tests then assert that it is
        // gone.
        log = new File(lgApplication.logForder, "crash_20240101_120000.txt");
    }

    @After
    public void tearDown() { smtp.stop(); }

    /** Idles until ActivityStart starts the next screen and returns its intent. */
    private Intent next() throws InterruptedException {
        // The hand-over may wait for mailing on another thread, so each round idles the looper and
        // then sleeps: 2000 rounds of at least 10 ms, about 20 s, before failing.
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent it = shadowOf(app).getNextStartedActivity();
            if (it != null) return it;
            Thread.sleep(10);
        }
        throw new AssertionError("no activity started");
    }

    private Dialog startWithLog() throws Exception {
        // "boom" is checked later in the mail body. The file name is checked as the attachment's
        // filename= parameter.
        Files.write(log.toPath(), "java.lang.IllegalStateException: boom".getBytes());
        Robolectric.buildActivity(ActivityStart.class).setup();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    @Test
    public void commitMailsLogsThenOpensHome() throws Exception {
        startWithLog().findViewById(R.id.lxDialogPromptMsgCommitBtn).performClick();
        assertEquals(ActivityHome.class.getName(), next().getComponent().getClassName());
        // Exactly one mail: the single log file is sent once.
        assertEquals(1, smtp.messages().size());
        String mail = smtp.messages().get(0);
        assertTrue(mail.contains("boom"));
        assertTrue(mail.contains("filename=" + log.getName()));
        assertFalse(log.exists());
    }

    @Test
    public void cancelDeletesLogsThenOpensHome() throws Exception {
        startWithLog().findViewById(R.id.lxDialogPromptMsgCancelBtn).performClick();
        assertEquals(ActivityHome.class.getName(), next().getComponent().getClassName());
        assertFalse(log.exists());
        assertEquals(0, smtp.messages().size());
    }

    @Test
    public void noLogsOpensHomeDirectly() throws Exception {
        Robolectric.buildActivity(ActivityStart.class).setup();
        // Null means no dialog was created at all, not merely that one was hidden.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(ActivityHome.class.getName(), next().getComponent().getClassName());
    }
}
