/*
 * Callback reporting an update's outcome as a status code and text.
 */
package com.misarel.acsdk.api;

public interface AcUpdateListener {
    void updateComplete(int status, String statusreport);
}
