/*
 * Callbacks through which Api reports each asynchronous result; one implementation is registered
 * at a time, and each method is called from the inner API's callbacks.
 */
package com.netease.yofun.external;

import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;

/**
 * The game's listener for the facade. Codes: 0 is success; onPay also gives 9002 for a cancel.
 */
public interface HubAction {
    void onSplash();

    void onInit(int code, String msg);

    /**
     * userInfo is non-null when code is 0.
     */
    void onLogin(int code, String msg, UserInfo userInfo);

    void onPay(int code, String msg, PayInfo payInfo);

    void onLogout(int code);

    void onQuit(boolean confirmed);

    /**
     * Fires each time SDK screens appear or disappear, as forwarded from the global callback.
     */
    void onIsShowingSdkUi(boolean showing);
}
