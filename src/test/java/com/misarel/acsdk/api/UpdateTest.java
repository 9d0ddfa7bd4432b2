/*
 * Drives library update and cheat reporting against a local HTTP server that serves a temporary
 * folder. Before each test the folder gets a main.svd, which maps the MD5 of CERT to a virus name,
 * and a pk2svd that names one package; the server is stopped after the test. The tests check
 * callback status codes, the copied library files, scan findings, and what is sent to the server
 * or kept locally when sending fails.
 */
package com.misarel.acsdk.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.misarel.av.util.MD5;
import com.misarel.av.util.VersionHelper;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.LibraryServer;

/** Library update and cheat reports against the server stand-in on the port that assets/prop names. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private static final int PORT = 47321;
    private static final byte[] CERT = {0x30, 0x03, 0x02, 0x01, 0x11};

    private final Context ctx = Apps.context();
    private File folder;
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        folder = Files.createTempDirectory("server").toFile();
        // The line format is hash=name, so after an update an app signed with CERT is reported
        // under Trojan.New.
        Files.writeString(new File(folder, "main.svd").toPath(), MD5.getMD5(CERT) + "=Trojan.New\n");
        Files.writeString(new File(folder, "pk2svd").toPath(), "{\"com.new.cheat\":[]}");
        server = LibraryServer.start(PORT, folder);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * The answer is read as soon as updateInthread returns, so the callback must have run before
     * the return; the result looks like "status|report".
     */
    private String updateInThread() {
        StringBuilder answer = new StringBuilder();
        AcUtil.updateInthread(ctx, (status, report) -> answer.append(status).append('|').append(report));
        return answer.toString();
    }

    @Test
    public void updateDownloadsNewLibrariesOnce() throws Exception {
        assertEquals("0|特征库更新成功", updateInThread());
        for (String name : new String[] {"main.svd", "pk2svd"}) {
            assertArrayEquals(Files.readAllBytes(new File(folder, name).toPath()),
                    Files.readAllBytes(new File(ctx.getFilesDir(), name).toPath()));
        }
        Apps.install("com.plain", "Plain", 3, new byte[] {1});
        Apps.install("com.new.sig", "New Sig", 2, CERT);
        // com.plain is signed with a different byte and is not flagged, so the first finding must
        // be the CERT-signed app matched through the downloaded main.svd.
        CheatingItem found = AcUtilTest.scan(ScanRange.ALL, ScanType.VSCAN).get(0);
        assertEquals("com.new.sig|Trojan.New", found.pkgName + "|" + found.details);

        // The second update finds the local libraries equal to the server's and reports status 2.
        // Once the server stops, the same call reports status 1.
        assertEquals("2|当前特征库已经为最新版本", updateInThread());
        server.stop(0);
        assertEquals("1|特征库更新失败", updateInThread());
    }

    @Test
    public void updateCallsBackOnItsOwnThread() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        Thread[] thread = new Thread[1];
        // Only the status 0 callback counts down. Any other status leaves the latch open, and the
        // await fails after 30 seconds.
        AcUtil.update(ctx, (status, report) -> {
            if (status == 0) {
                thread[0] = Thread.currentThread();
                done.countDown();
            }
        });
        assertTrue(done.await(30, TimeUnit.SECONDS));
        // Unlike updateInthread, update must deliver its callback on a thread other than the
        // caller's.
        assertNotSame(Thread.currentThread(), thread[0]);
    }

    @Test
    public void findingsAreReported() throws Exception {
        Apps.install("com.plain", "Plain", 3, new byte[] {1});
        Apps.install(Apps.NAMED, "Named", 2, new byte[] {1});
        // Named is flagged by package name from the bundled pk2svd, even though its certificate
        // byte matches the plain app's. The scan also sends a report, which the server writes to
        // the reports file.
        assertEquals(1, AcUtilTest.scan(ScanRange.ALL, ScanType.ALL).size());
        assertTrue(Files.readString(new File(folder, "reports").toPath()).contains(Apps.NAMED));

        CheatingItem item = new CheatingItem();
        item.apkName = "Named Cheat";
        item.pkgName = Apps.NAMED;
        StringBuilder answer = new StringBuilder();
        VersionHelper.updateVirus(ctx, (status, report) -> answer.append(status).append(report), 1, List.of(item));
        assertEquals("5上报成功", answer.toString());

        server.stop(0);
        answer.setLength(0);
        // With the server down, the report fails with status 6. The item is then kept in rlog as a
        // serialized map from pkgName to apkName.
        VersionHelper.updateVirus(ctx, (status, report) -> answer.append(status).append(report), 1, List.of(item));
        assertEquals("6上报失败", answer.toString());
        try (ObjectInputStream rlog = new ObjectInputStream(new FileInputStream(new File(ctx.getFilesDir(), "rlog")))) {
            assertEquals(Map.of(Apps.NAMED, "Named Cheat"), rlog.readObject());
        }
    }
}
