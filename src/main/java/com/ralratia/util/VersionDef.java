/*
 * toStr joins the four parts with dots, e.g. 1.2.0.15.
 */
package com.ralratia.util;

/**
 * 版本号 v0.v1.v2.v3
 */
class VersionDef {
    int v0;
    int v1;
    int v2;
    int v3;

    String toStr() {
        return v0 + "." + v1 + "." + v2 + "." + v3;
    }
}
