/*
 * Robolectric tests for AcUtil's scan and monitor entry points. Each test sets up packages through
 * Apps.install, naming a package, label, icon or APK path and certificate, and sets the running
 * list through Apps.running, then checks the findings. The scan helper turns the asynchronous
 * scanApps callback into a blocking call with a latch. Findings are told apart by their details: a
 * virus name from main.svd marks the signature stage, while name and similarity matches carry a
 * label.
 */
package com.misarel.acsdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.misarel.av.util.MD5;
import com.sec.apk.TestApk;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AcUtilTest {

    /**
     * These certificate bytes differ only in their last byte; virusLibrary lists only CERT, so
     * OTHER_CERT never matches the signature stage.
     */
    private static final byte[] CERT = {0x30, 0x03, 0x02, 0x01, 0x07};
    private static final byte[] OTHER_CERT = {0x30, 0x03, 0x02, 0x01, 0x09};

    private final Context ctx = Apps.context();

    /**
     * The listener copies the result into found before counting down, so reading found after await
     * sees it; a scan that never calls back fails the test after 60 seconds.
     */
    static List<CheatingItem> scan(ScanRange range, ScanType type) throws InterruptedException {
        List<CheatingItem> found = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        AcUtil.scanApps(Apps.context(), range, type, result -> {
            found.addAll(result);
            done.countDown();
        });
        assertTrue(done.await(60, TimeUnit.SECONDS));
        return found;
    }

    /**
     * Demands exactly one finding and flattens it to package|label|details, so each case compares
     * one string.
     */
    private static String only(List<CheatingItem> found) {
        assertEquals(1, found.size());
        return found.get(0).pkgName + "|" + found.get(0).apkName + "|" + found.get(0).details;
    }

    /**
     * Writes main.svd into the files directory that ApkSignScanEngine reads through openFileInput,
     * as one properties line mapping CERT's MD5 to Trojan.Sig.
     */
    private void virusLibrary() throws Exception {
        Files.writeString(new File(ctx.getFilesDir(), "main.svd").toPath(), MD5.getMD5(CERT) + "=Trojan.Sig\n");
    }

    /**
     * A signature match and a name match are both installed, yet only the name match is reported,
     * with label and details Named Cheat rather than the installed label Whatever.
     */
    @Test
    public void allRangeFindsByNameFirst() throws Exception {
        virusLibrary();
        Apps.install("com.signed", "Signed", 2, CERT);
        Apps.install(Apps.NAMED, "Whatever", 3, OTHER_CERT);
        assertEquals(Apps.NAMED + "|Named Cheat|Named Cheat", only(scan(ScanRange.ALL, ScanType.ALL)));
    }

    /**
     * Without a name match, ALL and VSCAN report the signed app with the library's virus name as
     * details, and SIMSCAN on its own ignores the signature.
     */
    @Test
    public void allRangeSignatureStage() throws Exception {
        virusLibrary();
        Apps.install("com.plain", "Plain", 3, OTHER_CERT);
        Apps.install("com.signed", "Signed", 2, CERT);
        assertEquals("com.signed|Signed|Trojan.Sig", only(scan(ScanRange.ALL, ScanType.ALL)));
        assertEquals("com.signed|Signed|Trojan.Sig", only(scan(ScanRange.ALL, ScanType.VSCAN)));
        assertTrue(scan(ScanRange.ALL, ScanType.SIMSCAN).isEmpty());
    }

    /**
     * No main.svd is written, so only the CHEAT_ICON look-alike can match, through the similarity
     * stage, and its details is its own label.
     */
    @Test
    public void allRangeSimilarityStage() throws Exception {
        Apps.install("com.plain", "Plain", 3, OTHER_CERT);
        Apps.install("com.lookalike", "Look Alike", Apps.CHEAT_ICON, OTHER_CERT);
        assertEquals("com.lookalike|Look Alike|Look Alike", only(scan(ScanRange.ALL, ScanType.ALL)));
        assertEquals("com.lookalike|Look Alike|Look Alike", only(scan(ScanRange.ALL, ScanType.SIMSCAN)));
        assertTrue(scan(ScanRange.ALL, ScanType.VSCAN).isEmpty());
    }

    /**
     * THIRD counts as a running range here too: all three ranges ignore an installed name match
     * until it appears in the running list.
     */
    @Test
    public void runningRangesLookOnlyAtRunningApps() throws Exception {
        Apps.install("com.plain", "Plain", 3, OTHER_CERT);
        Apps.install(Apps.NAMED, "Named", 2, OTHER_CERT);
        Apps.running("com.plain");
        for (ScanRange range : new ScanRange[] {ScanRange.RUNNING, ScanRange.THIRD, ScanRange.THIRDRUNNING}) {
            assertTrue(range.name(), scan(range, ScanType.ALL).isEmpty());
        }
        Apps.running("com.plain", Apps.NAMED);
        for (ScanRange range : new ScanRange[] {ScanRange.RUNNING, ScanRange.THIRD, ScanRange.THIRDRUNNING}) {
            assertEquals(range.name(), Apps.NAMED, scan(range, ScanType.ALL).get(0).pkgName);
        }
    }

    /**
     * Each running range must honour ScanType: VSCAN returns only the signed app and SIMSCAN only
     * the look-alike, although both apps are running.
     */
    @Test
    public void runningRangesRunEveryStage() throws Exception {
        virusLibrary();
        Apps.install("com.signed", "Signed", 2, CERT);
        Apps.install("com.lookalike", "Look Alike", Apps.CHEAT_ICON, OTHER_CERT);
        Apps.running("com.signed", "com.lookalike");
        for (ScanRange range : new ScanRange[] {ScanRange.RUNNING, ScanRange.THIRD, ScanRange.THIRDRUNNING}) {
            assertEquals(range.name(), "com.signed|Signed|Trojan.Sig", only(scan(range, ScanType.VSCAN)));
            assertEquals(range.name(), "com.lookalike|Look Alike|Look Alike", only(scan(range, ScanType.SIMSCAN)));
        }
    }

    /**
     * A sparse 10 MB file becomes the named app's APK. getFileSize must report its length without
     * leaving it open, THIRD must skip it by size, and THIRDRUNNING must still report it.
     */
    @Test
    public void thirdLeavesOutBigApps() throws Exception {
        File big = File.createTempFile("big", ".apk");
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            file.setLength(10L * 1024 * 1024);
        }
        Apps.install("com.plain", "Plain", 3, OTHER_CERT);
        Apps.install(Apps.NAMED, "Named", big.getPath(), OTHER_CERT);
        Apps.running(Apps.NAMED);
        assertEquals(big.length(), AcUtil.getFileSize(big.getPath()));
        assertFalse(TestApk.isOpen(big));
        assertTrue(scan(ScanRange.THIRD, ScanType.ALL).isEmpty());
        assertEquals(Apps.NAMED, scan(ScanRange.THIRDRUNNING, ScanType.ALL).get(0).pkgName);
    }

    @Test
    public void thirdScanWhiteListsAppsThatDidNotMatch() throws Exception {
        // The white file is expected under /data/data/<package>/files; the directory is removed
        // afterwards only if this test created it.
        File dir = new File("/data/data/" + ctx.getPackageName() + "/files");
        boolean made = dir.mkdirs();
        File white = new File(dir, "white");
        // Removing any earlier white file makes the first scan examine the apps afresh.
        white.delete();
        try {
            Apps.install("com.plain", "Plain", 3, OTHER_CERT);
            Apps.install("com.other", "Other", 2, OTHER_CERT);
            Apps.running("com.plain", "com.other");
            ShadowLog.clear();
            // First scan: nothing matches, the white file appears, and each examined app logs an
            // APK Name line under MyTag.
            assertTrue(scan(ScanRange.THIRD, ScanType.SIMSCAN).isEmpty());
            assertTrue(white.isFile());
            assertTrue(ShadowLog.getLogsForTag("MyTag").stream().anyMatch(l -> l.msg.startsWith("APK Name = ")));
            ShadowLog.clear();
            // Second scan: there are no APK Name lines, so apps written to the white file are not
            // examined again.
            assertTrue(scan(ScanRange.THIRD, ScanType.SIMSCAN).isEmpty());
            assertFalse(ShadowLog.getLogsForTag("MyTag").stream().anyMatch(l -> l.msg.startsWith("APK Name = ")));
        } finally {
            white.delete();
            if (made) {
                dir.delete();
                dir.getParentFile().delete();
            }
        }
    }

    /**
     * An empty stored pk2svd sits beside a non-JSON pk2svd in the files directory. The first scan
     * finds nothing and deletes the unreadable file; once the stored copy is removed, the next
     * scan finds the named app.
     */
    @Test
    public void unreadableLibraryIsCopiedAgain() throws Exception {
        File dir = new File("/data/data/" + ctx.getPackageName() + "/files");
        boolean made = dir.mkdirs();
        File stored = new File(dir, "pk2svd");
        File library = new File(ctx.getFilesDir(), "pk2svd");
        try {
            Files.writeString(stored.toPath(), "");
            Files.writeString(library.toPath(), "not json");
            // Resetting the static valueMap keeps values held from earlier tests out of this scan.
            ReflectionHelpers.setStaticField(AcUtil.class, "valueMap", new HashMap<String, Object>());
            Apps.install("com.plain", "Plain", 3, OTHER_CERT);
            Apps.install(Apps.NAMED, "Named", 2, OTHER_CERT);
            assertTrue(scan(ScanRange.ALL, ScanType.VSCAN).isEmpty());
            assertFalse(library.exists());
            stored.delete();
            assertEquals(Apps.NAMED, scan(ScanRange.ALL, ScanType.VSCAN).get(0).pkgName);
        } finally {
            stored.delete();
            if (made) {
                dir.delete();
                dir.getParentFile().delete();
            }
        }
    }

    /**
     * Without any Apps.install call, the scan reports one Unknown item whose details say the app
     * permissions are disabled.
     */
    @Test
    public void oneInstalledAppGivesUnknown() throws Exception {
        assertEquals("Unknown|Unknown|The App permissions are disabled by 3rd-party application!",
                only(scan(ScanRange.ALL, ScanType.ALL)));
    }

    /**
     * handleApps is expected to call back once with an empty list for a plain app, as scanApps
     * does.
     */
    @Test
    public void handleAppsRunsTheSameScan() throws Exception {
        Apps.install("com.plain", "Plain", 3, OTHER_CERT);
        List<CheatingItem> found = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        AcUtil.handleApps(ctx, ScanRange.ALL, ScanType.ALL, result -> {
            found.addAll(result);
            done.countDown();
        });
        assertTrue(done.await(60, TimeUnit.SECONDS));
        assertTrue(found.isEmpty());
    }

    /**
     * PACKAGE_ADDED broadcasts for three packages must report the name match and the look-alike,
     * in broadcast order, and skip the plain app. After stopInstallMonitor, a further broadcast
     * reports nothing.
     */
    @Test
    public void installMonitorChecksAddedPackages() throws Exception {
        Apps.install(Apps.NAMED, "Named", 2, OTHER_CERT);
        Apps.install("com.lookalike", "Look Alike", Apps.CHEAT_ICON, OTHER_CERT);
        Apps.install("com.plain", "Plain", 3, OTHER_CERT);
        List<String> found = new ArrayList<>();
        AcUtil.startInstallMonitor(ctx, item -> found.add(item.pkgName + "|" + item.apkName));
        for (String pkg : new String[] {Apps.NAMED, "com.lookalike", "com.plain"}) {
            ctx.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        }
        // Idling the main looper delivers the queued broadcasts before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(Apps.NAMED + "|Named Cheat", "com.lookalike|Look Alike"), found);
        AcUtil.stopInstallMonitor(ctx);
        ctx.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + Apps.NAMED)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, found.size());
    }

    /**
     * startProcessListener must start ProcessMonitorService, and a cheat that starts running
     * between service creation and the start commands is reported once. stopProcessListener then
     * stops the service and clears its static caller.
     */
    @Test
    public void processListenerReportsNewRunningCheat() throws Exception {
        Apps.install(Apps.NAMED, "Named", 2, OTHER_CERT);
        CountDownLatch found = new CountDownLatch(1);
        AtomicInteger reports = new AtomicInteger();
        AcUtil.startProcessListener(ctx, item -> {
            if (item.pkgName.equals(Apps.NAMED)) {
                reports.incrementAndGet();
                found.countDown();
            }
        });
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ProcessMonitorService.class.getName(), started.getComponent().getClassName());

        // The running list is empty when the service is created and holds NAMED before the two
        // start commands.
        Apps.running();
        ServiceController<ProcessMonitorService> service = Robolectric.buildService(ProcessMonitorService.class).create();
        Apps.running(Apps.NAMED);
        service.startCommand(0, 1);
        service.startCommand(0, 2);
        assertTrue(found.await(60, TimeUnit.SECONDS));
        // The pause gives a second, unwanted report time to arrive before the count is checked.
        Thread.sleep(2000);
        assertEquals(1, reports.get());

        AcUtil.stopProcessListener(ctx);
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(ProcessMonitorService.class.getName(), stopped.getComponent().getClassName());
        assertNull(org.robolectric.util.ReflectionHelpers.getStaticField(ProcessMonitorService.class, "caller"));
        service.destroy();
    }
}
