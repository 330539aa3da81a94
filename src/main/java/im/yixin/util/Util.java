/*
 * Holds isNewVersion, a numeric comparison of dotted versions.
 */
package im.yixin.util;

import android.text.TextUtils;

public class Util {

    /**
     * Compares dotted numeric versions part by part, a missing part counting as 0. An empty old
     * version counts as older, so "1.0.1" is new against "1.0" and against "", not against "1.0.1".
     */
    public static boolean isNewVersion(String newVer, String oldVer) {
        if (TextUtils.isEmpty(oldVer)) {
            return true;
        }
        String[] newParts = newVer.split("\\.");
        String[] oldParts = oldVer.split("\\.");
        for (int i = 0; i < Math.max(newParts.length, oldParts.length); i++) {
            // Parts are compared as numbers, not text, so "1.10.0" beats "1.9.0". A part that
            // isn't a number throws NumberFormatException.
            int newPart = i < newParts.length ? Integer.parseInt(newParts[i].trim()) : 0;
            int oldPart = i < oldParts.length ? Integer.parseInt(oldParts[i].trim()) : 0;
            if (newPart != oldPart) {
                // The first differing part decides the result; when every part is equal the loop
                // ends and the method returns false.
                return newPart > oldPart;
            }
        }
        return false;
    }
}
