/*
 * Runs the command-line tool's main classes, Test and Test2 of this package, against three APKs
 * built once for the class. A and B share the package, label, icon shape and all assets except
 * h.txt, while C shares nothing. The JUnit annotation is written out in full because Test here
 * names the tool's class. Several tests read or leave icon.png and pkgname_test.apk in the working
 * directory.
 */
package com.sec.apk.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sec.apk.TestApk;
import com.sec.apk.reshash.ApkHash;
import com.torvarel.msdxblog.apkUtil.utils.IconUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;

import TorsaTix.utility.Misc;

public class FJSToolTest {

    private static final Map<String, String> ASSETS = Map.of("a.txt", "alpha alpha", "b.txt", "bravo bravo",
            "c.txt", "charlie charlie", "d.txt", "delta delta", "e.txt", "echo echo", "f.txt", "foxtrot",
            "g.txt", "golf golf golf", "h.txt", "hotel hotel");
    private static File dir;
    private static File apkA;
    private static File apkB;
    private static File apkC;

    @BeforeClass
    public static void buildApks() throws Exception {
        dir = Files.createTempDirectory("fjs").toFile();
        apkA = TestApk.build(new File(dir, "a.apk"), "com.cheat.one", "One", 1, ASSETS);
        Map<String, String> changed = new java.util.HashMap<>(ASSETS);
        changed.put("h.txt", "hotel HOTEL");
        apkB = TestApk.build(new File(dir, "b.apk"), "com.cheat.one", "One", 1, changed);
        apkC = TestApk.build(new File(dir, "c.apk"), "org.other.app", "Other", 3,
                Map.of("x.bin", "something else entirely", "y.bin", "yet another file"));
    }

    /**
     * System.out is swapped for a buffer and restored in finally, even when main throws. The
     * output is then split into lines.
     */
    private static String[] lines(Runnable main) {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            main.run();
        } finally {
            System.setOut(old);
        }
        return out.toString(StandardCharsets.UTF_8).split("\n");
    }

    /**
     * The tool prints its result on the last line.
     */
    private static String last(String... args) {
        String[] lines = lines(() -> Test.main(args));
        return lines[lines.length - 1];
    }

    @org.junit.Test
    public void noArgumentsPrintsUsage() {
        assertTrue(String.join("\n", lines(() -> Test.main(new String[0]))).contains("java -jar FJSTool.jar"));
    }

    @org.junit.Test
    public void similarityOfTwoApks() {
        // The near copy is expected to score above 0.85, and the unrelated APK below it.
        assertTrue(Float.parseFloat(last("-s", apkA.getPath(), apkB.getPath())) > 0.85f);
        assertTrue(Float.parseFloat(last("-s", apkA.getPath(), apkC.getPath())) < 0.85f);
    }

    @org.junit.Test
    public void simhashAndPhashOfOneApk() {
        // -a prints 64 comma-separated values, and -p prints 16 hex digits and leaves icon.png
        // behind.
        assertEquals(64, last("-a", apkA.getPath()).split(", ").length);
        assertTrue(last("-p", apkA.getPath()).matches("[0-9a-f]{16}"));
        assertTrue(new File("icon.png").isFile());
    }

    @org.junit.Test
    public void updateAddsOnlyNewApks() throws Exception {
        File samples = new File(dir, "samples");
        samples.mkdirs();
        File lib = new File(dir, "pk2svd");
        String md5A = Misc.getFileMd5(apkA.getPath());
        // Samples are named prefix_md5.apk. The first update is given the folder with a trailing
        // slash and the second without, so both forms are covered.
        Files.copy(apkA.toPath(), new File(samples, "one_" + md5A + ".apk").toPath());
        Test.main(new String[] {"-u", samples.getPath() + "/", lib.getPath()});
        // The library is a JSON object keyed by package name; each key holds an array of entries
        // for the APKs of that package.
        JSONObject first = new JSONObject(Files.readString(lib.toPath()));
        JSONObject entry = first.getJSONArray("com.cheat.one").getJSONObject(0);
        assertEquals(md5A, entry.getString("apk_md5"));
        assertEquals("One", entry.getString("apk_name"));
        assertEquals(64, entry.getString("simhash_res_new").split(", ").length);
        assertTrue(entry.getString("simhash_icon").matches("\\d+"));

        String md5B = Misc.getFileMd5(apkB.getPath());
        Files.copy(apkB.toPath(), new File(samples, "two_" + md5B + ".apk").toPath());
        Files.copy(apkC.toPath(), new File(samples, "three_" + Misc.getFileMd5(apkC.getPath()) + ".apk").toPath());
        Test.main(new String[] {"-u", samples.getPath(), lib.getPath()});
        JSONObject second = new JSONObject(Files.readString(lib.toPath()));
        JSONArray one = second.getJSONArray("com.cheat.one");
        // A is already in the library and is not added again, so B is appended after it at index
        // 1, and C gets its own key.
        assertEquals(2, one.length());
        assertEquals(md5B, one.getJSONObject(1).getString("apk_md5"));
        assertEquals(1, second.getJSONArray("org.other.app").length());
    }

    @org.junit.Test
    public void test2HashesItsApkAndIconUtilExtractsTheIcon() throws Exception {
        // Test2 reads pkgname_test.apk from the working directory. It prints that name on its
        // second line and the APK's hash array on its last.
        Files.copy(apkA.toPath(), new File("pkgname_test.apk").toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        String[] printed = lines(() -> {
            try {
                Test2.main(new String[0]);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("pkgname_test.apk", printed[1]);
        assertEquals(Arrays.toString(ApkHash.calApkHash(apkA.getPath())),
                printed[printed.length - 1]);
        // Deleted first, so that finding it again afterwards shows IconUtil wrote it.
        new File("icon.png").delete();
        String info = lines(() -> IconUtil.main(new String[] {apkC.getPath()}))[0];
        assertTrue(info, info.contains("org.other.app") && info.contains("Other")
                && info.contains("res/drawable/icon.png"));
        assertTrue(new File("icon.png").isFile());
    }
}
