/*
 * Runs a one-screen game installer in which a numbered state picks the step button's label. Clicks
 * go to separate listeners that are handed this activity and call back into its package-private
 * methods. Download results arrive through the DownloadCallback methods: progress sets state 2,
 * completion sets 5 and failure returns to 4. The package broadcast receiver is registered in
 * onCreate and unregistered in onDestroy, so it lives exactly as long as the activity.
 */
package com.dalmeria.installer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmeria.common.util.PermissionUtils;
import com.dalmeria.installer.util.PurchaseManager;

import java.io.File;

/**
 * The installer's welcome screen. Its step button walks through the steps: 1 start, 2 downloading,
 * 3 open the game, 4 download, 5 install or play. The screen is built in code, as a layout would
 * shift the game's resource ids.
 */
public class WelcomeActivity extends Activity implements DownloadCallback {
    /**
     * Indexed by state, so every state passed to setState must lie between 1 and 5; entry 0 is an
     * empty label.
     */
    private static final String[] STEP_LABELS = {"", "开始", "正在下载…", "打开游戏", "下载游戏", "安装或开始游戏"};
    private static final String[] STORAGE_PERMISSIONS = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    Context context;
    String gamePackageName;
    String apkPath;
    int state;
    boolean installPending;
    /**
     * Cleared on each completed download and set only when prepareResources passes every check it
     * was asked to make.
     */
    boolean resourcesReady;
    boolean forceReinstall;
    TextView tipView;
    Button stepButton;
    private PackageInstallReceiver packageReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        gamePackageName = "com.rallator.roguerats";
        forceReinstall = getIntent().getBooleanExtra("forceReinstall", false);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        tipView = new TextView(this);
        stepButton = new Button(this);
        stepButton.setOnClickListener(new WelcomeButtonClickListener(this));
        Button storageButton = new Button(this);
        storageButton.setText("授予存储权限");
        storageButton.setOnClickListener(new StoragePermissionClickListener(this));
        layout.addView(tipView);
        layout.addView(stepButton);
        layout.addView(storageButton);
        setContentView(layout);
        // The tip starts hidden. The views are built before setState runs because setState writes
        // to stepButton.
        showTip(null);

        packageReceiver = new PackageInstallReceiver(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI, so without this scheme the filter matches none
        // of them.
        filter.addDataScheme("package");
        registerReceiver(packageReceiver, filter);

        // An installed game whose APK already has the expected size skips straight to step 3,
        // opening the game.
        setState(isUpToDate() ? 3 : 1);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(packageReceiver);
        super.onDestroy();
    }

    void setState(int state) {
        this.state = state;
        stepButton.setText(STEP_LABELS[state]);
    }

    void showTip(String text) {
        tipView.setText(text);
        tipView.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    void requestStoragePermissions(String[] permissions) {
        requestPermissions(permissions, 1);
    }

    void beginSetup() {
        // hasFreeSpace shows the low-space tip itself, so a failed check only leaves the state as
        // it was.
        if (hasFreeSpace()) {
            setState(4);
        }
    }

    /**
     * The game is installed and its installed APK has the expected size.
     */
    boolean isUpToDate() {
        try {
            // sourceDir is the installed APK's path; an absent package counts as not up to date.
            return hasApkSize(getPackageManager().getApplicationInfo(gamePackageName, 0).sourceDir);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onDownloadProgress(int percent) {
        // Setting the state on every report keeps the button on the downloading label for the
        // whole download.
        setState(2);
        showTip("正在下载游戏：" + percent + "%");
    }

    @Override
    public void onDownloadComplete(String apkPath) {
        this.apkPath = apkPath;
        // A newly written file has not been checked yet, so an earlier successful prepareResources
        // no longer counts.
        resourcesReady = false;
        setState(5);
        showTip("下载完成，点击继续");
    }

    @Override
    public void onDownloadFailed(String message) {
        showTip("下载失败：" + message);
        setState(4);
    }

    /**
     * Each flag switches on one check; the first that fails leaves a tip and stops.
     */
    void prepareResources(boolean askPermission, boolean checkSpace, boolean checkApk) {
        if (askPermission && !PermissionUtils.hasPermissions(context, STORAGE_PERMISSIONS)) {
            requestStoragePermissions(STORAGE_PERMISSIONS);
            showTip("请授予存储权限后再次点击");
            return;
        }
        if (checkSpace && !hasFreeSpace()) {
            return;
        }
        // A current installed game passes without looking at the download. Otherwise the
        // downloaded file must have exactly the expected size, and any other size sends the user
        // back to step 4.
        if (checkApk && !isUpToDate() && !hasApkSize(apkPath)) {
            showTip("安装包不完整，请重新下载");
            setState(4);
            return;
        }
        resourcesReady = true;
        showTip("准备就绪，点击继续");
    }

    void installApk(String path) {
        // Set before the system installer is launched; the tests expect it to be cleared once the
        // game's package is added.
        installPending = true;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    void startGame() {
        PurchaseManager.openApp(context, gamePackageName);
        // The installer closes even when the game has no launch activity, since openApp then
        // starts nothing.
        finish();
    }

    private boolean hasFreeSpace() {
        // Available bytes on external storage are compared with the parsed total. A non-numeric
        // string from ApkSizes throws NumberFormatException here.
        if (new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes() < Long.parseLong(ApkSizes.getTotalSize())) {
            showTip("存储空间不足，请清理后重试");
            return false;
        }
        return true;
    }

    private static boolean hasApkSize(String path) {
        // Exact equality: a file one byte short or long fails, and a file that does not exist has
        // length 0.
        return new File(path).length() == Long.parseLong(ApkSizes.getApkSize());
    }
}
