/*
 * The tests talk to lxIpc against a CameraStub on local ports, with both the direct and the relay
 * routes stored in the "lxIpc" preferences. Every lxIpc callback is turned into an Object[] of
 * kind, int and payload and queued. await drains that queue while idling the main looper until the
 * wanted kind arrives. connected builds an lxIpc from the MD5D of a plain password, connects and
 * waits for connection state 3. Tests then wait for the Login command result before sending
 * anything else.
 */
package com.ixviVan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.lgUtil.MD5Util;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import lxstub.CameraStub;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    /**
     * DID also names the folder under stubs/server/data/sd that the download is compared with.
     */
    private static final String DID = "LXCD-208830-BFJTD", IMEI = "869012345678919";
    private CameraStub cam;
    private Context ctx;
    /**
     * Callbacks add entries from whatever thread lxIpc uses, and the test thread waits on them
     * with poll.
     */
    private final LinkedBlockingQueue<Object[]> q = new LinkedBlockingQueue<>();
    private final lxIpc.Callback rec = new lxIpc.Callback() {
        public void onlxCntStateCbk(lxIpc ipc, int state) { q.add(new Object[]{"cnt", state, null}); }
        public void onlxStreamCbk(lxIpc ipc, lxIpc.lxFrameInFo frame) { q.add(new Object[]{"frame", 0, frame}); }
        public void onlxCmdCbk(lxIpc ipc, int result, lxIpc.Cmd.Cid cid) { q.add(new Object[]{"cmd", result, cid}); }
        public void onlxDlStateCbk(lxIpc ipc, int state, lxIpc.lxDlState st) { q.add(new Object[]{"dl", state, st}); }
        public void onJsonCmdCallback(lxIpc ipc, JSONObject json) { q.add(new Object[]{"json", 0, json}); }
    };

    @Before
    public void setUp() throws Exception {
        cam = CameraStub.start(0, 0, new File("stubs/server/data"));
        ctx = RuntimeEnvironment.getApplication();
        ctx.getSharedPreferences("lxIpc", Context.MODE_PRIVATE).edit()
                .putString("camera_host", "127.0.0.1").putString("camera_port", "" + cam.directPort())
                .putString("relay_host", "127.0.0.1").putString("relay_port", "" + cam.relayPort()).commit();
    }

    @After
    public void tearDown() { cam.stop(); }

    /** Waits for the next callback of that kind (and value, unless null), idling the main looper. */
    private Object[] await(String kind, Object value) throws Exception {
        // Gives up after 10 seconds and fails with the kind and value it wanted.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Object[] e = q.poll(20, TimeUnit.MILLISECONDS);
            // The value can match the payload or the int. await("cmd", Cid.Login) matches on the
            // Cid, and await("cnt", 3) matches on the state. Entries that do not match are
            // dropped, so an awaited callback must arrive after any it skips.
            if (e != null && e[0].equals(kind) && (value == null || value.equals(e[2]) || value.equals(e[1]))) return e;
        }
        throw new AssertionError("no " + kind + " " + value);
    }

    private lxIpc connected(String plainPwd, int mode) throws Exception {
        lxIpc ipc = new lxIpc(ctx, DID, IMEI, MD5Util.MD5D(plainPwd), "Family car", null, null, false);
        ipc.Interface = rec;
        ipc.Connect(mode, 0);
        // Waits for state 3 through the same queue the tests read.
        await("cnt", 3);
        return ipc;
    }

    @Test
    public void loginRightAndWrongPassword() throws Exception {
        lxIpc ipc = connected("888888", 1);
        // The right password on mode 1 gives Login result 0, and the connection reports itself
        // connected.
        assertEquals(0, (int) (Integer) await("cmd", lxIpc.Cmd.Cid.Login)[1]);
        assertTrue(ipc.IsCnted());
        assertEquals(0, ipc.mLogin.result);
        ipc.DisConnect();
        // The wrong password on mode 0 still reaches state 3 in connected, but its Login result is
        // -1.
        lxIpc bad = connected("000000", 0);
        assertEquals(-1, (int) (Integer) await("cmd", lxIpc.Cmd.Cid.Login)[1]);
        assertEquals(-1, bad.mLogin.result);
        bad.DisConnect();
    }

    @Test
    public void frameArrivesAfterPlay() throws Exception {
        lxIpc ipc = connected("888888", 1);
        await("cmd", lxIpc.Cmd.Cid.Login);
        // VStPlay returns a positive value when the request is sent, and a frame callback must
        // follow.
        assertTrue(ipc.VStPlay(0) > 0);
        lxIpc.lxFrameInFo f = (lxIpc.lxFrameInFo) await("frame", null)[2];
        assertEquals(1, f.FrameType);
        // The first frame has FrameType 1, and its buffer starts with 0xFF then 0xD8.
        assertEquals((byte) 0xFF, f.FrameBuf[0]);
        assertEquals((byte) 0xD8, f.FrameBuf[1]);
        ipc.DisConnect();
    }

    @Test
    public void listPageAndWholeDownload() throws Exception {
        lxIpc ipc = connected("888888", 1);
        await("cmd", lxIpc.Cmd.Cid.Login);
        // The reply must fill getlxFList(4) with one item and report two pages.
        assertTrue(ipc.GetSdDir(4, 1, 1) > 0);
        assertEquals(0, (int) (Integer) await("cmd", lxIpc.Cmd.Cid.FileList)[1]);
        assertEquals(1, ipc.getlxFList(4).mList.size());
        assertEquals(2, ipc.getlxFList(4).totPage);
        ipc.GetSdDir(1, 1, 50);
        await("cmd", lxIpc.Cmd.Cid.FileList);
        // The first entry of list 1 is of type 1 and downloads to its own save path; dl state 1
        // marks the end.
        lxIpc.lxFItem fi = ipc.getlxFList(1).mList.get(0);
        assertEquals(1, fi.getType());
        assertTrue(ipc.SdDlStart(fi, fi.getSavePath()) > 0);
        await("dl", 1);
        File got = new File(fi.getSavePath());
        // The saved bytes must equal the stub's file under sd/DID/Movie. The .tmp file must be
        // gone, and the item must report DlSt.Ed.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/sd/" + DID + "/Movie/" + fi.fName).toPath()),
                Files.readAllBytes(got.toPath()));
        assertFalse(new File(got.getPath() + ".tmp").exists());
        assertEquals(lxIpc.lxFItem.DlSt.Ed, fi.getDlSate());
        ipc.DisConnect();
    }

    @Test
    public void settingSentAndReadBack() throws Exception {
        lxIpc ipc = connected("888888", 1);
        await("cmd", lxIpc.Cmd.Cid.Login);
        // Polls up to 500 × 10 ms for curVl to become non-negative, which shows the alarm settings
        // were read, before mMap is used.
        for (int i = 0; i < 500 && ipc.mAlarm.motion.curVl < 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Sends the value that mMap holds for "HIGH", and the SetAlarm result must be 0.
        assertTrue(ipc.setMotion(ipc.mAlarm.motion.mMap.get("HIGH")) > 0);
        assertEquals(0, (int) (Integer) await("cmd", lxIpc.Cmd.Cid.SetAlarm)[1]);
        ipc.DisConnect();
        // A new connection on mode 0 asks for the whole menu through SendUserdata, and the JSON
        // reply must contain MOTION_DETECT.
        lxIpc again = connected("888888", 0);
        await("cmd", lxIpc.Cmd.Cid.Login);
        again.SendUserdata(new JSONObject("{\"cmd\":\"Menu\",\"subcmd\":\"Get\",\"type\":\"All\"}"));
        JSONObject menu = (JSONObject) await("json", null)[2];
        assertTrue(menu.toString(), menu.toString().contains("MOTION_DETECT"));
        for (int i = 0; i < 500 && again.mAlarm.motion.curVl < 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // getCurKey maps the value read back to its key, which must be "HIGH".
        assertEquals("HIGH", again.mAlarm.motion.getCurKey());
        again.DisConnect();
    }
}
