package com.misarel.similar.engine;

import java.math.BigInteger;

/**
 * An app as the similarity engine compares it.
 */
public class AppInfo {

	private String appLabel;
	private String pkgName;
	private String apkFile;
	private BigInteger pHashRes;

	public String getAppLabel() {
		return appLabel;
	}

	public void setAppLabel(String appLabel) {
		this.appLabel = appLabel;
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public String getApkFile() {
		return apkFile;
	}

	public void setApkFile(String apkFile) {
		this.apkFile = apkFile;
	}

	/** The icon's phash, null when the icon could not be read. */
	public BigInteger getPHashRes() {
		return pHashRes;
	}

	public void setPHashRes(BigInteger pHashRes) {
		this.pHashRes = pHashRes;
	}
}
