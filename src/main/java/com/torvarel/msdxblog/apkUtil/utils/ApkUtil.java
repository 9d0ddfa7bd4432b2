/*
 * Opens the APK once for its metadata and closes it, then IconPath opens it again for the icon
 * paths.
 */
package com.torvarel.msdxblog.apkUtil.utils;

import com.sec.util.common.IconPath;
import com.torvarel.msdxblog.apkUtil.entity.ApkInfo;

import java.io.IOException;
import java.util.List;

import net.dongliu.apk.parser.ApkFile;
import net.dongliu.apk.parser.bean.ApkMeta;

public class ApkUtil {

	/**
	 * 读取APK的包名、应用名和图标路径（IconPath给出的第一个）。
	 */
	public ApkInfo getApkInfo(String apkPath) throws IOException {
		ApkMeta meta;
		try (ApkFile apk = new ApkFile(apkPath)) {
			meta = apk.getApkMeta();
		}
		List<String> icons = IconPath.getIconPath(apkPath);
		// An APK without icons yields a null icon path instead of an exception.
		return new ApkInfo(meta.getPackageName(), meta.getLabel(), icons == null ? null : icons.get(0));
	}
}
