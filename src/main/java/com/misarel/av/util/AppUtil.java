/*
 * Wraps PackageManager lookups for installed packages and APK files, turning lookup failures into
 * null, an empty label or "?" instead of exceptions.
 */
package com.misarel.av.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppUtil {

	/**
	 * Returns null when no package of that name is installed; the stack trace is printed.
	 */
	public static PackageInfo getPackageInfo(Context context, String packageName){
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = pm.getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return packageInfo;
		
	}
	
	public static PackageInfo getPackageInfoOfApkFile(Context context, String apkFile){
		PackageManager pm = context.getPackageManager();
		// Reads package data from an APK file that need not be installed; PackageManager gives
		// null when the file cannot be parsed.
		return pm.getPackageArchiveInfo(apkFile, PackageManager.GET_UNINSTALLED_PACKAGES);
	}
	
	public static String getApkName(Context context, String packageName){

		// Any failure, including an unknown package, leaves the empty string.
		String appName = "";
		PackageManager pm = context.getPackageManager();
		
		try {
			
			ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);
			CharSequence v = pm.getApplicationLabel(applicationInfo);
			appName = v.toString();
			
		} catch (Exception e) {
			
		}
		
		return appName;
	}
	
	public static String getPackageName(Context context)
	{
		// "?" stays when the lookup fails.
		String pName = "?";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			pName = info.packageName;
		} catch (PackageManager.NameNotFoundException e) {}
		return pName;
	}
	
	
}
