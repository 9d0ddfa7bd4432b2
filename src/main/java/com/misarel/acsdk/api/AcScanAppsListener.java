/*
 * Callback that receives a finished scan's findings as one list.
 */
package com.misarel.acsdk.api;

import java.util.List;

public interface AcScanAppsListener {
    void ScanAppComplete(List<CheatingItem> result);
}
