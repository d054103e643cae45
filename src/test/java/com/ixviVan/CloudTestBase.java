/*
 * Gives every test a fresh cloud server on a free port, seeded from stubs/server/data, and points
 * both the cloud and the carrier server settings in the lxIpc preferences at it before the test
 * runs. stopCloud shuts it down after each test.
 */
package com.ixviVan;

import android.content.Context;

import com.lgUtil.HttpRequest;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import lxstub.CloudStub;

/** Runs the cloud stand-in in-process and points the app's cloud setting at it. */
public abstract class CloudTestBase {
    protected static final String IMEI = "869012345678901", DID = "LXHG-104501-AMWKE";
    protected CloudStub cloud;
    protected Context ctx;

    @Before
    public void startCloud() throws Exception {
        // Port 0 lets the server pick a free port, read back through port() for the preference
        // URLs.
        cloud = CloudStub.start(0, new File("stubs/server/data"));
        ctx = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the settings are stored before the test body runs.
        ctx.getSharedPreferences("lxIpc", Context.MODE_PRIVATE).edit()
                .putString("cloud_server", "http://127.0.0.1:" + cloud.port())
                .putString("carrier_server", "http://127.0.0.1:" + cloud.port()).commit();
    }

    @After
    public void stopCloud() { cloud.stop(); }

    /** A callback whose answers (owner and body) a test can wait for. */
    protected static class Reply implements HttpRequest.RequestCbk {
        /**
         * Holds at most four answers; add throws IllegalStateException if a fifth arrives before
         * any take.
         */
        final BlockingQueue<Object[]> q = new ArrayBlockingQueue<>(4);
        public void onHttpRequestCbk(Object owner, String body) { q.add(new Object[]{owner, body}); }
        /**
         * Waits up to 10 seconds; on timeout poll returns null, so a caller indexing the result
         * fails instead of hanging.
         */
        Object[] take() throws InterruptedException { return q.poll(10, TimeUnit.SECONDS); }
    }
}
