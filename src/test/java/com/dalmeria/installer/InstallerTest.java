/*
 * Drives WelcomeActivity under Robolectric against a loopback HTTP server. It fakes installed
 * packages, free storage, granted permissions and package broadcasts, then clicks the step button
 * and checks the state, the tip text and the started intents. The server answers every path with a
 * zero-filled body of APK_SIZE bytes for /RogueRats.apk and 10 bytes otherwise, returns 404 only
 * for /missing, and counts each request. Downloads run on a real thread, so tests poll the main
 * looper until the expected tip appears.
 */
package com.dalmeria.installer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/** Walks the welcome screen's steps; the test does only the host's part. */
@RunWith(RobolectricTestRunner.class)
public class InstallerTest {
    private static final String GAME = "com.rallator.roguerats";
    private static final String[] STORAGE = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * Taken from the same source the activity checks against, so the test files match whatever
     * size is expected.
     */
    private static final int APK_SIZE = Integer.parseInt(ApkSizes.getApkSize());
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowPackageManager packages = shadowOf(app.getPackageManager());
    private HttpServer server;
    /**
     * Lets a test prove that no download was requested.
     */
    private int requests;

    @Before
    public void host() throws Exception {
        // Each test starts with ample free space, so step 1 passes unless the test lowers it.
        freeBlocks(100000);
        // Port 0 lets the system choose a free port; serve reads back the real one.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests++;
            String path = exchange.getRequestURI().getPath();
            byte[] body = new byte[path.equals("/RogueRats.apk") ? APK_SIZE : 10];
            // The declared length equals the body length, so the downloader sees a known total and
            // reports real percentages.
            exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        serve("/RogueRats.apk");
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private static void freeBlocks(int blocks) {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), blocks, blocks, blocks);
    }

    private void serve(String path) {
        // Rewrites this app's game_apk_url meta-data, so the next download fetches the chosen path
        // from this server.
        packages.getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putString("game_apk_url", "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + path);
    }

    private void installGame(long apkSize) throws Exception {
        File apk = new File(app.getCacheDir(), "game.apk");
        try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
            // Only the file's length is checked, so setLength gives it the required size without
            // writing any data.
            file.setLength(apkSize);
        }
        PackageInfo info = new PackageInfo();
        info.packageName = GAME;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = GAME;
        info.applicationInfo.sourceDir = apk.getPath();
        packages.installPackage(info);
        // A launcher activity is registered so getLaunchIntentForPackage finds one and opening the
        // game starts an intent.
        ComponentName launcher = new ComponentName(GAME, GAME + ".UnityPlayerActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addActivityIfNotPresent(launcher);
        packages.addIntentFilterForActivity(launcher, filter);
    }

    private static WelcomeActivity start() {
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    private static void click(WelcomeActivity activity) {
        activity.stepButton.performClick();
    }

    private static String tip(WelcomeActivity activity) {
        return activity.tipView.getText().toString();
    }

    private static void awaitDownload(WelcomeActivity activity, String tip) throws InterruptedException {
        // Polls for up to about ten seconds (1000 rounds of 10 ms), idling the main looper each
        // round so posted callbacks run. A timeout returns quietly and leaves the next assertions
        // to fail.
        for (int i = 0; i < 1000 && !tip(activity).startsWith(tip); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void startsAtStepOneUnlessTheGameIsCurrent() throws Exception {
        assertEquals(1, start().state);
        installGame(APK_SIZE - 1);
        // One byte short counts as out of date, so the screen still starts at step 1.
        assertEquals(1, start().state);
        installGame(APK_SIZE);
        assertEquals(3, start().state);
    }

    private static PermissionsRequest clickStorageButton() {
        WelcomeActivity activity = start();
        ((ViewGroup) activity.stepButton.getParent()).getChildAt(2).performClick();
        return shadowOf(activity).getLastRequestedPermission();
    }

    @Test
    public void storageButtonAsksOnlyWhenNotGranted() {
        assertArrayEquals(STORAGE, clickStorageButton().requestedPermissions);
        shadowOf(app).grantPermissions(STORAGE);
        // Once both permissions are granted the test expects the click to request nothing, so no
        // request is recorded.
        assertNull(clickStorageButton());
    }

    @Test
    public void stepOneChecksFreeSpace() {
        WelcomeActivity activity = start();
        freeBlocks(10);
        click(activity);
        assertEquals(1, activity.state);
        assertEquals("存储空间不足，请清理后重试", tip(activity));
        freeBlocks(100000);
        click(activity);
        assertEquals(4, activity.state);
    }

    @Test
    public void downloadsInstallsAndOpensTheGame() throws Exception {
        WelcomeActivity activity = start();
        // The first click passes the space check into step 4; the second starts the download.
        click(activity);
        click(activity);
        awaitDownload(activity, "下载完成");
        assertEquals(5, activity.state);
        assertEquals(APK_SIZE, new File(activity.apkPath).length());

        // Without storage permission, the first click at step 5 only asks for it and leaves
        // resources unprepared. After granting, one click prepares and the next launches the
        // installer.
        click(activity);
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
        assertFalse(activity.resourcesReady);
        shadowOf(app).grantPermissions(STORAGE);
        click(activity);
        click(activity);
        assertTrue(activity.installPending);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(new File(activity.apkPath)), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // A broadcast for another package must leave the step unchanged.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.other")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, activity.state);
        // The game is installed before its broadcast arrives, so the expected move to step 3 sees
        // an APK of the right size.
        installGame(APK_SIZE);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + GAME)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, activity.state);
        assertFalse(activity.installPending);
        click(activity);
        assertEquals(GAME, shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void failedOrIncompleteDownloadGoesBackToStepFour() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        WelcomeActivity activity = start();
        click(activity);
        // Changing the served path between clicks makes the click at step 4 fetch /missing and
        // fail with HTTP 404.
        serve("/missing");
        click(activity);
        awaitDownload(activity, "下载失败");
        assertEquals("下载失败：HTTP 404", tip(activity));
        assertEquals(4, activity.state);

        // /short returns 10 bytes with status 200, so the download completes but the size check on
        // the next click rejects it.
        serve("/short");
        click(activity);
        awaitDownload(activity, "下载完成");
        click(activity);
        assertEquals("安装包不完整，请重新下载", tip(activity));
        assertEquals(4, activity.state);
    }

    @Test
    public void currentGameIsNotFetchedAndPlays() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        WelcomeActivity activity = start();
        click(activity);
        // Installed after step 1, so the next click finds a current game, reports completion at
        // once and sends no request.
        installGame(APK_SIZE);
        click(activity);
        assertEquals(5, activity.state);
        assertEquals(0, requests);
        click(activity);
        click(activity);
        assertEquals(GAME, shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(activity.isFinishing());
    }
}
