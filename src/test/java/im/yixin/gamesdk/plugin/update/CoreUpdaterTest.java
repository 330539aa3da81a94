/*
 * Tests CoreUpdater against a local UpdateServer that answers the version query, serves an apk and
 * collects feedback forms. prepareUpdate compares the offered version with the current core
 * version and downloads a newer core to ncggame/update/update.apk. It then checks the file's MD5,
 * package and signature. An MD5 mismatch is tried four times, while a package or signature failure
 * ends after one attempt; every failure posts one feedback form. prepareUpdate also returns true
 * when nothing needs downloading.
 */
package im.yixin.gamesdk.plugin.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import example.UpdateServer;
import im.yixin.gamesdk.api.YXGameApiFactory;
import im.yixin.gamesdk.api.YXGameCallbackListener;
import im.yixin.util.FileUtil;
import im.yixin.util.PreferenceUtil;
import im.yixin.util.Util;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class CoreUpdaterTest {

    /** The bundled core, of version 1.0.0 by the asset ncggame/info. */
    private static final File BUNDLED_CORE = new File("src/main/assets/ncggame/core.apk");
    /** The build's resource apk, of this library's own package. */
    private static final File OTHER_PACKAGE_APK = new File("target/resources.ap_");
    /** The bundled core's package, signed by another key than the bundled core. */
    private static final File FOREIGN_SIGNED_CORE = new File("src/test/resources/im/yixin/gamesdk/plugin/update/foreign-signed-core.apk");

    private Context context;
    private UpdateServer server;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Initialising the factory gives it the application context that PluginHost hands to
        // plugins. The listener ignores every code.
        YXGameApiFactory.init(activity, new YXGameCallbackListener<Void>() {
            @Override
            public void callback(int code, Void data) {
            }
        });
        context = activity.getApplicationContext();
        // Preferences must be ready before any CoreUpdater, which reads the current core version
        // and update MD5 from them.
        PreferenceUtil.init(context);
    }

    @After
    public void stopServer() {
        // Tests that build no server leave this null.
        if (server != null) {
            server.stop();
        }
    }

    private File updateApk() {
        // The place where a downloaded or copied core lands, inside the app's private ncggame
        // folder.
        return new File(context.getDir("ncggame", Context.MODE_PRIVATE), "update/update.apk");
    }

    private static String updateVersion(String androidKey) {
        // androidKey carries the MD5 that the downloaded file is checked against, as the mismatch
        // test shows.
        return "{\"downloadUrl\":\"" + UpdateServer.DOWNLOAD_URL + "\",\"coreSdk\":\"9.0.0\",\"androidKey\":\""
                + androidKey + "\"}";
    }

    @Test
    public void newerCoreIsDownloadedCheckedAndGivenAsUpdateFile() throws Exception {
        server = new UpdateServer(BUNDLED_CORE, "1.0.1").start();
        CoreUpdater updater = new CoreUpdater(context);

        // This test checks four things: the version query goes out once and over https, the stored
        // update MD5 is the file's own, the update file is update.apk with that same MD5, and no
        // feedback is sent.
        assertTrue(updater.prepareUpdate());
        assertEquals(Arrays.asList("https"), server.versionQuerySchemes);
        String md5 = FileUtil.getFileMD5(BUNDLED_CORE);
        assertEquals(md5, PreferenceUtil.getUpdateMD5());
        assertEquals(updateApk(), updater.getUpdateFile());
        assertEquals(md5, FileUtil.getFileMD5(updateApk()));
        assertTrue(server.feedbackForms.isEmpty());
    }

    @Test
    public void coreOfTheSameVersionIsNotDownloaded() throws Exception {
        // Equal versions are not newer, yet prepareUpdate still succeeds with nothing to do.
        server = new UpdateServer(BUNDLED_CORE, "1.0.0").start();

        assertTrue(new CoreUpdater(context).prepareUpdate());
        assertFalse(updateApk().exists());
    }

    @Test
    public void coreVersionComesFromThePreferencesBeforeTheAsset() throws Exception {
        // A stored current version of 9.0.0 takes precedence over the asset's 1.0.0, so an offered
        // 2.0.0 is not newer.
        PreferenceUtil.setCurrentCoreVer("9.0.0");
        server = new UpdateServer(BUNDLED_CORE, "2.0.0").start();

        assertTrue(new CoreUpdater(context).prepareUpdate());
        assertFalse(updateApk().exists());
    }

    @Test
    public void answersWithoutSuccessCodeOrUpdateVersionDownloadNothing() throws Exception {
        server = new UpdateServer(BUNDLED_CORE, "9.0.0").start();
        CoreUpdater updater = new CoreUpdater(context);

        // Code 500 carries a valid update yet nothing is downloaded; the later code 200 answer
        // lacks updateVersion. Both calls still return true.
        server.setVersionAnswer("{\"code\":500,\"updateVersion\":" + updateVersion(FileUtil.getFileMD5(BUNDLED_CORE)) + "}");
        assertTrue(updater.prepareUpdate());
        server.setVersionAnswer("{\"code\":200}");
        assertTrue(updater.prepareUpdate());
        assertFalse(updateApk().exists());
    }

    @Test
    public void md5MismatchFailsAfterFourAttemptsEachReported() throws Exception {
        server = new UpdateServer(BUNDLED_CORE, "9.0.0").start();
        // A download is attempted, so code 1 counts as success here. The androidKey matches no
        // file, so every attempt fails its MD5 check.
        server.setVersionAnswer("{\"code\":1,\"updateVersion\":" + updateVersion("0123456789abcdef0123456789abcdef") + "}");

        assertFalse(new CoreUpdater(context).prepareUpdate());
        // Each of the four attempts posts a form with the same title and the MD5-failure text.
        // Afterwards no file is left and the stored update MD5 is empty.
        assertEquals(4, server.feedbackForms.size());
        for (Map<String, String> form : server.feedbackForms) {
            assertEquals("更新Core失败", form.get("title"));
            assertTrue(form.get("content").contains("MD5校验失败"));
        }
        assertFalse(updateApk().exists());
        assertEquals("", PreferenceUtil.getUpdateMD5());
    }

    @Test
    public void stalledDownloadTimesOutAndIsTriedAgain() throws Exception {
        server = new UpdateServer(BUNDLED_CORE, "9.0.0").start();
        // The first download hangs for 25 seconds and ends in an exception, which is reported
        // once. The retry gets the file, so prepareUpdate succeeds.
        server.stallNextDownload(25 * 1000);

        assertTrue(new CoreUpdater(context).prepareUpdate());
        assertEquals(1, server.feedbackForms.size());
        assertTrue(server.feedbackForms.get(0).get("content").contains("发生异常"));
    }

    @Test
    public void apkOfAnotherPackageFails() throws Exception {
        server = new UpdateServer(OTHER_PACKAGE_APK, "9.0.0").start();

        // A package mismatch fails after a single attempt and a single report, unlike the four MD5
        // attempts.
        assertFalse(new CoreUpdater(context).prepareUpdate());
        assertEquals(1, server.feedbackForms.size());
        assertFalse(updateApk().exists());
    }

    @Test
    public void coreSignedByAnotherKeyFails() throws Exception {
        server = new UpdateServer(FOREIGN_SIGNED_CORE, "9.0.0").start();

        // A signature failure also ends after one report, which carries the signature-failure
        // text.
        assertFalse(new CoreUpdater(context).prepareUpdate());
        assertEquals(1, server.feedbackForms.size());
        assertTrue(server.feedbackForms.get(0).get("content").contains("签名校验失败"));
        assertFalse(updateApk().exists());
    }

    @Test
    public void shellUpgradeWithNothingDownloadedGivesTheBundledCore() {
        // With no earlier update state, getUpdateFile copies the bundled core to update.apk and
        // returns it; the copy has the same MD5 as the bundled core.
        assertEquals(updateApk(), new CoreUpdater(context).getUpdateFile());
        assertEquals(FileUtil.getFileMD5(BUNDLED_CORE), FileUtil.getFileMD5(updateApk()));
    }

    @Test
    public void resetLeavesNoUpgradeNorUpdateFileAndClearDeletesTheFolder() throws Exception {
        server = new UpdateServer(BUNDLED_CORE, "9.0.0").start();
        CoreUpdater updater = new CoreUpdater(context);
        assertTrue(updater.prepareUpdate());

        // After a reset, a fresh updater gives null, unlike the untouched state above, which gives
        // the bundled core. clearUpdate then deletes the whole update folder.
        updater.resetUpdateState();
        assertNull(new CoreUpdater(context).getUpdateFile());
        updater.clearUpdate();
        assertFalse(updateApk().getParentFile().exists());
    }

    @Test
    public void wifiIsToldFromMobile() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both networks are connected, so only the active network's type decides the result: wifi
        // gives true and mobile gives false.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(CoreUpdater.isWifiConnected(context));

        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertFalse(CoreUpdater.isWifiConnected(context));
    }

    @Test
    public void versionsCompareNumericallyPartByPart() {
        // A missing part counts as 0, parts compare as numbers, equal versions are not newer, and
        // an empty old version always counts as older.
        assertTrue(Util.isNewVersion("1.0.1", "1.0"));
        assertTrue(Util.isNewVersion("1.10.0", "1.9.0"));
        assertFalse(Util.isNewVersion("1.0.0", "1.0.0"));
        assertTrue(Util.isNewVersion("1.0.0", ""));
    }
}
