/*
 * Decides whether a newer core APK should be fetched, and tells the host which core APK file to
 * load. The constructor fixes the update directory under the private "ncggame" directory and reads
 * the local core version, preferring PreferenceUtil and falling back to the coreVersion property
 * of the bundled asset "ncggame/info". prepareUpdate queries the version endpoint, parses an
 * UpdateInfo, compares versions, hands the download to CoreDownloader, and records the result in
 * downloaded. getUpdateFile is meant to follow prepareUpdate: based on that flag and the
 * shell-upgrade preference, it returns either the downloaded APK checked against the stored MD5 or
 * the bundled core.apk with no check.
 */
package im.yixin.gamesdk.plugin.update;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import im.yixin.gamesdk.plugin.PluginHost;
import im.yixin.sdk.util.SDKHttpUtils;
import im.yixin.util.FileUtil;
import im.yixin.util.PreferenceUtil;
import im.yixin.util.Util;
import im.yixin.util.YXLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.json.JSONObject;

/**
 * 核心服更新器
 */
public class CoreUpdater {

    //version
    private static final String VERSION_QUERY_URL = "https://game.example/public/query-update-version?shellSdk=4.7.0";

    //download
    static final String UPDATE_DIR_NAME = "update";
    /**
     * These file names are package-private because CoreDownloader writes to the same paths.
     */
    static final String TMP_APK_NAME = "update.apk.tmp";
    static final String APK_NAME = "update.apk";
    /**
     * Set to true only when prepareUpdate in this instance completed a download; getUpdateFile
     * relies on it.
     */
    private boolean downloaded;

    private File updateDir;
    private String localCoreVersion;

    public CoreUpdater(Context context) {
        File dir = context.getDir("ncggame", Context.MODE_PRIVATE);
        updateDir = new File(dir, UPDATE_DIR_NAME);
        //确保目录存在
        updateDir.mkdir();
        //读取本地core的版本号
        localCoreVersion = readCoreVersion(context);
    }

    /**
     * With checkMd5 true, returns the file only if it exists and its digest matches the stored
     * key, otherwise null. With false, returns the path whether or not the file exists.
     */
    private File getApkFile(boolean checkMd5) {
        File apkPath = new File(updateDir, APK_NAME);
        if (checkMd5) {
            YXLog.d(CoreUpdater.class, "update exist : " + apkPath.exists());
            if (apkPath.exists() && verifyMd5(apkPath)) {
                return apkPath;
            } else {
                return null;
            }
        }
        return apkPath;
    }

