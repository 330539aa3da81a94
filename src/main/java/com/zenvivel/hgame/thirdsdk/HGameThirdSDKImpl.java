/*
 * Adapts the YX game and pay SDK to HGameThirdSDK by turning the SDK's numeric result codes into
 * calls on an HGameResultCallback. The constructor stores the Activity, the callback and the
 * settings JSON. init registers the listener that handles both init codes and login codes. login
 * only starts the flow, and the token comes back through that listener under code 1000. pay parses
 * its JSON argument into trade data and hands a YXTrade to a new YXPayApi. Every Activity
 * lifecycle hook is left empty.
 */
package com.zenvivel.hgame.thirdsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import im.yixin.gamesdk.api.YXGameApiFactory;
import im.yixin.gamesdk.api.YXGameCallbackListener;
import im.yixin.paysdk.api.YXPayApi;
import im.yixin.paysdk.api.YXPayDelegate;
import im.yixin.paysdk.api.YXTrade;

public class HGameThirdSDKImpl implements HGameThirdSDK {

    private String mConfigJsonStr;
    /**
     * null whenever the settings string is null or empty.
     */
    private PTConfig mConfig;
    private HGameResultCallback mResultCallback;
    private Activity mContext;

    /**
     * settingJson is parsed right away, so malformed JSON makes Gson throw here rather than later.
     */
    public HGameThirdSDKImpl(Activity context, HGameResultCallback resultCallback, String settingJson) {
        mResultCallback = resultCallback;
        mContext = context;
        mConfigJsonStr = settingJson;
        mConfig = parseConfig(mConfigJsonStr);
    }

    public HGameThirdSDKImpl() {

    }

    @Override
    public void init() {
        // This single listener handles every init and login code from the SDK, and codes not
        // listed below are ignored.
        YXGameApiFactory.init(mContext, new YXGameCallbackListener<Void>() {
            @Override
            public void callback(int code, Void data) {
                switch (code) {
                    case 0:
                        mResultCallback.onInitSuccess();
                        break;
                    // Codes 1001 and 1002 both go to relogin, which only forwards onRelogin to the
                    // callback.
                    case 1001:
                        relogin();
                        break;
                    case 1002:
                        relogin();
                        break;
                    case 1000:
                        // Code 1000 builds the login data from the token the factory now holds.
                        // For example, the token abc makes toUrl() return ?token=abc.
                        PTLoginData loginData = new PTLoginData();
                        loginData.token = YXGameApiFactory.get().getToken();
                        mResultCallback.onLoginSuccess(loginData);
                        break;
                    // -2 is the only code that reports an init failure.
                    case -2:
                        mResultCallback.onInitFail();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void initInApplication(Application application) {

    }

    @Override
    public void initLogin() {

    }

    @Override
    public void login() {
        // Only starts the login flow; the outcome arrives through the listener registered in init.
        YXGameApiFactory.get().login(mContext);
    }

    @Override
    public void relogin() {
        mResultCallback.onRelogin();
    }

    @Override
    public void initPay() {

    }

    @Override
    public void reportRoleInfo(String jsonData) {

    }

    @Override
    public void pay(String arg) {
        Gson gson = new Gson();
        // arg must be JSON whose keys match the SerializedName values taken from BuildConfig, for
        // example {"payUrl":"…","tradeId":"42"}. Missing keys leave the matching field null.
        PTPayData data = gson.fromJson(arg, PTPayData.class);
        YXTrade trade = new YXTrade();
        trade.setId(data.tradeId);
        trade.setGateUrl(data.payUrl);
        // A new YXPayApi and delegate are created for each payment, so each trade reports to its
        // own onTradeComplete.
        YXPayApi api = new YXPayApi(mContext, new YXPayDelegate() {
            @Override
            public void onTradeComplete(int errorCode) {
                // 0 means success and 1 means cancel. Any other code, for example 2 or -1, is
                // reported as a failure.
                switch (errorCode) {
                    case 0:
                        mResultCallback.onPaySuccess();
                        break;
                    case 1:
                        mResultCallback.onPayCancel();
                        break;
                    default:
                        mResultCallback.onPayFail();
                        break;
                }
            }
        });
        api.pay(trade);
    }

    @Override
    public void exitApplication() {
        // onExit is called only when the SDK reports confirmed as true; otherwise nothing is
        // called.
        YXGameApiFactory.get().exit(mContext, new YXGameCallbackListener<Boolean>() {

            @Override
            public void callback(int code, Boolean confirmed) {
                if(confirmed){
                  mResultCallback.onExit();
                }
            }
        });
    }

    /**
     * Null or empty input returns null instead of an empty PTConfig.
     */
    private PTConfig parseConfig(String json) {
        if (TextUtils.isEmpty(json))
            return null;
        Gson gson = new Gson();
        return gson.fromJson(json, PTConfig.class);
    }

    @Override
    public void onApplicationConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void attachBaseContext(Application application) {

    }

    /**
     * 配置信息
     * 该类为示例，具体根据平台方提供的配置来声明实体
     */
    public class PTConfig {

    }

    /**
     * Login result handed to onLoginSuccess. token defaults to the empty string, so toUrl gives
     * ?token= when no token was set.
     */
    public class PTLoginData {
        @SerializedName(BuildConfig.LOGIN_TOKEN)
        public String token = "";

        public String toUrl() {
            StringBuffer sb = new StringBuffer();
            sb.append("?");
            // The token is appended exactly as it is, without URL encoding.
            sb.append(BuildConfig.LOGIN_TOKEN + "=" + token);
            return sb.toString();
        }
    }

    /**
     * Gson fills this in pay from the JSON argument, using the key names defined in BuildConfig.
     */
    public class PTPayData {
        @SerializedName(BuildConfig.PAY_PAYURL)
        public String payUrl;
        @SerializedName(BuildConfig.PAY_TRADEID)
        public String tradeId;
    }

    /**
     * Role data with lowercase JSON keys. type defaults to 0, which equals ROLE_TYPE_LOGIN.
     */
    public class PTRoleInfo {

        public static final int ROLE_TYPE_LOGIN = 0;
        public static final int ROLE_TYPE_CREATE = 1;
        public static final int ROLE_TYPE_UPGRADE = 2;

        @SerializedName("serverid")
        public String serverid = "";

        @SerializedName("servername")
        public String servername = "";

        @SerializedName("roleid")
        public String roleid = "";

        @SerializedName("rolename")
        public String rolename = "";

        @SerializedName("rolelevel")
        public int rolelevel = 0;

        @SerializedName("type")
        public int type = 0;
    }

}
