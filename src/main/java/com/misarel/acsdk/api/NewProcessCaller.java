package com.misarel.acsdk.api;

/**
 * ProcessMonitorService asks this about running packages.
 */
public interface NewProcessCaller {
    /** True when the new package is a cheat. */
    Boolean findNewProcess(String newPkg);

    /** A package found earlier is still running. */
    void isVirus(String processName);
}
