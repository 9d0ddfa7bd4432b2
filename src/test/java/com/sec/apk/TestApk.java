/*
 * Builds a throwaway APK from a generated source tree in a new temporary directory. aapt packages
 * the manifest, resources and assets against the framework resources, and a second aapt call adds
 * META-INF/MANIFEST.MF, which the first step would not include. The run helper throws with aapt's
 * merged output whenever a command exits non-zero. isOpen lets tests check whether a file is still
 * held open by this process.
 */
package com.sec.apk;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Builds small APKs with aapt: a manifest, a label, an icon (a dark rectangle that the shape sizes) and the given
 * assets (text or bytes), plus a META-INF/MANIFEST.MF that names every entry.
 */
public final class TestApk {

    private TestApk() {
    }

    public static File build(File apk, String pkg, String label, int shape, Map<String, ?> assets)
            throws IOException, InterruptedException {
        File src = Files.createTempDirectory("apk").toFile();
        // The label comes from the string resource app_name, so tools that resolve
        // @string/app_name see the given text.
        write(new File(src, "AndroidManifest.xml"), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\""
                + " package=\"" + pkg + "\"><application android:label=\"@string/app_name\""
                + " android:icon=\"@drawable/icon\"/></manifest>");
        write(new File(src, "res/values/strings.xml"),
                "<resources><string name=\"app_name\">" + label + "</string></resources>");
        BufferedImage icon = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = icon.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 48, 48);
        g.setColor(new Color(0x20, 0x40, 0xA0));
        // The shape sets the rectangle's width to 7 + 9 * shape and its height to 41 - 7 * shape:
        // shape 1 gives 16x34, 2 gives 25x27 and 3 gives 34x20. From shape 6 on the height is
        // negative and fillRect draws nothing.
        g.fillRect(0, 0, 7 + 9 * shape, 41 - 7 * shape);
        g.dispose();
        new File(src, "res/drawable").mkdirs();
        ImageIO.write(icon, "png", new File(src, "res/drawable/icon.png"));
        new File(src, "assets").mkdirs();
        // Each asset gets its own "Name:" section, ended by a blank line. The manifest, resources
        // and icon are not listed.
        StringBuilder mf = new StringBuilder("Manifest-Version: 1.0\n\n");
        for (Map.Entry<String, ?> asset : assets.entrySet()) {
            File file = new File(src, "assets/" + asset.getKey());
            file.getParentFile().mkdirs();
            // byte[] values are written raw; any other value is written as its toString() in
            // UTF-8.
            Files.write(file.toPath(), asset.getValue() instanceof byte[] ? (byte[]) asset.getValue()
                    : asset.getValue().toString().getBytes(StandardCharsets.UTF_8));
            mf.append("Name: assets/").append(asset.getKey()).append("\n\n");
        }
        write(new File(src, "META-INF/MANIFEST.MF"), mf.toString());
        // Runs in src so the relative -M, -S and -A paths resolve. -f overwrites an existing apk,
        // and the framework-res.apk at that path must exist.
        run(src, "aapt", "package", "-f", "-M", "AndroidManifest.xml", "-S", "res", "-A", "assets",
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getAbsolutePath());
        // aapt stores the file under the relative path it is given, which is why this also runs in
        // src.
        run(src, "aapt", "add", apk.getAbsolutePath(), "META-INF/MANIFEST.MF");
        return apk;
    }

    /** Whether this process holds the file open; Linux lists its descriptors in /proc/self/fd. */
    public static boolean isOpen(File file) throws IOException {
        // Each entry is a link to what that descriptor has open. The target is compared with the
        // file's real path so that symlinked temporary directories still match. If the file does
        // not exist, toRealPath throws inside the try, so the result is false.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                if (Files.readSymbolicLink(fd.toPath()).equals(file.toPath().toRealPath())) {
                    return true;
                }
            } catch (IOException e) {
                // closed while listed
            }
        }
        return false;
    }

    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    private static void run(File dir, String... command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
        // All output is read before waitFor(), so a full pipe cannot stall aapt. Because stderr is
        // merged, the exception carries aapt's diagnostics.
        String output = new String(process.getInputStream().readAllBytes());
        if (process.waitFor() != 0) {
            throw new IOException(String.join(" ", command) + ": " + output);
        }
    }
}
