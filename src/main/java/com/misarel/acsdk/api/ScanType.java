/*
 * Constants choosing which scan stages run on the selected apps.
 */
package com.misarel.acsdk.api;

/**
 * 扫描方式：病毒库特征码、相似度、两者
 */
public enum ScanType {
    VSCAN, SIMSCAN, ALL
}