    /**
     * Returns true only when the active network is TYPE_WIFI; no active network or any exception
     * gives false.
     */
    public static boolean isWifiConnected(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            if(info != null) {
                YXLog.d(CoreUpdater.class, "network :" + info.toString());
                return info.getType() == ConnectivityManager.TYPE_WIFI;
            }
            YXLog.d(CoreUpdater.class, "network :" + info);
        }catch (Exception e) {
            YXLog.e(CoreUpdater.class, "network error:", e);
        }
        return false;
    }

    private boolean verifyMd5(File apkPath) {
        String key = PreferenceUtil.getUpdateMD5();
        String fileMD5 = FileUtil.getFileMD5(apkPath);
        YXLog.d(CoreUpdater.class, "updateMD5:" + key + ", fileMD5:" + fileMD5);
        // The stored key from CoreDownloader is compared with the file's actual digest, ignoring
        // case.
        return TextUtils.equals(key.toLowerCase(), fileMD5.toLowerCase());
    }

    private String readCoreVersion(Context context) {
        String version = PreferenceUtil.getCurrentCoreVer();
        YXLog.e(CoreUpdater.class, "has init core version: " + version);
        // A non-empty preference value wins. Otherwise the asset's coreVersion is used, and if the
        // asset can't be read, the empty preference value is returned unchanged.
        if (!TextUtils.isEmpty(version)) {
            return version;
        }

        try {

            AssetManager assets = context.getAssets();
            InputStream in = assets.open("ncggame/info");
            Properties properties = new Properties();
            properties.load(in);
            in.close();
            version = properties.getProperty("coreVersion");
            YXLog.d(CoreUpdater.class, "readApkCoreVersion " + version);
        } catch (IOException e) {
            e.printStackTrace();
            YXLog.e(CoreUpdater.class, "readApkCoreVersion error", e);
        }

        return version;
    }

    /**
     * 检查core更新
     */
    public boolean prepareUpdate() {
        YXLog.d(CoreUpdater.class, "start core prepareUpdate");
        try {
            String respString = SDKHttpUtils.getInstance().getByParams(VERSION_QUERY_URL, null, null);
            YXLog.d(CoreUpdater.class, "prepareUpdate resp:" + respString);
            JSONObject jsonObject = new JSONObject(respString);
            int code = -1;
            if (jsonObject.has("code")) {
                code = jsonObject.getInt("code");
            }

            // && binds tighter than ||, so only code 1 or 200 together with an updateVersion field
            // goes on. For example, code 500 or a missing code (left at -1) returns true, meaning
            // "nothing to do" rather than failure.
            if(code != 1 && code != 200 || !jsonObject.has("updateVersion")) {
                return true;
            }

            // updateVersion holds a nested JSON string that UpdateInfo.fromJson parses a second
            // time.
            String updateVersion = jsonObject.getString("updateVersion");
            //解析更新信息
            UpdateInfo updateInfo = UpdateInfo.fromJson(updateVersion);
            if (updateInfo == null) {
                //没收到更新信息，不需要更新
                return true;
            }
            //判断客户端的本地版本和服务器版本的关系
            boolean needUpgrade = Util.isNewVersion(updateInfo.getCoreSdk(), localCoreVersion);
            // When the server version is not judged newer than localCoreVersion, nothing is
            // downloaded and the check counts as a success.
            if (!needUpgrade) {
                return true;
            }
            YXLog.d(CoreUpdater.class, "coresdk needUpgrade:" + needUpgrade);
            // The result is false only if all of CoreDownloader's attempts failed or the APK was
            // rejected.
            this.downloaded = CoreDownloader.downloadCore(updateInfo);
            return downloaded;

        } catch (Exception e) { //简单处理异常逻辑
            YXLog.e(CoreUpdater.class, "check core update error:", e);
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 清理update目录
     */
    public void clearUpdate() {
        // Removes the directory and forgets the expected MD5, so a later checked getApkFile
        // returns null until the next successful download.
        FileUtil.delete(updateDir);
        PreferenceUtil.clearUpdateMD5();
    }

    /**
     * 获取更新包路径
     * 如果shell-sdk有更新且本次未下载新core，则清空下载文件夹并拷贝内置的core，不做MD5校验
     */
    public File getUpdateFile() {
        //判断下载升级的版本是否和最新的一致
        boolean shellSDKUpgrade = PreferenceUtil.isShellSDKUpgrade();
        boolean validUpdate = true;
        // Only when this instance did not download and the shell SDK was upgraded: the old
        // download is discarded, the bundled core is copied in, and validUpdate=false makes
        // getApkFile return the path without an MD5 check.
        if (!this.downloaded && shellSDKUpgrade) {
            //shell-sdk有更新，需要删除下载的文件
            YXLog.i(CoreUpdater.class, "shell sdk upgrade");
            clearUpdate();
            copyBundledCore();
            validUpdate = false;
        }
        return getApkFile(validUpdate);
    }

    /**
     * Copies the asset "ncggame/core.apk" from PluginHost's context to update.apk; IO errors are
     * only printed, so the target may be left missing.
     */
    public void copyBundledCore() {
        try {
            FileUtil.copyFile(
                    PluginHost.getInstance().getContext().getAssets().open("ncggame/core.apk"),
                    getApkFile(false));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 重置更新状态
     */
    public void resetUpdateState() {
        // Records the current shell version through PreferenceUtil and drops the stored MD5.
        PreferenceUtil.updateShellVer();
        PreferenceUtil.clearUpdateMD5();
    }
}
