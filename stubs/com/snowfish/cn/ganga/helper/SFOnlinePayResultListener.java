/* Stand-in for the SFOnline channel SDK's payment listener. */
package com.snowfish.cn.ganga.helper;

public interface SFOnlinePayResultListener {
    void onSuccess(String remain);

    void onFailed(String remain);

    void onOderNo(String orderNo);
}
