/*
 * Stand-in of the sign-in SDK (the real SDK and its account service are not rebuilt here). It
 * signs in at once with a fresh random token and asks before exit through an AlertDialog.
 */
package im.yixin.gamesdk.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.UUID;

public class YXGameApiFactory {

    private static final YXGameApiFactory INSTANCE = new YXGameApiFactory();

    private Context applicationContext;
    private YXGameCallbackListener<Void> listener;
    private String token;

    /**
     * Keeps the activity's application context and the listener, which hears every later account
     * event; reports 0, or -2 when there is no activity.
     */
    public static void init(Activity activity, YXGameCallbackListener<Void> listener) {
        INSTANCE.listener = listener;
        if (activity == null) {
            listener.callback(-2, null);
            return;
        }
        INSTANCE.applicationContext = activity.getApplicationContext();
        listener.callback(0, null);
    }

    public static YXGameApiFactory get() {
        return INSTANCE;
    }

    public void login(Activity activity) {
        token = UUID.randomUUID().toString();
        listener.callback(1000, null);
    }

    public String getToken() {
        return token;
    }

    /**
     * Asks on the activity; the confirm button answers true and cancel false.
     */
    public void exit(Activity activity, final YXGameCallbackListener<Boolean> exitListener) {
        new AlertDialog.Builder(activity)
                .setMessage("Exit the game?")
                .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitListener.callback(0, true);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitListener.callback(0, false);
                    }
                })
                .show();
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * For tests: reports an account event code, such as 1001 or 1002, through init's listener.
     */
    public void reportAccountEvent(int code) {
        listener.callback(code, null);
    }
}
