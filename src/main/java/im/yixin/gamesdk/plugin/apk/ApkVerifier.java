/*
 * Checks a downloaded apk before it is used, with two separate checks. verifyPackageName reads the
 * apk's package through the package manager. verifySignature copies the bundled trusted apk out of
 * the assets into the cache and compares the certificates that sign each apk. Both checks return
 * false instead of throwing, and signature errors are logged.
 */
package im.yixin.gamesdk.plugin.apk;

import android.content.Context;
import android.content.pm.PackageInfo;

import im.yixin.util.FileUtil;
import im.yixin.util.YXLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class ApkVerifier {

    /**
     * True when the apk at path reads as a package named packageName.
     */
    public static boolean verifyPackageName(Context context, String path, String packageName) {
        // getPackageArchiveInfo gives null for a file that can't be parsed as an apk, which counts
        // as a mismatch here.
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
        return info != null && packageName.equals(info.packageName);
    }

    /**
     * True when the apk at path is signed by the same certificates as the apk in the asset
     * trustedAsset (the bundled core), every entry of both verifying against its signature.
     */
    public static boolean verifySignature(Context context, String path, String trustedAsset) {
        // JarFile needs a real file and an asset is only a stream, so the trusted apk is first
        // copied to the cache.
        File trusted = new File(context.getCacheDir(), "trusted.apk");
        try {
            FileUtil.copyFile(context.getAssets().open(trustedAsset), trusted);
            Certificate[] signers = signers(trusted);
            // A null from the trusted apk fails at once, and a null or differing array from path
            // makes Arrays.equals false; the arrays are compared element by element in order.
            return signers != null && Arrays.equals(signers, signers(new File(path)));
        } catch (IOException | SecurityException e) {
            YXLog.e(ApkVerifier.class, "verify signature of " + path + " error", e);
            return false;
        } finally {
            // The copy is removed on every outcome, including the failure returns.
            trusted.delete();
        }
    }

    /**
     * The certificates that sign every entry outside META-INF, or null when an entry is unsigned
     * or signed otherwise. An entry that doesn't match its signature throws SecurityException.
     */
    private static Certificate[] signers(File apk) throws IOException {
        // Opening with verify set to true makes JarFile check each entry's digest as it is read,
        // throwing SecurityException on a mismatch.
        try (JarFile jar = new JarFile(apk, true)) {
            Certificate[] signers = null;
            byte[] buffer = new byte[8192];
            Enumeration<JarEntry> entries = jar.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                // META-INF holds the signature files themselves, which are not signed entries, and
                // directories have no content to check.
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                try (InputStream in = jar.getInputStream(entry)) {
                    while (in.read(buffer) != -1) {
                        // the certificates are known once the entry is read to its end
                    }
                }
                Certificate[] certificates = entry.getCertificates();
                // Every entry must carry the same certificate array as the first one. An apk with
                // only folders and META-INF entries never sets signers and gives null.
                if (certificates == null || signers != null && !Arrays.equals(signers, certificates)) {
                    return null;
                }
                signers = certificates;
            }
            return signers;
        }
    }
}
