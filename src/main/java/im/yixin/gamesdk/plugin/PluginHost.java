/*
 * A single shared instance that reads the context from YXGameApiFactory on every call instead of
 * keeping it, so it always reflects the factory's current state.
 */
package im.yixin.gamesdk.plugin;

import android.content.Context;

import im.yixin.gamesdk.api.YXGameApiFactory;

/**
 * Gives the plugins the application context that the game SDK was initialised with.
 */
public class PluginHost {

    private static final PluginHost INSTANCE = new PluginHost();

    public static PluginHost getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return YXGameApiFactory.get().getApplicationContext();
    }
}
