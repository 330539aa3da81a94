/*
 * Drives HGameThirdSDKImpl over the game and pay SDK classes. RecordingCallback records every host
 * callback as a short string in events, in call order, so each test checks exactly which outcomes
 * arrived and how many. Payment results are chosen per trade with YXPayApi.setNextResultForTest,
 * and account events are injected through YXGameApiFactory. The exit dialog is answered through
 * Robolectric's dialog shadow.
 */
package com.zenvivel.hgame.thirdsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import im.yixin.gamesdk.api.YXGameApiFactory;
import im.yixin.paysdk.api.YXPayApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HGameThirdSDKImplTest {

    /**
     * This order has both the gate URL and a trade id, which a trade needs before it can reach the
     * result chosen for it.
     */
    private static final String ORDER = "{\"payUrl\":\"https://pay.example/gate\",\"tradeId\":\"T1\"}";

    /**
     * JUnit builds a new instance for each test, so every test starts with an empty list.
     */
    private final List<String> events = new ArrayList<String>();
    private Activity activity;
    private HGameThirdSDKImpl sdk;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = new HGameThirdSDKImpl(activity, new RecordingCallback(), "{}");
    }

    @Test
    public void initReportsSuccess() {
        sdk.init();

        assertEquals(Arrays.asList("initSuccess"), events);
    }

    @Test
    public void initWithoutActivityReportsFailure() {
        // With a null activity, init reports only the failure.
        new HGameThirdSDKImpl(null, new RecordingCallback(), null).init();

        assertEquals(Arrays.asList("initFail"), events);
    }

    @Test
    public void loginReportsTheSdkToken() {
        sdk.init();
        sdk.login();

        // The index is 1 because initSuccess comes first. toUrl renders the token as a "?token="
        // query, and the expected token is read back from the factory that the login filled.
        assertEquals("login ?token=" + YXGameApiFactory.get().getToken(), events.get(1));
    }

    @Test
    public void accountEventsAskForRelogin() {
        sdk.init();
        // 1001 and 1002 each cause exactly one onRelogin.
        YXGameApiFactory.get().reportAccountEvent(1001);
        YXGameApiFactory.get().reportAccountEvent(1002);

        assertEquals(Arrays.asList("initSuccess", "relogin", "relogin"), events);
    }

    @Test
    public void payReportsPaidCancelledAndUnpaid() {
        // A set result covers only the next trade: 0 pays and 1 cancels. The third trade has no
        // result set, so it ends unpaid and reports payFail. None of these trades needs init
        // first.
        YXPayApi.setNextResultForTest(0);
        sdk.pay(ORDER);
        YXPayApi.setNextResultForTest(1);
        sdk.pay(ORDER);
        sdk.pay(ORDER);

        assertEquals(Arrays.asList("paySuccess", "payCancel", "payFail"), events);
    }

    @Test
    public void payWithoutTradeIdFails() {
        YXPayApi.setNextResultForTest(0);
        // Without tradeId the trade fails, even though the next result was set to paid.
        sdk.pay("{\"payUrl\":\"https://pay.example/gate\"}");

        assertEquals(Arrays.asList("payFail"), events);
    }

    @Test
    public void exitConfirmedReportsExitAndDeclinedReportsNothing() {
        sdk.init();
        sdk.exitApplication();
        // Declining the dialog reports nothing, so events still holds only initSuccess.
        answerExitDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList("initSuccess"), events);

        sdk.exitApplication();
        answerExitDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("initSuccess", "exit"), events);
    }

    /**
     * Clicks the given button on the last dialog shown, then idles the main looper so that
     * anything the click posted has run before events are checked.
     */
    private static void answerExitDialog(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * An inner class, so it can append to the events list of the running test instance.
     */
    private class RecordingCallback implements HGameResultCallback {
        public void onInitSuccess() { events.add("initSuccess"); }
        public void onInitFail() { events.add("initFail"); }
        public void onLoginSuccess(HGameThirdSDKImpl.PTLoginData data) { events.add("login " + data.toUrl()); }
        public void onRelogin() { events.add("relogin"); }
        public void onPaySuccess() { events.add("paySuccess"); }
        public void onPayCancel() { events.add("payCancel"); }
        public void onPayFail() { events.add("payFail"); }
        public void onExit() { events.add("exit"); }
    }
}
