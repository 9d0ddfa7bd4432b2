/*
 * Callback that receives one found cheating app per call.
 */
package com.misarel.acsdk.api;

public interface AcCheatingListener {
    void findOne(CheatingItem item);
}
