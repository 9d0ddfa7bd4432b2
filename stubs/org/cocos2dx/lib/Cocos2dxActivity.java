/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxActivity: a plain Activity with what the game shell
 * calls. No engine, renderer or update view runs; the update view's switches are only logged.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class Cocos2dxActivity extends Activity {

    private static final String TAG = "Cocos2dxActivity";
    private static Cocos2dxActivity instance;

    /** The running instance. */
    public static Cocos2dxActivity getContext() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    public void switchToUpdateView() {
        Log.d(TAG, "switchToUpdateView");
    }

    public void hideUpdateView() {
        Log.d(TAG, "hideUpdateView");
    }
}
