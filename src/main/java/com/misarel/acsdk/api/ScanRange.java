/*
 * Constants choosing which installed apps a scan looks at.
 */
package com.misarel.acsdk.api;

/**
 * 扫描范围：全部、运行中、运行中的第三方应用（限大小）、运行中的第三方应用
 */
public enum ScanRange {
    ALL, RUNNING, THIRD, THIRDRUNNING
}
