/*
 * Stand-in of the pay SDK's result delegate (the real billing SDK is not rebuilt here).
 */
package im.yixin.paysdk.api;

public interface YXPayDelegate {
    void onTradeComplete(int errorCode);
}
