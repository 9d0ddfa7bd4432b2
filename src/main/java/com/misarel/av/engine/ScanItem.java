package com.misarel.av.engine;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * An installed app as the scan engines see it.
 */
public class ScanItem {

	private final String apkName;
	private final String pkgName;
	private final String filePath;
	private String virusName;

	public ScanItem(Context context, ApplicationInfo info) {
		apkName = String.valueOf(info.loadLabel(context.getPackageManager()));
		pkgName = info.packageName;
		filePath = info.sourceDir;
	}

	public String getApkName() {
		return apkName;
	}

	public String getPkgName() {
		return pkgName;
	}

	public String getFilePath() {
		return filePath;
	}

	/** Set by an engine on a match. */
	public String getVirusName() {
		return virusName;
	}

	public void setVirusName(String virusName) {
		this.virusName = virusName;
	}
}
