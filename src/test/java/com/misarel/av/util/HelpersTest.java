/*
 * Exercises the static helpers in AppUtil, MD5, ReadIcon and Utility under Robolectric, so
 * package, asset and view calls work. Installed and built APKs come from Apps and TestApk;
 * everything else uses temporary files or literal values. Each assertion pins down a result the
 * helpers must keep, including what they return for missing packages, folders and assets or for
 * null input.
 */
package com.misarel.av.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.widget.EditText;

import com.misarel.acsdk.api.Apps;
import com.sec.apk.TestApk;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.Map;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    private final Context ctx = Apps.context();

    @Test
    public void appUtilLooksUpPackages() throws Exception {
        Apps.install("com.plain", "Plain", 2, new byte[] {1});
        assertEquals("com.plain", AppUtil.getPackageInfo(ctx, "com.plain").packageName);
        // For a missing package, getPackageInfo gives null but getApkName gives an empty string,
        // so callers must check each one differently.
        assertNull(AppUtil.getPackageInfo(ctx, "com.missing"));
        assertEquals("Plain", AppUtil.getApkName(ctx, "com.plain"));
        assertEquals("", AppUtil.getApkName(ctx, "com.missing"));
        assertEquals("com.ralrevel.wcws", AppUtil.getPackageName(ctx));
        File apk = TestApk.build(File.createTempFile("archive", ".apk"), "com.archive", "Archive", 3, Map.of());
        // The archive is never installed, so the package name must come from the APK file itself.
        assertEquals("com.archive", AppUtil.getPackageInfoOfApkFile(ctx, apk.getPath()).packageName);
    }

    @Test
    public void md5OfFilesStreamsAndBytes() throws Exception {
        File abc = File.createTempFile("abc", ".txt");
        Files.writeString(abc.toPath(), "abc");
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.getFileMD5(abc));
        // A directory can't be hashed as a file, and getFileMD5 answers null rather than throwing.
        assertNull(MD5.getFileMD5(abc.getParentFile()));
        assertEquals("02e74f10e0327ad868d138f2b4fdd6f0", MD5.getMD5(new ByteArrayInputStream("27".getBytes())));
        assertEquals("02e74f10e0327ad868d138f2b4fdd6f0", MD5.getMD5("27".getBytes()));
        try {
            // The cast selects the InputStream overload. Null is rejected with a
            // NullPointerException whose message names InputStream.
            MD5.getMD5((java.io.InputStream) null);
            fail();
        } catch (NullPointerException e) {
            assertTrue(e.getMessage().contains("InputStream"));
        }
    }

    @Test
    public void readIconWritesTheIconAndReadsItsId() throws Exception {
        File apk = TestApk.build(File.createTempFile("icon", ".apk"), "com.icon", "Icon", 2, Map.of());
        File out = new File(ctx.getFilesDir(), "icon.png");
        // The icon must come out byte for byte equal to res/drawable/icon.png. readAxml must read
        // the icon's resource id, 0x7f020000, from the binary manifest.
        assertTrue(ReadIcon.getIconFromApk2Path2(apk.getPath(), out.getPath(), ctx.getFilesDir().getPath()));
        try (ZipFile zip = new ZipFile(apk)) {
            assertArrayEquals(zip.getInputStream(zip.getEntry("res/drawable/icon.png")).readAllBytes(),
                    Files.readAllBytes(out.toPath()));
            byte[] manifest = zip.getInputStream(zip.getEntry("AndroidManifest.xml")).readAllBytes();
            assertEquals(0x7f020000, ReadIcon.readAxml(manifest));
        }
        // out is now an existing file, so no path beneath it can be created and extraction returns
        // false.
        assertFalse(ReadIcon.getIconFromApk2Path2(apk.getPath(), new File(out, "no/icon.png").getPath(), null));
        // isOpen confirms that the zip is closed after the failed call and after the void variant.
        assertFalse(TestApk.isOpen(apk));
        ReadIcon.getIconFromApk2Path(apk.getPath(), out.getPath());
        assertFalse(TestApk.isOpen(apk));
    }

    @Test
    public void utilityArraysAndText() {
        Object[] arr = {"a", "b", "c"};
        assertTrue(Utility.arrayContains(arr, "b"));
        assertFalse(Utility.arrayContains(arr, "z"));
        assertEquals("a,b,c", Utility.combine(arr, ','));
        assertNull(Utility.combine(null, ','));
        assertEquals(2, Utility.getIndexOfArray("c", arr));
        assertEquals(-1, Utility.getIndexOfArray(null, arr));
        // %4F decodes to O, + to a space and %2F to a slash.
        assertEquals("O k/", Utility.fastUrlDecode("%4F+k%2F"));
        assertEquals("abc", Utility.quoteAtoms("abc"));
        // Quotes are added when the text holds a comma, and text that is already quoted is left as
        // it is.
        assertEquals("\"a,b\"", Utility.quoteAtoms("a,b"));
        assertEquals("\"x\"", Utility.quoteString("\"x\""));
        // Leading Re: and Fw: prefixes and a repeated [list] tag are dropped, but Fwd without a
        // colon stays.
        assertEquals("[list] hello", Utility.stripSubject("Re: [list] Re: [list] hello"));
        assertEquals("Fwd hello", Utility.stripSubject("Re: Fw: Fwd hello"));
        // At width 5 each word gets its own line ending in a newline. The four-argument form with
        // true also splits a word longer than the width and adds no trailing newline.
        assertEquals("one\ntwo\nthree\n", Utility.wrap("one two three", 5));
        assertEquals("abc\ndef", Utility.wrap("abcdef", 3, null, true));
        assertTrue(Utility.hasExternalImages("<img src=\"http://x/a.png\">"));
        // Only the http image counts as external; the content URI does not.
        assertFalse(Utility.hasExternalImages("<img src=\"content://x/a.png\">"));
        assertEquals("访问网络连接，可能产生GPRS流量", Utility.permissionTransform("android.permission.INTERNET"));
        // Any permission without a mapping gets one fixed fallback text.
        assertEquals("未知权限", Utility.permissionTransform("x"));
    }

    @Test
    public void utilityTime() {
        // The first argument is milliseconds since the epoch. 864000000 ms is ten days, so every
        // time zone still lands in January 1970.
        assertEquals("1970-01", Utility.getTime("864000000", "yyyy-MM"));
        assertEquals(Utility.getTime(new Date(), "yyyy-MM"), Utility.getNowTime(2));
        // The format chosen by 9 yields 19 characters.
        assertEquals(19, Utility.getNowTime(9).length());
        assertTrue(Utility.isDateToday(new Date(System.currentTimeMillis() - 17 * 3600 * 1000L)));
        assertFalse(Utility.isDateToday(new Date(System.currentTimeMillis() + 19 * 3600 * 1000L)));
    }

    @Test
    public void utilityFiles() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Utility.copyStream(new ByteArrayInputStream("data".getBytes()), out);
        assertEquals("data", out.toString());
        File dir = Files.createTempDirectory("util").toFile();
        Files.writeString(new File(dir, "report.txt").toPath(), "x");
        // report.txt already exists, so the next free name gets a -2 suffix before the extension.
        assertEquals("report-2.txt", Utility.createUniqueFile(dir, "report.txt").getName());
        File moved = new File(dir, "sub/moved.txt");
        // The sub folder doesn't exist yet, so move must create it.
        assertTrue(Utility.move(new File(dir, "report.txt"), moved));
        assertEquals("x", Files.readString(moved.toPath()));
        File target = new File(dir, "tree");
        // The whole sub folder ends up under tree, and the source folder is gone afterwards.
        Utility.moveRecursive(new File(dir, "sub"), target);
        assertTrue(new File(target, "moved.txt").isFile());
        assertFalse(new File(dir, "sub").exists());
        Utility.touchFile(dir, "touched");
        assertTrue(new File(dir, "touched").isFile());
    }

    @Test
    public void utilityAndroid() throws IOException {
        // A missing asset gives null. An existing asset is copied, and the returned path holds the
        // same text as the asset read as UTF-8.
        assertNull(Utility.copyAssetFileToDatabase(ctx, "missing", "lib.db"));
        String db = Utility.copyAssetFileToDatabase(ctx, "pk2svd", "lib.db");
        assertEquals(Utility.readInputStream(ctx.getAssets().open("pk2svd"), "UTF-8"),
                Files.readString(new File(db).toPath(), StandardCharsets.UTF_8));
        EditText text = new EditText(Robolectric.buildActivity(android.app.Activity.class).setup().get());
        text.setText("example.com");
        assertTrue(Utility.domainFieldValid(text));
        assertTrue(Utility.requiredFieldValid(text));
        text.setText("not a domain");
        assertFalse(Utility.domainFieldValid(text));
        // Only a non-negative result is asserted, because the real amount depends on the
        // environment.
        assertTrue(Utility.getAvailableStore(ctx.getFilesDir().getPath()) >= 0);
    }
}
