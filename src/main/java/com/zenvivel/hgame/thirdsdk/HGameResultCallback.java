/*
 * Callbacks the host implements to hear each outcome of HGameThirdSDKImpl; a payment ends in
 * exactly one of success, cancel or fail.
 */
package com.zenvivel.hgame.thirdsdk;

/**
 * Outcomes that HGameThirdSDKImpl reports to the game host, which hands in its implementation.
 */
public interface HGameResultCallback {
    void onInitSuccess();
    void onInitFail();
    void onLoginSuccess(HGameThirdSDKImpl.PTLoginData data);
    void onRelogin();
    void onPaySuccess();
    void onPayCancel();
    void onPayFail();
    void onExit();
}
