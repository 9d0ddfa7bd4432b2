/*
 * Tests VersionManager: reading the local version once the Wcws activity is set up, fetching
 * update details from a local HTTP server, and deciding whether the native library must be
 * downloaded. It also covers rewriting a file only when its content changes and parsing four-part
 * version strings.
 */
package com.ralratia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ralrevel.wcws.Wcws;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.LibraryServer;

@RunWith(RobolectricTestRunner.class)
public class VersionManagerTest {

    @Test
    public void readsLocalVersionAndAsksTheUpdateServer() throws Exception {
        Robolectric.buildActivity(Wcws.class).setup();
        VersionManager manager = new VersionManager();
        assertEquals("1.0.0.0", manager.verLocal.toStr());
        assertEquals(1, manager.pid);

        File folder = Files.createTempDirectory("update").toFile();
        byte[] library = {0x7f, 'E', 'L', 'F', 2};
        Files.write(new File(folder, "libEmperorUnique.so").toPath(), library);
        HttpServer server = LibraryServer.start(47321, folder);
        try {
            // getupDesc is the only call made while the server is up. The later getTargetSoUrl
            // calls run after it stops, so they depend only on what getupDesc fetched.
            manager.getupDesc();
        } finally {
            server.stop(0);
        }
        String url = "http://127.0.0.1:47321/libEmperorUnique.so";
        // With no local copy at soPath the URL is returned. An identical copy gives null, and a
        // changed copy gives the URL again.
        assertEquals(url, manager.getTargetSoUrl());
        File local = new File(manager.soPath);
        local.getParentFile().mkdirs();
        Files.write(local.toPath(), library);
        assertNull(manager.getTargetSoUrl());
        Files.write(local.toPath(), new byte[] {0});
        assertEquals(url, manager.getTargetSoUrl());
    }

    @Test
    public void writeFileContentRewritesOnlyChanges() throws Exception {
        File file = File.createTempFile("content", ".txt");
        VersionManager.writeFileContent(file.getPath(), "a");
        file.setLastModified(1000000L);
        // Writing the same content leaves the modified time at the value set above, which shows no
        // rewrite happened. Different content is written.
        VersionManager.writeFileContent(file.getPath(), "a");
        assertEquals(1000000L, file.lastModified());
        VersionManager.writeFileContent(file.getPath(), "b");
        assertEquals("b", Files.readString(file.toPath()));
    }

    @Test
    public void strToVerNeedsFourNumbers() {
        assertEquals("1.2.30.4", VersionManager.strToVer("1.2.30.4").toStr());
        // A string with only three numbers is rejected with null.
        assertNull(VersionManager.strToVer("1.2.3"));
    }
}
