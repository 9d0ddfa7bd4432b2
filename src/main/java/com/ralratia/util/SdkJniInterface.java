/*
 * Abstract bridge that a concrete SDK class extends: each abstract method is one request to carry
 * out, such as login, payment, role reporting, logout, exit and the update steps. Results travel
 * the other way through the four static native callbacks, which need the game's native library
 * loaded, or calling them throws UnsatisfiedLinkError.
 */
package com.ralratia.util;

/**
 * What the game's native code calls on the channel SDK, and the callbacks into the game's
 * native library.
 */
public abstract class SdkJniInterface {

    /**
     * SdkJniHelper.initSDK stores the instance before calling this, so getSdkInterface already
     * returns it while initialisation runs.
     */
    public abstract void initSDK(String appkey, boolean baidu);

    public abstract void enterGame(String serverId, String serverName, String roleId,
                                   String roleName, String roleLevel, String extra);

    public abstract void WXlogin(String name);

    public abstract void QQlogin(String name);

    public abstract void login(String name);

    public abstract void pay(int money, String itemname, String itemid, String UUID,
                             String prodCost, String prodCount, String extendsInfo,
                             String callbackInfo, String orderID, int rate);

    public abstract void SDKEventLog(String serverId, String serverName, String roleId,
                                     String roleName, String roleLevel, String extra,
                                     int state);

    public abstract void logout();

    public abstract void exitSDK(boolean b);

    public abstract void closeGame();

    public abstract void upgrade(String version, String updateUrl, String md5);

    public abstract void Updating(String id);

    public abstract void Updated(String id, String updateUrl, boolean patched);

    public static native void _loginCallBack(String accountId, String channelId, String token);

    public static native void _payCallBack(String code, String result);

    public static native void _logoutCallBack(String code, String msg);

    public static native void _exitCallBack(String code, String msg);
}
