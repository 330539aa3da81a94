/*
 * Downloads the core APK described by an UpdateInfo into the app-private "ncggame/update"
 * directory, trying up to four times, and posts each failed attempt as a form to a feedback
 * endpoint. Each attempt recreates the update directory, streams the body into a temporary file,
 * and accepts it only if its MD5 matches the info's androidKey and ApkVerifier accepts both its
 * package name and its signature. On success the temporary file is copied to the final APK name
 * shared with CoreUpdater, and the expected MD5 is stored in PreferenceUtil, where CoreUpdater
 * later checks it against the file. A package-name or signature rejection ends all attempts at
 * once, while an MD5 mismatch or an exception moves on to the next attempt.
 */
package im.yixin.gamesdk.plugin.update;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import im.yixin.gamesdk.api.YXGameApiFactory;
import im.yixin.gamesdk.plugin.apk.ApkVerifier;
import im.yixin.sdk.util.SDKHttpUtils;
import im.yixin.util.DevicesUtils;
import im.yixin.util.FileUtil;
import im.yixin.util.PreferenceUtil;
import im.yixin.util.YXLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

/**
 * 核心服下载器
 */
public class CoreDownloader {

    private static final String FEEDBACK_URL = "http://feedback.example/ft/commentInner.fb";

    /**
     * Builds the form fields and sends them; content is msg followed by one "name:values" line per
     * response header, with the value list in its toString form such as "[text/html]". Any failure
     * to encode or post is only printed, so reporting never changes the outcome of downloadCore.
     */
    private static void reportFailure(String msg, Map<String, List<String>> headers) {
        Context context = YXGameApiFactory.get().getApplicationContext();

        List<NameValuePair> list = new ArrayList<NameValuePair>();
        BasicNameValuePair feedbackId = new BasicNameValuePair("feedbackId", "<feedback-id>");
        BasicNameValuePair productId = new BasicNameValuePair("productId", "<product-id>");
        BasicNameValuePair userName = new BasicNameValuePair("userName", DevicesUtils.getAppName(context));
        BasicNameValuePair title = new BasicNameValuePair("title", "更新Core失败");

        // Joins OS release, brand and model with '|', for example "Android9|brand|model".
        String buildString = "Android" + Build.VERSION.RELEASE + "|" + Build.BRAND + "|" + Build.MODEL;
        BasicNameValuePair flash = new BasicNameValuePair("flash", buildString);

        StringBuilder sb = new StringBuilder();
        sb.append(msg);
        // headers is null when the attempt failed before the connection returned its header map;
        // only msg is sent then.
        if (headers != null && headers.size() > 0) {
            sb.append("\n");
            for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
                sb.append(entry.getKey());
                sb.append(":");
                if (entry.getValue() != null) {
                    sb.append(entry.getValue());
                }
                sb.append("\n");
            }
        }
        BasicNameValuePair content = new BasicNameValuePair("content", sb.toString());

        list.add(feedbackId);
        list.add(productId);
        list.add(userName);
        list.add(title);
        list.add(content);
        list.add(flash);

