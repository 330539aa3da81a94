/*
 * Stand-in of the sign-in SDK's listener type (the real SDK is not rebuilt here).
 */
package im.yixin.gamesdk.api;

public interface YXGameCallbackListener<T> {
    void callback(int code, T data);
}
