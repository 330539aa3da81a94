/*
 * Exercises HGamePluginConfig's static action registry under Robolectric. Actions are registered
 * under a service name and kept as action-to-boolean entries, and getActiveActions renders them as
 * a JSON object string. The map is static and lasts between tests, so each test starts from an
 * emptied registry.
 */
package com.zenvivel.hgame.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HGamePluginConfigTest {

    @Before
    public void clearRegistry() {
        // Reaching mActiveActionList directly works only because this test sits in the same
        // package.
        HGamePluginConfig.mActiveActionList.clear();
    }

    @Test
    public void registeredActionsAreGivenAsJson() throws Exception {
        HGamePluginConfig.registerAction(HGamePluginConfig.PLUGIN_INFO_SERVICE_NAME,
                HGamePluginConfig.PLUGIN_INFO_SERVICE_ACTION_GAME_INFO);
        HGamePluginConfig.registerAction(HGamePluginConfig.PLUGIN_LOGIN_SERVICE_NAME,
                HGamePluginConfig.PLUGIN_LOGIN_SERVICE_ACTION_SHOW_LOGIN_VIEW);

        // The JSON has one key per action, not per service, so two services give a length of 2.
        // gameInfo is stored true and showLoginView false.
        JSONObject actions = new JSONObject(HGamePluginConfig.getActiveActions());
        assertEquals(2, actions.length());
        assertTrue(actions.getBoolean("gameInfo"));
        assertFalse(actions.getBoolean("showLoginView"));
    }

    @Test
    public void theFourHostActionsAreStoredAsFalse() {
        // The service name doesn't affect these values. Only the four names below are stored as
        // false; showPayView is stored true like any other action.
        HGamePluginConfig.registerAction("any", new ArrayList<String>(Arrays.asList(
                "showLoginView", "showShareView", "getTicket", "createShortCut", "showPayView")));

        assertEquals(Boolean.FALSE, HGamePluginConfig.getActiveActionList().get("showLoginView"));
        assertEquals(Boolean.FALSE, HGamePluginConfig.getActiveActionList().get("showShareView"));
        assertEquals(Boolean.FALSE, HGamePluginConfig.getActiveActionList().get("getTicket"));
        assertEquals(Boolean.FALSE, HGamePluginConfig.getActiveActionList().get("createShortCut"));
        assertEquals(Boolean.TRUE, HGamePluginConfig.getActiveActionList().get("showPayView"));
    }

    @Test
    public void emptyActionsAreIgnoredAndAnEmptyRegistryGivesEmptyString() {
        // Neither the empty nor the null action adds an entry. The cast selects the String
        // overload over the list one.
        HGamePluginConfig.registerAction("any", "");
        HGamePluginConfig.registerAction("any", (String) null);

        // An empty registry gives the empty string rather than "{}".
        assertEquals("", HGamePluginConfig.getActiveActions());
    }

    @Test
    public void unregisterRemovesOneActionOrAList() {
        HGamePluginConfig.registerAction("any", new ArrayList<String>(Arrays.asList("a", "b", "c")));

        // unregisterAction takes a single action and unRegisterAction takes a list; note that the
        // two names differ in case.
        HGamePluginConfig.unregisterAction("any", "a");
        assertEquals(2, HGamePluginConfig.getActiveActionList().size());
        HGamePluginConfig.unRegisterAction("any", new ArrayList<String>(Arrays.asList("b", "c")));
        // Once the last action is removed, getActiveActions is back to the empty string.
        assertEquals("", HGamePluginConfig.getActiveActions());
    }
}
