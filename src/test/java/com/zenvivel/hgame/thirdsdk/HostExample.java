/*
 * Runs the host's calls end to end in one Robolectric test and prints each outcome instead of
 * asserting it. The sequence is init, login, pay, a confirmed exit, registering two plugin
 * actions, and one core update against a local UpdateServer. Since nothing is asserted, the run
 * fails only on an exception.
 */
package com.zenvivel.hgame.thirdsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zenvivel.hgame.sdk.plugin.HGamePluginConfig;

import example.UpdateServer;
import im.yixin.gamesdk.plugin.update.CoreUpdater;
import im.yixin.util.PreferenceUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The game host's part, run under Robolectric: mvn test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Each callback prints, so the console shows the order in which the outcomes arrive.
        HGameThirdSDKImpl sdk = new HGameThirdSDKImpl(activity, new HGameResultCallback() {
            public void onInitSuccess() { System.out.println("init success"); }
            public void onInitFail() { System.out.println("init fail"); }
            public void onLoginSuccess(HGameThirdSDKImpl.PTLoginData data) { System.out.println("login " + data.toUrl()); }
            public void onRelogin() { System.out.println("relogin"); }
            public void onPaySuccess() { System.out.println("pay success"); }
            public void onPayCancel() { System.out.println("pay cancel"); }
            public void onPayFail() { System.out.println("pay fail"); }
            public void onExit() { System.out.println("exit"); }
        }, "{}");

        sdk.init();
        sdk.login();
        // No pay result is set for this trade, so it ends unpaid and "pay fail" is printed.
        sdk.pay("{\"payUrl\":\"https://pay.example/gate\",\"tradeId\":\"order-1001\"}");
        sdk.exitApplication();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Exit prints only after the dialog is confirmed and the main looper has been idled.
        ShadowLooper.idleMainLooper();

        // The registry is static, so these actions stay registered for the rest of the run.
        HGamePluginConfig.registerAction(HGamePluginConfig.PLUGIN_INFO_SERVICE_NAME,
                HGamePluginConfig.PLUGIN_INFO_SERVICE_ACTION_GAME_INFO);
        HGamePluginConfig.registerAction(HGamePluginConfig.PLUGIN_LOGIN_SERVICE_NAME,
                HGamePluginConfig.PLUGIN_LOGIN_SERVICE_ACTION_SHOW_LOGIN_VIEW);
        // Prints a JSON object of the two actions, with gameInfo true and showLoginView false.
        System.out.println("active actions " + HGamePluginConfig.getActiveActions());

        // Preferences must be set up before CoreUpdater is built, because it keeps its update
        // state there.
        PreferenceUtil.init(activity);
        // The server offers the bundled core labelled 1.1.0, which is newer than the bundled
        // 1.0.0, so prepareUpdate downloads it.
        UpdateServer server = new UpdateServer(new File("src/main/assets/ncggame/core.apk"), "1.1.0").start();
        try {
            CoreUpdater updater = new CoreUpdater(activity);
            System.out.println("prepareUpdate " + updater.prepareUpdate());
            System.out.println("update file " + updater.getUpdateFile());
            // After the reset, a later CoreUpdater gives no update file.
            updater.resetUpdateState();
        } finally {
            // The server is stopped in finally, so it also stops when the update throws.
            server.stop();
        }
    }
}
