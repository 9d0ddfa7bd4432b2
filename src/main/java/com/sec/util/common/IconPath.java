/*
 * Opens the APK with apk-parser's ApkFile, collects the path of every icon it lists and closes the
 * file. An empty list becomes null, so callers test for null rather than for emptiness.
 */
package com.sec.util.common;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.dongliu.apk.parser.ApkFile;

/**
 * 应用图标在APK内的路径，各个密度都有。
 */
public class IconPath {

    /**
     * APK没有图标时返回null。
     */
    public static List<String> getIconPath(String apkPath) throws IOException {
        try (ApkFile apk = new ApkFile(apkPath)) {
            List<String> paths = new ArrayList<String>();
            for (net.dongliu.apk.parser.bean.IconPath icon : apk.getIconPaths()) {
                paths.add(icon.getPath());
            }
            return paths.isEmpty() ? null : paths;
        }
    }
}
