/*
 * Immutable holder for the package name, label and icon path that ApkUtil fills from an APK;
 * toString prints all three fields.
 */
package com.torvarel.msdxblog.apkUtil.entity;

/**
 * APK的包名、应用名和图标在APK内的路径。
 */
public class ApkInfo {

	private final String packageName;
	private final String applicationLable;
	/**
	 * Null when IconPath found no icon in the APK.
	 */
	private final String applicationIcon;

	public ApkInfo(String packageName, String applicationLable, String applicationIcon) {
		this.packageName = packageName;
		this.applicationLable = applicationLable;
		this.applicationIcon = applicationIcon;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getApplicationLable() {
		return applicationLable;
	}

	public String getApplicationIcon() {
		return applicationIcon;
	}

	@Override
	public String toString() {
		return "ApkInfo [packageName=" + packageName + ", applicationLable=" + applicationLable
				+ ", applicationIcon=" + applicationIcon + "]";
	}
}
