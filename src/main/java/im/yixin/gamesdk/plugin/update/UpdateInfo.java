/*
 * Holds one update record from the server: the core APK download URL, the core SDK version that
 * CoreUpdater compares with the local version, and androidKey, the expected MD5 that
 * CoreDownloader checks the downloaded file against.
 */
package im.yixin.gamesdk.plugin.update;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新信息
 */
public class UpdateInfo {

    private String downloadUrl;
    private String coreSdk;
    private String androidKey;

    /**
     * Null or empty input, malformed JSON, or any missing field (getString throws JSONException)
     * yields null, which CoreUpdater treats as "no update needed". A non-null result therefore has
     * all three fields read from the JSON.
     */
    public static UpdateInfo fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            UpdateInfo updateInfo = new UpdateInfo();
            updateInfo.setDownloadUrl(jsonObject.getString("downloadUrl"));
            updateInfo.setCoreSdk(jsonObject.getString("coreSdk"));
            updateInfo.setAndroidKey(jsonObject.getString("androidKey"));
            return updateInfo;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getCoreSdk() {
        return coreSdk;
    }

    public void setCoreSdk(String coreSdk) {
        this.coreSdk = coreSdk;
    }

    public String getAndroidKey() {
        return androidKey;
    }

    public void setAndroidKey(String androidKey) {
        this.androidKey = androidKey;
    }
}
