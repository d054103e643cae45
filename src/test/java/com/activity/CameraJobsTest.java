package com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixviVan.lxManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraJobsTest extends AppTestBase {
    @Test
    public void addByScanningItsQrCode() throws Exception {
        startApp();
        ActivityHome home = addCamera(IMEI_4G, PWD_4G);
        assertTrue(toasted("Device added successfully"));
        assertEquals(IMEI_4G, lxManager.getInstance().mIpc.getIMEI());
        assertTrue(home.getSharedPreferences(lxManager.elxIpcListKey, 0).getString(lxManager.elxIpcListKey, "").contains(IMEI_4G));
    }
}
