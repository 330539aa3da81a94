/*
 * Declares what a third-party platform adapter must provide: setup hooks that take the
 * Application, plus login, relogin, payment, role reporting and exit. It also declares methods
 * named after the Activity lifecycle callbacks, so the host can forward each of those events to
 * the adapter.
 */
package com.zenvivel.hgame.thirdsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public interface HGameThirdSDK {
    void init();
    void initInApplication(Application application);
    void attachBaseContext(Application application);
    void initLogin();
    void login();
    void relogin();
    void initPay();
    void reportRoleInfo(String info);
    /**
     * The order details arrive as one string, which the shown implementation parses as JSON.
     */
    void pay(String arg);
    void exitApplication();
    void onApplicationConfigurationChanged(Configuration newConfig);

    //---target sdk---

    void onCreate(Activity activity, Bundle savedInstanceState);
    void onStart();
    void onNewIntent(Intent intent);
    void onRestart();
    void onRestoreInstanceState(Bundle savedInstanceState);
    void onResume();
    void onConfigurationChanged(Configuration newConfig);
    void onSaveInstanceState(Bundle outState);
    void onPause();
    void onStop();
    void onDestroy();
    void onActivityResult(int requestCode, int resultCode, Intent data);

}
