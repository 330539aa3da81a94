/*
 * Holds the string constants for each plugin service: its service name, its implementing class
 * name, its action names and its callback strings. It also keeps one process-wide map recording
 * which actions are registered. registerAction and unregisterAction add and remove entries keyed
 * by action name, and the list forms loop over those single-action methods. getActiveActions turns
 * the map into a JSON object string. The map is public and static, so every caller shares the same
 * state, and the writing methods rebuild it if it has been set to null.
 */
package com.zenvivel.hgame.sdk.plugin;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class HGamePluginConfig {

    //plugin service name
    public static final String PLUGIN_LOGIN_SERVICE_NAME = "Login";
    /**
     * The class name is only a string here and this class never resolves it, so renaming the
     * plugin class does not make this file fail to compile.
     */
    public static final String PLUGIN_LOGIN_CLASS_NAME = "com.zenvivel.hgame.sdk.plugin.HGameLoginPlugin";
    /**
     * One of four action names that registerAction stores with the flag false rather than true.
     */
    public static final String PLUGIN_LOGIN_SERVICE_ACTION_SHOW_LOGIN_VIEW = "showLoginView";
    public static final String PLUGIN_LOGIN_CALL_BACK = "hdJsConn.loginCallback";

    public static final String PLUGIN_INFO_SERVICE_NAME = "Info";
    public static final String PLUGIN_INFO_CLASS_NAME = "com.zenvivel.hgame.sdk.plugin.HGameInfoPlugin";
    public static final String PLUGIN_INFO_SERVICE_ACTION_GAME_INFO = "gameInfo";
    public static final String PLUGIN_INFO_SERVICE_ACTION_PAGE_INFO = "pageInfo";
    public static final String PLUGIN_INFO_SERVICE_ACTION_ROLE_INFO = "roleInfo";

    public static final String PLUGIN_MC_SERVICE_NAME = "MC";
    public static final String PLUGIN_MC_CLASS_NAME = "com.zenvivel.hgame.sdk.plugin.HGameMCPlugin";
    public static final String PLUGIN_MC_SERVICE_ACTION_IS_SUPPORT_FORCE_LOGIN = "isSupportForceLogin";
    public static final String PLUGIN_MC_SERVICE_ACTION_GET_UMENG_TOKEN = "getUmengToken";
    public static final String PLUGIN_MC_SERVICE_ACTION_GET_MIRCO_CLIENT_INFO = "getMicroClientInfo";
    public static final String PLUGIN_MC_SERVICE_ACTION_ON_CLEAR_MICRO_CLIENT_CACHE = "onClearMicroClientCache";
    public static final String PLUGIN_MC_SERVICE_ACTION_ON_IS_MICRO_CLIENT_XWALK_CORE = "isMicroClientXWalkCore";
    public static final String PLUGIN_MC_SERVICE_ACTION_ON_INSTALL_MICRO_CLIENT = "onInstallMicroClient";
    public static final String PLUGIN_MC_SERVICE_ACTION_ON_UPDATE_MICRO_CLIENT = "onUpdateMicroClient";

    public static final String PLUGIN_APP_SERVICE_NAME = "App";
    public static final String PLUGIN_APP_SERVICE_CLASS_NAME = "com.zenvivel.hgame.sdk.plugin.HGameAppPlugin";
    public static final String PLUGIN_APP_RATATION = "hdJsConn.rotation";
    public static final String PLUGIN_APP_RESUME = "hdJsConn.resume";
    public static final String PLUGIN_APP_OFFLINE = "hdJsConn.offline";
    public static final String PLUGIN_APP_PAUSE = "hdJsConn.pause";
    public static final String PLUGIN_APP_ONLINE = "hdJsConn.online";
    public static final String PLUGIN_APP_VALUME_BUTTON = "hdJsConn.volumeButton";
    public static final String PLUGIN_APP_SEARCH = "hdJsConn.searchButton";
    public static final String PLUGIN_APP_MENU_BUTTON = "hdJsConn.menuButton";
    public static final String PLUGIN_APP_BACK_BUTTON = "hdJsConn.backButton";
    public static final String PLUGIN_APP_START_CALL_BUTTON = "hdJsConn.startCallButton";
    public static final String PLUGIN_APP_END_CALL_BUTTON = "hdJsConn.endCallButton";
    public static final String PLUGIN_APP_KEYBOARD = "hdJsConn.keyboard";

    public static final String PLUGIN_APP_SERVICE_ACTION_CHECK_INTERFACE = "checkInterface";
    public static final String PLUGIN_APP_SERVICE_ACTION_GO_TO_URL = "goToUrl";
    public static final String PLUGIN_APP_SERVICE_ACTION_BACK_TO_APP = "backToApp";

    public static final String PLUGIN_SHORT_CUT_SERVICE_NAME = "ShortCut";
    public static final String PLUGIN_SHORT_CUT_CLASS_NAME = "com.zenvivel.hgame.sdk.plugin.HGameShortCutPlugin";
    /**
     * Stored as false by registerAction, like showLoginView, showShareView and getTicket.
     */
    public static final String PLUGIN_SHORT_CUT_SERVICE_ACTION_CREATE = "createShortCut";
    public static final String PLUGIN_SHORT_CUT_CALLBACK_METHOD = "hdJsConn.createShortCutCallback";

    public static final String PLUGIN_SSO_LOGIN_CLASS_NAME = "com.zenvivel.hgame.sdk.plugin.HGameSSOLoginPlugin";
    public static final String PLUGIN_SSO_LOGIN_SERVICE_NAME = "SSOLogin";
    public static final String PLUGIN_SSO_LOGIN_SERVICE_ACTION_SHOW_LOGIN_VIEW = "showSSOLoginView";
    public static final String PLUGIN_SSO_LOGIN_CALL_BACK = "hdJsConn.ssoLogin";

    public static final String PLUGIN_SHARE_SERVICE_NAME = "Share";
    public static final String PLUGIN_SHARE_CLASS_NAME = "com.zenvivel.hgame.sdk.plugin.HGameSharePlugin";
    /**
     * Belongs to the group that registerAction stores as false.
     */
    public static final String PLUGIN_SHARE_SERVICE_ACTION_SHOW_SHARE_VIEW = "showShareView";
    public static final String PLUGIN_SHARE_CALL_BACK = "hdJsConn.shareCallback";

    public static final String PLUGIN_PAY_SERVICE_NAME = "Pay";
    public static final String PLUGIN_PAY_CLASS_NAME = "com.zenvivel.hgame.sdk.plugin.HGamePayPlugin";
    public static final String PLUGIN_PAY_SERVICE_ACTION_SHOW_PAY_VIEW = "showPayView";
    public static final String PLUGIN_PAY_SERVICE_ACTION_CHECK_PAY = "checkPay";
    public static final String PLUGIN_PAY_CALL_BACK = "hdJsConn.payCallback";

    public static final String PLUGIN_TICKET_SERVICE_NAME = "Ticket";
    public static final String PLUGIN_TICKET_CLASS_NAME = "com.zenvivel.hgame.sdk.plugin.HGameTicketPlugin";
    /**
     * Belongs to the group that registerAction stores as false.
     */
    public static final String PLUGIN_TICKET_SERVICE_ACTION_GET_TICKET = "getTicket";
    public static final String PLUGIN_TICKET_CALL_BACK = "hdJsConn.setTicket";

    /**
     * Shared registry keyed by action name alone. The value is false for the four actions singled
     * out in registerAction and true for any other action. Because the field is public, static and
     * not final, any code can replace it or set it to null, so the methods that write to it first
     * recreate it when it is null.
     */
    public static HashMap<String,Boolean> mActiveActionList = new HashMap<String,Boolean>();

    /**
     * The map key is the action alone, so the same action name registered under two services ends
     * up as one entry.
     */
    public static void registerAction(String serviceName, String action){
        // A null or empty action returns early and leaves the map untouched.
        if(TextUtils.isEmpty(action))return;
        if(mActiveActionList == null) mActiveActionList = new HashMap<String, Boolean>();
        // Removing an existing key before the put means that registering an action again just
        // rewrites its flag. For example, registering gameInfo twice still leaves one entry,
        // gameInfo=true.
        if(mActiveActionList.containsKey(action)) mActiveActionList.remove(action);

        // These four actions get false. Every other non-empty action, for example gameInfo or
        // checkPay, gets true.
        if(action.equals(PLUGIN_LOGIN_SERVICE_ACTION_SHOW_LOGIN_VIEW)
                || action.equals(PLUGIN_SHARE_SERVICE_ACTION_SHOW_SHARE_VIEW)
                || action.equals(PLUGIN_TICKET_SERVICE_ACTION_GET_TICKET)
                || action.equals(PLUGIN_SHORT_CUT_SERVICE_ACTION_CREATE))
            mActiveActionList.put(action, false);
        else mActiveActionList.put(action, true);
    }

    /**
     * Removing an absent key does nothing, and if the map was null this call only leaves an empty
     * map behind.
     */
    public static void unregisterAction(String serviceName, String action){
        if(TextUtils.isEmpty(action))return;
        if(mActiveActionList == null) mActiveActionList = new HashMap<String, Boolean>();
        if(mActiveActionList.containsKey(action)) mActiveActionList.remove(action);
    }

    /**
     * actionList must not be null. Each element goes through the single-action rules, so null or
     * empty entries are skipped and a repeated name keeps a single entry.
     */
    public static void registerAction(String serviceName, ArrayList<String> actionList){
        for (String action : actionList){
            registerAction(serviceName, action);
        }
    }

    /**
     * Spelled unRegisterAction, unlike the single-action unregisterAction. actionList must not be
     * null, and each name in it is removed in turn.
     */
    public static void unRegisterAction(String serviceName, ArrayList<String> actionList){
        for(String action : actionList){
            unregisterAction(serviceName, action);
        }
    }

    /**
     * Returns the shared map itself rather than a copy, so a caller that changes it changes the
     * registry for everyone. The result is null if the field was set to null.
     */
    public static HashMap<String, Boolean> getActiveActionList(){
        return mActiveActionList;
    }

    /**
     * Builds a JSON object from the map. For example, after registering showLoginView and gameInfo
     * the result is {"showLoginView":false,"gameInfo":true}. The key order follows the HashMap and
     * is not fixed.
     */
    public static String getActiveActions(){
        if(mActiveActionList != null && mActiveActionList.size() > 0){
            JSONObject jsonObject = new JSONObject(mActiveActionList);
            return jsonObject.toString();
        }
        // A null or empty map returns "" rather than the text {}.
        return "";
    }


}
