package im.yixin.gamesdk.plugin.apk;

import android.content.Context;
import android.content.pm.PackageInfo;

public class ApkVerifier {

    /**
     * True when the apk at path reads as a package named packageName.
     */
    public static boolean verifyPackageName(Context context, String path, String packageName) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
        return info != null && packageName.equals(info.packageName);
    }
}
