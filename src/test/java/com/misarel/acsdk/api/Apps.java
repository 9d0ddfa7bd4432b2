/*
 * Sets up Robolectric's package manager and activity manager for tests that scan third-party apps.
 * install either builds a real APK with TestApk and registers that path, or registers a given
 * source path directly. Both end in a PackageInfo signed with the given certificate bytes. running
 * replaces the process list that process-based lookups see.
 */
package com.misarel.acsdk.api;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.sec.apk.TestApk;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

/**
 * Installs third-party apps (APKs that TestApk builds) and sets which of them run.
 * The library in src/test/assets/pk2svd names com.cheat.named and holds the phash of shape 1's icon.
 */
public final class Apps {

    public static final String NAMED = "com.cheat.named";
    public static final int CHEAT_ICON = 1;

    private Apps() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static ApplicationInfo install(String pkg, String label, int shape, byte[] cert) throws Exception {
        // Each call gets its own temporary directory, so repeated installs of one package never
        // collide. The data.txt entry holds the package name, so each APK's bytes differ.
        File apk = TestApk.build(new File(Files.createTempDirectory("sdk").toFile(), pkg + ".apk"), pkg, label,
                shape, Map.of("data.txt", pkg));
        return install(pkg, label, apk.getPath(), cert);
    }

    public static ApplicationInfo install(String pkg, String label, String sourceDir, byte[] cert) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // ApplicationInfo.loadLabel returns nonLocalizedLabel when it is set, so the label needs
        // no resources.
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = sourceDir;
        // The cert bytes become the one signing signature, which hash-based signature checks read
        // back.
        info.signatures = new Signature[] {new Signature(cert)};
        shadowOf(context().getPackageManager()).installPackage(info);
        return info.applicationInfo;
    }

    /** The app's own process and one process for each package. */
    public static void running(String... others) {
        List<String> pkgs = new ArrayList<>(List.of(others));
        // The app's own package goes first, so it gets uid 10100 and the others follow in order:
        // running("a", "b") gives own=10100, a=10101, b=10102.
        pkgs.add(0, context().getPackageName());
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        for (int i = 0; i < pkgs.size(); i++) {
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
            process.processName = pkgs.get(i);
            process.pkgList = new String[] {pkgs.get(i)};
            process.uid = 10100 + i;
            processes.add(process);
        }
        // setProcesses replaces any earlier list, so each call describes the whole running set.
        shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
    }
}
