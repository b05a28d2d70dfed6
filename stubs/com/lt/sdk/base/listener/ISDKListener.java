package com.lt.sdk.base.listener;

import com.lt.sdk.base.model.UserInfo;
import com.lt.sdk.base.verify.UToken;

/**
 * Stand-in for the LT SDK's listener for init, login, payment and account results.
 */
public interface ISDKListener {
    void onResult(int code, String msg);

    void onInitResult(int code, String msg);

    void onLoginResult(int code, UserInfo userInfo);

    void onRedeemResult(String msg);

    void onPayResult(int code, String msg);

    void onSwitchAccount(UToken uToken);

    void onLogout();
}
