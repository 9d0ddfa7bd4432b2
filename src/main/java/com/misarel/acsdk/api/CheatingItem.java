/*
 * Plain data for one found app: label, package, APK path and details.
 */
package com.misarel.acsdk.api;

/**
 * 发现的作弊应用
 */
public class CheatingItem {
    public String apkName;
    public String pkgName;
    public String filePath;
    public String details;
}
