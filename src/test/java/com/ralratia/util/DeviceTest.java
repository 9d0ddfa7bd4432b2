/*
 * Tests the static Device helpers against a Wcws activity launched before each test. Each test
 * sets Robolectric shadows for the build model, telephony, memory, processes, connectivity,
 * storage or logs, then reads the answers back through Device. Device calls take no context, so
 * every expectation is tied to that activity's services, files, assets and package name. A local
 * HTTP server serves one file for the URL test, and started intents are read from the activity's
 * shadow.
 */
package com.ralratia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.ralrevel.wcws.Wcws;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import server.LibraryServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    private Wcws activity;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(Wcws.class).setup().get();
    }

    @Test
    public void deviceAndSimFacts() {
        ShadowBuild.setModel("GX-1");
        // The permission is granted first, so the identifier getters are called with phone-state
        // access held.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("86001");
        shadowOf(tm).setSubscriberId("46000");
        shadowOf(tm).setLine1Number("13800");
        shadowOf(tm).setSimSerialNumber("8986");
        shadowOf(tm).setSimOperatorName("CMCC");
        assertEquals("GX-1|86001|46000|13800|8986|CMCC|com.ralrevel.wcws", String.join("|", Device.GetDeviceMode(),
                Device.GetIMEI(), Device.GetIMSI(), Device.GetLineNumber(), Device.GetSIM(),
                Device.GetSimOperatorName(), Device.getPackName()));
    }

    @Test
    public void memory() {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.availMem = 123456;
        shadowOf(am).setMemoryInfo(info);
        assertEquals(123456, Device.GetFreeMemory());
        // 3L << 30 is 3221225472 bytes, which is above Integer.MAX_VALUE. GetFreeMemory must clamp
        // it to 2147483647 rather than wrap.
        info.availMem = 3L << 30;
        shadowOf(am).setMemoryInfo(info);
        assertEquals(Integer.MAX_VALUE, Device.GetFreeMemory());
        ActivityManager.RunningAppProcessInfo idle = new ActivityManager.RunningAppProcessInfo();
        idle.processName = "com.idle";
        idle.pkgList = new String[] {"com.idle"};
        idle.importance = 400;
        shadowOf(am).setProcesses(List.of(idle));
        // clearMemory must kill the idle package. The shadow's getBackgroundPackage reports the
        // last package passed to killBackgroundProcesses.
        Device.clearMemory();
        assertEquals("com.idle", shadowOf(am).getBackgroundPackage());
    }

    @Test
    public void metrics() {
        android.util.DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // The expected form is width and height in pixels joined by a colon.
        assertEquals(dm.widthPixels + ":" + dm.heightPixels, Device.GetMetrics());
    }

    @Test
    public void networkState() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network both checks are false; a connected Wi-Fi network makes both true.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(Device.IsNetworkAvailable());
        assertFalse(Device.IsWifi());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(Device.IsNetworkAvailable());
        assertTrue(Device.IsWifi());
    }

    @Test
    public void cpuNameAndSerial() {
        assertFalse(Device.getCpuName().isEmpty());
        assertNotNull(Device.getCpuSerial());
    }

    @Test
    public void filesWriteAndRead() throws Exception {
        // writeFileData takes a bare name and stores the file in the activity's files folder,
        // which readFileData reads by full path. Non-ASCII text and an empty string must both
        // round-trip.
        Device.writeFileData("save.txt", "关卡 3");
        assertEquals("关卡 3", Device.readFileData(new File(activity.getFilesDir(), "save.txt").getPath()));
        Device.writeFileData("empty.txt", "");
        assertEquals("", Device.readFileData(new File(activity.getFilesDir(), "empty.txt").getPath()));
    }

    @Test
    public void assetsTextAndImage() throws Exception {
        assertTrue(Device.getAssetsContent("localVersion.xml").contains("<ver>1.0.0.0</ver>"));
        // pic.png is six pixels wide. A missing asset yields null rather than an exception.
        Bitmap image = Device.getImageFromAssetsFile("pic.png");
        assertEquals(6, image.getWidth());
        assertNull(Device.getImageFromAssetsFile("missing.png"));
        Device.hideUpdateView();
        // The test idles the main looper before reading logs, so the hideUpdateView entry is
        // expected after pending main-thread work runs. The newest Cocos2dxActivity message must
        // be hideUpdateView.
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> engine = ShadowLog.getLogsForTag("Cocos2dxActivity");
        assertEquals("hideUpdateView", engine.get(engine.size() - 1).msg);
    }

    @Test
    public void urlContentFromTheServer() throws Exception {
        File folder = Files.createTempDirectory("site").toFile();
        Files.writeString(new File(folder, "notice.txt").toPath(), "Server down at 3:00\n");
        // This is the same port the library tests use. The server stops in finally, so a failed
        // assertion doesn't leave the port taken. The trailing newline must come back unchanged.
        HttpServer server = LibraryServer.start(47321, folder);
        try {
            assertEquals("Server down at 3:00\n", Device.getUrlContent("http://127.0.0.1:47321/notice.txt"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void freeStorage() {
        File dir = activity.getFilesDir();
        // Registers 10000 total, 3000 free and 2560 available blocks. The expected size uses the
        // available count converted to MiB; with 4096-byte blocks, for example, 2560 × 4096 /
        // 1048576 = 10.
        ShadowStatFs.registerStats(dir, 10000, 3000, 2560);
        assertEquals(2560f * ShadowStatFs.BLOCK_SIZE / 1048576f, Device.getAppStorageFreeSize(dir.getPath()), 0.001f);
    }

    @Test
    public void intentsInstallUninstallAndBrowse() throws Exception {
        File apk = new File(activity.getFilesDir(), "update.apk");
        Files.write(apk.toPath(), new byte[] {1});
        // An existing file is offered with the package-archive MIME type, while a missing file
        // starts no activity at all.
        Device.installAPK(apk.getPath());
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        Device.installAPK(new File(activity.getFilesDir(), "missing.apk").getPath());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Uninstall targets the app's own package through a package: URI. openBrower sends
        // ACTION_VIEW with the URL as its data.
        Device.uninstallAPK();
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE + " package:com.ralrevel.wcws", uninstall.getAction() + " " + uninstall.getData());
        Device.openBrower("http://example.com/");
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://example.com/", browse.getAction() + " " + browse.getData());
    }
}
