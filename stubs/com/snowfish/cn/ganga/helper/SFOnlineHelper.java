/*
 * Stand-in for the SFOnline channel SDK (sign-in and billing), with what the game shell calls.
 * Nobody is signed in and nothing is paid: login answers onLoginFailed and pay answers onFailed,
 * unless a test's own call to signIn or setPaid says otherwise. exit offers no exit dialog
 * (onNoExiterProvide); logout tells the login listener. Lifecycle calls, setRoleData, setData and
 * pay log what they got under the tag "SFOnlineHelper".
 */
package com.snowfish.cn.ganga.helper;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class SFOnlineHelper {

    private static final String TAG = "SFOnlineHelper";
    private static SFOnlineLoginListener loginListener;
    private static SFOnlineUser signedIn;
    private static boolean paid;

    /** For tests only: the user that the next logins sign in, or null for none. */
    public static void signIn(SFOnlineUser user) {
        signedIn = user;
    }

    /** For tests only: whether payments succeed. */
    public static void setPaid(boolean answer) {
        paid = answer;
    }

    public static void onCreate(Activity activity) {
        Log.d(TAG, "onCreate");
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "onResume");
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "onPause");
    }

    public static void onRestart(Activity activity) {
        Log.d(TAG, "onRestart");
    }

    public static void onStop(Activity activity) {
        Log.d(TAG, "onStop");
    }

    public static void onDestroy(Activity activity) {
        Log.d(TAG, "onDestroy");
    }

    public static void setLoginListener(Context context, SFOnlineLoginListener listener) {
        loginListener = listener;
    }

    public static void login(Context context, String customParams) {
        if (signedIn != null) {
            loginListener.onLoginSuccess(signedIn, customParams);
        } else {
            loginListener.onLoginFailed("not signed in", customParams);
        }
    }

    public static void logout(Context context, String customParams) {
        loginListener.onLogout(customParams);
    }

    public static void pay(Context context, int unitPrice, String itemName, int count, String orderId,
                           String callBackInfo, SFOnlinePayResultListener listener) {
        Log.d(TAG, "pay " + unitPrice + " " + itemName + " " + count);
        if (paid) {
            listener.onSuccess("paid");
        } else {
            listener.onFailed("not paid");
        }
    }

    public static void setRoleData(Context context, String roleId, String roleName, String roleLevel,
                                   String zoneId, String zoneName) {
        Log.d(TAG, "setRoleData " + roleId + " " + roleName + " " + roleLevel + " " + zoneId + " " + zoneName);
    }

    public static void setData(Context context, String key, String value) {
        Log.d(TAG, "setData " + key + " " + value);
    }

    public static void exit(Context context, SFOnlineExitListener listener) {
        listener.onNoExiterProvide();
    }
}
