/*
 * Main game activity. On creation it stores itself in Device.context, creates the static handler,
 * starts SFOnlineHelper and installs NoSdkJniHelper as the SDK implementation; most lifecycle
 * callbacks are then passed on to SFOnlineHelper. The handler receives message 1 from the SDK
 * helper's exit path and shows a confirmation dialog that can report exit and finish the activity.
 */
package com.ralrevel.wcws;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ralratia.util.Device;
import com.ralratia.util.SdkJniHelper;
import com.ralratia.util.SdkJniInterface;
import com.snowfish.cn.ganga.helper.SFOnlineHelper;

import org.cocos2dx.lib.Cocos2dxActivity;

public class Wcws extends Cocos2dxActivity implements Handler.Callback{

    /**
     * Static so NoSdkJniHelper can post to it; it stays null until onCreate runs.
     */
    public static Handler handler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Device.context = this;
        // Created in onCreate, so messages are handled on the main thread, where the exit dialog
        // can be shown.
        handler = new Handler(this);
        // SFOnlineHelper gets this activity before NoSdkJniHelper is installed and registers its
        // login listener.
        SFOnlineHelper.onCreate(this);
        SdkJniHelper.initSDK(new NoSdkJniHelper(), "0", false);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SFOnlineHelper.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SFOnlineHelper.onPause(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SFOnlineHelper.onRestart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SFOnlineHelper.onStop(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        System.out.println("============onDestroy=============");
        super.onDestroy();
        SFOnlineHelper.onDestroy(this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Message 1 is the only one acted on, and false is returned for every message.
            case 1: {
                quitGame();
            }
            default:
        }
        return false;
    }

    public void quitGame() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SdkJniHelper.getSdkInterface();
                        // Reports the same code and message as the channel's own exit path, then
                        // finishes the activity.
                        SdkJniInterface._exitCallBack("0", "success");
                        Wcws.this.finish();
                    }
                });
        // Cancelling only closes the dialog and the game keeps running.
        alertDialog.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                });
        alertDialog.setTitle("你确定要退出游戏？");
        alertDialog.show();
    }


}
