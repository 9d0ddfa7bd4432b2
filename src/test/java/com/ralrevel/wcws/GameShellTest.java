/*
 * Robolectric tests that drive the Wcws activity through the SdkJniInterface it registers, and
 * check what comes back in three places: the native callbacks, toasts, and the lines
 * SFOnlineHelper logs under its own tag. The native callbacks are shadowed so that each one
 * appends a line to a shared list. SFOnlineHelper is set for each test to sign in a user or to
 * accept payments. The launch method resets all of this static state before the activity is built,
 * and it clears the log afterwards, so each test sees only its own calls.
 */
package com.ralrevel.wcws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.ralratia.util.Device;
import com.ralratia.util.SdkJniHelper;
import com.ralratia.util.SdkJniInterface;
import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.snowfish.cn.ganga.helper.SFOnlineUser;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameShellTest.ShadowSdkJniInterface.class)
public class GameShellTest {

    /** The game's native library: records the callbacks it gets. */
    @Implements(SdkJniInterface.class)
    public static class ShadowSdkJniInterface {
        /**
         * A concurrent list, because the logout test reads it in a polling loop while the delayed
         * logout callback may be added by another thread.
         */
        static final List<String> calls = new CopyOnWriteArrayList<>();

        @Implementation
        protected static void _loginCallBack(String accountId, String channelId, String token) {
            // Each record is the callback name and its arguments joined by spaces. An empty
            // argument therefore leaves a trailing space, as in "logout 0 " in the logout test.
            calls.add("login " + accountId + " " + channelId + " " + token);
        }

        @Implementation
        protected static void _payCallBack(String code, String result) {
            calls.add("pay " + code + " " + result);
        }

        @Implementation
        protected static void _logoutCallBack(String code, String msg) {
            calls.add("logout " + code + " " + msg);
        }

        @Implementation
        protected static void _exitCallBack(String code, String msg) {
            calls.add("exit " + code + " " + msg);
        }
    }

    private ActivityController<Wcws> controller;
    private SdkJniInterface sdk;

    @Before
    public void launch() {
        // Shared state is reset before setup(), because the activity's creation already talks to
        // SFOnlineHelper.
        ShadowSdkJniInterface.calls.clear();
        SFOnlineHelper.signIn(null);
        SFOnlineHelper.setPaid(false);
        controller = Robolectric.buildActivity(Wcws.class).setup();
        sdk = SdkJniHelper.getSdkInterface();
        // Cleared after setup so that the onCreate and onResume lines logged while launching don't
        // show up in sdkHeard().
        ShadowLog.clear();
    }

