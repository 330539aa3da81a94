/*
 * Keeps the shell version, the core version and an update MD5 in one private SharedPreferences
 * file, through static helpers that all share the handle set by init, so init must run before any
 * other call. Writes use apply, which queues them asynchronously instead of finishing them before
 * return.
 */
package im.yixin.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {

    /**
     * Null until init runs, and every accessor dereferences it.
     */
    private static SharedPreferences sPreferences;
    private static final String YX_GAME_SHELL_PREF = "yx_game_shell_pref";
    private static final String KEY_SHELL_VER = "shell_ver";
    private static final String KEY_CURRENT_CORE_VER = "current_core_ver";
    private static final String KEY_UPDATE_MD5 = "update_md5";

    public static void init(Context context) {
        sPreferences = context.getSharedPreferences(YX_GAME_SHELL_PREF, Context.MODE_PRIVATE);
    }

    private static String getString(String tag, String defVal) {
        return sPreferences.getString(tag, defVal);
    }

    private static void remove(String tag) {
        sPreferences.edit().remove(tag).apply();
    }

    public static void saveString(String tag, String value) {
        sPreferences.edit().putString(tag, value).apply();
    }

    /**
     * Passes the hard-coded 4.7.0 and the stored version to Util.isNewVersion. On first run the
     * stored value falls back to 0.0.0.
     */
    public static boolean isShellSDKUpgrade() {
        String oldVer = shellVer();
        YXLog.i(PreferenceUtil.class, "oldVer : " + oldVer + ", newVer:4.7.0");
        return Util.isNewVersion("4.7.0", oldVer);
    }

    public static String shellVer() {
        return getString(KEY_SHELL_VER, "0.0.0");
    }

    /**
     * After this, isShellSDKUpgrade compares 4.7.0 with itself.
     */
    public static void updateShellVer() {
        saveString(KEY_SHELL_VER, "4.7.0");
    }

    public static void setCurrentCoreVer(String newVer) {
        saveString(KEY_CURRENT_CORE_VER, newVer);
    }

    public static void setUpdateMD5(String md5) {
        saveString(KEY_UPDATE_MD5, md5);
    }

    /**
     * Returns an empty string if no MD5 was saved or after clearUpdateMD5.
     */
    public static String getUpdateMD5() {
        return getString(KEY_UPDATE_MD5, "");
    }

    public static void clearUpdateMD5() {
        remove(KEY_UPDATE_MD5);
    }

    public static String getCurrentCoreVer() {
        return getString(KEY_CURRENT_CORE_VER, "");
    }
}
