/*
 * Connects the game's native SDK interface to the SFOnlineHelper channel library. The game calls
 * initSDK once to register a login listener. After that, login, enterGame, SDKEventLog, pay,
 * logout and exitSDK pass their work to the library, and results come back through the inherited
 * _loginCallBack, _logoutCallBack, _payCallBack and _exitCallBack. Role and server details are
 * cached in fields that enterGame and SDKEventLog overwrite. IsInitiativeEx is shared between
 * logout and the listener's onLogout, so a logout the game asked for is not reported back to it.
 */
package com.ralrevel.wcws;

import android.util.Log;
import android.widget.Toast;

import com.ralratia.util.SdkJniInterface;
import com.snowfish.cn.ganga.helper.SFOnlineExitListener;
import com.snowfish.cn.ganga.helper.SFOnlineHelper;
import com.snowfish.cn.ganga.helper.SFOnlineLoginListener;
import com.snowfish.cn.ganga.helper.SFOnlinePayResultListener;
import com.snowfish.cn.ganga.helper.SFOnlineUser;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class NoSdkJniHelper extends SdkJniInterface {
    private static final String TAG = "NoSdkJniHelper";

    private String fingerprint = "";
    private String roleid = "";
    private String rolename = "";
    private String roleLevel = "1";
    private String playerId = "";
    private String cpid = "YOUR_CP_ID";
    private String gameid = "YOUR_GAME_ID";
    private String md5key = "YOUR_MD5_KEY";
    private boolean close = true;
    private String serverName = "";
    private String serverID = "";
    private String roleVipLevel = "";
    private String roleMoney = "";
    private String rolePatryName = "";
    private String roleCreateTime = "";
    private String user_Id = "";

    /**
     * Set by logout just before the library is asked to log out, and cleared by onLogout after
     * each logout event, so it tells whether the next logout event was started by the game.
     */
    private boolean IsInitiativeEx = false;// 主动退出标志

    @Override
    public void initSDK(String appkey, boolean baidu) {
        Log.d(TAG, "initSDK");
        System.out.println("============1=============");
        Cocos2dxActivity.getContext().switchToUpdateView();
        // This listener is the only route by which login results reach the game; login, QQlogin
        // and WXlogin only start the library's flow.
        SFOnlineHelper.setLoginListener(Wcws.getContext(),
                new SFOnlineLoginListener() {
                    @Override
                    public void onLoginSuccess(SFOnlineUser sfOnlineUser,
											   Object arg1) {
                        String accountId = sfOnlineUser.getProductCode();
                        String channelName = sfOnlineUser.getChannelId();
                        String token = sfOnlineUser.getToken();
                        // Passes the channel user id, the channel id and the token to the game, in
                        // that order.
                        _loginCallBack(sfOnlineUser.getChannelUserId(),
                                channelName, token);
                    }

                    @Override
                    public void onLoginFailed(String msg, Object arg1) {
                        Toast.makeText(Wcws.getContext(), "登录失败",
                                Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onLogout(Object arg0) {
                        // 非主动登出时延迟通知游戏
                        if (!IsInitiativeEx) {
                            Log.d(TAG, "调用 onLogout --> logout " + "非主动");
                            user_Id = "";
                            new Timer().schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    System.out.println("退出");
                                    _logoutCallBack("0", "");
                                }
                            }, 1000);
                        }
                        // Reset in every case, so a game-initiated logout suppresses only the one
                        // logout event that follows it.
                        IsInitiativeEx = false;
                    }
                });
    }

    @Override
    public void enterGame(String serverId, String serverName, String roleId,
                          String roleName, String roleLevel, String extra) {

        // 赋值
        this.serverName = serverName;
        this.serverID = serverId;
        this.rolename = roleName;
        this.roleid = roleId;
        this.roleLevel = roleLevel;
        this.roleVipLevel = "";
        this.roleMoney = "";
        this.rolePatryName = "";
        // The four keys are read in order, and a JSONException from bad JSON or a missing key
        // stops reading there. For example, {"roleVipLevel":3,"roleMoney":50} sets VIP "3" and
        // money "50", party stays "", and roleCreateTime keeps whatever an earlier call left,
        // because it is not reset above.
        JSONObject mExtra = null;
        try {
            mExtra = new JSONObject(extra);
            roleVipLevel = mExtra.get("roleVipLevel").toString();
            roleMoney = mExtra.get("roleMoney").toString();
            rolePatryName = mExtra.get("roleParty").toString();
            roleCreateTime = mExtra.get("roleCreateTime").toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only id, name, level and server go to the library here; the parsed extra values stay in
        // the fields.
        SFOnlineHelper.setRoleData(Wcws.getContext(), roleid, rolename,
                roleLevel, serverID, serverName);
    }

    @Override
    public void WXlogin(String name) {
        // The name argument is not forwarded; WXlogin differs from login and QQlogin only in the
        // tag string given to the library.
        SFOnlineHelper.login(Wcws.getContext(), "Loginwx");
    }

    @Override
    public void QQlogin(String name) {
        SFOnlineHelper.login(Wcws.getContext(), "Login");
    }

    @Override
    public void login(String name) {
        SFOnlineHelper.login(Wcws.getContext(), "Login");
    }

    @Override
    public void pay(int money, String itemname, String itemid, String UUID,
                    String prodCost, String prodCount, String extendsInfo,
                    String callbackInfo, String orderID, int rate) {

        // money is scaled by 100, so 6 is sent as 600, with the count fixed at 1; the game's
        // orderID and callbackInfo are passed through unchanged.
        SFOnlineHelper.pay(Wcws.getContext(), money * 100, "元宝", 1, orderID,
                callbackInfo, new SFOnlinePayResultListener() {
                    @Override
                    public void onSuccess(String arg0) {
                        // The second argument carries the outcome: "2" on success and "1" on
                        // failure, with "0" as the first argument both times.
                        _payCallBack("0", "2");
                    }

                    @Override
                    public void onFailed(String arg0) {
                        _payCallBack("0", "1");
                        Toast.makeText(Wcws.getContext(), "支付失败",
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onOderNo(String oderNo) {
                        // The order number the library reports is only logged, not passed to the
                        // game.
                        Log.d(TAG, oderNo);
                        // 当客户端本地确认的订单号
                    }
                });
    }

    @Override
    public void SDKEventLog(String serverId, String serverName, String roleId,
                            String roleName, String roleLevel, String extra,
                            int state) {
        this.serverID = serverId;
        this.serverName = serverName;
        this.rolename = roleName;
        this.roleid = roleId;
        this.roleLevel = roleLevel;
        this.roleVipLevel = "0";
        this.roleMoney = "0";
        this.rolePatryName = "";
        this.roleCreateTime = "";

        JSONObject jo = null;
        try {
            // An extra of 10 characters or fewer counts as no data, and the defaults "0", "0", ""
            // and "" remain. An extra that is not JSON, or lacks a key, keeps the defaults from
            // that key on, and the log is still sent.
            try {
                if (extra.length() > 10) {
                    JSONObject mExtra = new JSONObject(extra);
                    roleVipLevel = mExtra.get("roleVipLevel").toString();
                    roleMoney = mExtra.get("roleMoney").toString();
                    rolePatryName = mExtra.get("roleParty").toString();
                    roleCreateTime = mExtra.get("roleCreateTime").toString();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Built after parsing, so vip, partyName and roleCTime reflect the extra. balance is
            // always "0" whatever roleMoney holds, and roleLevelMTime is the current time in whole
            // seconds, so 1700000000123 ms becomes "1700000000".
            jo = new JSONObject();
            jo.put("roleId", roleId);
            jo.put("roleName", rolename);
            jo.put("roleLevel", roleLevel);
            jo.put("zoneId", serverId);
            jo.put("zoneName", serverName);
            jo.put("balance", "0");
            jo.put("vip", roleVipLevel);
            jo.put("partyName", rolePatryName);
            jo.put("roleCTime", roleCreateTime);
            jo.put("roleLevelMTime",
                    (String.valueOf(System.currentTimeMillis() / 1000)));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // State 1, or any value other than 0, 2 or 3, sends nothing, though the fields above have
        // still been updated.
        switch (state) {
            case 0:
                // 登陆日志
                SFOnlineHelper.setData(Wcws.getContext(), "enterServer",
                        jo.toString());
                break;
            case 2:
                // 创建角色
                SFOnlineHelper.setData(Wcws.getContext(), "createrole",
                        jo.toString());
                break;
            case 3:
                // 升级
                SFOnlineHelper.setData(Wcws.getContext(), "levelup",
                        jo.toString());
                break;
            default:
                break;
        }
    }

    @Override
    public void logout() {
        // Set before the library call, so onLogout sees it and skips the delayed _logoutCallBack
        // for this logout.
        IsInitiativeEx = true;
        SFOnlineHelper.logout(Wcws.getContext(), "LoginOut");
    }

    @Override
    public void exitSDK(boolean b) {
        // If the channel supplies its own exit dialog, onSDKExit gets the player's choice:
        // confirming reports success to the game and finishes the activity, and declining does
        // nothing. If the channel has no such dialog, onNoExiterProvide posts message 1 to
        // Wcws.handler, which shows the game's own confirmation dialog.
        SFOnlineHelper.exit(Wcws.getContext(), new SFOnlineExitListener() {
            @Override
            public void onSDKExit(boolean result) {
                if (result) {
                    _exitCallBack("0", "success");
                    Wcws.getContext().finish();
                } // 退出游戏
            }

            @Override
            public void onNoExiterProvide() {
                // Goes through the handler created in the activity's onCreate, so the dialog is
                // built on that thread with the activity as its context.
                Wcws.handler.sendEmptyMessage(1);
            }
        });
    }

    @Override
    public void closeGame() {
    }

    @Override
    public void upgrade(String version, String updateUrl, String md5) {
    }

    @Override
    public void Updating(String id) {
        try {
            HashMap<String, Object> hb = new HashMap<String, Object>();
            hb.put("updateDataId", id);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public void Updated(String id, String updateUrl, boolean patched) {
    }

}
