/*
 * File helpers: a recursive delete, create with optional overwrite, a stream copy that closes its
 * input, and an MD5 hex digest. create and getFileMD5 log their failures and turn them into false
 * or an empty string. copyFile passes IOException on to the caller.
 */
package im.yixin.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtil {

    /**
     * Deletes a file, or a folder with everything in it. A missing file is no error.
     */
    public static void delete(File file) {
        // listFiles gives null for a plain or missing file, so the recursion stops there and only
        // the final delete runs.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // A folder's children are gone by this point, so the folder is removed bottom-up; the
        // boolean result of delete is not checked.
        file.delete();
    }

    /**
     * Creates an empty file and its parent folders; overwrite first deletes a file already there.
     */
    public static boolean create(File file, boolean overwrite) {
        if (overwrite) {
            delete(file);
        }
        file.getParentFile().mkdirs();
        try {
            // createNewFile gives false when the file already exists, so without overwrite an
            // existing file makes this return false.
            return file.createNewFile();
        } catch (IOException e) {
            YXLog.e(FileUtil.class, "create " + file + " error", e);
            return false;
        }
    }

    public static void copyFile(File src, File dest) throws IOException {
        // The FileInputStream opened here is closed by the stream overload.
        copyFile(new FileInputStream(src), dest);
    }

    /**
     * Copies the stream into dest, replacing it, and closes the stream.
     */
    public static void copyFile(InputStream in, File dest) throws IOException {
        dest.getParentFile().mkdirs();
        // The caller's stream is declared as a resource so that it is closed as well, even when
        // opening dest throws. FileOutputStream truncates an existing dest.
        try (InputStream input = in; OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        }
    }

    /**
     * The file's MD5 in lower-case hex, or an empty string when it can't be read.
     */
    public static String getFileMD5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // %02x writes each byte as two hex digits, negative bytes included, so the 16-byte
                // digest always gives 32 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            YXLog.e(FileUtil.class, "md5 of " + file + " error", e);
            // An empty string never equals a real 32-character digest, so a comparison against an
            // unreadable file fails.
            return "";
        }
    }
}
