package com.ralratia.util;

/**
 * Holds the SDK bridge for the game's native code.
 */
public class SdkJniHelper {

    private static SdkJniInterface sdkInterface;

    public static void initSDK(SdkJniInterface sdk, String appKey, boolean flag) {
        sdkInterface = sdk;
        sdk.initSDK(appKey, flag);
    }

    public static SdkJniInterface getSdkInterface() {
        return sdkInterface;
    }
}
