/*
 * Exercises the lxIpc.Cloud static requests against the in-process cloud set up by CloudTestBase,
 * then feeds each answer body into the code that consumes it. Each test first builds a device
 * through ipc, which writes user data before constructing lxIpc. Every request answers through a
 * Reply, whose take yields the owner and the body. The file-list and message tests parse that body
 * with init and hand the result on (Swap, Insert) to check the rows arrive intact. The last test
 * saves a device through lxManager, clears the in-memory list and reloads it, checking every
 * stored field.
 */
package com.ixviVan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lgUtil.MD5Util;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CloudTest extends CloudTestBase {
    /**
     * User data for IMEI is written before construction so the new lxIpc sees it; the password
     * handed in is MD5Util.MD5D of the plain text, which getPwd later returns.
     */
    private lxIpc ipc(String plainPwd) {
        lxIpc.Cloud.setUserdata(ctx, "userdata2", "hunt4g", IMEI);
        return new lxIpc(ctx, DID, IMEI, MD5Util.MD5D(plainPwd), "Oak ridge", null, null, true);
    }

    @Test
    public void cloudPasswordMatchesOnlyTheRightOne() throws Exception {
        // Both passwords get retCode 0 because the lookup goes by IMEI alone; data holds the
        // stored password, so only the "123456" device's getPwd equals it.
        for (String typed : new String[]{"123456", "000000"}) {
            lxIpc ipc = ipc(typed);
            Reply r = new Reply();
            lxIpc.Cloud.getCloudPasswordByIMEI(ipc.getIMEI(), ipc.getServerAddr(), r);
            JSONObject jo = new JSONObject((String) r.take()[1]);
            assertEquals(0, jo.getInt("retCode"));
            assertEquals(typed.equals("123456"), jo.getString("data").equals(ipc.getPwd()));
        }
        Reply r = new Reply();
        // An IMEI the cloud holds nothing for must come back with a non-zero retCode.
        lxIpc.Cloud.getCloudPasswordByIMEI("000000000000000", ipc("123456").getServerAddr(), r);
        assertNotEquals(0, new JSONObject((String) r.take()[1]).getInt("retCode"));
    }

    @Test
    public void fileListPageGoesIntoCloudList() throws Exception {
        lxIpc ipc = ipc("123456");
        Reply r = new Reply();
        lxIpc.Cloud.queryFileAtHtml(ipc, 1, 100, r);
        Object[] a = r.take();
        // The callback's owner must be the very device passed in, so an answer can be routed back
        // to the device that asked.
        assertSame(ipc, a[0]);
        ipc.mCloud.mQrFileInFo.init((String) a[1]);
        // Swap moves the parsed rows into the list getlxFList(5) returns, so its size and first
        // fName must match the raw JSON, and curPage must equal the page requested, 1.
        ipc.mCloud.mQrFileInFo.Swap(ipc);
        List<lxIpc.lxFItem> list = ipc.getlxFList(5).mList;
        assertEquals(ipc.mCloud.mQrFileInFo.dataAry.length(), list.size());
        assertTrue(list.size() > 0);
        assertEquals(1, ipc.getlxFList(5).curPage);
        assertEquals(ipc.mCloud.mQrFileInFo.dataAry.getJSONObject(0).getString("fName"), list.get(0).fName);
    }

    @Test
    public void messagesStoredAndReadBack() throws Exception {
        lxIpc ipc = ipc("123456");
        Reply r = new Reply();
        lxIpc.Cloud.queryMsgAtHtml(ipc, 1, 3, 100, r);
        ipc.mCloud.mQrMsgInFo.init((String) r.take()[1]);
        List<lxIpc.Cloud.MsgItem> got = ipc.mCloud.mQrMsgInFo.MsgList;
        // More than one message is required so the insert below stores a batch rather than a
        // single row.
        assertTrue(got.size() > 1);
        ipc.mlgDb.Insert(got);
        List<lxIpc.Cloud.MsgItem> db = ipc.mlgDb.QueryAll();
        assertEquals(got.size(), db.size());
        for (lxIpc.Cloud.MsgItem m : got) {
            // Rows are matched by MsgId, not by position, since QueryAll's order is not assumed;
            // get fails the test if an inserted message is missing.
            lxIpc.Cloud.MsgItem d = db.stream().filter(x -> x.MsgId.equals(m.MsgId)).findFirst().get();
            assertEquals(m.name, d.name);
            assertEquals(m.FlJson, d.FlJson);
        }
    }

    @Test
    public void configRoundTrip() throws Exception {
        lxIpc ipc = ipc("123456");
        Reply r = new Reply();
        lxIpc.Cloud.getConfigByIMEI(IMEI, ipc.getPwd(), ipc.getServerAddr(), r);
        JSONObject data = new JSONObject((String) r.take()[1]).getJSONObject("data");
        assertEquals(DID, data.getString("deviceid"));
        lxIpc.lxCloudConfigModel m = new lxIpc.lxCloudConfigModel();
        // resetConfig loads defaults before updateConfig overlays the cloud's config string;
        // serialising with configStringWithPwd into a fresh model then checks that the changed
        // work mode and untouched values both survive.
        m.resetConfig(ctx);
        m.updateConfig(data.getString("config"));
        assertEquals("80", m.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamBatteryID));
        m.updateValueForDPName("3", lxIpc.lxCloudConfigModel.SuntekCamWorkModeDPName);
        lxIpc.lxCloudConfigModel back = new lxIpc.lxCloudConfigModel();
        back.resetConfig(ctx);
        back.updateConfig(m.configStringWithPwd(ipc.getPwd()));
        assertEquals("3", back.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamWorkModeDPName));
        assertEquals("mqzy", back.valueForDPName(lxIpc.lxCloudConfigModel.SuntekCamICCIDProductorDPName));
        // A DP name the model lacks yields an empty string rather than null or an exception.
        assertEquals("", back.valueForDPName("NoSuchDP"));
    }

    @Test
    public void savedDeviceComesBackWholeAfterRestart() {
        lxIpc.Cloud.setUserdata(ctx, "userdata2", "hunt4g", IMEI);
        lxManager.getInstance().AddDev(ctx, DID, IMEI, MD5Util.MD5D("123456"), "Oak ridge", "4g.addr", "13800138000", true, true);
        String server = lxManager.getInstance().getItem(DID).getServerAddr();
        // With the type cleared and IpcList emptied, "hunt4g" and every other field can only come
        // back through lgLoadDevList.
        lxIpc.Cloud.setUserdata(ctx, "userdata2", "", IMEI); // a new start knows only the saved list
        lxManager.IpcList.clear();
        lxManager.getInstance().lgLoadDevList(ctx);
        lxIpc ipc = lxManager.getInstance().getItem(DID);
        assertEquals(IMEI, ipc.getIMEI());
        assertEquals(MD5Util.MD5D("123456"), ipc.getPwd());
        assertEquals("Oak ridge", ipc.getName());
        assertEquals("hunt4g", ipc.getDevtype());
        assertEquals(server, ipc.getServerAddr());
        assertEquals("4g.addr", ipc.mLogin.m4GAddr);
        assertEquals("13800138000", ipc.mLogin.PhoneNum);
        assertTrue(ipc.IsPushMsg);
    }
}