        try {
            // The form is encoded as GBK because the title and messages contain non-ASCII text.
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(list, "GBK");
            SDKHttpUtils.getInstance().post(FEEDBACK_URL, "application/x-www-form-urlencoded",
                    entity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据更新信息，下载最新的core.apk
     */
    @SuppressLint("DefaultLocale")
    public static boolean downloadCore(UpdateInfo updateInfo) {
        // A null info returns false without touching the disk.
        if (updateInfo == null) {
            return false;
        }

        Context context = YXGameApiFactory.get().getApplicationContext();
        // This is the same directory CoreUpdater's constructor resolves, so apkFile is exactly the
        // file that CoreUpdater.getApkFile returns.
        File dir = context.getDir("ncggame", Context.MODE_PRIVATE);
        File updateDir = new File(dir, CoreUpdater.UPDATE_DIR_NAME);
        File apkFile = new File(updateDir, CoreUpdater.APK_NAME);

        // attemptCount runs 0 to 3 inclusive, giving four attempts; the index is written into
        // every failure message.
        for (int attemptCount = 0; attemptCount <= 3; attemptCount++) {
            YXLog.d(CoreDownloader.class, "start download coresdk " + attemptCount);
            // Every attempt begins by deleting and recreating the update directory, so leftovers
            // from an earlier attempt or an earlier run are not reused.
            FileUtil.delete(updateDir);
            updateDir.mkdirs();
            File tmpFile = new File(updateDir, CoreUpdater.TMP_APK_NAME);
            FileUtil.create(tmpFile, true);

            InputStream in = null;
            RandomAccessFile out = null;
            // Stays null if the failure happens before the header map is read, for example on a
            // malformed URL.
            Map<String, List<String>> errorHeaders = null;
            try {
                URL url = new URL(updateInfo.getDownloadUrl());
                URLConnection urlConnection = url.openConnection();
                urlConnection.setReadTimeout(10 * 1000);
                urlConnection.setConnectTimeout(5 * 1000);
                // Reading the header map opens the connection; it is captured before the body so
                // that later MD5, verification or stream failures can report the response headers.
                errorHeaders = urlConnection.getHeaderFields();
                in = urlConnection.getInputStream();
                out = new RandomAccessFile(tmpFile, "rw");
                byte[] buffer = new byte[1024];
                int offset = 0;
                int read;
                // read returns -1 at end of stream, which ends the loop. Each chunk is written at
                // the running offset and synced to disk. For a 3000-byte body the chunks are 1024,
                // 1024 and 952 bytes, written at offsets 0, 1024 and 2048, leaving offset at 3000.
                while ((read = in.read(buffer, 0, buffer.length)) > 0) {
                    out.seek(offset);
                    out.write(buffer, 0, read);
                    out.getFD().sync();
                    offset += read;
                }
                out.getFD().sync();
                String md5 = FileUtil.getFileMD5(tmpFile);
                String key = updateInfo.getAndroidKey();

                // The comparison ignores case, so an upper-case hex key matches the file's
                // lower-case digest.
                if (TextUtils.equals(md5.toLowerCase(), key.toLowerCase())) {

                    // Package-name and signature rejections return false at once and skip the
                    // remaining attempts.
                    if (!ApkVerifier.verifyPackageName(context, tmpFile.getAbsolutePath(), "im.yixin.game.sdk.core")) {
                        reportFailure(String.format("第%d下载, 成功, APK包名校验失败", attemptCount), errorHeaders);
                        return false;
                    }

                    if (!ApkVerifier.verifySignature(context, tmpFile.getAbsolutePath(), "ncggame/core.apk")) {
                        reportFailure(String.format("第%d下载, 成功, APK签名校验失败", attemptCount), errorHeaders);
                        return false;
                    }

                    // The file is copied first and the expected MD5 is recorded after it;
                    // CoreUpdater.verifyMd5 compares this stored value with update.apk. The
                    // finally block still runs after this return and deletes the temporary file.
                    FileUtil.copyFile(tmpFile, apkFile);
                    PreferenceUtil.setUpdateMD5(updateInfo.getAndroidKey());
                    YXLog.d(CoreDownloader.class, "update file : " + apkFile.getPath() + ", md5:" + md5);
                    YXLog.d(CoreDownloader.class, "start download coresdk success ");
                    return true;
                }
                // On an MD5 mismatch the attempt is reported, the temporary file is removed, and
                // the loop continues.
                reportFailure(String.format("第%d下载, 成功, MD5校验失败", attemptCount), errorHeaders);
                FileUtil.delete(tmpFile);
                YXLog.d(CoreDownloader.class, "start download coresdk error");
            } catch (Exception e) {
                e.printStackTrace();
                reportFailure(String.format("第%d下载, 发生异常\n%s", attemptCount, e.getMessage()), errorHeaders);
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                FileUtil.delete(tmpFile);
            }
        }

        // Reached only after all four attempts failed the MD5 check or threw an exception.
        return false;

    }

}
