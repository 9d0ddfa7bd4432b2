/* Stand-in for the SFOnline channel SDK's exit listener. */
package com.snowfish.cn.ganga.helper;

public interface SFOnlineExitListener {
    void onSDKExit(boolean result);

    void onNoExiterProvide();
}