    private static List<String> sdkHeard() {
        // Only the messages logged under SFOnlineHelper's tag, in the order they were logged.
        return ShadowLog.getLogsForTag("SFOnlineHelper").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void launchRunsTheLifecycleThroughTheSdk() {
        ShadowLog.clear();
        // A second activity is built after clearing the log, so the six lifecycle names come from
        // this one alone. No onStart appears because SFOnlineHelper logs none.
        ActivityController<Wcws> fresh = Robolectric.buildActivity(Wcws.class).setup();
        assertTrue(sdk instanceof NoSdkJniHelper);
        assertSame(fresh.get(), Device.context);
        assertFalse(ShadowLog.getLogsForTag("NoSdkJniHelper").isEmpty());
        fresh.pause().stop().restart().destroy();
        assertEquals(List.of("onCreate", "onResume", "onPause", "onStop", "onRestart", "onDestroy"), sdkHeard());
    }

    @Test
    public void loginsReportTheSignedInUser() {
        // No user is signed in, so SFOnlineHelper answers onLoginFailed. The shell shows a toast
        // and records no callback; the final list holds only the three logins made after sign-in.
        sdk.login("");
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        SFOnlineHelper.signIn(new SFOnlineUser("u42", "ch7", "tok", "prod"));
        sdk.login("");
        sdk.WXlogin("");
        sdk.QQlogin("");
        // All three login routes report the same user's channel user id, channel id and token. The
        // product code is not passed on.
        assertEquals(List.of("login u42 ch7 tok", "login u42 ch7 tok", "login u42 ch7 tok"), ShadowSdkJniInterface.calls);
    }

    @Test
    public void payReportsItsResult() {
        // The first payment is refused: it shows a toast but still calls back "pay 0 1", while the
        // accepted one calls back "pay 0 2". Both reach SFOnlineHelper with the price 6 as 600, a
        // fixed item name and a count of 1.
        sdk.pay(6, "gold", "1", "uuid", "6", "1", "", "cb", "order1", 10);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        SFOnlineHelper.setPaid(true);
        sdk.pay(6, "gold", "1", "uuid", "6", "1", "", "cb", "order2", 10);
        assertEquals(List.of("pay 0 1", "pay 0 2"), ShadowSdkJniInterface.calls);
        assertEquals(List.of("pay 600 元宝 1", "pay 600 元宝 1"), sdkHeard());
    }

    @Test
    public void onlyAnSdkStartedLogoutCallsBackAfterASecond() throws Exception {
        // A logout started by the game gives no callback, even after 1.5 seconds. Only
        // SFOnlineHelper.logout, which calls the login listener's onLogout, leads to one, and the
        // test expects it at least 900 ms later, polling for up to 5 seconds.
        sdk.logout();
        Thread.sleep(1500);
        assertTrue(ShadowSdkJniInterface.calls.isEmpty());
        long start = System.currentTimeMillis();
        SFOnlineHelper.logout(controller.get(), "");
        while (ShadowSdkJniInterface.calls.isEmpty() && System.currentTimeMillis() - start < 5000) {
            Thread.sleep(50);
        }
        assertEquals(List.of("logout 0 "), ShadowSdkJniInterface.calls);
        assertTrue(System.currentTimeMillis() - start >= 900);
    }

    @Test
    public void roleDataAndEventLog() {
        sdk.enterGame("s1", "Server", "r1", "Role", "5",
                "{\"roleVipLevel\":1,\"roleMoney\":2,\"roleParty\":\"p\",\"roleCreateTime\":3}");
        // The arguments are reordered for setRoleData: "s1 Server r1 Role 5" becomes role id, name
        // and level, then zone id and name.
        assertEquals(List.of("setRoleData r1 Role 5 s1 Server"), sdkHeard());
        // Indexed by state: state 1 is expected to log nothing. The others log setData with their
        // key and a JSON value whose vip comes from roleVipLevel, written as a string.
        String[] keys = {"enterServer", null, "createrole", "levelup"};
        for (int state = 0; state < keys.length; state++) {
            ShadowLog.clear();
            sdk.SDKEventLog("s1", "Server", "r1", "Role", "6", "{\"roleVipLevel\":3,\"roleMoney\":9,"
                    + "\"roleParty\":\"p\",\"roleCreateTime\":7}", state);
            List<String> heard = sdkHeard();
            if (keys[state] == null) {
                assertTrue(heard.isEmpty());
            } else {
                assertEquals(1, heard.size());
                assertTrue(heard.get(0), heard.get(0).startsWith("setData " + keys[state] + " {"));
                assertTrue(heard.get(0), heard.get(0).contains("\"roleId\":\"r1\"") && heard.get(0).contains("\"vip\":\"3\""));
            }
        }
        ShadowLog.clear();
        // A role JSON holding only roleVipLevel is still accepted, and 4 becomes "vip":"4".
        sdk.SDKEventLog("s1", "Server", "r1", "Role", "7", "{\"roleVipLevel\":4}", 3);
        assertTrue(sdkHeard().get(0).contains("\"vip\":\"4\""));
    }

    @Test
    public void exitAsksThenReportsAndFinishes() {
        sdk.exitSDK(true);
        // SFOnlineHelper.exit answers onNoExiterProvide, so the shell shows its own confirm
        // dialog. The main looper must be idled before the dialog exists, and again after the
        // click before the callback and finish() are seen.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("你确定要退出游戏？", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("exit 0 success"), ShadowSdkJniInterface.calls);
        assertTrue(controller.get().isFinishing());
    }
}
